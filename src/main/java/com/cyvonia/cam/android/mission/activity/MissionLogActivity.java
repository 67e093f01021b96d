/*
 * Shows one mission's log as a chat-style list and lets the user post text entries and progress
 * updates to it. onCreate reads the tenant and the current user from CAMApp and the mission from
 * the intent. It builds the navigation bar and then the body, wires the listeners, and starts a
 * ReadMissionLogTask that fills the list from local storage. onResume and pull-to-refresh call
 * MissionHttp.post with the stored log version, and updateLogHandler re-reads the local logs when
 * that call reports 0 or 101. Text and progress posts are built by buildLog and sent with
 * sendLogHandler, which appends the returned log to the adapter. The handlers share mission,
 * logList, adapter, selfLastPro and the full-screen progressbar overlay.
 */
package com.cyvonia.cam.android.mission.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.view.MsgListView;
import com.cyvonia.cam.android.communication.view.MsgListView.IXListViewListener;
import com.cyvonia.cam.android.customervisit.util.ConvertUtil;
import com.cyvonia.cam.android.mission.adapter.MissionLogAdapter;
import com.cyvonia.cam.android.mission.adapter.MissionLogAdapter.CallBack;
import com.cyvonia.cam.android.mission.bean.Mission;
import com.cyvonia.cam.android.mission.bean.Missionlog;
import com.cyvonia.cam.android.mission.http.MissionHttp;
import com.cyvonia.cam.android.mission.task.ReadMissionLogTask;
import com.cyvonia.cam.android.mission.util.MissionUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MissionLogActivity extends Activity{

    public static final String TAG = "respone MissionLogActivity";
    
    private CAMApp app = null;
    /**
     * Filled in onCreate from CAMApp and used to pick the per-tenant database helpers and the
     * sender name.
     */
    private String tenant = "";
    private String selfid = "";
    private String selfName = "";
    /**
     * The user's own last reported progress as a fraction from 0 to 1. It is loaded from the local
     * log database and overwritten by buildLog for progress logs. The dialog shows it times 100,
     * rounded up, so 0.421 appears as 43%.
     */
    private double selfLastPro = 0.0;
    
    /**
     * Passed through unchanged to MissionFormActivity and to adapter.setMission.
     */
    private int from = -1;
    /**
     * Starts as the intent copy, is replaced in onResume by the row from the local mission table,
     * and supplies the id for every read and send.
     */
    private Mission mission = null;
    
    /**
     * Holds the copy handed to the detail form; onActivityResult replaces it with what the form
     * returns, while mission is not touched there.
     */
    private Mission mMission = null;
    
    //Title
    private RelativeLayout layout = null;
    private RelativeLayout titleLayout = null;
    private TextView title = null;
    private RelativeLayout body = null;
    
    private RelativeLayout backLayout = null;
    private RelativeLayout remainLayout = null;
    private ImageView backIcon = null;
    private TextView backText = null;
    private RelativeLayout rightLayout = null;
    private ImageView rightIcon = null;
    private TextView right = null;
    
    private TextView remaiTimeTv = null;
    private ProgressBar remainBar = null;
    
    private final String BACK = "列表";
    private final String TITLE = "任务日志";
    private final String RIGHT = "任务详情";
    
    /**
     * Screen proportions from CAMApp; initNavigationBar sets this before initBody reads lp.layoutW
     * and lp.titleH.
     */
    private LayoutProportion lp = null;
    
    /**
     * Full-screen overlay added on top of the root layout; shown while logs load or a post is in
     * flight and hidden by the handlers below.
     */
    private View progressbar = null;
    private RelativeLayout pbLayout = null;
    private TextView pbText = null;
    
    
    private View bodyView = null;
    
    private MsgListView mListView = null;
    
    private RelativeLayout inputLayout = null;
    private RelativeLayout bottomLayout = null;
    
    private RelativeLayout toolLayout = null;
    
    
    private EditText mEditText = null;
    private RelativeLayout sendLayout = null;
    private Button send = null;
    private ImageButton addOther = null;
    
    private ImageView proIcon = null;
    
    private MissionLogAdapter adapter = null;
    private ArrayList<Missionlog> logList = new ArrayList<Missionlog>();
    
    /**
     * Mirrors whether toolLayout is visible, so the add button can toggle it and the other
     * listeners can reset it.
     */
    private boolean hasShowToolLayout = false;
    
    /**
     * Created on the main thread, so selectBottom's delayed runnable runs there too.
     */
    private Handler delayScrollBottomHandler = new Handler();
    /**
     * Read offset given to every ReadMissionLogTask; nothing in this class changes it, so each
     * read starts at offset 0.
     */
    private int msgOffset = 0;
    
    /**
     * Request code for MissionFormActivity; onActivityResult acts only on this code.
     */
    private final int REQUEST_CODE_FORM = 50;
    
    
    // message codes to show/hide the loading overlay
    private static final int SHOW_BAFFLE = 9700;
    /**
     * Both values must stay distinct from 0 and 101, which sendLogHandler treats as results from
     * MissionHttp.
     */
    private static final int HIDE_BAFFLE = 9800;
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // initNavigationBar must run before initBody, because initBody adds its view to body and
        // sizes views from lp.
        this.setContentView(R.layout.navigation_bar);
        initNavigationBar();
        
        app = CAMApp.getInstance();
        tenant = app.getTenant();
        selfid = app.getSelfId();
        // Used as the sender name on every log built by buildLog.
        selfName = GetUserUtil.getStaffName(tenant, selfid);
        
        Intent intent = getIntent();
        from = intent.getIntExtra("from", -1);
        mission = (Mission) intent.getSerializableExtra("mission");
        // Both fields start from the same extra; they diverge later because onResume reloads
        // mission and onActivityResult replaces mMission.
        mMission = (Mission) intent.getSerializableExtra("mission");
        
        initBody();
        listener();
        
        // Without a mission id no read task starts, and the send paths later show a toast instead
        // of posting.
        if(mission != null && !StringUtil.isEmpty(mission.getId())){
            // Status 1 shows the remaining-time strip and progress, and hides the input bar when
            // ConvertUtil.isCanPut returns true. Status 2 hides the input bar. Every status other
            // than 1 hides the strip.
            if(mission.getStatus() == 1) {
                remainLayout.setVisibility(View.VISIBLE);
                remaiTimeTv.setText("还剩"+MissionUtil.getRemainTimeString(mission.getEnd()));
                remainBar.setProgress(MissionUtil.getRemainProgress(mission.getEnd(), mission.getStart()));
                if(ConvertUtil.isCanPut(mission.getMate(), selfid)) {
                    bottomLayout.setVisibility(View.GONE);
                }
            } else {
                if(mission.getStatus() == 2) {
                    bottomLayout.setVisibility(View.GONE);
                }
                remainLayout.setVisibility(View.GONE);
            }
            
            // Seeds the progress dialog with this user's last progress as stored in the local log
            // table for this mission.
            selfLastPro = CAMApp.getInstance().getMissionLogDbHelper(CAMApp.getInstance().getTenant()).getStaffLastPro(mission.getId(), CAMApp.getInstance().getSelfId());
            // This handler does not hide the overlay on a successful read; the read started from
            // onResume, which runs right after onCreate, uses a hiding handler instead.
            new ReadMissionLogTask(new ReadLogsHandler(false), mission.getId(), msgOffset).execute(0);
            progressbar.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected void onResume() {
        // Runs on first start and on every return to this screen.
        if(mission != null && !StringUtil.isEmpty(mission.getId())){
            
             String id = mission.getId();
             mission = null;
             // Replaces the intent copy with the stored row for the same id, so later reads and
             // sends use the stored mission.
             mission = CAMApp.getInstance().getMissionInfoDbHelper(CAMApp.getInstance().getTenant())
                     .selectMission(id);
             
             // Passes the locally stored log version and the mission id to MissionHttp.post;
             // updateLogHandler reloads the list from local storage when the reply code is 0 or
             // 101.
             MissionHttp.post(MissionLogActivity.this, updateLogHandler, CAMApp.getInstance().getMissionInfoDbHelper(tenant).getMissionLogVersion(id), mission.getId());
        }
        super.onResume();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the detail form's result. A null mission closes this screen, and status 2 hides
        // the input bar.
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode == REQUEST_CODE_FORM && data != null) {
                Mission mi = (Mission) data.getSerializableExtra("mission");
                mMission = null;
                mMission = mi;
                 
                 if(mi == null){
                     finish();
                 } else {
                     if(mi.getStatus() == 2) {
                         bottomLayout.setVisibility(View.GONE);
                     }
                 }
                 
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    private void whenBack(){
        this.finish();
    }
    
    /**
     * Scrolls to the last row 50 ms later, after the current message has finished. By then the
     * adapter's new count is visible to the list.
     */
    private void selectBottom(){
        delayScrollBottomHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mListView != null && adapter != null){
                    mListView.setSelection(adapter.getCount() - 1);
                }
            }
        }, 50);
    }
    
    /**
     * Called after initBody, since every view used here is looked up there.
     */
    private void listener(){
        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                whenBack();
            }
        });
        
        rightLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpDetail();
            }
        });
        
        addOther.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the tool panel hides the soft keyboard first so the two do not both take
                // up the bottom of the screen.
                if(hasShowToolLayout){
                    toolLayout.setVisibility(View.GONE);
                    hasShowToolLayout = false;
                } else {
                    Helper.hideInputMethod(MissionLogActivity.this, mEditText);
                    toolLayout.setVisibility(View.VISIBLE);
                    hasShowToolLayout = true;
                }
            }
        });
        
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.hideInputMethod(MissionLogActivity.this, mEditText);
                // Shows the overlay before posting; sendLogHandler hides it again on reply code 0
                // or 101.
                sendLogHandler.sendEmptyMessage(SHOW_BAFFLE);
                if(mission != null && !StringUtil.isEmpty(mission.getId())){
                    // Sends a type 0 text log. The text goes both as a separate argument and
                    // inside the log's JSON under "text", and the log carries the current
                    // selfLastPro as its progress.
                    MissionHttp.post(MissionLogActivity.this, sendLogHandler, mission.getId(), mEditText.getText().toString(), "", null, null, buildLog(0, mEditText.getText().toString(), 0.0), null, false);
                } else {
                    T.showShort(MissionLogActivity.this, "任务id为空");
                    sendLogHandler.sendEmptyMessage(HIDE_BAFFLE);
                }
                
            }
        });
        
        // Closes the tool panel and opens a dialog with a seek bar set from selfLastPro; the label
        // follows the bar as it moves.
        proIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(toolLayout != null){
                    toolLayout.setVisibility(View.GONE);
                    hasShowToolLayout = false;
                }
                
                final View seekbarView = LayoutInflater.from(MissionLogActivity.this).inflate(R.layout.dialog_mission_progress_setting, null);
                final SeekBar mBar = (SeekBar) seekbarView.findViewById(R.id.mission_log_seekbar);
                final TextView protv = (TextView) seekbarView.findViewById(R.id.mission_log_seekbar_tv);
                // Rounding up means a stored 0.421 shows as 43 and the bar starts at 43.
                protv.setText((int)Math.ceil(selfLastPro *100)+"%");
                mBar.setProgress((int)Math.ceil(selfLastPro * 100));
                mBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        protv.setText(progress+"%");
                    }
                });
                
                final CustomDialog mDialog = new CustomDialog(MissionLogActivity.this);
                mDialog.setTitle("任务进度");
                mDialog.setView(seekbarView);
                mDialog.setCancelable(false);
                mDialog.setPositiveButton("发送", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any value below 100 is posted directly as a type 1 log, so 65 becomes
                        // 0.65. Exactly 100 goes through the completion confirmation instead. The
                        // dialog is dismissed in both branches.
                        if(mBar.getProgress() != 100) {
                            sendLogHandler.sendEmptyMessage(SHOW_BAFFLE);
                            if(mission != null && !StringUtil.isEmpty(mission.getId())){
                                // buildLog updates selfLastPro here, before the server replies.
                                MissionHttp.post(MissionLogActivity.this, sendLogHandler, mission.getId(), null, "", null, null, buildLog(1, null, (double)(mBar.getProgress()/100D)), null, false);
                            } else {
                                T.showShort(MissionLogActivity.this, "任务id为空");
                                sendLogHandler.sendEmptyMessage(HIDE_BAFFLE);
                            }
                        } else {
                            if(mission != null && !StringUtil.isEmpty(mission.getId())){
                               showConfirmDoneMission(mission.getId());
                            } else {
                                T.showShort(MissionLogActivity.this, "任务id为空");
                            }
                        }
                        mDialog.dismiss();
                    }
                });
                mDialog.setNegativeButton("取消", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });
                mDialog.showDialog();
            }
        });
        
        // Tapping the input field or starting to type closes the tool panel.
        mEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toolLayout.setVisibility(View.GONE);
                hasShowToolLayout = false;
            }
        });
        
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {
                toolLayout.setVisibility(View.GONE);
                hasShowToolLayout = false;
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The send button is enabled only while the field holds text according to
                // StringUtil.isEmpty, so clearing the field after a send disables it again.
                if(!StringUtil.isEmpty(s.toString())){
                    send.setEnabled(true);
                } else{
                    send.setEnabled(false);
                }
            }
        });
    }
    
    /**
     * Opens the detail form with mMission and from; the result comes back through onActivityResult
     * under REQUEST_CODE_FORM. The adapter's callback also calls this.
     */
    private void jumpDetail(){
        Intent intent = new Intent();
        intent.putExtra("from", from);
        intent.putExtra("mission", mMission);
        intent.setClass(MissionLogActivity.this, MissionFormActivity.class);
        startActivityForResult(intent, REQUEST_CODE_FORM);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    
    /**
     * Inflates the log body into the navigation bar's body container and sizes the input area from
     * lp.
     */
    private void initBody(){
        bodyView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.body_missionlog_activity, null);
        remainLayout = (RelativeLayout) bodyView.findViewById(R.id.mission_log_remaintime_layout);
        remaiTimeTv = (TextView) bodyView.findViewById(R.id.mission_log_remaintime_tv);
        remainBar = (ProgressBar) bodyView.findViewById(R.id.mission_log_remaintime_progress);
        mListView = (MsgListView) bodyView.findViewById(R.id.mission_log_listview);
        // Only pull-to-refresh is active; onLoadMore is left empty.
        mListView.setPullLoadEnable(false);
        mListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Helper.hideInputMethod(MissionLogActivity.this, mEditText);
                toolLayout.setVisibility(View.GONE);
                hasShowToolLayout = false;
                // Returning false lets the list keep handling the touch, so scrolling still works
                // after the keyboard and tool panel close.
                return false;
            }
        });
        
        bottomLayout = (RelativeLayout) bodyView.findViewById(R.id.mission_log_bottom_layout);
        inputLayout = (RelativeLayout) bodyView.findViewById(R.id.mission_log_input_layout);
        toolLayout = (RelativeLayout) bodyView.findViewById(R.id.mission_log_tool_layout);
        mEditText = (EditText) bodyView.findViewById(R.id.mission_log_edittext);
        sendLayout = (RelativeLayout) bodyView.findViewById(R.id.mission_log_send_layout);
        send = (Button) bodyView.findViewById(R.id.mission_log_send);
        addOther = (ImageButton) bodyView.findViewById(R.id.mission_other_add_btn);
        proIcon = (ImageView) bodyView.findViewById(R.id.mission_log_progress_tool);
        
        body.addView(bodyView);
        
        // The send area takes 20% of the layout width, and the input bar is 9/8 of the title
        // height, so a 88 px title gives a 99 px bar.
        sendLayout.getLayoutParams().width = (int) (lp.layoutW * 0.2);
        inputLayout.getLayoutParams().height = lp.titleH*9/8;
        mEditText.getLayoutParams().height = DensityUtil.dip2px(this, 40);
        Helper.setHeightAndWidth(send, DensityUtil.dip2px(MissionLogActivity.this, 34), DensityUtil.dip2px(MissionLogActivity.this, 60));
        
        mListView.setXListViewListener(new IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh makes the same server call as onResume. With no mission id the spinner
                // is stopped at once, because no handler would stop it.
                if(mission != null && !StringUtil.isEmpty(mission.getId())){
                    MissionHttp.post(MissionLogActivity.this, updateLogHandler, CAMApp.getInstance().getMissionInfoDbHelper(tenant).getMissionLogVersion(mission.getId()), mission.getId());
                } else {
                    mListView.stopRefresh();
                }
            }
            @Override
            public void onLoadMore() {
            }
        });
    }
    
    /**
     * Binds the shared navigation bar, sets its three labels, sizes it from lp and adds the
     * loading overlay.
     */
    private void initNavigationBar(){
        lp = CAMApp.getInstance().getProportion();
        layout = (RelativeLayout) findViewById(R.id.layout);
        titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
        title = (TextView) findViewById(R.id.navigation_title);
        body = (RelativeLayout) findViewById(R.id.navigation_body);
        
        backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
        backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
        backText = (TextView) findViewById(R.id.navigation_back_text);
        rightLayout = (RelativeLayout) findViewById(R.id.navigation_right_layout);
        rightIcon = (ImageView) findViewById(R.id.navigation_right_create);
        right = (TextView) findViewById(R.id.navigation_right_text);
        
        rightLayout.setVisibility(View.VISIBLE);
        rightIcon.setVisibility(View.GONE);
        
        title.setText(TITLE);
        backText.setText(BACK);
        right.setText(RIGHT);
        
        titleLayout.getLayoutParams().height = lp.titleH;
        // The back icon is 7/11 of the title height tall and 15/44 wide, so a 88 px title gives 56
        // by 30 px.
        backIcon.getLayoutParams().height = lp.titleH*7/11;
        backIcon.getLayoutParams().width = lp.titleH*15/44;
        
        // The overlay is made as tall as the screen and added last to the root layout, so it sits
        // on top of the bar and the body.
        progressbar = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.progressbar_file, null);
        pbLayout = (RelativeLayout) progressbar.findViewById(R.id.progressbar_layout);
        pbText = (TextView) progressbar.findViewById(R.id.progress_text);
        pbLayout.getLayoutParams().height = lp.screenH;
        layout.addView(progressbar);
    }
    
    
    /**
     * Asks for confirmation before marking the mission done. On confirm it posts a 1.0 progress
     * log through sendLogHandler and calls posIndicator through sendFinishHandler. Both handlers
     * hide the overlay on reply code 0 or 101.
     */
    private void showConfirmDoneMission(final String missionid){
        final CustomDialog mDialog = new CustomDialog(MissionLogActivity.this);
        mDialog.setTitle("任务完成");
        mDialog.setMessage("是否确认完成任务?");
        mDialog.setCancelable(false);
        mDialog.setPositiveButton("发送", new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLogHandler.sendEmptyMessage(SHOW_BAFFLE);
                MissionHttp.post(MissionLogActivity.this, sendLogHandler, mission.getId(), null, "", null, null, buildLog(1, null, 1.0), null, false);
                MissionHttp.posIndicator(MissionLogActivity.this, sendFinishHandler, missionid);
                mDialog.dismiss();
            }
        });
        mDialog.setNegativeButton("取消", new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.showDialog();
    }
    
    /**
     * Builds an outgoing log for the current mission; type 0 is text and type 1 is progress.
     * mission must be non-null, which every caller checks first.
     */
    private Missionlog buildLog(int type, String content, double progress){
        Missionlog log = new Missionlog();
        // The log id is the MD5 of a random UUID, so each call gets a new id.
        log.setLogid(MD5.encode(UUID.randomUUID().toString()));
        log.setMissionid(mission.getId());
        log.setSenderId(selfid);
        log.setSenderName(selfName);
        log.setSendTime(CAMApp.getServerTimeLong());
        
        // The content is JSON with "text" when content is non-empty and "progress" for type 1. A
        // 0.65 progress log gives {"progress":0.65}, and a text log with empty text gives {}.
        JSONObject contentObject = new JSONObject();
        if(!StringUtil.isEmpty(content)){
            try {
                contentObject.put("text", content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(type == 1){
            log.setProgress(progress);
            selfLastPro = progress;
            try {
                contentObject.put("progress", progress);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Text logs carry the last known progress so every entry has a progress value.
            log.setProgress(selfLastPro);
        }
        
        log.setContent(contentObject.toString());
        // Every log built here gets the same isCome, isRead and isSend values, whatever its type.
        log.setIsCome(0);
        log.setType(type);
        log.setIsRead(1);
        log.setIsSend(1);
        return log;
    }
    
    /**
     * Receives ReadMissionLogTask results. Code 0 brings a Bundle holding the logs under
     * "extra_logs", and code 1 only hides the overlay. The flag decides whether a successful read
     * also hides the overlay.
     */
    private class ReadLogsHandler extends Handler {
        private boolean isNeedHideBaffle = false;
        public ReadLogsHandler(boolean isNeedHideBaffle){
            this.isNeedHideBaffle = isNeedHideBaffle;
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if(mission != null && !StringUtil.isEmpty(mission.getId())){
                        // Refreshes selfLastPro from the local table on each successful read, so
                        // the dialog reflects logs that other paths have stored.
                        selfLastPro = CAMApp.getInstance().getMissionLogDbHelper(CAMApp.getInstance().getTenant()).getStaffLastPro(mission.getId(), CAMApp.getInstance().getSelfId());
                    }
                    if(msg.obj != null && msg.obj instanceof Bundle){
                        Bundle bundle = (Bundle) msg.obj;
                        logList = (ArrayList<Missionlog>) (bundle.getSerializable("extra_logs"));
                        
                        // The adapter and its callback are created once, on the first read that
                        // carries a Bundle; later reads only swap its list.
                        if(adapter == null){
                            adapter = new MissionLogAdapter(MissionLogActivity.this, logList, mListView);
                            mListView.setAdapter(adapter);
                            adapter.setCallBack(new CallBack() {
                                @Override
                                public void onListenseleFile() {
                                    jumpDetail();
                                }
                            });
                        }
                        
                        if(mission != null){
                            // Updated on every read, because onResume may have replaced mission
                            // since the adapter was made.
                            adapter.setMission(from, mission);
                        }
                        
                        adapter.setLogList(logList);
                        adapter.notifyDataSetChanged();
                        selectBottom();
                    }
                    
                    if(mListView != null){
                        // Always ends the pull-to-refresh spinner, whether or not logs arrived.
                        mListView.stopRefresh();
                    }
                    
                    if(isNeedHideBaffle && progressbar != null) {
                        progressbar.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    if(progressbar != null) {
                        progressbar.setVisibility(View.GONE);
                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
    
    /**
     * Handles replies to the version check. Codes 0 and 101 both re-read local logs with an
     * overlay-hiding handler; any other code does nothing here.
     */
    private Handler updateLogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    new ReadMissionLogTask(new ReadLogsHandler(true), mission.getId(), msgOffset).execute(0);
                    break;
                case 101:
                    new ReadMissionLogTask(new ReadLogsHandler(true), mission.getId(), msgOffset).execute(0);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * Handles send replies and the overlay show/hide messages. Code 0 clears the input and appends
     * the returned Missionlog. Code 101 only hides the overlay and leaves the typed text in place.
     */
    private Handler sendLogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
             switch (msg.what) {
                case 0:
                    if(mEditText != null) {
                        mEditText.setText("");
                    }
                    if(msg.obj != null){
                        if(adapter == null){
                            // If no read has filled the list yet, the adapter starts from a fresh
                            // empty list before the new log is added.
                            if(logList == null || logList.size() <= 0){
                                logList = new ArrayList<Missionlog>();
                            }
                            adapter = new MissionLogAdapter(MissionLogActivity.this, logList, mListView);
                            mListView.setAdapter(adapter);
                        }
                        
                        adapter.addMsg((Missionlog) msg.obj);
                        selectBottom();
                    }
                    if(progressbar != null) {
                        progressbar.setVisibility(View.GONE);
                    }
                    break;
                case 101:
                    if(progressbar != null) {
                        progressbar.setVisibility(View.GONE);
                    }
                    break;
                case SHOW_BAFFLE:
                    if(progressbar != null) {
                        progressbar.setVisibility(View.VISIBLE);
                    }
                    break;
                case HIDE_BAFFLE:
                    if(progressbar != null) {
                        progressbar.setVisibility(View.GONE);
                    }
                    break;
             }
             
            super.handleMessage(msg);
        }
    };
    
    /**
     * Handles the completion call's reply; on 0 or 101 it only hides the overlay, and the progress
     * log itself arrives through sendLogHandler.
     */
    private Handler sendFinishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
             switch (msg.what) {
                case 0:
                    if(progressbar != null) {
                        progressbar.setVisibility(View.GONE);
                    }
                    break;
                case 101:
                    if(progressbar != null) {
                        progressbar.setVisibility(View.GONE);
                    }
                    break;
             }
            super.handleMessage(msg);
        }
    };
}
