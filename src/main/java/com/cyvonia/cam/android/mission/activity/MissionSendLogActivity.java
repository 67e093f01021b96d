/*
 * Lets the user write a new mission log or edit an existing one, made of text, a progress
 * percentage set on a seek bar, and photos managed by MissionLogPhotoUtil. onCreate builds the
 * navigation bar, then the body, then the listeners, and finally fills the form from the "log"
 * extra or from the staff member's last stored progress. The send button gathers text, progress,
 * added photos and deleted photo ids, posts them through MissionHttp and waits on sendLogHandler,
 * which returns the saved log to the caller. Two broadcast receivers keep the photo grid and the
 * log's picture list current while the screen is open: one removes photos, the other applies
 * upload progress. The delpics list is shared between the delete receiver and getDelPic.
 */
package com.cyvonia.cam.android.mission.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.mission.bean.Mission;
import com.cyvonia.cam.android.mission.bean.Missionlog;
import com.cyvonia.cam.android.mission.http.MissionHttp;
import com.cyvonia.cam.android.mission.util.MissionLogPhotoUtil;
import com.cyvonia.cam.android.mission.util.MissionUtil;
import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MissionSendLogActivity extends BaseWatcherActivity
{
    /**
     * Application instance; its tenant is compared with the tenant of incoming upload-progress
     * broadcasts, and it is handed to the photo helper.
     */
    private CAMApp app;
    private NoScrollGrid photoGridView;
    private MissionLogPhotoUtil photoUtil;
    private RelativeLayout picLay;
    private InputMethodManager imm = null;
    /**
     * Message codes understood by sendLogHandler to show or hide the progress overlay; HIDE_BAFFLE
     * is sent when there is no mission id to post to.
     */
    private static final int SHOW_BAFFLE = 9700;
    private static final int HIDE_BAFFLE = 9800;
    private RelativeLayout layout = null,
            titleLayout = null;
    private TextView title = null;
    private RelativeLayout body = null;
    private RelativeLayout backLayout = null;
    private ImageView backIcon = null;
    private TextView backText = null;
    private RelativeLayout rightLayout = null;
    private ImageView rightIcon = null;
    
    /**
     * Shows how many characters remain, computed as 200 minus the current text length.
     */
    private TextView remain=null;

    TextView right = null;

    private final String BACK = "返回";
    private final String TITLE = "发表任务日志";
    private final String TITLE_MODIFY = "修改任务日志";
    private final String SEND = "发送";

    private LayoutProportion lp = null;

    /**
     * Overlay inflated in initNavigationBar and added over the whole layout; it is made visible
     * while a send is in flight.
     */
    private View progressbar = null;
    private RelativeLayout pbLayout = null;
    private TextView pbText = null;

    private View bodyView = null;
    private EditText mEditText = null;
    private RelativeLayout seekLayout = null;
    private SeekBar mSeekBar = null;
    private TextView protv = null;
    /**
     * Progress as a fraction from 0 to 1, seeded from the stored log or the database and
     * overwritten by the seek bar; a bar position of 37 stores 0.37.
     */
    private double selfLastPro = 0;
    private String missionId;
    private int position;
    /**
     * Cleared in onCreate when the mission status is 0 or 2 or the user is not a mate; the send
     * button then refuses empty text.
     */
    private boolean isCanSendEmptyLog = true;

    /**
     * Null when composing a new log; buildLog creates it on the first send, after which
     * PicProReceiver can match pictures against it.
     */
    private Missionlog log = null;
    private DeletePicReciver deletePicReciver;
    private PicProReceiver mPicProReceiver;
    private DecimalFormat df = null;
    /**
     * File ids of previously uploaded pictures the user removed one by one; getDelPic returns this
     * list when some old pictures remain.
     */
    private ArrayList<String> delpics = null;
    private Mission mission = null;;

    @Override
    protected void onCreate(Bundle arg0) {

        CheckHitUtil.initSystemBar( this );

        super.onCreate(arg0);
        setContentView(R.layout.navigation_bar);
        
        // Order matters: initBody reads lp and adds into body, both set here, and listener() needs
        // views from both.
        initNavigationBar();
        initBody();
        listener();
        delpics = new ArrayList<String>();
        // The US locale fixes '.' as the decimal separator, which Double.valueOf in initSeekBar
        // needs to parse the formatted text; "0.##" rounds to at most two decimals.
        df = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US));

        app = (CAMApp)getApplication();

        // Created before the log is read because initLog calls photoUtil.setPic.
        photoUtil = new MissionLogPhotoUtil(this, photoGridView, app);

        Intent intent = getIntent();
        missionId = intent.getStringExtra("mission_id");
        mission = MissionUtil.getMission(missionId);

        log = (Missionlog)intent.getSerializableExtra("log");
        if (log != null)
        {
            initLog();
        }
        else
        {
            // New log: start the bar at this staff member's last progress recorded for the
            // mission.
            selfLastPro = CAMApp.getInstance().getMissionLogDbHelper(CAMApp.getInstance().getTenant()).getStaffLastPro(missionId, CAMApp.getInstance().getSelfId());
            initSeekBar(selfLastPro);
        }
        // Defaults to -1 and is echoed back in the result so the caller can tell which list entry
        // the log belongs to.
        position = intent.getIntExtra("position", -1);
       
        if(mission!=null){
            // mission may be null here, in which case the seek bar stays visible and empty logs
            // stay allowed.
            if (mission.getStatus()==0||mission.getStatus()==2||!MissionUtil.isMate(mission.getMate()))
            {
                seekLayout.setVisibility(View.GONE);
                isCanSendEmptyLog = false;
            }
        }

        // Registered for the whole life of the activity and unregistered in onDestroy.
        IntentFilter mIntentFilter = new IntentFilter("com.cyvonia.action.broadcast");
        deletePicReciver = new DeletePicReciver();
        registerReceiver(deletePicReciver, mIntentFilter);

    }

    /**
     * Handles delete requests for a grid picture. An index outside the current list is ignored,
     * and a missing "picIndex" extra means index 0. Only pictures that are not new and carry a
     * file id are added to delpics; new ones are simply dropped from the grid.
     */
    public class DeletePicReciver extends BroadcastReceiver
    {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.cyvonia.action.broadcast")) {
                String uploadImgFlag = intent.getStringExtra("uploadImgFlag");
                if(uploadImgFlag != null && uploadImgFlag.equals("deleteImg")){
                    int index = intent.getIntExtra("picIndex", 0);
                    if(photoUtil != null){
                        ArrayList<PicInfo> list = photoUtil.getPicInfos();
                        if(list == null || index < 0 || index >= list.size()){
                            return;
                        }
                        PicInfo picInfo = list.get(index);
                        if(picInfo != null && picInfo.getIsAdd() != 2){ // 不是新加的图片 如果是点击滚筒的移除按钮时，去记移除的图片
                            if(!StringUtil.isEmpty(picInfo.getFileId())){
                                delpics.add(picInfo.getFileId());
                                
                                CAMLog.e("missiontag", "delpic index="+index);
                            }
                        }
                        // Removal comes after the PicInfo is read, since afterwards the index
                        // would refer to another picture.
                        photoUtil.deleteImg(index);
                    }
                    
                }
            }
        }
        
    }
    
    /**
     * Applies upload progress for this tenant's pictures. Each picture in the log whose name
     * equals "oldname" may be renamed to "newname"; when a file id arrives it is stored and isAdd
     * is set to 0, so getAddPic stops treating it as new and a later delete records its id. The
     * grid is then redrawn from the log. Nothing happens while log is null.
     */
    private class PicProReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String tenant = arg1.getStringExtra("tenant");
            if(StringUtil.isEmpty(tenant) || !tenant.equals(app.getTenant())){
                return;
            }
            String recordid = arg1.getStringExtra("recordid");
            String oldname = arg1.getStringExtra("oldname");
            String newname = arg1.getStringExtra("newname");
            String fileid = arg1.getStringExtra("fileid");
            int progress = arg1.getIntExtra("progress", 0);
            if(StringUtil.isEmpty(recordid) || StringUtil.isEmpty(oldname) || log == null){
                return;
            }
            
            ArrayList<PicInfo> pics = log.getPics();
            if(pics == null || pics.size() <= 0){
                return;
            }
            
            for(int i=0; i<pics.size(); i++){
                if(StringUtil.isEmpty(pics.get(i).getPicName())){
                    continue;
                }
                if(oldname.equals(pics.get(i).getPicName())){
                    if(!StringUtil.isEmpty(newname)){
                        pics.get(i).setPicName(newname);
                    }
                    if(!StringUtil.isEmpty(fileid)){
                        pics.get(i).setFileid(fileid);
                        pics.get(i).setIsAdd(0);
                    }
                    pics.get(i).setUpload_progress(progress);
                }
            }
            
            log.setPics(pics);
            // Redraws the grid from the updated log pictures.
            photoUtil.setPic(log);
        }
        
    }
    
    
    @Override
    protected void onResume() {
        
        // The null check keeps repeated onResume calls from registering a second receiver; it
        // stays registered until onDestroy.
        if(mPicProReceiver == null){
            IntentFilter filter = new IntentFilter("update_mission_progress_intent_filter");
            mPicProReceiver = new PicProReceiver();
            registerReceiver(mPicProReceiver, filter);
        }
        
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so failures are caught and logged and super.onDestroy still runs.
        try {
            if(deletePicReciver != null)
            {
                unregisterReceiver(deletePicReciver);
            }
            if(mPicProReceiver != null)
            {
                unregisterReceiver(mPicProReceiver);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
    private void listener() {
        // An empty listener makes the overlay consume taps so the views beneath cannot be used
        // during a send.
        progressbar.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {

            }
        });

        this.backLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {

                imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                // finish runs 100 ms after the keyboard is asked to hide.
                new Handler().postDelayed(new Runnable(){
                    public void run(){
                        finish();
                    }
                }, 100);
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A bar position of 37 shows "37%" and stores 0.37 in selfLastPro.
                protv.setText(progress + "%");
                selfLastPro = ((double)progress)*0.01;
            }
        });

        rightLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {
                if(StringUtil.isEmpty(mEditText.getText().toString()))
                {
                    // Empty text is blocked only when the mission state cleared isCanSendEmptyLog.
                    if(!isCanSendEmptyLog)
                    {
                        T.showLong(MissionSendLogActivity.this, "不可以发送空日志");
                        return;
                    }
                }
                String logcontent = mEditText.getText().toString();
                // isEmpty is also passed to buildLog as the log type: 0 for a text log, 1 for an
                // empty one; initLog restores text only for type 0.
                int isEmpty = 1;
                if (!StringUtil.isEmpty(logcontent))
                    isEmpty = 0;
                
                // Passed to MissionHttp as the completed flag: true for an empty log, or when the
                // mission status is 1 and the user is not in its cc list.
                boolean isCompleted = false;
                if(isEmpty==1||(mission!=null&&mission.getStatus()==1&&!MissionUtil.isCc(mission.getCc())))
                    isCompleted = true;
                
                if(!StringUtil.isEmpty(missionId)){
                    // Arguments are evaluated left to right, so the log id ("" for a new log) and
                    // getDelPic, which compares log's old pictures with the grid, are computed
                    // before buildLog creates the log or overwrites its pictures with the grid's.
                    // getAddPic runs twice and rebuilds its list each time.
                    MissionHttp.post(MissionSendLogActivity.this, sendLogHandler, missionId, logcontent, log==null?"":log.getLogid(),
                            MissionUtil.toJSONArray(getDelPic()), MissionUtil.toJSONArray3(getAddPic()),
                            buildLog(missionId, isEmpty, logcontent, selfLastPro), getAddPic(),isCompleted);
                    // The overlay is hidden again by sendLogHandler.
                    progressbar.setVisibility(View.VISIBLE);
                }else{
                    // Without a mission id nothing is posted and the overlay is hidden.
                    sendLogHandler.sendEmptyMessage(HIDE_BAFFLE);
                }
            }
        });

        mEditText.addTextChangedListener(new TextWatcher(){

            @Override
            public void afterTextChanged(Editable arg0) {
                if(arg0!=null){
                  // With 150 characters typed the counter shows "50".
                  int length = 200 -  arg0.toString().length();
                  remain.setText(String.valueOf(length));
                }
                
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                    int arg2, int arg3) {
                
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                    int arg3) {
                
            }});
    }
    /**
     * Edit mode: switches the title, places the bar at the log's progress, restores text from the
     * log's JSON content for text logs (type 0), loads its pictures into the grid, and copies its
     * progress into selfLastPro so sending without moving the bar keeps it.
     */
    private void initLog() {

        title.setText(TITLE_MODIFY);

        initSeekBar(log.getProgress());

        String logContent = "";
        logContent = parseText(log.getContent());
        if (log.getType() == 0 && !StringUtil.isEmpty(logContent))
        {
            mEditText.setText(logContent);
        }

        photoUtil.setPic(log);

        selfLastPro = log.getProgress();
    }

    /**
     * Takes a fraction. The bar uses the value rounded to two decimals, the label the raw value
     * rounded up, so they can differ: 0.451 formats to "0.45" and sets the bar to 45, while the
     * label shows ceil(45.1) = 46%.
     */
    private void initSeekBar(double progress){
        double dbp = Double.valueOf(df.format(progress));
        mSeekBar.setProgress((int)(dbp*100));
        protv.setText((int)Math.ceil(progress*100)+"%");
    }

    /**
     * Log content is a JSON object; its "text" field is returned. Empty content, a missing key or
     * content that does not parse yields "", with the parse error logged.
     */
    private String parseText(String logContent) {
        String text = "";
        if (!StringUtil.isEmpty(logContent))
        {

            try
            {
                JSONObject json = new JSONObject(logContent);
                text = json.optString("text", "");

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return text;
    }
    
    /**
     * Collects pictures still to upload: those marked isAdd 2 whose file exists at directory plus
     * name. Returns null when there is no photo helper or the grid is empty, and may return an
     * empty list when no new picture qualifies.
     */
    private ArrayList<PicInfo> getAddPic()
    {
        if(photoUtil == null)
        {
            return null;
        }
        ArrayList<PicInfo> list = photoUtil.getPicInfos();
        if(list != null && list.size() == 0){
            return null;
        }
        ArrayList<PicInfo> addPicList = new ArrayList<PicInfo>();
        for(int i = 0; i < list.size(); i++)
        {
            PicInfo info = list.get(i);
            
            if(info.getIsAdd()== 2 ){
                String path = info.getImgeDirectory()+info.getPicName();
                if(StringUtil.isEmpty(path)){
                    continue;
                }
                File file = new File(path);
                if(file.exists()){
                    addPicList.add(info);
                }
            }
        }
        CAMLog.e("missiontag", "--getAddPic addPicList="+addPicList.size());
        return addPicList;
    }

    /**
     * Decides which uploaded file ids to delete when editing. Returns null for a new log or a log
     * with no pictures. If the grid still holds at least one old picture, only the ids collected
     * in delpics are returned; if the grid is empty or holds only new pictures, every old id is
     * returned. Example: old A and B, user removes A, gives [A]; user removes both and adds C,
     * gives [A, B] from the log.
     */
    private ArrayList<String> getDelPic()
    {
        if(log == null){
            return null;
        }
        ArrayList<PicInfo> oldPics = log.getPics();
        ArrayList<PicInfo> newPics = photoUtil.getPicInfos();
        if(oldPics != null && oldPics.size() != 0){
            if(newPics != null && newPics.size() != 0 && !isAllPicNew()){
                CAMLog.e("missiontag", "getDelPic部分 delpics="+delpics.size());    
                return delpics;
            }else{
                
                ArrayList<String> delList = new ArrayList<String>();
                for(int i=0; i<oldPics.size(); i++){
                    String fileid = oldPics.get(i).getFileId();
                    if(StringUtil.isEmpty(fileid)){
                        continue;
                    }
                    delList.add(fileid);
                }
                CAMLog.e("missiontag", "getDelPic全部 delList="+delList.size());
                return delList;
            }
        }else{
            return null;
        }

    }
    
    /**
     * True when every grid picture is new (isAdd 2), and also when the grid is null or empty.
     */
    private boolean isAllPicNew(){
        ArrayList<PicInfo> list = photoUtil.getPicInfos();
        if(list != null && list.size() > 0){
            for(int i=0; i<list.size(); i++){
                if(list.get(i).getIsAdd() != 2){
                    return false;
                }
            }
        }
        return true;
        
    }
    /**
     * Created as a field, so it is bound to the main thread's looper. what 0 carries the saved
     * Missionlog in obj and completes the screen; 101, HIDE_BAFFLE and SHOW_BAFFLE only change the
     * overlay.
     */
    private Handler sendLogHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg) {
            CAMLog.i("log", "what="+msg.what);
            switch (msg.what)
            {
                case 0:
                    // This local log shadows the field and comes from the message, not from this
                    // activity.
                    Missionlog log = (Missionlog)msg.obj;
                    Intent iRet = new Intent();
                    iRet.putExtra("missionlog", log);

                    iRet.putExtra("position", position);

                    setResult(RESULT_OK, iRet);
                    // The update broadcast goes out before the activity finishes.
                    sendMissionUpdateBroad(missionId);                
                    finish();
                    // The transition override follows finish so it applies to this activity's
                    // exit.
                    MissionSendLogActivity.this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
                    if(progressbar != null){
                        progressbar.setVisibility(View.GONE);
                    }
                    break;
                case 101:

                    if(progressbar != null){
                        progressbar.setVisibility(View.GONE);
                    }
                    break;
                case HIDE_BAFFLE:
                    if(progressbar != null){
                        progressbar.setVisibility(View.GONE);
                    }
                    break;

                case SHOW_BAFFLE:
                    if(progressbar != null){
                        progressbar.setVisibility(View.VISIBLE);
                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Broadcasts on "upload_todo_list_filter" with function 12, the mission id and update_mission
     * 0; what these values mean is decided by the receivers.
     */
    private void sendMissionUpdateBroad(String id)
    {
        Intent iBroad = new Intent("upload_todo_list_filter");
        iBroad.putExtra("function", 12);
        iBroad.putExtra("id", id);
        iBroad.putExtra("update_mission", 0);
        MissionSendLogActivity.this.sendBroadcast(iBroad);
    }


    /**
     * Creates the log on first use, with an id that is the MD5 of a random UUID, the mission id,
     * the current user as sender and the server time. Content is rebuilt each call: text "done"
     * with progress 0.4 gives {"text":"done","progress":0.4}, and empty text gives
     * {"progress":0.4}. Type comes from isEmpty, and the isCome, isRead and isSend flags are reset
     * to 0, 1 and 1.
     */
    private Missionlog buildLog(String missionId, int type, String logcontent, double progress)
    {
        if (log == null)
        {
            log = new Missionlog();
            log.setLogid(MD5.encode(UUID.randomUUID().toString()));
            log.setMissionid(missionId);
            log.setSenderId(CAMApp.getInstance().getSelfId());
            log.setSenderName(GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(),
                    CAMApp.getInstance().getSelfId()));
            log.setSendTime(CAMApp.getServerTimeLong());
        }      
        JSONObject temp = new JSONObject();
        if(!StringUtil.isEmpty(logcontent))
        {
            try {
                temp.put("text", logcontent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        log.setProgress(progress);
        try {
            temp.put("progress", progress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null grid list leaves the log's existing pictures in place.
        if(photoUtil.getPicInfos() != null)
        {
            log.setPics(photoUtil.getPicInfos());
        }
        log.setContent(temp.toString());
        log.setIsCome(0);
        log.setType(type);
        log.setIsRead(1);
        log.setIsSend(1);
        return log;
    }

    /**
     * Inflates the form into the navigation body. The text box is at least a quarter of the screen
     * height minus the title bar, never below 0; a 1920 px screen with a 144 px title gives 444
     * px. The seek bar and picture rows take the table row height from lp.
     */
    private void initBody() {
        bodyView = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.body_missionlog_send_activity,
                null);
        picLay = (RelativeLayout)bodyView.findViewById(R.id.missionlog_picture);
        photoGridView = (NoScrollGrid)bodyView.findViewById(R.id.missionlog_photo_grid);
        mEditText = (EditText)bodyView.findViewById(R.id.missionlog_send_et);
        seekLayout = (RelativeLayout)bodyView.findViewById(R.id.missionlog_send_seekbar_layout);
        mSeekBar = (SeekBar)bodyView.findViewById(R.id.missionlog_send_seekbar);
        protv = (TextView)bodyView.findViewById(R.id.missionlog_send_seekbar_tv);
        remain = (TextView)bodyView.findViewById(R.id.missionlog_send_remain);

        int eth = Math.max(0, (DensityUtil.getScreenHeight(MissionSendLogActivity.this)
                - lp.titleH)/4);
        mEditText.setMinHeight(eth);

        seekLayout.getLayoutParams().height = lp.tableRowH_Reason;
        picLay.getLayoutParams().height = lp.tableRowH_Reason;
        body.addView(bodyView);
    }

    /**
     * Sets lp first because every size below and in initBody comes from it. The right button shows
     * its text label with the icon hidden, and the overlay, sized to the full screen height, is
     * added to the root layout.
     */
    private void initNavigationBar() {
        lp = CAMApp.getInstance().getProportion();

        layout = (RelativeLayout)findViewById(R.id.layout);

        titleLayout = (RelativeLayout)findViewById(R.id.navigation_title_layout);
        title = (TextView)findViewById(R.id.navigation_title);

        body = (RelativeLayout)findViewById(R.id.navigation_body);

        backLayout = (RelativeLayout)findViewById(R.id.navigation_back_layout);
        backIcon = (ImageView)findViewById(R.id.navigation_back_icon);
        backText = (TextView)findViewById(R.id.navigation_back_text);

        rightLayout = (RelativeLayout)findViewById(R.id.navigation_right_layout);
        rightIcon = (ImageView)findViewById(R.id.navigation_right_create);
        right = (TextView)findViewById(R.id.navigation_right_text);

        rightLayout.setVisibility(View.VISIBLE);
        rightIcon.setVisibility(View.GONE);

        title.setText(TITLE);
        backText.setText(BACK);
        right.setText(SEND);

        titleLayout.getLayoutParams().height = lp.titleH;

        backIcon.getLayoutParams().height = lp.title_backH;
        backIcon.getLayoutParams().width = lp.title_backW;

        // baffle
        progressbar = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.progressbar_file, null);
        Helper.setProgressFor6((ProgressBar)(progressbar.findViewById(R.id.progressbar)));
        pbLayout = (RelativeLayout)progressbar.findViewById(R.id.progressbar_layout);
        pbText = (TextView)progressbar.findViewById(R.id.progressbar_text);
        pbLayout.getLayoutParams().height = lp.screenH;
        layout.addView(progressbar);
        imm = (InputMethodManager)getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
    }
    
    /**
     * Results for request codes 3023, 3024 and 3025 are forwarded to the photo helper's handler
     * under the same code. A result other than RESULT_OK returns at once. 3024 carries the picture
     * list from the result, and 3025 turns the picked Uri into a file path, showing a toast when
     * none is found.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode)
        {
            case 3023:
                if (resultCode != RESULT_OK)
                {
                    return;
                }
                photoUtil.getNotifyChangePhoto().sendEmptyMessage(3023);
                break;
            case 3024:
                CAMLog.e("miphoto", "on SHOW_BIG_PHOTO=");
                if (resultCode != RESULT_OK)
                {
                    return;
                }
                ArrayList<PicInfo> piclist = (ArrayList<PicInfo>)data.getSerializableExtra("piclist");
                Message msg = new Message();
                msg.what = 3024;
                msg.obj = piclist;
                photoUtil.getNotifyChangePhoto().sendMessage(msg);
                break;
            case 3025:// 读取相册
                CAMLog.e("miphoto", "on PHOTO_PICKED_WITH_DATA=");
                if (resultCode != RESULT_OK)
                {
                    return;
                }
                Uri uri = data.getData();

                String path = Tools.getPath(this, uri);
                if (!TextUtils.isEmpty(path))
                {
                    Message msg0 = new Message();
                    msg0.what = 3025;
                    msg0.obj = path;
                    photoUtil.getNotifyChangePhoto().sendMessage(msg0);
                }
                else
                {
                    T.showShort(this, "未在存储卡中找到这个文件");
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * The back key hides the keyboard and finishes at once, without the 100 ms delay of the
     * on-screen back button, and consumes the event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
