/*
 * Shows one meeting's details. The convener of a meeting that has not started and is not cancelled
 * can edit and save it; other users can reply, attend or check in. onCreate either reads the
 * meeting passed in the intent or fetches a pushed one. initDatas then fills the fields, reads
 * members and replies from the local database, and asks the server for changes; that handler
 * rereads the database and builds the bottom action bar. Picker screens return through
 * onActivityResult into shared fields that SaveOnClickListener sends. Broadcast receivers
 * registered in onResume keep the file and picture lists in step with upload, download and delete
 * events.
 */
package com.cyvonia.cam.android.meeting.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cyvonia.cam.android.business.util.BusinessUtil;
import com.cyvonia.cam.android.communication.activity.FileActivity;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.meeting.adapter.MeetFileAdapter;
import com.cyvonia.cam.android.meeting.adapter.MeetReplyAdapter;
import com.cyvonia.cam.android.meeting.adapter.MeetReplyAdapter.ReplyMemberListener;
import com.cyvonia.cam.android.meeting.bean.MeetAttdsCCs;
import com.cyvonia.cam.android.meeting.bean.MeetMember;
import com.cyvonia.cam.android.meeting.bean.MeetReplyBean;
import com.cyvonia.cam.android.meeting.bean.MeetingBean;
import com.cyvonia.cam.android.meeting.bean.MeetingCheck;
import com.cyvonia.cam.android.meeting.bean.RemindBean;
import com.cyvonia.cam.android.meeting.bean.StaffListMapBean;
import com.cyvonia.cam.android.meeting.db.MeetFileDbHelper;
import com.cyvonia.cam.android.meeting.service.MeetFileDownloadService;
import com.cyvonia.cam.android.meeting.task.GetMeetMembersTask;
import com.cyvonia.cam.android.meeting.task.RequesMeetDetail;
import com.cyvonia.cam.android.meeting.task.RequestModifyMeet;
import com.cyvonia.cam.android.meeting.task.RequestReply;
import com.cyvonia.cam.android.meeting.task.ReuqestPushMeet;
import com.cyvonia.cam.android.meeting.util.CalendarEventUtil;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.meeting.util.MeetCheckUtil;
import com.cyvonia.cam.android.meeting.util.MeetDetailBottomTabs;
import com.cyvonia.cam.android.meeting.util.MeetPhotoUtil;
import com.cyvonia.cam.android.meeting.util.MeetReplyInputBar;
import com.cyvonia.cam.android.meeting.util.MeetReplyInputBar.SendReplyListener;
import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.view.SlipButton;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The whole screen state lives in fields: the original meeting, the baseline member maps, the
 * current selections and the pending deletions are all read by SaveOnClickListener, so every
 * editor writes into these fields rather than into local copies.
 */
public class MeetingDetailActivity extends BaseWatcherActivity {
    
    /* 会议详情界面 */
    
    private int type;
    
    /**
     * Optional caption for the back button from the "back" extra; when non-empty it overrides the
     * label chosen in initView and in the push handler.
     */
    private String backStr;
    
    private RelativeLayout titlelaLayout;
    private RelativeLayout bottom;
    private MeetDetailBottomTabs bottomTabs;
    private MeetReplyInputBar replyInputBar;
    
    private RelativeLayout themeLayout, contentLayout, placeLayout, timeLayout,
                           priorityLayout, remindLayout, covenerLayout,
                           attdsLayout, ccLayout, memerAttdsLayout,checkLayout,checkClearLay;
    private RelativeLayout picLayout, fileLay,reasonLay;
    private RelativeLayout baffleLayout,transBaffle,allBodyLayout;
    
    private ForScrollListView replyListview,fileListView,historyListView;
    private ScrollView bodyScroll;
    
    /**
     * Current check-in setting: loaded from the meeting in initMeetCheck, replaced by the location
     * screen result, set to null by the clear button, and sent with the modified meeting only when
     * non-null.
     */
    private MeetingCheck meetCheck;
    
    private ArrayAdapter<String> themeAdapter;
    private ArrayAdapter<String> placeAdapter;
    private InstantAutoComplete themeEd,placeEd;
    private ImageView themeEnter,contentEnter,placeEnter,timeEnter,remindEnter,attdsEnter,
           memberAttdsEnter, ccsEnter, checkEnter;
    private LinearLayout fileImgLay;
    private TextView themeTv, contentTv, placeTv, startEndTimeTv,
                     memberAttdsTv, remindTv, meetAttdsTv,covenerTv, ccsTv,checkTv,
                     saveMeeting,backTv,replyCount,reasonTip, reasonTv,checkTipTv;
    
    private NoScrollGrid picGrid;
    private MeetPhotoUtil photoUtil;
    /**
     * Attachments shown by the file adapter. The adapter is built on this same list, so entries
     * are added or removed in place and followed by notifyDataSetChanged. FileOnclick and the file
     * result branch both cap it at five.
     */
    private ArrayList<FileBean> fileList;
    private MeetFileAdapter adapter;
    
    private MeetReplyAdapter meetReplyAdapter;
    
    private LayoutProportion lp;
    
    private SlipButton prioBtn;
    
    public static final String TAG = "respone MeetingDetailActivity";
    
    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them, alongside the
     * literal codes 11 and 1024 to 1027 used for files and pictures.
     */
    public static final int ACTIVITY_FOR_RESULT_PRIORITY = 0;
    public static final int ACTIVITY_FOR_RESULT_ATTDS = 1;
    public static final int ACTIVITY_FOR_RESULT_CCS = 2;
    public static final int ACTIVITY_FOR_RESULT_CONTENT = 3;
    public static final int ACTIVITY_FOR_RESULT_TIME = 4;
    public static final int ACTIVITY_FOR_RESULT_PLACE = 5;
    public static final int ACTIVITY_FOR_RESULT_REMIND = 6;
    public static final int ACTIVITY_FOR_RESULT_THEME = 7;
    public static final int ACTIVITY_FOR_RESULT_CHECK = 9;
    
    /**
     * When non-empty, the meeting is fetched by id through ReuqestPushMeet instead of being read
     * from the "old_detail_meetingbean" extra.
     */
    private String pushMeetId;
    
    public static final String EXTRA_PUSH_MEETID = "extra_push_meetid";
    public static final String EXTRA_IS_FROM_PUSH = "extra_is_from_push";
    
    // 被发起的会议
    private MeetingBean oldMeetingBean;
    
    /**
     * Version delivered by a successful detail request; the save path reads the version from the
     * meeting database instead.
     */
    private long meetVersion;
    /**
     * Start and finish in epoch milliseconds, seeded by initTime and replaced by the time screen;
     * reminder validation, the check-in start time and the saved meeting all read them.
     */
    private long startTime, finishTime;
    /**
     * Reminder state: advanceMinutes belongs to reminder type 9700 (minutes before start, -1 for
     * no reminder) and customTime to type 9800 (an absolute time in epoch milliseconds).
     */
    private int advanceMinutes;
    private long customTime;
    
    /**
     * Modes for GetDbMembersHandler. ONLY_READDB shows local data and stops. READDB_AFTERUPDATE
     * also reloads the member baseline and the selections. UPDATE_REPLY_ONLY refreshes replies and
     * member groups without redrawing names. REPLY_BOTTOM_ID is the view id given to the bottom
     * bar, used as the anchor of the scroll view's ABOVE rule.
     */
    private final int ONLY_READDB = 0, READDB_AFTERUPDATE = 1, UPDATE_REPLY_ONLY = 2,
            REFRESH_MEMBERS_REPLYS = 0, REFRESH_REPLYS_ONLY = 1, REPLY_BOTTOM_ID = 97000097;
    
    // 被发起会议的参与人、抄送人列表
    private HashMap<String, String> oldAttds = new HashMap<String, String>(),
                                    oldCCs = new HashMap<String, String>();
    /**
     * Member groups from the latest database read after a server update. They are passed to
     * MeetAttdsActivity, and oldReplyNoAttdList also decides in isSelfNoAttend whether the
     * reminder is rewritten after saving.
     */
    private ArrayList<MeetMember> oldNoReplyList = new ArrayList<MeetMember>(),
                                  oldReplyNoAttdList = new ArrayList<MeetMember>(),
                                  oldReplyAttdList = new ArrayList<MeetMember>(),
                                  oldCheckList = new ArrayList<MeetMember>();
    
    /**
     * isEditable is true only for the convener of a meeting that has not started and is not
     * cancelled. isNotStart and isHasFinish compare the device clock with the start and finish
     * times in initDatas.
     */
    private boolean isEditable;
    private boolean isConvener = false, isNotStart = false;
    private boolean isHasFinish = false;
    
    /**
     * Current attendee and CC selections. READDB_AFTERUPDATE replaces them with the server state,
     * picker results replace them again, and the save diff compares them with oldAttds and oldCCs.
     */
    private ArrayList<Staff> attdsChoiced = new ArrayList<Staff>(), ccsChoiced = new ArrayList<Staff>();
    private ArrayList<MeetReplyBean> meetReplyBeanList = new ArrayList<MeetReplyBean>();
    
    private MeetFileDbHelper dbHelper;
    private CAMApp app;
    
    /**
     * Receivers are created and registered once in onResume, where the null checks stop
     * re-registration on later resumes, and are unregistered in onDestroy.
     */
    private UpdataPicReceiver picReceiver;
    private DelPicReceiver delPicReceiver;
    private UpdataFileReceiver fileReceiver;
    private DownReceiver downRec;
    private DelFileReceiver delReceiver;
    /**
     * Reused for each receiver registration; only its value at the moment of registering matters.
     */
    private IntentFilter filter;
    /**
     * Posts the delayed scroll-to-bottom runnables on the main thread.
     */
    private Handler scrollFootHandler = new Handler();
    /**
     * Loaded lazily on the first member read and attached to replies built in sendReplyToMeet; it
     * stays null until then.
     */
    private AvatarImage selfAvatar;
    /**
     * Stays -1 until initReminTime runs; setRemindAfterModify does nothing while it is -1.
     */
    private int remindType = -1; // 会议提醒类型
    
    /**
     * Attachments keyed by id, rebuilt by initListMap from fileList and scanned by
     * automaticDownLoad; a later entry with a duplicate id overwrites the earlier one.
     */
    private HashMap<String,FileBean> seleFiles=null;
    /**
     * Pictures and files the user removed, collected by DelPicReceiver and DelFileReceiver and
     * sent with the modified meeting.
     */
    private ArrayList<PicInfo> delPicList=new ArrayList<PicInfo>();
    private ArrayList<FileBean> delFileList=new ArrayList<FileBean>();
    /**
     * isFromNeedDealt switches the back label to the generic back text; isCheckIn, set from the
     * member data, makes the bottom bar show its checked-in state, including when the bar is built
     * later.
     */
    private boolean isFromNeedDealt = false;
    private boolean isCheckIn = false;
    /**
     * Order matters here. The extras are read before initView because the back label depends on
     * type, isFromNeedDealt and backStr. initListView must create fileList and its adapter before
     * initDatas fills them. Without a push id, data loads at once and automatic downloads start;
     * with one, both wait for getPushMeetHandler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        oldMeetingBean = (MeetingBean) getIntent().getSerializableExtra("old_detail_meetingbean");
        type = getIntent().getIntExtra("type", 0);
        pushMeetId = getIntent().getStringExtra(EXTRA_PUSH_MEETID);
        isFromNeedDealt = getIntent().getBooleanExtra("is_from_needdealt", false);
        
        backStr = getIntent().getStringExtra("back");
        
        setContentView(R.layout.activity_meet_detail);
        app = CAMApp.getInstance();
        dbHelper = app.getMeetFileDbHelper(app.getTenant());
        
        seleFiles=new HashMap<String,FileBean>();
        initView();
        
        initListView();
        if (StringUtil.isEmpty(pushMeetId)) {
            initDatas();
            new AutomaticTask().execute("");
        } else {
            ReuqestPushMeet.post(this, pushMeetId, getPushMeetHandler);
        }
    }
    /**
     * 判断当前网络是否是wifi
     */
    private boolean isWifi(Context context) {
        // A missing active network returns false, so offline counts as not Wi-Fi and the size
        // limit in automaticDownLoad applies.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * Must run after initDatas has filled fileList; the map it builds is what automaticDownLoad
     * scans.
     */
    private void initListMap(){
    	seleFiles.clear();
		seleFiles=new HashMap<String,FileBean>();
		for(int i=0;i<fileList.size();i++){
			seleFiles.put(fileList.get(i).getId(), fileList.get(i));
		}
    }
    /**
     * Runs on the background thread of AutomaticTask. Each attachment is sorted by its status.
     * Statuses 4 and 2 go to failFileList. Statuses 3, 7, 1, 0, 10 and 6 get their runnable id and
     * go to downLoadingFileList. Any other status is queued only when the download controller
     * holds no runnable for that id. Queued files are set to status 13 and handed in a single
     * intent to MeetFileDownloadService with downType 19.
     */
    public void automaticDownLoad(){
    	 ArrayList<FileBean> waitDownloadFile = new ArrayList<FileBean>();
         ArrayList<FileBean> failFileList=new ArrayList<FileBean>();
         ArrayList<FileBean> downLoadingFileList=new ArrayList<FileBean>();
         // An empty map, as when no meeting was loaded, starts nothing.
         if(seleFiles.size()>0){
        	 for(Map.Entry<String,FileBean> entry:seleFiles.entrySet() ){
        		 String key=entry.getKey();
        		 if(key!=null){
        			 FileBean file=seleFiles.get(key);
        			 if(file!=null){
        				if(file.getStatus() == 4|| file.getStatus()==2){
        					failFileList.add(file);
        				}else if(file.getStatus() == 3
	                            || file.getStatus() == 7 || file.getStatus()==1 
	                            || file.getStatus() == 0 || file.getStatus()==10
	                            || file.getStatus()==6 ){
        					file.setRunnableId(file.getId());
        					downLoadingFileList.add(file);
        				}else if (CAMApp
	                            .getInstance().getDownFileRunnableControlInst()
	                            .getDownFile(file.getId()) == null) {
        					file.setRunnableId(file.getId());
        					// On Wi-Fi every eligible file is queued. Otherwise only files of at
        					// most 10*1024*1024 = 10,485,760 bytes are queued, so a 12 MB file is
        					// left for a manual download.
        					if(isWifi(this)){
        						file.setStatus(13);
        						waitDownloadFile.add(file);
        					}else {
        						// 非wifi下只自动下载不超过10M的文件
        						if(file.getSize()<=10*1024*1024){
        							file.setStatus(13);
        							waitDownloadFile.add(file);
        						}
							}
        					 
        				}
        			 }
        		 }
        	 }
        	 
        	 // The service starts only when at least one file was queued, and the whole list
        	 // travels as one serializable extra.
        	 if(waitDownloadFile.size()>0){
        		 Intent downIntent = new Intent(this,MeetFileDownloadService.class);
                 downIntent.putExtra("waitDownloadFile", waitDownloadFile);
                 downIntent.putExtra("downType", 19);
                 startService(downIntent);
        	 }
         }
    }
    
    /**
     * Binds the adapter to the very list instance in fileList; later code mutates that list in
     * place so the adapter sees each change.
     */
    private void initListView(){
        fileList=new ArrayList<FileBean>();
        adapter=new MeetFileAdapter(this, fileList,type);
        fileListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        fileListView.setDividerHeight(0);
    }
    
    @Override
    protected void onDestroy() {
        try{
            // Any exception from hiding the toast is swallowed so teardown still reaches the
            // receiver unregistration.
            T.hideToast();
        }catch (Exception e) {}
        
        // Each receiver is unregistered only if onResume created it, matching the null-guarded
        // registration.
        if(picReceiver != null){
            unregisterReceiver(picReceiver);
        }
        
        if(fileReceiver != null){
            unregisterReceiver(fileReceiver);
        }
        
        if(downRec != null){
            unregisterReceiver(downRec);
        }
        if(delReceiver != null){
            unregisterReceiver(delReceiver);
        }
        if(delPicReceiver != null){
            unregisterReceiver(delPicReceiver);
        }
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        // Five receivers listen for picture upload progress, file upload progress, download
        // progress, file deletion and the picture delete action; each is registered once per
        // activity instance.
        if(picReceiver == null){
            filter = new IntentFilter("pic_update_meeting_progress_filter");
            picReceiver = new UpdataPicReceiver();
            registerReceiver(picReceiver,filter);
        }
        if(fileReceiver == null){
            filter = new IntentFilter("file_update_meeting_progress_filter");
            fileReceiver = new UpdataFileReceiver();
            registerReceiver(fileReceiver,filter);
        }
        if(downRec == null){
            filter=new IntentFilter(
                    "file_progress_intent_filter");
            downRec=new DownReceiver();
            registerReceiver(downRec, filter);
        }
        if(delReceiver==null){
            filter=new IntentFilter(
                    "file_del_intent_filter");
            delReceiver=new DelFileReceiver();
            registerReceiver(delReceiver, filter);
        }
        if(delPicReceiver==null){
            filter=new IntentFilter("com.cyvonia.action.broadcast");
            delPicReceiver =new DelPicReceiver();
            registerReceiver(delPicReceiver, filter);
        }
        super.onResume();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch writes a screen's result into the matching field and view; nothing reaches
        // the server until SaveOnClickListener runs. super.onActivityResult is reached for every
        // code except branches that return early.
        switch (requestCode) {
        case ACTIVITY_FOR_RESULT_PRIORITY:
            if (resultCode == RESULT_OK) {
                String priority = data.getStringExtra("priority");
                StringUtil.isEmpty(priority);
            }
            break;
        case ACTIVITY_FOR_RESULT_ATTDS:
            if (resultCode == RESULT_OK) {
                attdsChoiced = (ArrayList<Staff>) data.getSerializableExtra("newList");
                if (attdsChoiced != null && attdsChoiced.size() > 0) {
                    meetAttdsTv.setText(GetAttdsCCsUtil.getNameStringByArray(attdsChoiced));
                    // changeMembers removes the new attendees from ccsChoiced in place, then the
                    // CC text is redrawn from the trimmed list. Example: attendees {A,B} and CCs
                    // {B,C} leave the CCs as {C}.
                    changeMembers(attdsChoiced, ccsChoiced);
                    if (ccsChoiced != null && ccsChoiced.size() > 0) {
                        ccsTv.setText(GetAttdsCCsUtil.getNameStringByArray(ccsChoiced));
                    } else {
                        ccsTv.setText("");
                    }
                } else {
                    meetAttdsTv.setText("");
                }
            }
            break;
        case ACTIVITY_FOR_RESULT_CCS:
            if (resultCode == RESULT_OK) {
                ccsChoiced = (ArrayList<Staff>) data.getSerializableExtra("newList");
                if (ccsChoiced != null && ccsChoiced.size() > 0) {
                    ccsTv.setText(GetAttdsCCsUtil.getNameStringByArray(ccsChoiced));
                    // The reverse move: the new CCs are removed from attdsChoiced before the
                    // attendee text is redrawn.
                    changeMembers(ccsChoiced, attdsChoiced);
                    if (attdsChoiced != null && attdsChoiced.size() > 0) {
                        meetAttdsTv.setText(GetAttdsCCsUtil.getNameStringByArray(attdsChoiced));
                    } else {
                        meetAttdsTv.setText("");
                    }
                } else {
                    ccsTv.setText("");
                }
            }
            break;
        case ACTIVITY_FOR_RESULT_CONTENT:
            if (resultCode == RESULT_OK) {
                String content = data.getStringExtra("content");
                if (content != null) {
                    contentTv.setText(content);
                }
            }
            break;
        case ACTIVITY_FOR_RESULT_TIME:
            if (resultCode == RESULT_OK) {
                // A missing extra defaults to 0, i.e. the epoch, for the start or the finish.
                startTime = data.getLongExtra("starttime", 0);
                finishTime = data.getLongExtra("finishtime",0);
                startEndTimeTv.setText(Helper.getPeriodString(new Date(startTime), new Date(finishTime)));
            }
            break;
        case ACTIVITY_FOR_RESULT_PLACE:
            if (resultCode == RESULT_OK) {
                String content = data.getStringExtra("content");
                if (content != null) {
                    placeEd.setText(content);
                }
            }
            break;
        case ACTIVITY_FOR_RESULT_REMIND:
            if (resultCode == RESULT_OK) {
                // Without the type extra, the result is treated as an advance reminder (9700).
                int remindTypeTemp = data.getIntExtra("extra_remind_type", 9700);
                if (remindTypeTemp == 9700) { // 提前时间
                    int advanceTime = data.getIntExtra("extra_remind_advance_value", -1);
                    // Rejects an advance that would fire in the past. For example, a start at
                    // 10:00 with 15 minutes subtracts 15*60*1000 = 900,000 ms, giving 09:45, which
                    // must not be before now. On rejection, the early return leaves remindType and
                    // the label unchanged and skips super.onActivityResult.
                    if (startTime - advanceTime * 60 * 1000 >= System.currentTimeMillis()) { // 提醒时间不能早于当前时间
                        advanceMinutes = advanceTime;
                    } else {
                        T.showLong(CAMApp.getInstance(), "提醒时间不能早于当前时间");
                        return;
                    }
                } else if (remindTypeTemp == 9800) { // 自定义时间
                    long customTimeTmp = data.getLongExtra("extra_remind_time_value", 0);
                    // A custom reminder must lie between now and the meeting start; a time exactly
                    // at the start is accepted.
                    if (customTimeTmp > startTime) { // 提醒时间不能晚于会议开始时间
                        T.showLong(CAMApp.getInstance(), "提醒时间不能晚于会议开始时间");
                        return;
                    } else if (customTimeTmp < System.currentTimeMillis()) {
                        T.showLong(CAMApp.getInstance(), "提醒时间不能早于当前时间");
                        return;
                    } else {
                        customTime = customTimeTmp;
                    }
                }
                // Reached only after validation passes, or for a type other than 9700 and 9800,
                // which is stored without checks.
                remindType = remindTypeTemp;
                remindTv.setText(GetAttdsCCsUtil.getRemindTimeString(remindType, advanceMinutes, customTime));
            }
            break;
        case ACTIVITY_FOR_RESULT_THEME:
            if (resultCode == RESULT_OK) {
                String theme = data.getStringExtra("theme");
                if (theme != null) {
                    themeEd.setText(theme);
                }
            }
            break;
        // The check-in result is used whenever data is present, without testing resultCode. The
        // clear button appears only for the convener in mode 0.
        case ACTIVITY_FOR_RESULT_CHECK:
            if (null != data) {
                meetCheck = (MeetingCheck) data.getSerializableExtra("extra_check");
                if (null != meetCheck && !StringUtil.isEmpty(meetCheck.getLocName())) {
                    checkTv.setText(meetCheck.getLocName());
                    if(type==0&&isConvener){
                        checkClearLay.setVisibility(View.VISIBLE);
                    }
                }
            }
        	break;
    
        case 1024:
            if(resultCode != RESULT_OK)
                return;
            if(data != null){
                Bundle bl = data.getExtras();
                if(bl != null){
                    String filePath = bl.getString("picname");
                    if(filePath != null && filePath.equals("")){
                        Message msg = new Message();
                        msg.obj = filePath;
                        msg.what =1024;
                        photoUtil.getNotifyChangePhoto().sendMessage(msg);
                    }else{
                        photoUtil.getNotifyChangePhoto().sendEmptyMessage(1024);
                    }
                }else{
                    photoUtil.getNotifyChangePhoto().sendEmptyMessage(1024);
                }
            }else{
                photoUtil.getNotifyChangePhoto().sendEmptyMessage(1024);
            }
            break;
        // Picture results are forwarded to MeetPhotoUtil's handler: 1025 with the chosen list,
        // 1026 and 1027 with a file path under message code 1028. A non-OK result returns before
        // super is called.
        case 1025:
            if(resultCode != RESULT_OK)
                return;
            ArrayList<PicInfo> photoList = (ArrayList<PicInfo>) data.getSerializableExtra("piclist");
            Message msg = new Message();
            msg.what = 1025;
            msg.obj = photoList;
            photoUtil.getNotifyChangePhoto().sendMessage(msg);
            break;
        case 1026:
            if(resultCode != RESULT_OK)
                return;
                if (data != null) {
                    Uri uri = data.getData();
                    String[] proj = {
                            MediaStore.Images.Media.DATA
                    };
                    // Looks up the picked image's file path through the MediaStore DATA column; a
                    // null cursor shows a not-found toast instead.
                    Cursor cursor = getContentResolver().query(uri, proj, null,
                            null, null);
                    if (cursor != null) {
                        int index = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        String path = cursor.getString(index);
                        Message msg1 = new Message();
                        msg1.what = 1028;
                        msg1.obj = path;
                        photoUtil.getNotifyChangePhoto().sendMessage(msg1);
                    } else {
                        Toast.makeText(this, "存储卡中未找到该图片", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
                }
            break;
        case 1027:
            if(resultCode != RESULT_OK){
                Toast.makeText(this, "获取照片失败", Toast.LENGTH_SHORT).show();
                return;
            }
                if (data != null) {
                    Uri uri = data.getData();
                    String result = Tools.getPath(this,uri);
                    Message msg2 = new Message();
                    msg2.what = 1028;
                    msg2.obj = result;
                    photoUtil.getNotifyChangePhoto().sendMessage(msg2);
                } else {
                    Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
                }
            break;
            // File picker result from FileOnclick. Files are appended until fileList holds five.
            // For example, with 4 attached and 3 chosen, one is added and the toast stops the
            // rest. Each added file is marked new and owned by the current user. A file without an
            // id gets an MD5 of a random UUID, so DelFileReceiver and the progress receivers can
            // match it by id.
            case 11:
                if(data!=null){
                    ArrayList<FileBean> files = (ArrayList<FileBean>) data.getSerializableExtra("extra_file_list");
                    ArrayList<FileBean> copyList=new ArrayList<>();
                    if(files!=null&&files.size() > 0){
                        for(int i = 0;i<files.size();i++){
                            FileBean bean = files.get(i);
                            if(fileList.size() >= 5){
                                T.showLong(this, "最多只能上传5个附件");
                                break;
                            }else {
                                bean.setStaffId(CAMApp.getInstance().getSelfId());
                                bean.setAdd(true);
                                if(bean.getId()==null||bean.getId().equals("")){
                                    bean.setId(MD5.encode(UUID.randomUUID().toString()));
                                }
                                fileList.add(bean);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            break;
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Creates the location client and listener on first use, setting the privacy agreement flag
     * before constructing the client. It then asks for a GPS-enabled fix in the bd09ll coordinate
     * type. The fix arrives in MyLocationListenner, which stops the client and posts the check-in.
     */
    private void startLoc() {
        
        if (null == mLocClient) {
            try {
                LocationClient.setAgreePrivacy(true);
                mLocClient = new LocationClient(CAMApp.getInstance());
            }catch (Exception e) {
                e.printStackTrace();
            }
            
        }
        if (null == mLocListener) {
            mLocListener = new MyLocationListenner();
        }
        mLocClient.registerLocationListener(mLocListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        mLocClient.setLocOption(option);
        mLocClient.start();
    }
    
    /**
     * Binds every view, sizes rows from the app's LayoutProportion, and installs listeners. The
     * attendee, CC, member and save controls start unclickable; GetDbMembersHandler enables them
     * once member data arrives, so a save waits for the member baseline.
     */
    private void initView() {
        lp = CAMApp.getInstance().getProportion();
        LayoutInflater inflater = LayoutInflater.from(this);
        
        // The waiting overlay is a separately inflated layout added into baffleLayout and switched
        // off at once; Helper.waitingOn and waitingOff toggle it around each request.
        View vBaffle = inflater.inflate(R.layout.baffle_plate, null);
        ProgressBar pb = (ProgressBar)vBaffle.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(pb);
        
        transBaffle = (RelativeLayout)inflater.inflate(R.layout.trans_baffle_plate, null);
        
        allBodyLayout = (RelativeLayout) findViewById(R.id.meeting_detail_all_layout);
        titlelaLayout = (RelativeLayout) findViewById(R.id.meeting_detail_title);
        ImageView back = (ImageView) findViewById(R.id.meeting_detail_back);
        RelativeLayout backLayout=(RelativeLayout) findViewById(R.id.meeting_detail_back_layout);
        backTv=(TextView)findViewById(R.id.meeting_detail_back_tv);
        // Back label: the generic text when opened from the to-do list, otherwise the mode's name;
        // a non-empty backStr overrides both further down.
        if(isFromNeedDealt){
        	backTv.setText(R.string.back);
        }else {
        	backTv.setText(GetAttdsCCsUtil.getMeetType(type));
		}
        bodyScroll = (ScrollView) findViewById(R.id.meeting_detail_body_scroll);
        
        themeLayout = (RelativeLayout) findViewById(R.id.meeting_detail_theme_layout);
        contentLayout = (RelativeLayout) findViewById(R.id.meeting_detail_content_layout);
        placeLayout = (RelativeLayout) findViewById(R.id.meeting_detail_place_layout);
        timeLayout = (RelativeLayout) findViewById(R.id.meeting_detail_time_layout);
        TextView foucedTv = (TextView)findViewById(R.id.meeting_detail_theme_tip);
        // Gives initial focus to a static label rather than to the editable theme field.
        foucedTv.requestFocus();
        checkLayout=(RelativeLayout) findViewById(R.id.meeting_detail_check_layout);
        checkTipTv = (TextView)findViewById(R.id.meeting_detail_check_tip);
        checkTv=(TextView) findViewById(R.id.meeting_detail_check);
        checkClearLay=(RelativeLayout)findViewById(R.id.meeting_detail_check_clear_lay);
        checkEnter=(ImageView)findViewById(R.id.meeting_detail_check_choose);
        priorityLayout = (RelativeLayout) findViewById(R.id.meeting_detail_priority_layout);
        prioBtn = (SlipButton) findViewById(R.id.meeting_detail_priority_slipbtn);
        remindLayout = (RelativeLayout) findViewById(R.id.meeting_detail_remind_layout);
        covenerLayout = (RelativeLayout) findViewById(R.id.meeting_detail_convener_layout);
        attdsLayout = (RelativeLayout) findViewById(R.id.meeting_detail_attds_layout);
        ccLayout = (RelativeLayout) findViewById(R.id.meeting_detail_cc_layout);
        memerAttdsLayout = (RelativeLayout) findViewById(R.id.meeting_detail_member_layout);
        picLayout = (RelativeLayout) findViewById(R.id.meeting_detail_pic_layout);
        fileLay=(RelativeLayout)findViewById(R.id.meeting_detail_file_layout);
        fileListView = (ForScrollListView)findViewById(R.id.meeting_detail_file_list);
        fileImgLay=(LinearLayout)findViewById(R.id.meeting_detail_fujian_lay);
        reasonLay = (RelativeLayout) findViewById(R.id.meeting_detail_reason_layout);
        
        picGrid = (NoScrollGrid) findViewById(R.id.meeting_detail_photo_grid);
        replyCount = (TextView) findViewById(R.id.meeting_detail_reply_count);
        replyListview = (ForScrollListView) findViewById(R.id.meeting_detail_reply_listview);
        replyListview.setFocusable(false); // 放弃焦点，不抢焦点
        replyListview.setFadingEdgeLength(0);
        replyListview.setCacheColorHint(0); // 顺滑
        replyListview.setDivider(getResources().getDrawable(R.drawable.divider_bg));
        replyListview.setDividerHeight(1); // 设置一下分割线
        
        // The adapter is built on meetReplyBeanList, so GetDbMembersHandler refreshes replies by
        // clearing and refilling that list rather than replacing it.
        meetReplyAdapter = new MeetReplyAdapter(this, meetReplyBeanList, replyListview);
        replyListview.setAdapter(meetReplyAdapter);
        
        baffleLayout = (RelativeLayout) findViewById(R.id.meeting_detail_baffle);
        baffleLayout.addView(vBaffle);
        Helper.waitingOff(baffleLayout);
        
        saveMeeting = (TextView) findViewById(R.id.meeting_detail_save);
        
        themeEd = (InstantAutoComplete) findViewById(R.id.meeting_detail_theme);
        themeTv = (TextView) findViewById(R.id.meeting_detail_theme_tv);
        contentTv = (TextView) findViewById(R.id.meeting_detail_content);
        reasonTip = (TextView) findViewById(R.id.meeting_detail_reason_tip);
        reasonTv = (TextView) findViewById(R.id.meeting_detail_reason);
        placeEd = (InstantAutoComplete) findViewById(R.id.meeting_detail_place);
        initAdater();
        placeTv = (TextView) findViewById(R.id.meeting_detail_place_tv);
        startEndTimeTv = (TextView) findViewById(R.id.meeting_detail_time);
        remindTv = (TextView) findViewById(R.id.meeting_detail_remind);
        covenerTv = (TextView) findViewById(R.id.meeting_detail_convener);
        meetAttdsTv = (TextView) findViewById(R.id.meeting_detail_attds);
        ccsTv = (TextView) findViewById(R.id.meeting_detail_cc);
        memberAttdsTv = (TextView) findViewById(R.id.meeting_detail_member);
        themeEnter = (ImageView) findViewById(R.id.meeting_detail_theme_choose);
        contentEnter = (ImageView)findViewById(R.id.meeting_detail_content_choose);
        placeEnter = (ImageView) findViewById(R.id.meeting_detail_place_choose);
        timeEnter = (ImageView) findViewById(R.id.meeting_detail_time_choose);
        remindEnter = (ImageView) findViewById(R.id.meeting_detail_remind_choose);
        attdsEnter = (ImageView) findViewById(R.id.meeting_detail_attds_choose);
        ccsEnter = (ImageView) findViewById(R.id.meeting_detail_cc_choose);
        memberAttdsEnter = (ImageView) findViewById(R.id.meeting_detail_member_choose);
        
        if(!StringUtil.isEmpty(backStr)) {
            backTv.setText(backStr);
        }
        
        historyListView=(ForScrollListView)findViewById(R.id.meeting_detail_place_history);
        historyListView.setFadingEdgeLength(0);
        historyListView.setCacheColorHint(0); // 顺滑
        historyListView.setDivider(getResources().getDrawable(R.drawable.divider_bg));
        historyListView.setDividerHeight(1); // 设置一下分割线
        
        setSlipBtnSize();
        Helper.setHeightAndWidth(back, lp.title_backH,lp.title_backW);
        
        Helper.setHeightAndWidth(themeEnter, lp.item_enter,lp.item_enter);
        Helper.setHeightAndWidth(contentEnter, lp.item_enter, lp.item_enter);
        Helper.setHeightAndWidth(placeEnter, lp.item_enter,lp.item_enter);
        Helper.setHeightAndWidth(timeEnter, lp.item_enter,lp.item_enter);
        Helper.setHeightAndWidth(checkEnter, lp.item_enter,lp.item_enter);
        Helper.setHeightAndWidth(remindEnter, lp.item_enter,lp.item_enter);
        Helper.setHeightAndWidth(attdsEnter, lp.item_enter,lp.item_enter);
        Helper.setHeightAndWidth(ccsEnter, lp.item_enter,lp.item_enter);
        Helper.setHeightAndWidth(memberAttdsEnter, lp.item_enter,lp.item_enter);
        titlelaLayout.getLayoutParams().height=lp.titleH;
        themeLayout.getLayoutParams().height=lp.tableRowH;
        contentLayout.getLayoutParams().height=lp.tableRowH;
        placeLayout.getLayoutParams().height=lp.tableRowH;
        timeLayout.getLayoutParams().height=lp.tableRowH;
        priorityLayout.getLayoutParams().height=lp.tableRowH;
        remindLayout.getLayoutParams().height=lp.tableRowH;
        covenerLayout.getLayoutParams().height=lp.tableRowH;
        attdsLayout.getLayoutParams().height=lp.tableRowH;
        ccLayout.getLayoutParams().height=lp.tableRowH;
        memerAttdsLayout.getLayoutParams().height=lp.tableRowH;
        fileLay.getLayoutParams().height=lp.tableRowH;
        picLayout.getLayoutParams().height=lp.tableRowH_Reason;
        
        Helper.setHeightAndWidth(back, lp.title_backH,lp.title_backW);
        titlelaLayout.getLayoutParams().height=lp.titleH;
        
        // Touching the theme or place field offers history suggestions. The listeners return false
        // so the field still handles the touch itself.
        themeEd.setOnTouchListener(new ShowHistoryThemeListener());
        placeEd.setOnTouchListener(new ShowHistoryPlaceListener());
        
        themeLayout.setOnClickListener(new ThemeListener());
        contentLayout.setOnClickListener(new ContentListener());
        placeLayout.setOnClickListener(new PlaceListener());
        remindLayout.setOnClickListener(new RemindListener());
        fileImgLay.setOnClickListener(new FileOnclick());
        timeLayout.setOnClickListener(new TimeListener());
        checkLayout.setOnClickListener(new CheckOnClickListener());
        saveMeeting.setOnClickListener(new SaveOnClickListener());
        
        memerAttdsLayout.setOnClickListener(new MeetAttdsListener());
        
        attdsLayout.setClickable(false);
        ccLayout.setClickable(false);
        saveMeeting.setClickable(false);
        memerAttdsLayout.setClickable(false);
        
        backLayout.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                goback(false);
            }
        });
    }
    
    /**
     * Starts both autocomplete fields with empty adapters; showHistoryTheme and showHistoryPlace
     * swap in lists from the meeting database on touch.
     */
    private void initAdater() {
        themeAdapter = new ArrayAdapter<String>(this, R.layout.edit_history_item, new ArrayList<String>());
        themeEd.setAdapter(themeAdapter);
        
        placeAdapter = new ArrayAdapter<String>(this, R.layout.edit_history_item, new ArrayList<String>());
        placeEd.setAdapter(placeAdapter);
    }
    
    /**
     * Sizes the priority switch by the value from Helper.getScreenDensityInInt. 480 and 640 share
     * one size, and any unlisted value keeps the layout's own size. dip2px converts each dp size
     * to pixels.
     */
    private void setSlipBtnSize() {
        if (null != prioBtn) {
            int screenWidth = Helper.getScreenDensityInInt(this);
            
            switch (screenWidth) {
            case 120:
                Helper.setHeightAndWidth(prioBtn, DensityUtil.dip2px(this, 26), DensityUtil.dip2px(this, 45));
                break;
            case 160:
                Helper.setHeightAndWidth(prioBtn, DensityUtil.dip2px(this, 28), DensityUtil.dip2px(this, 50));
                break;
            case 240:
                Helper.setHeightAndWidth(prioBtn, DensityUtil.dip2px(this, 30), DensityUtil.dip2px(this, 55));
                break;
            case 320:
                Helper.setHeightAndWidth(prioBtn, DensityUtil.dip2px(this, 31), DensityUtil.dip2px(this, 59));
                break;
            case 480:
            case 640:
                Helper.setHeightAndWidth(prioBtn, DensityUtil.dip2px(this, 37), DensityUtil.dip2px(this, 63));
                break;
            }
        }
    }
    
    /**
     * With a meeting, derives the convener, time and edit flags and fills each field. It then
     * shows the busy overlay and starts two reads: a local member read (ONLY_READDB) and a server
     * detail request whose handler triggers the full reread. Pictures and files come from their
     * local databases. Without a meeting, every editor is hidden and disabled.
     */
    private void initDatas() {
        if (null != oldMeetingBean) {
            String convener = oldMeetingBean.getConvener();
            
            // Uses the device clock. For example, a meeting starting in an hour gives isNotStart
            // true, and with its finish later still, isHasFinish false.
            if (oldMeetingBean.getStarttime() > System.currentTimeMillis()) {
                isNotStart = true;
            } else {
                isNotStart = false;
            }
            if (oldMeetingBean.getFinishtime() < System.currentTimeMillis()) {
                isHasFinish = true;
            } else {
                isHasFinish = false;
            }
            if (!StringUtil.isEmpty(convener)) {
                if(convener.equals(CAMApp.getInstance().getSelfId())){
                    isConvener = true;
                }else{
                    isConvener = false;
                }
            } else {
                isConvener = false;
                convener = "";
            }
            // For example, the convener of a future meeting with cancel 0 gets true; the same
            // meeting once started, or with cancel 1, is read-only.
            isEditable = isConvener && isNotStart && oldMeetingBean.getCancel() != 1;
            initCovener(isEditable, convener);
            initTheme(oldMeetingBean);
            initContent(oldMeetingBean);
            initReason(oldMeetingBean);
            initPlace(oldMeetingBean);
            initTime(oldMeetingBean);
            initPriority(oldMeetingBean);
            initMeetCheck(oldMeetingBean);
            initReminTime(oldMeetingBean);
            Helper.waitingOn(baffleLayout);
            // Reads members and replies from the local database first so the screen fills before
            // the server answers; this mode stops before the member baseline and the bottom bar
            // are set up.
            new GetMeetMembersTask(new GetDbMembersHandler(ONLY_READDB), oldMeetingBean.getId(), 1).execute(0);
            
            // The locally stored version goes with the detail request; its reply reaches
            // GetDetailChangedHandler(0), which rereads in READDB_AFTERUPDATE mode.
            if (!StringUtil.isEmpty(oldMeetingBean.getId())) {
                long version = CAMApp.getInstance().getMeetingDbHelper(CAMApp.getInstance().getTenant()).getMeetVersion(oldMeetingBean.getId());
                RequesMeetDetail.postMeetDetail(this, oldMeetingBean.getId(), version, new GetDetailChangedHandler(0));
            }
            // MeetPhotoUtil drives the picture grid and owns the picture list that
            // SaveOnClickListener sends.
            photoUtil=new MeetPhotoUtil(this, picGrid, app, 20, type);
            ArrayList<PicInfo> pictureList=CAMApp.getInstance().getPictuerDbHelper(CAMApp.getInstance().getTenant()).getFileByRecordId(oldMeetingBean.getId());
            
            
            if(pictureList!=null&&pictureList.size()>0){
                photoUtil.setPic(pictureList,oldMeetingBean.getReason());
                // Mode 4 with a reason passes the reason to the file adapter. Mode 3, which
                // getPushBackType assigns to a cancelled meeting, collapses an empty picture
                // section to zero height.
                if(type==4&&!StringUtil.isEmpty(oldMeetingBean.getReason())){
                    adapter.setReason(oldMeetingBean.getReason());
                }
            }else if(type==3){
                picLayout.setVisibility(View.INVISIBLE);
                picLayout.getLayoutParams().height=0;
            }else if(type==4&&!StringUtil.isEmpty(oldMeetingBean.getReason())){
                picLayout.setVisibility(View.INVISIBLE);
                picLayout.getLayoutParams().height=0;
                adapter.setReason(oldMeetingBean.getReason());
            }
            // Locally stored attachments are appended into fileList in place. An empty result
            // collapses the file row under the same mode rules as the pictures.
            ArrayList<FileBean> files=dbHelper.getFileByRecordId(oldMeetingBean.getId());
            if(files!=null&&files.size()>0){
                fileList.addAll(files);
                adapter.notifyDataSetChanged();
            }else if(type==3){
                fileLay.getLayoutParams().height=0;
                fileLay.setVisibility(View.INVISIBLE);
            }else if(type==4&&!StringUtil.isEmpty(oldMeetingBean.getReason())){
                fileLay.getLayoutParams().height=0;
                fileLay.setVisibility(View.INVISIBLE);
            }
            // Mode 3 never offers adding files; mode 4 with a reason also hides the save button.
            if(type==3){
                fileImgLay.setVisibility(View.GONE);
            }
            if(type==4&&!StringUtil.isEmpty(oldMeetingBean.getReason())){
                fileImgLay.setVisibility(View.GONE);
                saveMeeting.setVisibility(View.GONE);
            }
            // Builds seleFiles from the attachments just loaded, before AutomaticTask reads it.
            initListMap();
        } else {
            // With no meeting: static text replaces the editors, every enter arrow and the save
            // button are hidden, and all rows become unclickable.
            themeEd.setVisibility(View.GONE);
            themeTv.setVisibility(View.VISIBLE);
            placeEd.setVisibility(View.GONE);
            placeTv.setVisibility(View.VISIBLE);
            saveMeeting.setVisibility(View.GONE);
            
            themeEnter.setVisibility(View.GONE);
            placeEnter.setVisibility(View.GONE);
            
            remindEnter.setVisibility(View.GONE);
            contentEnter.setVisibility(View.GONE);
            attdsEnter.setVisibility(View.GONE);
            ccsEnter.setVisibility(View.GONE);
            memberAttdsEnter.setVisibility(View.GONE);
            
            remindTv.setText("");
            themeLayout.setClickable(false);
            contentLayout.setClickable(false);
            placeLayout.setClickable(false);
            timeLayout.setClickable(false);
            remindLayout.setClickable(false);
            attdsLayout.setClickable(false);
            ccLayout.setClickable(false);
            memerAttdsLayout.setClickable(false);
            
            hideAndDisableItems();
            prioBtn.setDisable();
        }
    }
    
    private class ShowHistoryThemeListener implements OnTouchListener  {
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            
            showHistoryTheme();
            return false;
        }
    }
    
    private class ShowHistoryPlaceListener implements OnTouchListener  {
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            
            showHistoryPlace();
            return false;
        }
    }
    
    /**
     * Receives isEditable from initDatas as its first argument. When editable, the editors show,
     * the save and check-in rows appear, and the attendee and CC rows open the staff picker.
     * Otherwise fields show static text and the member rows open read-only lists. The priority
     * switch is disabled, and the check-in row appears only if the meeting has a setting.
     */
    private void initCovener(boolean isConvener, String convener) {
        if (isConvener) { // 会议可编辑，显示编辑项，设置点击事件
            themeLayout.setClickable(false);
            themeEd.setVisibility(View.VISIBLE);
            themeTv.setVisibility(View.GONE);
            
            placeLayout.setClickable(false);
            placeEd.setVisibility(View.VISIBLE);
            placeTv.setVisibility(View.GONE);
            
            themeEnter.setVisibility(View.GONE);
            placeEnter.setVisibility(View.GONE);
            saveMeeting.setVisibility(View.VISIBLE);
            
            checkLayout.setVisibility(View.VISIBLE);
            
            if (null != oldMeetingBean.getCheck() && type==0) {
                checkClearLay.setVisibility(View.VISIBLE);
            }
            
            remindEnter.setVisibility(View.VISIBLE);
            attdsLayout.setOnClickListener(new AttdsListener());
            ccLayout.setOnClickListener(new CCsListener());
            
            prioBtn.setEnable();
        } else { // 会议不可编辑，会议相关信息不能更改
            if (null != oldMeetingBean.getCheck()) {
                checkLayout.setVisibility(View.VISIBLE);
            }
            themeEd.setVisibility(View.GONE);
            themeTv.setVisibility(View.VISIBLE);
            placeEd.setVisibility(View.GONE);
            placeTv.setVisibility(View.VISIBLE);
            if (type == 3) {
                saveMeeting.setVisibility(View.GONE);
            }
            checkClearLay.setVisibility(View.GONE);
            
            themeEnter.setVisibility(View.VISIBLE);
            placeEnter.setVisibility(View.VISIBLE);
            
            remindEnter.setVisibility(View.GONE);
            remindLayout.setClickable(false);
            attdsLayout.setOnClickListener(new MemberAttdOnClickListener());
            ccLayout.setOnClickListener(new MemberCCOnClickListener());
            
            hideAndDisableItems();
            
            prioBtn.setDisable();
        }
        
        // The convener's display name is looked up by id in the current tenant; an empty id was
        // normalised to "" in initDatas.
        covenerTv.setText(GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(), convener));
    }
    
    /**
     * An empty theme leaves its arrow hidden and row unclickable unless the user is the convener
     * of a meeting not yet started.
     */
    private void initTheme(MeetingBean meetingBean) {
        if (!StringUtil.isEmpty(oldMeetingBean.getTheme())) {
            themeEd.setText(oldMeetingBean.getTheme());
            themeTv.setText(oldMeetingBean.getTheme());
        } else {
            themeEd.setText("");
            //当为自己所发起的未开始会议，用户可点进行进入；非自己的会议、开始后发起人无权限查看详情
            if (!isConvener || !isNotStart) {  
                themeEnter.setVisibility(View.GONE);
                themeLayout.setClickable(false);
            }
        }
    }
    
    /**
     * Same rule as the theme, with cancellation also blocking entry into an empty content field.
     */
    private void initContent(MeetingBean meetingBean) {
        if (!StringUtil.isEmpty(meetingBean.getContent())) {
            contentTv.setText(meetingBean.getContent());
        } else {
            contentTv.setText("");
            //当为自己所发起的未开始会议，用户可点进行进入，已取消的会议不能编辑和进入详情；非自己的会议、开始后发起人无权限查看详情
            if (!isConvener || !isNotStart || meetingBean.getCancel() == 1 ) {  
                contentEnter.setVisibility(View.GONE);
                contentLayout.setClickable(false);
            }
        }
    }
    
    
    /**
     * Modes 3 and 4 show the reason row when a reason exists, with padding that centres the text
     * vertically. For example, tableRowH 100 and text size 30 give (100 - 42.498) / 2 = 28.75,
     * truncated to 28 px. Every other case collapses the row to zero height.
     */
    private void initReason(MeetingBean meetingBean){
        if(type==3){
            if(!StringUtil.isEmpty(meetingBean.getReason())){
                reasonTv.setText(meetingBean.getReason());
                int space=(int)((lp.tableRowH-reasonTip.getTextSize()*1.4166f)/2);
                reasonTip.setPadding(0, space, 0, space);
                reasonTv.setPadding(0, space, 0, space);
                reasonLay.setVisibility(View.VISIBLE);
            }else{
                reasonLay.getLayoutParams().height=0;
                reasonLay.setVisibility(View.INVISIBLE);
            }
        }else if(type==4){
            if(!StringUtil.isEmpty(meetingBean.getReason())){
                reasonTv.setText(meetingBean.getReason());
                int space=(int)((lp.tableRowH-reasonTip.getTextSize()*1.4166f)/2);
                reasonTip.setPadding(0, space, 0, space);
                reasonTv.setPadding(0, space, 0, space);
                reasonLay.setVisibility(View.VISIBLE);
            }else{
                reasonLay.getLayoutParams().height=0;
                reasonLay.setVisibility(View.INVISIBLE);
            }
        }else{
            reasonLay.getLayoutParams().height=0;
            reasonLay.setVisibility(View.INVISIBLE);
        }
    }
    
    private void initPlace(MeetingBean meetingBean) {
        if (!StringUtil.isEmpty(meetingBean.getPlace())) {
            placeEd.setText(meetingBean.getPlace());
            placeTv.setText(meetingBean.getPlace());
        } else {
            placeEd.setText("");
            //当为自己所发起的未开始会议，用户可点进行进入；非自己的会议、开始后发起人无权限查看详情
            if (!isConvener || !isNotStart) { 
                placeEnter.setVisibility(View.GONE);
                placeLayout.setClickable(false);
            }
        }
        // A non-empty bookid overrides the choice above: static text, a visible arrow and a
        // clickable row. PlaceListener then opens the place screen read-only.
        if(!TextUtils.isEmpty(meetingBean.getBookid())) {
            placeEnter.setVisibility(View.VISIBLE);
            placeTv.setVisibility(View.VISIBLE);
            placeEd.setVisibility(View.GONE);
            placeLayout.setClickable(true);
        }
        
    }
    
    /**
     * A stored reminder of 0 means none. The label then says no reminder, and the state becomes
     * type 9700 with advance -1, which setRemindAfterModify treats as deleting the calendar
     * reminder. Otherwise GetAttdsCCsUtil splits the stored time into type, advance and custom
     * time relative to the start.
     */
    private void initReminTime(MeetingBean meetingBean) {
        if (0 != meetingBean.getRemindtime()) {
            RemindBean remindBean = GetAttdsCCsUtil.getRemindTypeAndValue(meetingBean.getRemindtime(), meetingBean.getStarttime());
            remindType = remindBean.remindType;
            advanceMinutes = remindBean.advanceMinutes;
            customTime = remindBean.customTime;
            remindTv.setText(GetAttdsCCsUtil.getRemindText(meetingBean.getRemindtime(), meetingBean.getStarttime()));
        } else { // 原来没有设置过提醒时间，就不设置
            remindTv.setText("不提醒");
            RemindBean remindBean = new RemindBean(9700, -1, 0);
            remindType = remindBean.remindType;
            advanceMinutes = remindBean.advanceMinutes;
            customTime = remindBean.customTime;
        }
    }
    
    /**
     * Times are kept only when both are non-zero; otherwise the label is blank and startTime and
     * finishTime keep their previous values. A bookid disables changing the time.
     */
    private void initTime(MeetingBean meetingBean) {
        if (0 != meetingBean.getStarttime() && 0 != meetingBean.getFinishtime()) {
            startTime = meetingBean.getStarttime();
            finishTime = meetingBean.getFinishtime();
            startEndTimeTv.setText(Helper.getPeriodString(new Date(startTime), new Date(finishTime)));
        } else {
            startEndTimeTv.setText("");
        }
        if(!TextUtils.isEmpty(meetingBean.getBookid())) {
            timeEnter.setVisibility(View.GONE);
            timeLayout.setClickable(false);
        }
    }
    
    /**
     * 1 turns the switch on and 2 off; 0 turns it off and disables it; any other value leaves the
     * switch as it was. Saving writes 1 for on and 2 for off.
     */
    private void initPriority(MeetingBean meetingBean) {
        if (0 != meetingBean.getPriority()) {
            if (1 == meetingBean.getPriority()){
                prioBtn.setStatus(true);
            } else if (2 == meetingBean.getPriority()){
                prioBtn.setStatus(false);
            }
        } else {
            prioBtn.setStatus(false);
            prioBtn.setDisable();
        }
    }
    
    /**
     * The check-in row shows only for a setting with a positive start time. The clear button and
     * its listener are attached only for the convener in mode 0 when a location name is set.
     */
    private void initMeetCheck(MeetingBean bean) {
        if (isConvener && type==0) {
            checkTipTv.setText(getResources().getString(R.string.check_setting));
        }
        if (null != bean) {
            meetCheck = bean.getCheck();
            if (null != meetCheck && 0 < meetCheck.getStartCheckTime()) {
                checkLayout.setVisibility(View.VISIBLE);
                if (!StringUtil.isEmpty(meetCheck.getLocName())){
                    checkTv.setText(meetCheck.getLocName());
                    if(type==0&&isConvener) {
                        checkClearLay.setVisibility(View.VISIBLE);
                        checkClearLay.setOnClickListener(new ClearCheckOnClickListener());
                    }
                }
            }
        }
    }
    
    /**
     * Builds the bottom bar at run time. Tabs and a hidden reply input share one RelativeLayout
     * with id REPLY_BOTTOM_ID. The scroll view is re-anchored between the title and this bar so
     * the bar does not cover content. initTabs gets 1 for a finished meeting, 3 while check-in is
     * open, otherwise 4.
     */
    private void initBottom() {
        bottom = new RelativeLayout(this);
        bottom.setId(REPLY_BOTTOM_ID);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.lp.titleH);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottom.setLayoutParams(lp);
        bottom.setBackgroundResource(R.drawable.phonebook_bottom_normal_bg);
        
        bottomTabs = new MeetDetailBottomTabs(this, bottomHandler);
        replyInputBar = new MeetReplyInputBar(this );
        replyInputBar.setSendListener(new SendReplyListener() {
            
            @Override
            public void onSend(String content, int replyType, String receiver) {
                // Text sent from the input bar goes through sendReplyToMeet with the bar's reply
                // type and receiver.
                sendReplyToMeet(content, replyType, receiver);
            }
            
        });
        
        if(isHasFinish) {
            bottomTabs.initTabs(1);
        } else if (isShowMeetCheckTab()) {
            bottomTabs.initTabs(3);
        } else {
            bottomTabs.initTabs(4);
        }
        
        if (isCheckIn) {
            bottomTabs.setCheckTv();
        }
        
        bottom.addView(bottomTabs);
        RelativeLayout.LayoutParams lpInput = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottom.addView(replyInputBar, lpInput);
        replyInputBar.setVisibility(View.GONE);
        
        RelativeLayout.LayoutParams lpBody = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpBody.addRule(RelativeLayout.ABOVE, REPLY_BOTTOM_ID);
        lpBody.addRule(RelativeLayout.BELOW, titlelaLayout.getId());
        bodyScroll.setLayoutParams(lpBody);
        
        allBodyLayout.addView(bottom);
        bottom.setVisibility(View.VISIBLE);
        bottom.bringToFront();
    }
    
    /**
     * Uses server time, not the device clock. It is true only when the check-in start is positive
     * and now lies strictly between it and the meeting finish. For example, with check-in from
     * 09:50 and a meeting ending at 11:00, server time 10:15 gives true and 11:05 gives false.
     */
    private boolean isShowMeetCheckTab() {
        if (null != oldMeetingBean) {
            MeetingCheck check = oldMeetingBean.getCheck();
            if (null != check) {
                long startTime = check.getStartCheckTime();
                CAMLog.e("meeting", "isShowMeetCheckTab curr="+BusinessUtil.transferLongToDate(Long.valueOf(CAMApp.getServerTimeLong()))
                        +"\nstartCheckTime ="+startTime+BusinessUtil.transferLongToDate(Long.valueOf(startTime)));
                
                if (0 < startTime && CAMApp.getServerTimeLong() > startTime
                        && CAMApp.getServerTimeLong() < oldMeetingBean.getFinishtime()) {
                    CAMLog.e("meeting", "isShowMeetCheckTab true");
                    return true;
                }
            }
            
        }
        return false;
    }
    
    private MyLocationListenner mLocListener = null;
    
    /**
     * Callbacks are moved to the UI thread because they touch views. After a fix, the client is
     * stopped so one start posts one check-in. The latitude and longitude go to RequestReply with
     * reply type 3, handled by AddReplyHandler(3).
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(final BDLocation location) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Helper.waitingOff(baffleLayout);
                    if (location == null)
                        return;
                    mBdLocation = location;
                    if (null != mLocClient) {
                        mLocClient.stop();
                    }
                    location.getAddrStr();
                    double lat = location.getLatitude();
                    double lon = location.getLongitude();
                    Helper.waitingOn(baffleLayout);
                    RequestReply.postCheckMeetReply(MeetingDetailActivity.this, 3, oldMeetingBean.getId(), null, lat, lon, new AddReplyHandler(3));
                }
            });
        }
    }
        
    private BDLocation mBdLocation = null;
    
    private LocationClient mLocClient;
    
    /**
     * Makes the theme and place fields non-focusable and disabled and blocks the time and priority
     * rows; shared by the read-only paths of initDatas and initCovener.
     */
    private void hideAndDisableItems() {
        timeEnter.setVisibility(View.GONE);
        
        themeEd.setFocusable(false);
        themeEd.setEnabled(false);
        placeEd.setFocusable(false);
        placeEd.setEnabled(false);
        timeLayout.setClickable(false);
        priorityLayout.setClickable(false);
    }
    
    /**
     * Disables the button and shows the overlay first so a second tap cannot send twice; each
     * early return undoes both. Mode 0 requires a theme, a place and more than one attendee, so a
     * list of size 0 or 1 is rejected. The request carries the edited fields, picture and file
     * lists with their deletions, the reminder time, the locally stored version and the member
     * diff.
     */
    private class SaveOnClickListener implements OnClickListener {
        
        @Override
        public void onClick(View v) {
            if (null != oldMeetingBean) {
                saveMeeting.setClickable(false);
                Helper.waitingOn(baffleLayout);
                String id = oldMeetingBean.getId();
                if (type == 0) {
                    if ((StringUtil.isEmpty(themeEd.getText().toString()))) {
                        T.showShort(MeetingDetailActivity.this, "主题不能为空");
                        Helper.waitingOff(baffleLayout);
                        saveMeeting.setClickable(true);
                        return;
                    }
                    if ((StringUtil.isEmpty(placeEd.getText().toString()))) {
                        T.showShort(MeetingDetailActivity.this, "地点不能为空");
                        Helper.waitingOff(baffleLayout);
                        saveMeeting.setClickable(true);
                        return;
                    }
                    
                    if ((null == attdsChoiced) || (0 == attdsChoiced.size()) || (1 == attdsChoiced.size())) {
                        T.showShort(MeetingDetailActivity.this, "请至少选择一名参与人");
                        Helper.waitingOff(baffleLayout);
                        saveMeeting.setClickable(true);
                        return;
                    }
                }
                if (!StringUtil.isEmpty(id)) {
                    MeetingBean newBean = new MeetingBean();
                    newBean.setId(id);
                    newBean.setTheme(themeEd.getText().toString());
                    newBean.setContent(contentTv.getText().toString());
                    newBean.setPlace(placeEd.getText().toString());
                    newBean.setConvener(oldMeetingBean.getConvener());
                    newBean.setPriority(prioBtn.getStatus() ? 1 : 2);
                    if(meetCheck!=null){
                        // The check-in start time is recomputed from the possibly changed meeting
                        // start and the setting's advance, so moving the meeting also moves its
                        // check-in window.
                        meetCheck.setStartCheckTime(MeetCheckUtil.getStartCheckTime(startTime, meetCheck.getAdvance()));
                        CAMLog.e("meeting", "post startchecktime="+meetCheck.getStartCheckTime());
                        newBean.setCheck(meetCheck);
                    }
                    
                    newBean.setStarttime(startTime);
                    newBean.setFinishtime(finishTime);
                    newBean.setPicList(photoUtil.getPicList());
                    newBean.setDelPicList(delPicList);
                    newBean.setFileList(fileList);
                    newBean.setDelFileList(delFileList);
                    
                    
                    // Reminder type, offsets and start are combined back into one stored reminder
                    // time.
                    newBean.setRemindtime(GetAttdsCCsUtil.getRemindTime(remindType, advanceMinutes, customTime, startTime));
                    newBean.setVersion(CAMApp.getInstance().getMeetingDbHelper(CAMApp.getInstance().getTenant()).getMeetVersion(id));
                    
                    // Attendee changes (0) and CC changes (1) are computed against the baseline
                    // maps from READDB_AFTERUPDATE, then merged and sorted before posting.
                    ArrayList<MeetMember> objs = GetAttdsCCsUtil.getChangedMembers(id, oldAttds, attdsChoiced, 0);
                    objs.addAll(GetAttdsCCsUtil.getChangedMembers(id, oldCCs, ccsChoiced, 1));
                    GetAttdsCCsUtil.sortMembers(objs);
                    RequestModifyMeet.post(MeetingDetailActivity.this, newBean, objs, new SaveMeetingHandler(newBean));
                } else {
                    T.showShort(CAMApp.getInstance(), "会议id缺失");
                    Helper.waitingOff(baffleLayout);
                    saveMeeting.setClickable(true);
                }
            } else {
                T.showShort(CAMApp.getInstance(), "会议实体缺失");
            }
        }
    }
    
    private class ClearCheckOnClickListener implements OnClickListener{
        
        @Override
        public void onClick(View v) {
            // Setting meetCheck to null makes the next save send no check-in setting.
            meetCheck = null;
            checkTv.setText("");
            checkClearLay.setVisibility(View.GONE);
        }
    }
    
    private class ThemeListener implements OnClickListener {
        
        @Override
        public void onClick(View v) {
            Intent themeIntent = new Intent(MeetingDetailActivity.this, MeetThemeActivity.class);
            themeIntent.putExtra("theme", themeEd.getText().toString());
            // The theme screen is editable only for the convener of a meeting that has not started
            // and is not cancelled; its result returns under ACTIVITY_FOR_RESULT_THEME.
            themeIntent.putExtra("is_can_edit", isConvener && isNotStart && oldMeetingBean != null && oldMeetingBean.getCancel()!= 1 );
            startActivityForResult(themeIntent, ACTIVITY_FOR_RESULT_THEME);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }
    
    private class MeetAttdsListener implements OnClickListener {
        
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MeetingDetailActivity.this, MeetAttdsActivity.class);
            
            // Each member group is passed only when non-empty, so the receiving screen sees a
            // missing extra rather than an empty list.
            if (null != oldReplyAttdList && 0 < oldReplyAttdList.size()) {
                // 回复参加的
                intent.putExtra("extra_reply_attds", oldReplyAttdList);
            }
            
            if (null != oldReplyNoAttdList && 0 < oldReplyNoAttdList.size()) {
                // 回复不参加的
                intent.putExtra("extra_reply_noattds", oldReplyNoAttdList);
            }
            
            if (null != oldNoReplyList && 0 < oldNoReplyList.size()) {
                // 未回复的
                intent.putExtra("extra_noreplys", oldNoReplyList);
            }
            
            if (null != oldCheckList && 0 < oldCheckList.size()) {
                // 已签到的
                intent.putExtra("extra_check", oldCheckList);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }
    
    private class RemindListener implements OnClickListener {
        
        @Override
        public void onClick(View v) {
            Intent remindIntent = new Intent(MeetingDetailActivity.this, MeetRemindActivity.class);
            remindIntent.putExtra("back_text", "会议详情");
            
            // Sends the current reminder state and the start time so the remind screen opens on
            // the existing choice; onActivityResult validates what comes back.
            remindIntent.putExtra("type", remindType);
            remindIntent.putExtra("extra_remind_advance_value", advanceMinutes);
            remindIntent.putExtra("alarmtime", customTime);
            remindIntent.putExtra("starttime", startTime);
            
            startActivityForResult(remindIntent, ACTIVITY_FOR_RESULT_REMIND);
        }
    }
    
    private class TimeListener implements OnClickListener {
        
        @Override
        public void onClick(View v) {
            // The time screen gets the current start and finish; without a meeting only a toast is
            // shown.
            if (null != oldMeetingBean) {
                Intent timeIntent = new Intent(MeetingDetailActivity.this, MeetStartEndTimeActivity.class);
                timeIntent.putExtra("starttime", startTime);
                timeIntent.putExtra("finishtime", finishTime);
                startActivityForResult(timeIntent, ACTIVITY_FOR_RESULT_TIME);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else {
                T.showShort(CAMApp.getInstance(), "会议实体缺失");
            }
        }
    }
        
    private class ContentListener implements OnClickListener {
        
        @Override
        public void onClick(View v) {
            Intent contentInent = new Intent(MeetingDetailActivity.this, MeetContentActivity.class);
            contentInent.putExtra("content", contentTv.getText().toString());
            contentInent.putExtra("is_can_edit", isConvener && isNotStart && oldMeetingBean != null && oldMeetingBean.getCancel() != 1);
            contentInent.putExtra("back_text", "会议详情");
            startActivityForResult(contentInent, ACTIVITY_FOR_RESULT_CONTENT);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }
    
    private class PlaceListener implements OnClickListener {
        
        @Override
        public void onClick(View v) {
            Intent placeIntent = new Intent(MeetingDetailActivity.this, MeetPlaceActivity.class);
            placeIntent.putExtra("content", placeEd.getText().toString());
            placeIntent.putExtra("is_can_edit", isConvener && isNotStart && oldMeetingBean != null && oldMeetingBean.getCancel() != 1);
            // A bookid forces the place screen read-only regardless of the edit rule above.
            if(!TextUtils.isEmpty(oldMeetingBean.getBookid())) {
                placeIntent.putExtra("is_can_edit", false);
            }
            startActivityForResult(placeIntent, ACTIVITY_FOR_RESULT_PLACE);
            
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }
    
    private class CheckOnClickListener implements OnClickListener {
        
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(MeetingDetailActivity.this, MeetSearchLocActivity.class);
            intent.putExtra("extra_check_loc", meetCheck);
            // The location screen shows its save button only for the convener in mode 0.
            intent.putExtra("extra_show_savebtn", isConvener && type == 0);
            startActivityForResult(intent, ACTIVITY_FOR_RESULT_CHECK);
        }
    }
    
    private class CCsListener implements OnClickListener {
        
        @Override
        public void onClick(View view) {
            // Current CCs are pre-selected and attendees passed as disabled entries; the message
            // asks whether to move someone who is already an attendee.
            Intent intent = new Intent(MeetingDetailActivity.this, SelectStaffActivity.class);
            if (null != ccsChoiced && 0 < ccsChoiced.size()) {
                intent.putExtra("newList", ccsChoiced);
            }
            if (null != attdsChoiced && 0 < attdsChoiced.size()) {
                intent.putExtra("disable_click_list", attdsChoiced);
            }
            intent.putExtra("message", "已被设置为参与人，是否将其移动到抄送人");
            
            startActivityForResult(intent, ACTIVITY_FOR_RESULT_CCS);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }
    
    @Deprecated
    private class AttdsListener implements OnClickListener {
        
        @Override
        public void onClick(View view) {
            // Mirror of CCsListener: attendees pre-selected, CCs disabled, and can_del_self set to
            // false.
            Intent intent = new Intent(MeetingDetailActivity.this, SelectStaffActivity.class);
            if (null != attdsChoiced && 0 < attdsChoiced.size()) {
                intent.putExtra("newList", attdsChoiced);
            }
            if (null != ccsChoiced && 0 < ccsChoiced.size()) {
                intent.putExtra("disable_click_list", ccsChoiced);
            }
            
            intent.putExtra("can_del_self", false);
            intent.putExtra("message", "已被设置为抄送人，是否将其移动到参与人");
            startActivityForResult(intent, ACTIVITY_FOR_RESULT_ATTDS);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }
    
    /**
     * needNotify adds a bare RESULT_OK. Callers that already set a result with data pass false so
     * that result is not overwritten.
     */
    private void goback(boolean needNotify) {
        if (needNotify) {
            setResult(RESULT_OK);
        }
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    
    /**
     * The order of checks decides the mode. Meeting type 1 gives 4 before cancellation is tested;
     * cancelled gives 3, finished 2, ongoing 1, otherwise 0. For example, a cancelled meeting that
     * has already ended gives 3, not 2. With no meeting the result is 0.
     */
    private int getPushBackType() {
        int pushBackType = 0;
        if (null != oldMeetingBean) {
            long currTime = System.currentTimeMillis();
            if (oldMeetingBean.getType() == 1) {
                pushBackType = 4;
            } else if (oldMeetingBean.getCancel() == 1) { // 已取消的会议
                pushBackType = 3;
            } else if (oldMeetingBean.getFinishtime() < currTime) { // 已结束的会议
                pushBackType = 2;
            } else if (oldMeetingBean.getFinishtime() >= currTime && oldMeetingBean.getStarttime() <= currTime) { // 进行中的会议
                pushBackType = 1;
            } else {
                pushBackType = 0;
            }
        }
        return pushBackType;
    }
    
    /**
     * On success, stores the fetched meeting, sets the back label, derives type and hides save for
     * meeting type 1. It then runs the same initDatas and automatic download steps as onCreate.
     * Code 101 reruns initDatas, which with no meeting shows the read-only empty form.
     */
    private Handler getPushMeetHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 0:
                if (null != msg.obj) {
                    oldMeetingBean = (MeetingBean) msg.obj;
                    if (!StringUtil.isEmpty(backStr)) {
                        backTv.setText(backStr);
                    } else {
                        backTv.setText(R.string.back);
                    }
                    type = getPushBackType();
                    if (null != oldMeetingBean && 1 == oldMeetingBean.getType()) {
                        saveMeeting.setVisibility(View.GONE);
                    }
                    initDatas();
                    new AutomaticTask().execute("");
                }
                break;
            
            case 101:
                initDatas();
                break;
            }
            super.handleMessage(msg);
        }
    };
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open reply input and restores the tabs, consuming the key; only the
        // next press leaves the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (null != replyInputBar && replyInputBar.getVisibility() == View.VISIBLE) {
                replyInputBar.setVisibility(View.GONE);
                if (null != bottomTabs) {
                    bottomTabs.setVisibility(View.VISIBLE);
                }
                return true;
            }
            goback(false);
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Removes from incObjs, in place, each staff whose id appears in objs; at most one matching
     * entry goes per member of objs. Nothing happens if either list is null or empty. For example,
     * objs [A,B] and incObjs [B,C] leave incObjs as [C].
     */
    private void changeMembers(ArrayList<Staff> objs, ArrayList<Staff> incObjs) {
        if (null != objs && 0 < objs.size() && null != incObjs && 0 < incObjs.size()) {
            
            for (int i = 0; i < objs.size(); i++) {
                Staff attd = objs.get(i);
                if (null != attd) {
                    for (int j = 0; j < incObjs.size(); j++) {
                        Staff cc = incObjs.get(j);
                        if (null != cc) {
                            if (cc.getId().equals(attd.getId())) {
                                incObjs.remove(j);
                                break;
                            }
                        }
                        
                    }
                }
                
            }
        }
    }
    
    /**
     * Handles members and replies read by GetMeetMembersTask; its mode decides how much state
     * changes. Every mode updates counts, check-in state and non-empty reply lists, and all but
     * UPDATE_REPLY_ONLY redraw attendee and CC names. ONLY_READDB stops there. The other two modes
     * also store the member groups, hide the overlay, enable the member and save controls, and
     * build the bottom bar.
     */
    private class GetDbMembersHandler extends Handler {
        
        private int type;
        
        public GetDbMembersHandler(int type) {
            this.type = type;
        }
        
        public void handleMessage(android.os.Message msg) {
            switch(msg.what){
            
            case 0:
                if (null == selfAvatar) {
                    selfAvatar = GetAttdsCCsUtil.getStaffAvatarById(CAMApp.getInstance().getSelfId());
                }
                Bundle bundle = (Bundle) msg.obj;
                ArrayList<MeetMember> objs = (ArrayList<MeetMember>) bundle.getSerializable("extra_members");
                ArrayList<MeetReplyBean> replys= (ArrayList<MeetReplyBean>) bundle.getSerializable("extra_replys");
                
                MeetAttdsCCs mac = GetAttdsCCsUtil.getAttdsCCs(objs);
                
                if (null != meetAttdsTv && null != ccsTv && null != memberAttdsTv) {
                    if (UPDATE_REPLY_ONLY != type) { // 不仅仅刷新回复和签到
                        String attdStr = GetAttdsCCsUtil.getNameStringByMembers(mac.attds);
                        if (StringUtil.isEmpty(attdStr) && null != attdsEnter) {
                            attdsEnter.setVisibility(View.GONE);
                        } else {
                            attdsEnter.setVisibility(View.VISIBLE);
                        }
                        meetAttdsTv.setText(attdStr);
                        
                        String ccsStr = GetAttdsCCsUtil.getNameStringByMembers(mac.ccs);
                        
                        if (StringUtil.isEmpty(ccsStr) && null != ccsEnter) {
                            // An empty CC list still shows its arrow when the meeting is editable,
                            // so a CC can be added.
                            if (isEditable) {
                                ccsEnter.setVisibility(View.VISIBLE);
                            } else {
                                ccsEnter.setVisibility(View.GONE);
                            }
                        } else {
                            ccsEnter.setVisibility(View.VISIBLE);
                        }
                        ccsTv.setText(ccsStr);
                    }
                    
                    String counts = GetAttdsCCsUtil.getMeetAttdMembers(mac.counts);
                    memberAttdsTv.setText(counts);
                    
                    isCheckIn = mac.isCheckIn;
                    if(null != mac && mac.isCheckIn && null != bottomTabs) {
                        bottomTabs.setCheckTv();
                    }
                }
                
                if (null == meetReplyBeanList) {
                    meetReplyBeanList = new ArrayList<MeetReplyBean>();
                }
                // An empty reply list leaves existing replies and the count untouched. The list is
                // cleared and refilled in place because the adapter holds this same list.
                if (null != replys && 0 < replys.size() && null != replyCount) {
                    meetReplyBeanList.clear();
                    meetReplyBeanList.addAll(replys);
                    replyCount.setText("回复(" + meetReplyBeanList.size() + ")");
                    if (oldMeetingBean != null) {
                        meetReplyAdapter.setCancel(oldMeetingBean.getCancel()==1);
                    }
                    meetReplyAdapter.notifyDataSetChanged();
                    
                    // Tapping a reply's member opens the input bar as reply type 0 addressed to
                    // that member.
                    meetReplyAdapter.setReplyMemberListener(new ReplyMemberListener(){
                        
                        @Override
                        public void replyMember(String receiver) {
                            if (null != replyInputBar) {
                                replyInputBar.setReplyType(0);
                                replyInputBar.setReplyReceiver(receiver);
                                replyInputBar.setVisibility(View.VISIBLE);
                                replyInputBar.requestEtFocus();
                            }
                        }
                    });
                }
                // 仅读库时到此为止，等服务端更新后再刷新成员列表和底部栏
                if (READDB_AFTERUPDATE != type && UPDATE_REPLY_ONLY != type) {
                    break;
                }
                oldNoReplyList = mac.noReplys;
                oldReplyNoAttdList = mac.replyNoAttds;
                oldReplyAttdList = mac.replyAttds;
                oldCheckList = mac.checkAttds;
                // Only the post-update read resets the baseline maps and the selections, so picker
                // edits made before it are replaced by the server state.
                if (READDB_AFTERUPDATE == type) {
                    StaffListMapBean attdsBean = GetAttdsCCsUtil.getStaffListByMembers(mac.attds);
                    StaffListMapBean ccsBean = GetAttdsCCsUtil.getStaffListByMembers(mac.ccs);
                    
                    oldAttds = attdsBean.staffmap;
                    oldCCs = ccsBean.staffmap;
                    
                    attdsChoiced = attdsBean.staffs;
                    ccsChoiced = ccsBean.staffs;
                }
                if (null != baffleLayout) {
                    Helper.waitingOff(baffleLayout);
                }
                if (null != attdsLayout && null != ccLayout && null != saveMeeting && null != memerAttdsLayout) {
                    attdsLayout.setClickable(true);
                    ccLayout.setClickable(true);
                    saveMeeting.setClickable(true);
                    memerAttdsLayout.setClickable(true);
                }
                // Cancelled meetings get no bottom bar.
                if(oldMeetingBean != null && oldMeetingBean.getCancel() != 1){
                    initBottom();
                }
                break;
            // Message 1 shows the empty-id toast and still releases the controls and the overlay.
            case 1:  //会议id为空
                T.showShort(CAMApp.getInstance(), "会议id为空");
                if (null != attdsLayout && null != ccLayout && null != saveMeeting && null != memerAttdsLayout) {
                    attdsLayout.setClickable(true);
                    ccLayout.setClickable(true);
                    saveMeeting.setClickable(true);
                    memerAttdsLayout.setClickable(true);
                }
                if (null != baffleLayout) {
                    Helper.waitingOff(baffleLayout);
                }
                break;
            }
            super.handleMessage(msg);
        }
    }
    
    /**
     * Either outcome of the detail request triggers a database reread: 0, carrying the new
     * version, or 101. Mode 0, used on first load, rereads in READDB_AFTERUPDATE mode; any other
     * mode uses UPDATE_REPLY_ONLY.
     */
    private class GetDetailChangedHandler extends Handler {
        
        private int type;
        
        public GetDetailChangedHandler(int type) {
            this.type = type;
        }
        
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 0:
                meetVersion = (Long) msg.obj;
                
                if (null != oldMeetingBean && !StringUtil.isEmpty(oldMeetingBean.getId())) {
                    new GetMeetMembersTask(new GetDbMembersHandler(type == 0 ? READDB_AFTERUPDATE : UPDATE_REPLY_ONLY), oldMeetingBean.getId(), 1).execute(0);
                }
                break;
            case 101:
                if (null != oldMeetingBean && !StringUtil.isEmpty(oldMeetingBean.getId())) {
                    new GetMeetMembersTask(new GetDbMembersHandler(type == 0 ? READDB_AFTERUPDATE : UPDATE_REPLY_ONLY), oldMeetingBean.getId(), 1).execute(0);
                }
                break;
            }
            super.handleMessage(msg);
        }
    }
    
    /**
     * Re-enables save for every outcome. On success it rewrites the calendar reminder unless the
     * user declined, sets a result carrying the new bean and the id, and closes the screen. 101
     * only hides the overlay.
     */
    private class SaveMeetingHandler extends Handler {
        
        private MeetingBean mMeetingBean;
        
        public SaveMeetingHandler(MeetingBean meetingBean) {
            this.mMeetingBean = meetingBean;
        }
        
        public void handleMessage(android.os.Message msg) {
            saveMeeting.setClickable(true);
            switch (msg.what) {
                case 0:
                    T.showShort(CAMApp.getInstance(), "修改会议成功");
                    if (!isSelfNoAttend()) {
                        setRemindAfterModify();
                    }
                    Helper.waitingOff(baffleLayout);
                    
                    if (null != mMeetingBean && !StringUtil.isEmpty(oldMeetingBean.getId())) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("extra_meetingbean", mMeetingBean);
                        resultIntent.putExtra("meetingid", oldMeetingBean.getId());
                        setResult(RESULT_OK, resultIntent);
                    }
                    // Passes true only when no result with data was set, so goback adds a plain
                    // RESULT_OK instead.
                    goback(null == mMeetingBean || StringUtil.isEmpty(oldMeetingBean.getId()));
                    break;
                case 101:
                    Helper.waitingOff(baffleLayout);
                    break;
            }
            super.handleMessage(msg);
        }
    }
    
    /**
     * Adds the returned reply, scrolls down and toasts by reply type. Type 1 removes the calendar
     * reminder, while types 2 and 3 rewrite it from the current fields. It then requests the
     * detail again with GetDetailChangedHandler(1), so members and replies are reread in
     * UPDATE_REPLY_ONLY mode.
     */
    private class AddReplyHandler extends Handler {
        
        private int replyType;
        
        public AddReplyHandler(int replyType) {
            this.replyType = replyType;
        }
        
        public void handleMessage(android.os.Message msg) {
            Helper.waitingOff(baffleLayout);
            switch (msg.what) {
            case 0:
                if ((null != msg.obj)) {
                    MeetReplyBean bean = (MeetReplyBean) msg.obj;
                    if (null == meetReplyAdapter && null != MeetingDetailActivity.this && null != replyListview) {
                        meetReplyAdapter = new MeetReplyAdapter(MeetingDetailActivity.this, meetReplyBeanList, replyListview);
                    }
                    meetReplyAdapter.addReply(bean);
                }
                scrollToFoot();
                
                switch(replyType) {
                case 0:
                    T.showShort(CAMApp.getInstance(), "回复会议成功");
                    break;
                case 1:
                    T.showShort(CAMApp.getInstance(), "回复会议成功");
                    CalendarEventUtil.delRemind(CAMApp.getInstance(), oldMeetingBean.getId());
                    break;
                case 2:
                    T.showShort(CAMApp.getInstance(), "参加会议成功");
                    setRemindAfterModify();
                    break;
                case 3:
                    T.showShort(CAMApp.getInstance(), "签到成功");
                    setRemindAfterModify(); 
                    break;
                }
                
                long version = CAMApp.getInstance().getMeetingDbHelper(CAMApp.getInstance().getTenant()).getMeetVersion(oldMeetingBean.getId());
                RequesMeetDetail.postMeetDetail(MeetingDetailActivity.this, oldMeetingBean.getId(), version, new GetDetailChangedHandler(1));
                
                // The count label updates only when the adapter holds at least one reply.
                if (null != meetReplyAdapter && 0 < meetReplyAdapter.getCount()) {
                    replyCount.setText("回复(" + meetReplyAdapter.getCount() + ")");
                }
                if (null != replyInputBar) {
                    replyInputBar.setVisibility(View.GONE);
                }
                Helper.waitingOff(baffleLayout);
                break;
            case 101:
                Helper.waitingOff(baffleLayout);
                break;
            }
            super.handleMessage(msg);
        }
    }
    
    /**
     * Tab taps arrive as a Bundle whose "type" key defaults to 2. 0 posts an attend reply of type
     * 2. 1 and 2 open the input bar with reply types 1 and 0 and hide the tabs. 3 starts a
     * location fix for check-in unless the user has already checked in.
     */
    Handler bottomHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Bundle data = (Bundle) msg.obj;
            int type = data.getInt("type", 2);
            switch (type) {
            case 0:
                if(!StringUtil.isEmpty(oldMeetingBean.getId())) {
                    Helper.waitingOn(baffleLayout);
                    scrollToFoot();
                    RequestReply.post(MeetingDetailActivity.this, 2, oldMeetingBean.getId(), null, new AddReplyHandler(2));
                }
                break;
            case 1:
                if (null != replyInputBar) {
                    replyInputBar.setReplyType(1);
                    replyInputBar.setVisibility(View.VISIBLE);
                    replyInputBar.requestEtFocus();
                    if (null != bottomTabs) {
                        bottomTabs.setVisibility(View.GONE);
                    }
                    scrollToFoot();
                }
                break;
            case 2:
                if (null != replyInputBar) {
                    replyInputBar.setReplyType(0);
                    replyInputBar.setVisibility(View.VISIBLE);
                    replyInputBar.requestEtFocus();
                    if (null != bottomTabs) {
                        bottomTabs.setVisibility(View.GONE);
                    }
                    scrollToFoot();
                }
                break;
            case 3: // 签到
                if (!isCheckIn) {
                   if (!StringUtil.isEmpty(oldMeetingBean.getId())) {
                        Helper.waitingOn(baffleLayout);
                        scrollToFoot();
                        Helper.waitingOn(baffleLayout);
                        startLoc();
                   }
                }
                break;
            }
            super.handleMessage(msg);
        }
    };
        
    /**
     * Waits 200 ms before scrolling so that views shown or added just before have been laid out.
     */
    private void scrollToFoot() {
        if (null != bodyScroll) {
            scrollFootHandler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    bodyScroll.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }, 200);
        }
    }
    
    /**
     * When the field still holds the meeting's original theme, the dropdown shows the top three
     * past themes from the meeting database; once the text differs, the field's actionFilter runs
     * instead.
     */
    private void showHistoryTheme() {
        ArrayList<String> themeList = CAMApp.getInstance().getMeetingDbHelper(CAMApp.getInstance().getTenant()).getTop3HistoryTheme();
        String curTheme = themeEd.getText().toString();
        if(curTheme==null||oldMeetingBean==null||!curTheme.equals(oldMeetingBean.getTheme())) {
            themeEd.actionFilter();
        }else {
            themeAdapter = new ArrayAdapter<String>(MeetingDetailActivity.this, R.layout.edit_history_item, themeList);
            themeEd.setAdapter(themeAdapter);
            themeAdapter.notifyDataSetChanged();
            themeEd.showDropDown();
        }
    }
    
    /**
     * Same rule for the place field, using the top three past places.
     */
    private void showHistoryPlace() {
        ArrayList<String> placeList = CAMApp.getInstance().getMeetingDbHelper(CAMApp.getInstance().getTenant()).getTop3HistoryPlace();
        String curPlace = placeEd.getText().toString();
        if(curPlace==null||oldMeetingBean==null||!curPlace.equals(oldMeetingBean.getPlace())) {
            placeEd.actionFilter();
        }else {
            placeAdapter = new ArrayAdapter<String>(MeetingDetailActivity.this, R.layout.edit_history_item, placeList);
            placeEd.setAdapter(placeAdapter);
            placeAdapter.notifyDataSetChanged();
            placeEd.showDropDown();
        }
    }
    
    /**
     * Empty content only shows a toast. The reply carries the self avatar if loaded, the send
     * time, isSend 0, an MD5 of a random UUID as its id, and a receiver only when one is given.
     * The type is the input bar's reply type.
     */
    private void sendReplyToMeet(String content, int type , String receiver) {
        if (StringUtil.isEmpty(content)) {
            T.showShort(MeetingDetailActivity.this, "请输入有效回复内容");
            return;
        }
        if (!StringUtil.isEmpty(oldMeetingBean.getId())) {
            Helper.waitingOn(baffleLayout);
            MeetReplyBean replyBean = new MeetReplyBean();
            long time = System.currentTimeMillis();
            
            if (null != selfAvatar) {
                replyBean.setAvatarImage(selfAvatar);
            }
            replyBean.setMeetid(oldMeetingBean.getId());
            replyBean.setContent(content);
            replyBean.setCreattime(time);
            replyBean.setIsSend(0);
            replyBean.setReplyid(MD5.encode(UUID.randomUUID().toString()));
            replyBean.setSender(CAMApp.getInstance().getSelfId());
            if (!StringUtil.isEmpty(receiver)) {
                replyBean.setRecver(receiver);
            }
            replyBean.setType(type);
            
            RequestReply.post(MeetingDetailActivity.this, type, oldMeetingBean.getId(), replyBean, new AddReplyHandler(type));
        }
    }
    
    /**
     * Rewrites the calendar event and reminder from the current fields. For type 9700, an advance
     * of -1 deletes the reminder; otherwise the advance is used while its moment is still ahead,
     * else -1. For type 9800, a custom time not after the start becomes minutes before start: a
     * start of 10:00 and a custom time of 09:30 give 1,800,000 ms, which is 30. A custom time
     * already past writes -1; one after the start writes nothing.
     */
    private void setRemindAfterModify() {
        CAMLog.v(TAG, remindType+" "+advanceMinutes+" "+customTime);
        if (-1 != remindType) { // 原来设置过提醒时间，需要做相应的更改
            switch (remindType) {
            case 9700:
                if (-1 == advanceMinutes) {
                    if (null != oldMeetingBean) {
                        CalendarEventUtil.delRemind(CAMApp.getInstance(), oldMeetingBean.getId());
                    }
                } else {
                    if (startTime - advanceMinutes * 60 * 1000 > System.currentTimeMillis()) {
                        CalendarEventUtil.putMeetEventAndRemind(CAMApp.getInstance(),
                                oldMeetingBean.getId(), themeEd.getText().toString(),
                                placeEd.getText().toString(), startTime, finishTime,
                                contentTv.getText().toString(), advanceMinutes);
                    } else {
                        CalendarEventUtil.putMeetEventAndRemind(CAMApp.getInstance(),
                                oldMeetingBean.getId(), themeEd.getText().toString(),
                                placeEd.getText().toString(), startTime, finishTime,
                                contentTv.getText().toString(), -1);
                    }
                }
                break;
            case 9800:
                if (0 != customTime) {
                    long advanceTime = startTime - customTime;
                    if (advanceTime >= 0) { // 提醒时间不能晚于会议开始时间
                        if (customTime > System.currentTimeMillis()) { // 提醒时间是否晚于当前时间，晚于当前时间
                            CalendarEventUtil.putMeetEventAndRemind(CAMApp.getInstance(),
                                    oldMeetingBean.getId(), themeEd.getText().toString(),
                                    placeEd.getText().toString(), startTime, finishTime,
                                    contentTv.getText().toString(), (int)(advanceTime / 1000 / 60));
                        } else {
                            CalendarEventUtil.putMeetEventAndRemind(CAMApp.getInstance(),
                                    oldMeetingBean.getId(), themeEd.getText().toString(),
                                    placeEd.getText().toString(), startTime, finishTime,
                                    contentTv.getText().toString(), -1);
                        }
                    }
                }
                break;
            
            }
        }
    }
    
    /**
     * True when the current user's id appears in the declined-reply group from the last
     * post-update read; an empty or missing group gives false.
     */
    private boolean isSelfNoAttend() {
        if (null != oldReplyNoAttdList && 0 < oldReplyNoAttdList.size()) {
            for (int i = 0; i < oldReplyNoAttdList.size(); i++) {
                MeetMember attd = oldReplyNoAttdList.get(i);
                if (null != attd && !StringUtil.isEmpty(attd.getStaff())) {
                    if (attd.getStaff().equals(CAMApp.getInstance().getSelfId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * Runs automaticDownLoad off the main thread and returns no result; it is started only after
     * initDatas has filled seleFiles.
     */
    class AutomaticTask
    extends AsyncTask<String, Integer, Integer>{

        @Override
        protected Integer doInBackground(String... params) {
            automaticDownLoad();
            return null;
        }
    }
    
    private class  DelPicReceiver extends BroadcastReceiver{
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an index inside the picture list is accepted, so the default -1 is ignored. The
            // picture is recorded in delPicList for the next save, and the helper's index is
            // decreased.
            int index =intent.getIntExtra("picIndex", -1);
            if(index > -1 && photoUtil != null && photoUtil.getPicList() != null
                    && index < photoUtil.getPicList().size()){
                PicInfo pic =photoUtil.getPicList().get(index);
                delPicList.add(pic);
                photoUtil.subtractIndex();
            }
        }
    }
    
    private class DelFileReceiver extends BroadcastReceiver{
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // Moves the file with the broadcast id from fileList to delFileList. The loop stops
            // right after the removal, so it never continues over the shortened list. Empty or
            // missing ids are ignored.
            String fileId = intent.getStringExtra("fileid");
            CAMLog.v("respone", "执行");
            if(fileId != null && !fileId.equals("")){
                for(int i = 0;i < fileList.size();i++){
                    FileBean file = fileList.get(i);
                    if(file.getId().equals(fileId)){
                        fileList.remove(file);
                        delFileList.add(file);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    private class DownReceiver extends BroadcastReceiver{
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // Copies the status and progress of the broadcast file onto the entry with the same
            // id. An unknown id changes nothing but still triggers a redraw.
            FileBean fileBean = (FileBean) intent.getSerializableExtra("extra_file_bean");
            if(fileBean != null){
                for(int i = 0;i < fileList.size();i++){
                    FileBean cfb = fileList.get(i);
                    if(cfb.getId().equals(fileBean.getId())){
                        cfb.setStatus(fileBean.getStatus());
                        cfb.setProgress(fileBean.getProgress());
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    private class UpdataFileReceiver extends BroadcastReceiver{
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // With an old id, the entry carrying that id takes the broadcast bean's id, progress
            // and status. Without one, the entry is matched on the bean's own id and only progress
            // and status change.
            FileBean fileBean = (FileBean) intent.getSerializableExtra("extra_file_bean");
            if(fileBean == null){
                return;
            }
            String oldFileId = intent.getStringExtra("fileid");
            if(oldFileId != null &&!oldFileId.equals("") ){
                for(int i = 0;i < fileList.size();i++){
                    FileBean cfb = fileList.get(i);
                    if(oldFileId.equals(cfb.getId())){
                        cfb.setId(fileBean.getId());
                        cfb.setProgress(fileBean.getProgress());
                        cfb.setStatus(fileBean.getStatus());
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }else{
                    for(int i = 0;i < fileList.size();i++){
                        FileBean cfb = fileList.get(i);
                        if(fileBean.getId().equals(cfb.getId())){
                            cfb.setProgress(fileBean.getProgress());
                            cfb.setStatus(fileBean.getStatus());
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
            }
        }
    }
    
    private class UpdataPicReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            CAMLog.v("respone", "接收到广播");
            // Applies picture progress only when the broadcast's recordid equals this meeting's
            // id, so broadcasts for other meetings are ignored.
            if(photoUtil != null&&oldMeetingBean !=null ){
                CAMLog.v("respone", "接收到广播1");
                String recordId = intent.getStringExtra("recordid");
                if(recordId!=null&&recordId.equals(oldMeetingBean.getId()))
                    photoUtil.updatePic(intent);
            }
        }
    }
    private class MemberCCOnClickListener implements OnClickListener {
        
        @Override
        public void onClick(View v) {
            // Read-only CC list for non-editable meetings; an empty list shows a toast.
            if(ccsChoiced != null&&ccsChoiced.size() > 0){
                Intent intent = new Intent(MeetingDetailActivity.this, MeetMemberActivity.class);
                intent.putExtra("members", ccsChoiced);
                intent.putExtra("type", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }else{
                T.showShort(CAMApp.getInstance(), "没有抄送人");
            }
        }
    }
    
    private class MemberAttdOnClickListener implements OnClickListener {
        
        @Override
        public void onClick(View v) {
            // Read-only attendee list; an empty list does nothing.
            if(attdsChoiced != null&&attdsChoiced.size() > 0){
                Intent intent = new Intent(MeetingDetailActivity.this, MeetMemberActivity.class);
                intent.putExtra("members", attdsChoiced);
                intent.putExtra("type", 0);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
    }
    
    private class FileOnclick implements OnClickListener {
        
        @Override
        public void onClick(View v) {
            // Opens the file picker with room for the remaining slots; for example, 3 attached
            // gives max_num 2. The size limit multiplies fileSizeLimit by 1024L*1024, so the
            // product is a long: 20 gives 20,971,520 bytes. Results come back under request code
            // 11.
            if(fileList.size()<5){
                Intent fileIntent=new Intent();
                fileIntent.putExtra("limit_size", CAMApp.getInstance().fileSizeLimit*1024L*1024);
                fileIntent.putExtra("max_num", 5-fileList.size());
                fileIntent.putExtra("is_need_change_fileid", false);
                fileIntent.putExtra("limit_msg","最多只能上传5个文件");
                fileIntent.putExtra("btn_str", "完成");
                fileIntent.setClass(MeetingDetailActivity.this, FileActivity.class);
                startActivityForResult(fileIntent, 11);
            }else{
                T.showLong(MeetingDetailActivity.this, "最多只能上传5个文件");
            }
        }
    }
}
