/*
 * Builds the screen for writing a new work log, or for viewing and editing an existing one. A log
 * holds a date, a type, text, photos, voice clips and an optional location. onCreate wires the
 * views, the location client and the voice list, then initWork fills the form from a WorkLog
 * passed in the intent or loaded later by QuerySingLogTask. Submit and alter first run check();
 * when photos must be watermarked, the request waits until RefreshLocation receives a usable
 * location, so its address can be stamped on the photos. Server replies arrive on Handlers that
 * chain the delete, rename, copy and upload tasks, and these end by finishing the activity. The
 * fields flag, needWatermark, logId, voiceList and the photo lists kept in CAMApp carry state
 * between these steps.
 */
package com.cyvonia.cam.android.newlog.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.newlog.adapter.LogVioiceAdapter;
import com.cyvonia.cam.android.newlog.bean.WorkLog;
import com.cyvonia.cam.android.newlog.bean.WorkLogVoice;
import com.cyvonia.cam.android.newlog.event.AdressListener;
import com.cyvonia.cam.android.newlog.task.AlterLogTask;
import com.cyvonia.cam.android.newlog.task.DeleteImageTask;
import com.cyvonia.cam.android.newlog.task.QuerySingLogTask;
import com.cyvonia.cam.android.newlog.task.SubmitLogTask;
import com.cyvonia.cam.android.newlog.utils.FileTools;
import com.cyvonia.cam.android.newlog.utils.LogPhotoUtil;
import com.cyvonia.cam.android.newlog.utils.LogVoiceRecorder;
import com.cyvonia.cam.android.newlog.utils.RequestPost;
import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.newlog.utils.Utils;
import com.cyvonia.cam.android.newlog.view.NewSelectDate;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.task.CopyFileTask;
import com.cyvonia.cam.android.phone.uploadphoto.task.RenameTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.activity.PhotoActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.other.PermissionUtil;
import com.ysbing.ypermission.PermissionManager.NoPermission;
import com.ysbing.ypermission.PermissionManager.PermissionsListener;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/** 填写日志页面 */
@SuppressLint("HandlerLeak")
public class AddWorkLogActivity extends BaseWatcherActivity
{
    /**
     * Sent as the "function" field of every delete-picture request that executeDelete builds.
     */
    public static final int function = 2;
    /**
     * showAddress, gettingAddress and noneAddress are placeholder labels for locationName.
     * submitWork and alterWorklog compare the label with all three and send an empty address on
     * any match, so none of these texts reaches the server as an address.
     */
    public static final String showAddress = "显示所在位置";
    public static final String gettingAddress = "正在获取位置····";
    public static final String noneAddress = "无法获取地址";
    /**
     * Requested by the record button before the recording panel opens; when any is denied,
     * showDialog lists the missing ones.
     */
    private final String[] audioAndSavePermissions = { "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE"};
    /**
     * Checked when the location row is tapped; if any is missing, a confirm dialog asks before
     * they are requested.
     */
    private final String[] locPermissions = { "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
    private BlueDialog dialog;
    /**
     * Rounded to six decimals by setLocInfo. They stay 0 until a location arrives: submitWork
     * sends them as they are, while alterWorklog sends only non-zero values.
     */
    private double  latitude,longitude;
    private AdressListener mListener = null;
    /**
     * True while location counts as switched on. It is set by a location result, by an edited log
     * that already has an address, and at start when location is required. Tapping the location
     * row flips it, and when it was true the tap stops the client and restores the placeholder.
     */
    private boolean flag = false;
    /**
     * 0 for a new log and 1 when the signed-in user edits their own log; passed to NewSelectDate
     * as its mode.
     */
    private int current = 0;
    public final static String ISALTER = "isAlter";
    public final static int QUERY_TYPE_CODE = 1;
    /**
     * Created in initMap. It is started by the timer check, onResume, the location row or a
     * watermarked submit, and stopped by setLocInfo after a good result (unless location is
     * required), by the location row, or in onDestroy.
     */
    public LocationClient position;
    private CAMApp app;
    private TextView title;
    private LayoutProportion proportion;
    private ImageView typeEnter,dateEnter,locationIcon,gobackImg;
    private RequestURL res;//请求接口实例 
    private WorkLog worklog;
    private RelativeLayout worLogPicture,workLogTime,workLogType,workLogContent,gobacklay,titleLay,voiceLay,btnLay,recordCenter,
    worLogLocation,bodyOfAddWorkLog;
    public RelativeLayout baffleLay;
    private TextView workligDate,locationName,typeName,goBackText,recordingHint;
    public EditText content;
    /**
     * Text for the back label, read from the "back" extra; when it is empty the layout's default
     * text stays.
     */
    private String backStr;
    private Utils util;
    /**
     * Set from a location result in setLocInfo; check() requires it to be non-empty when
     * CAMApp.isWorklogNeedLocation is on.
     */
    public String addreesStr;
    /**
     * Set by the submit or alter click when photos must be watermarked, so the next usable
     * location sends the request. Each send path clears it before drawing the watermark, so later
     * results every four seconds do not send a second time.
     */
    public boolean needWatermark;
    private Tools tools;
    private NoScrollGrid photoGridView;
    private ForScrollListView voiceListView;
    private Button submitBtn,alterBtn;
    /**
     * Log date in milliseconds, parsed from the date label by alterWorklog and then stored in the
     * edited log.
     */
    private long currentDate;
    /**
     * Id of the saved log taken from the server reply. It names, uploads and deletes photos after
     * a submit or an alter; it is separate from logid, which only selects the log to load.
     */
    private String logId;
    private RelativeLayout recodLay;
    /**
     * Voices shown by voiceAdapter: those loaded from an existing log (flagged old) followed by
     * new recordings, in the order they were made.
     */
    private ArrayList<WorkLogVoice> voiceList;
    private ImageView recordImg,micImage,micVolumeImage,showRecordBtn;
    private LogPhotoUtil photoUtil;
    /**
     * Created only in initWork when a log exists, so it stays null for a new log. After an edit it
     * goes with voiceList to RequestPost.disposeLogVice.
     */
    private ArrayList<WorkLogVoice> delVoiceList;
    private boolean isFilter;
    /**
     * Id from the "logId" extra. When non-empty, the log is fetched with QuerySingLogTask and the
     * form is filled once queryHandler receives it.
     */
    private String logid;
    public final static int VOICE_MAX_DURATION_SECOND = 60;//语音录制的最大时长
   public int waterType;
    /**
     * Eight volume frames; micImageHandler shows frame msg.what for levels 0 to 7 and ignores
     * other values.
     */
    private Drawable[] micImages;
    /**
     * Keeps the screen on, dimmed, during a recording. It is held from finger down until release,
     * cancel or the time limit; every release is guarded by isHeld so it is never released twice.
     */
    private PowerManager.WakeLock wakeLock;
    private LogVioiceAdapter voiceAdapter;
    private View recordingContainer;//录音动画容器布局
    private TimerTask timerTask;// 定时任务
    private Timer timer;
    /**
     * Whether the recording panel (recodLay with recordCenter) is open; the back key closes the
     * panel before it will finish the activity.
     */
    private boolean isShowRecordLay=false; 
    /**
     * 录音工具
     */
    private LogVoiceRecorder voiceRecorder;
   /**
    * Read from the "pushType" extra. Only the value 9 changes the date, and setPush resets it to 0
    * afterwards.
    */
   private int pushType=0;
public MediaPlayer mediaPlayer;
private RelativeLayout micContainer;
/**
 * 190 dp converted to pixels in setProportion; getLayoutParams sizes the microphone image from it.
 */
private int  recordingContainerWidth;
/**
 * Returns null for a new log, because the list is created only when initWork finds an existing
 * log.
 */
public ArrayList<WorkLogVoice> getDelVoiceList()
{
    return delVoiceList;
}
private  DeletePicReciver deletePicReciver;
/**
 * Created on the first request and kept until onDestroy releases it and sets it to null; a call
 * after that creates a new player.
 */
public MediaPlayer getMediaPlayer()
{
    if(mediaPlayer==null){
        mediaPlayer=new MediaPlayer();
    }
    return mediaPlayer;
}
public void setMediaPlayer(MediaPlayer mediaPlayer)
{
    this.mediaPlayer = mediaPlayer;
}
/**
 * Location is stopped and the media player released whether or not location was required. A
 * failure to unregister is caught so super.onDestroy still runs.
 */
protected void onDestroy()
{
    try
    {
        if(deletePicReciver!=null)
            unregisterReceiver(deletePicReciver);
        position.stop();
        if(mediaPlayer!=null){
            mediaPlayer.release();
            mediaPlayer=null;
        }
    }
    catch (Exception e)
    {
        e.printStackTrace();
    } 
    super.onDestroy();
}
protected void onResume()
{
// isGetLocPermision is set only when the timer check found no location permission, so coming back
// from the settings page starts location again.
if(isGetLocPermision){
    position.start();
}
    super.onResume();
}
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_add_worklog);
        app = (CAMApp) getApplication();
        // Any extra that is absent is null here; StringUtil.isEmpty later skips the back label in
        // that case.
        backStr=getIntent().getStringExtra("back");
        proportion = app.getProportion();
        res = app.getRequestUrl();
        tools=new Tools();
        util=new Utils(app);
        Intent intent=getIntent();
            // A WorkLog passed in switches initVoiceData and initWork to view/edit mode; without
            // one the screen starts as a new log.
            worklog=(WorkLog) intent.getSerializableExtra("worklog");
            isFilter=intent.getBooleanExtra("isFilter", false);
        logid =intent.getStringExtra("logId");
        // Other screens send this action with "uploadImgFlag" set to "deleteImg" to remove a photo
        // from the grid; onDestroy unregisters the receiver.
        IntentFilter filter = new IntentFilter(
                "com.cyvonia.action.broadcast");
        deletePicReciver=new DeletePicReciver();
        // 注册广播
        if (Build.VERSION.SDK_INT >= 33)
        {
            // From API 33 a receiver registered at runtime must declare whether it is exported;
            // this one is registered as not exported, so other apps cannot reach it.
            registerReceiver(deletePicReciver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(deletePicReciver, filter);
        }
        // The order matters. initView finds the views that setProportion, initEvent and initWork
        // use. initVoiceData creates voiceList and its adapter before initWork appends stored
        // voices. setPush needs the date label.
        initView();
        initMap();
        initVoiceData();
        setProportion();
        initEvent();
        initWork();
        setPush(intent);
        // The dialog must exist before the timer fires, because timerHandler may call showDialog.
        dialog=new BlueDialog(this);
        // Loading by id keeps the blocking layer visible until the query returns; queryHandler
        // then runs initWork a second time with the loaded log.
        if (!StringUtil.isEmpty(logid))
        {
            baffleLay.setVisibility(View.VISIBLE);
            new QuerySingLogTask(this, queryHandler, null).query(logid);
        }
        // When location is required, flag starts true and a permission check is scheduled 100 ms
        // after creation.
        if(CAMApp.isWorklogNeedLocation){
            flag = true;
            createTimer();
        }
        super.onCreate(savedInstanceState);
    }
    /**
     * The TimerTask runs on the Timer's own daemon thread. It therefore only posts message 1, and
     * timerHandler does the permission check and any UI work on the main thread.
     */
    private void createTimer(){
//设置定时任务 100毫秒后检查定位权限，未授权则弹框提示
        timerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // 需要做的事:发送消息
                Message message = new Message();
                message.what = 1;
                timerHandler.sendMessage(message);
            }
        };
        timer = new Timer(true);
        timer.schedule(timerTask, 100);// 多长时间后执行定时任务
    }
    /**
     * An empty msg falls back to the default location-permission text. The button set through
     * setNegativeButton opens the app's permission settings through PermissionUtil; the other
     * button only dismisses the dialog.
     */
    public void showDialog( String msg)
    {
        if (TextUtils.isEmpty(msg))
        {
            msg = "获取定位权限失败，请到“设置——哒咔办公”开启定位权限";
        }
        dialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
        dialog.setMessage(msg);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setPositiveButton("取消", new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("设置", new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                PermissionUtil.gotoMiuiPermission(AddWorkLogActivity.this);
            }
        });
        dialog.showDialog();
    }
    /**
     * Puts default labels in place first and overrides them from worklog when one exists. It can
     * run twice for the same screen: once from onCreate and once from queryHandler after a log is
     * loaded by id.
     */
    private void initWork(){
        // 初始化日期
        String date = DateFormatUtil.SHORT_DATE_WITH_YEAR.format(new Date(
                System.currentTimeMillis()));
        workligDate.setText(date);
        // 选择类型
        typeName.setText(getResources().getString(R.string.selecttype));
        // 初始化定位信息
        locationName.setText(getResources().getString(R.string.showaddress));
        if (null != worklog)
        {
            // The delete list and a LogPhotoUtil holding the stored photos are set up only for an
            // existing log, before the form values are copied in.
            delVoiceList=new ArrayList<WorkLogVoice>();
            photoUtil = new LogPhotoUtil(this, photoGridView, app, false);
            photoUtil.setWorklog(worklog);
            photoUtil.setPic(worklog);
            setVoice(worklog);
            // 修改日志时，设置值
            setLogVale();
            // 若不是该用户发表的日志，不允许修改
            submitBtn.setVisibility(View.GONE);
            // The author gets the alter button. Anyone else gets a read-only view: the date, type
            // and location rows lose their click listeners and the record button is hidden.
            if ((worklog.getStaffId().equals(app.getSelfId())))
            {
                alterBtn.setVisibility(View.VISIBLE);
                current = 1;
                title.setText("修改日志");
            }
            else
            {
                title.setText("工作日志详情");
                workLogTime.setOnClickListener(null);
                workLogType.setOnClickListener(null);
                worLogLocation.setOnClickListener(null);
                showRecordBtn.setVisibility(View.GONE);
            }
        }
        else
        {
            current = 0;
            // A new log gets a LogPhotoUtil built with true instead of false and no stored photos.
            photoUtil = new LogPhotoUtil(this, photoGridView, app, true);
        }
    }
    /**
     * Each stored voice is flagged old and not playing before it joins the shared voiceList;
     * alterWorklog later sends only voices that are not old.
     */
    private void setVoice(WorkLog worklog){
      ArrayList<WorkLogVoice> tempList=  worklog.getVoiceList();
      if(tempList!=null&&tempList.size()>0){
          for(int i=0;i<tempList.size();i++){
              WorkLogVoice voice=tempList.get(i);
              voice.setOld(true);
              voice.setPlay(false);
              voiceList.add(voice);
          }
          voiceAdapter.notifyDataSetChanged();
      }

    }
    private void initVoiceData(){
        micImages = new Drawable[] {
                getResources().getDrawable(R.drawable.voice_mic_1),
                getResources().getDrawable(R.drawable.voice_mic_2),
                getResources().getDrawable(R.drawable.voice_mic_3),
                getResources().getDrawable(R.drawable.voice_mic_4),
                getResources().getDrawable(R.drawable.voice_mic_5),
                getResources().getDrawable(R.drawable.voice_mic_6),
                getResources().getDrawable(R.drawable.voice_mic_7),
                getResources().getDrawable(R.drawable.voice_mic_8),
                };
        // The wake lock is created here but acquired only when a recording starts.
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "camworklog");
        voiceList=new ArrayList<WorkLogVoice>();
        // The adapter receives the existing log, or null for a new one, over the same voiceList
        // that recordings append to.
        if (null != worklog)
        {
            voiceAdapter=new LogVioiceAdapter(this,worklog,voiceList, app.getSelfId(),true);
        }
        else
        {
            voiceAdapter=new LogVioiceAdapter(this,null,voiceList, app.getSelfId(),true);
        }
        voiceListView.setAdapter(voiceAdapter);
    }
    public void setPush(Intent intent)
      {
          // With pushType 9 the date comes from app.getLogdate(), or from the current time when
          // that value is 0.
          pushType=intent.getIntExtra("pushType", 0);
          if (pushType == 9) {
              if (app.getLogdate() == 0) {
                  setPushDate(System.currentTimeMillis());
              } else {
                  setPushDate(app.getLogdate());
              }
          }
          pushType = 0;
      }
    @Override
    protected void onNewIntent(Intent intent)
    {
        CAMLog.v("respone", "======worklog onNewIntent======");
        pushType=intent.getIntExtra("pushType", 0);
        setPush(intent);
        super.onNewIntent(intent);
    }

    /**
     * Sets up the location client: results go through AdressListener to RefreshLocation. Nothing
     * is started here; starting happens only in the places listed on position.
     */
    private void initMap(){
        mListener=new AdressListener();
        mListener.setRefreshLocationistener(new RefreshLocation());
        LocationClientOption locOption = new LocationClientOption();
        // 设置定位模式
        locOption.setLocationMode(LocationMode.Hight_Accuracy);
        // 设置定位结果类型
        locOption.setCoorType("bd09ll");
        // 发起定位请求的时间间隔
        locOption.setScanSpan(4000);
        // 设置超时
        locOption.setTimeOut(20);
        // With a 4000 ms scan span the client keeps delivering results every four seconds until it
        // is stopped. setLocInfo stops it after a good result unless location is required.
        locOption.setOpenGps(true);
        locOption.setIsNeedAddress(true);
        try{
            LocationClient.setAgreePrivacy(true);
            position = new LocationClient(CAMApp.getInstance());
        }catch (Exception e){
            e.printStackTrace();
        }
        // Results reach AdressListener, which hands them to RefreshLocation.onRefreshMap.
        position.registerLocationListener(mListener);
        position.setLocOption(locOption);
    }
    // 设置推送来的指定日期
    public void setPushDate(long date)
    {
        // getYear counts from 1900. A timestamp falling in 1970, such as 0 from an unset value, is
        // treated as missing and today's date is shown instead.
        int year = (new Date(date)).getYear() + 1900;
        String forMate;
        if (year == 1970)
        {
            forMate = DateFormatUtil.SHORT_DATE_WITH_YEAR
                    .format(System.currentTimeMillis());
        }
        else
        {
            forMate = DateFormatUtil.SHORT_DATE_WITH_YEAR.format(new Date(date));
        }
        workligDate.setText(forMate);
        // Dark text marks a field as filled in; unfilled labels keep the layout's colour.
        workligDate.setTextColor(Color.parseColor("#1c1c1c"));
	}
    /**
     * 开启或关闭定位
     * @param onOff true开启 false关闭
     */
    public void setMapLoc(boolean onOff)
    {
        if (onOff)
        {
            position.start();
        }
        else
        {
            position.stop();
        }
    }
    // 初始化界面UI
    private void initView(){
        // Looks up every view the other init methods use. The recording overlay comes from a
        // separate layout, so its children are found inside recordingContainer rather than the
        // activity.
        titleLay=(RelativeLayout)findViewById(R.id.addlog_title_lay);
        gobacklay=(RelativeLayout)findViewById(R.id.addlog_goback); 
        gobackImg=(ImageView)findViewById(R.id.addlog_goback_icon);
        title=(TextView)findViewById(R.id.addlog_title);
        goBackText=(TextView)findViewById(R.id.addlog_goback_text);
        bodyOfAddWorkLog=(RelativeLayout)findViewById(R.id.bodyofaddworklog);
        workLogTime=(RelativeLayout)findViewById(R.id.worklogtime);
        workLogType=(RelativeLayout)findViewById(R.id.worklogtype);
        workLogContent=(RelativeLayout)findViewById(R.id.worklogcontent);
        voiceLay=(RelativeLayout)findViewById(R.id.log_voice_lay);
        worLogPicture=(RelativeLayout)findViewById(R.id.worklogpicture);
        worLogLocation=(RelativeLayout)findViewById(R.id.workloglocation);
        baffleLay=(RelativeLayout)findViewById(R.id.addlog_baffle_layer);
        Helper.setProgressFor6((ProgressBar) findViewById(R.id.addlog_baffle_progress));     
        btnLay=(RelativeLayout)findViewById(R.id.worklog_btn_lay);
        content=(EditText)findViewById(R.id.Editcontent);
        workligDate=(TextView)findViewById(R.id.date);
        typeName=(TextView)findViewById(R.id.typename);
        locationName=(TextView)findViewById(R.id.locationname);
        locationIcon=(ImageView)findViewById(R.id.locationicon);
        showRecordBtn=(ImageView)findViewById(R.id.record_btn);
        dateEnter=(ImageView)findViewById(R.id.date_enter_icon);
        typeEnter=(ImageView)findViewById(R.id.type_enter_icon);
        photoGridView = (NoScrollGrid) findViewById(R.id.photo_grid);
        submitBtn=(Button)findViewById(R.id.submit_btn);
        alterBtn=(Button)findViewById(R.id.alter_btn);
        LayoutInflater  inflater = LayoutInflater.from(this);
//===========================录音===================================
        voiceListView=(ForScrollListView)findViewById(R.id.log_voice_list);
        recordCenter=(RelativeLayout)findViewById(R.id.log_record_center);
        recordingContainer=(RelativeLayout)inflater.inflate(R.layout.chat_voice_mic_container, null);
        micContainer=(RelativeLayout)recordingContainer.findViewById(R.id.chat_recording_container);
        recordingHint = (TextView) recordingContainer.findViewById(R.id.chat_recording_hint);
        micImage= (ImageView)recordingContainer.findViewById(R.id.chat_mic_image);
        micVolumeImage= (ImageView) recordingContainer.findViewById(R.id.chat_mic_volume);
      // The overlay is inflated on its own and added, hidden, into recordCenter; a finger down on
      // the record button shows it.
      recordingContainer.setVisibility(View.GONE);
      recordCenter.addView(recordingContainer);
      recodLay=(RelativeLayout)findViewById(R.id.bottom_record_lay);
        recordImg=(ImageView)findViewById(R.id.record_img);
       
        voiceListView.setDividerHeight(0);
        if(!StringUtil.isEmpty(backStr)){
            goBackText.setText(backStr);
        }
//         设置 日期选择项隐藏
        if (app.getLimitDay() > 1)
        {
            dateEnter.setVisibility(View.VISIBLE);
        }
        else
        {
            dateEnter.setVisibility(View.GONE);
        }
    }
    
    // 修改日志时，设置各项初始值
    public void setLogVale() {
        // The stored log date is a millisecond timestamp, formatted like the label set in
        // initWork.
        long clientdate = Long.valueOf(worklog.getLogDate());
        String forMate = DateFormatUtil.SHORT_DATE_WITH_YEAR.format(clientdate);
        // 获取指定日期
        String type = worklog.getCategory();//类型
        String addressStr = worklog.getContent();//内容
        // This local addreesStr shadows the public field of the same name. Loading a log therefore
        // leaves the field, which check() reads, unchanged.
        String addreesStr = worklog.getAddress();//地址
        workligDate.setText(forMate);
        typeName.setText(type);
        if (addreesStr != null && !addreesStr.equals(""))
        {
            locationName.setText(addreesStr);
            locationIcon.setImageDrawable(getResources().getDrawable(R.drawable.list_pic_guide_a));
			flag = true;
        }
        else
        {
            locationName.setText(showAddress);
        }
        // 设置内容
        content.setText(addressStr);
        // Moves the cursor after the last character of the loaded text.
        content.setSelection(addressStr.length());//文本框中文本的长度
        typeName.setTextColor(Color.parseColor("#1c1c1c"));
        locationName.setTextColor(Color.parseColor("#1c1c1c"));
        workligDate.setTextColor(Color.parseColor("#1c1c1c"));
    }

    //绑定响应事件
    private void initEvent(){
        workLogTime.setOnClickListener(new SelectTime());                    //按下工作日志时间
        workLogType.setOnClickListener(new SelectType());                    //类型的监听事件
        submitBtn.setOnClickListener(new SubmintOnclick());                  //提交按钮的监听事件
        alterBtn.setOnClickListener(new AlterOnclick());                     //修改按钮的监听事件
        gobacklay.setOnClickListener(new GobackOnclick());                   //返回键的监听事件
        // Touching the form body hides the keyboard. Returning false lets the touch go on to the
        // child views.
        bodyOfAddWorkLog.setOnTouchListener(new OnTouchListener()
        {   
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                hideSoftKeyboard(content);
                return false;
            }
        });
      //====================获取定位信息==============================
        worLogLocation.setOnClickListener(new View.OnClickListener()
        {   
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v)
            {
               // check returns the permissions not yet granted; an empty list means location can
               // be toggled straight away.
               List<String> list= com.ysbing.ypermission.PermissionUtil.check(AddWorkLogActivity.this, locPermissions);
                if(list.size()>0){
                 //展示提示框
                    final CustomDialog mDialog = new CustomDialog(AddWorkLogActivity.this);
                    mDialog.setCanceledOnTouchOutside(true);
                    mDialog.setTitle("提示");
                    mDialog.setMessage("\n获取位置需要定位权限，是否申请定位权限？\n");
                    mDialog.setCancelable(false);
                    mDialog.setPositiveButton(R.string.dialog_yes,new OnClickListener()
                    { 
                        @Override
                        public void onClick(View v)
                        {
                            mDialog.dismiss();
                            Helper.getPermission(AddWorkLogActivity.this, locPermissions, new PermissionsListener()
                            {
                                @Override
                                public void onPermissionGranted()
                                {
                                    // Same toggle as the branch below. When on, it stops the
                                    // client and shows the placeholder. When off, it starts the
                                    // client only if app.cd reports a connection; otherwise it
                                    // shows noneAddress without starting.
                                    if (flag)
                                    {
                                        flag = false;
                                        setMapLoc(false);
                                        locationName.setText(showAddress);
                                        locationIcon.setImageDrawable(getResources().getDrawable(R.drawable.list_pic_guide));
                                    }
                                    else
                                    {
                                        flag = true;
                                        hideSoftKeyboard(content);
                                        if (app.cd.isConnected())
                                        {
                                            setMapLoc(true);
                                            locationName.setText(gettingAddress);
                                        }
                                        else
                                        {
                                            locationName.setText(noneAddress);
                                        }
                                    }
                                }
                                
                                @Override
                                public void onPermissionDenied(@NonNull List<NoPermission> permissions)
                                {
                                    super.onPermissionDenied(permissions);
                                    // A null message makes showDialog use its default
                                    // location-permission text.
                                    showDialog(null);
                                }
                            });
                        }
                    });
                    mDialog.setNegativeButton(R.string.dialog_no, new OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            mDialog.dismiss();
                        }
                    });
                    mDialog.showDialog();
                }else{
                    if (flag)
                    {
                        flag = false;
                        setMapLoc(false);
                        locationName.setText(showAddress);
                        locationIcon.setImageDrawable(getResources().getDrawable(R.drawable.list_pic_guide));
                    }
                    else
                    {
                        flag = true;
                        hideSoftKeyboard(content);
                        if (app.cd.isConnected())
                        {
                            setMapLoc(true);
                            locationName.setText(gettingAddress);
                        }
                        else
                        {
                            locationName.setText(noneAddress);
                        }
                    }
                }           
            }
        });
        //==============================================================
        showRecordBtn.setOnClickListener(new View.OnClickListener()
        {   
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v)
            {
                Helper.getPermission(AddWorkLogActivity.this, audioAndSavePermissions, new PermissionsListener()
                {
                    @Override
                    public void onPermissionGranted()
                    {
                        // The same button opens the recording panel and, on a second tap, closes
                        // it.
                        if(!isShowRecordLay){
                            Helper.hideInputMethod(AddWorkLogActivity.this, content);
                            recodLay.setVisibility(View.VISIBLE);
                            recordCenter.setVisibility(View.VISIBLE);   
                            isShowRecordLay=true;
                        }else{
                            recordCenter.setVisibility(View.GONE);
                            recodLay.setVisibility(View.GONE);   
                            isShowRecordLay=false;
                        }
                    }
                    
                    @Override
                    public void onPermissionDenied(@NonNull List<NoPermission> permissions)
                    {
                        super.onPermissionDenied(permissions);
                        // Here the dialog lists the permissions that were denied.
                        showDialog(Helper.getNoPermissionString(permissions));
                    }
                });
            }
        });
        recordImg.setOnTouchListener(new PressToSpeakListen());
        content.setOnClickListener(new View.OnClickListener()
        {   
            @Override
            public void onClick(View v)
            {
                // Tapping or focusing the text field closes the recording panel, so the keyboard
                // and the panel are not shown together.
                recodLay.setVisibility(View.GONE);
                recordCenter.setVisibility(View.GONE);   
                isShowRecordLay=false;
            }
        });
        // 监听文字输入框按钮
        content.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    recodLay.setVisibility(View.GONE);
                    recordCenter.setVisibility(View.GONE);   
                    isShowRecordLay=false;
                }
            }
        });
        recordCenter.setOnClickListener(new View.OnClickListener()
        {   
            @Override
            public void onClick(View v)
            {
                recodLay.setVisibility(View.GONE);
                recordCenter.setVisibility(View.GONE);   
                isShowRecordLay=false;
            }
        });
    }
    
    // 设置视图比例控制重要
    private void setProportion(){
         // Sizes are taken from LayoutProportion. The recording panel is a third of layoutH and
         // the record button a square of layoutH/6; for example, layoutH 1800 gives a 600 px panel
         // and a 300 px button.
         workLogTime.getLayoutParams().height= proportion.tableRowH ;
         workLogType.getLayoutParams().height=proportion.tableRowH ;
         worLogPicture.setMinimumHeight(proportion.tableRowH_Reason);
         worLogLocation.setMinimumHeight(proportion.tableRowH);
         recodLay.getLayoutParams().height=proportion.layoutH/3;
         // 提交按钮
         submitBtn.getLayoutParams().width=proportion.submitW;
         submitBtn.getLayoutParams().height=proportion.submitH;
         alterBtn.getLayoutParams().height=proportion.submitH;
         alterBtn.getLayoutParams().width=proportion.submitW;
         // 按钮布局高度
         btnLay.getLayoutParams().height=proportion.submitH*3;
         // 选择日期和类型
         Helper.setHeightAndWidth(dateEnter, proportion.item_enter, proportion.item_enter);
         Helper.setHeightAndWidth(typeEnter, proportion.item_enter, proportion.item_enter);
         // 日志内容高度
         content.setMinHeight(proportion.tableRowH_Reason);
         recordingContainerWidth=DensityUtil.dip2px(this, 190);
         // 标题高度
         titleLay.getLayoutParams().height=proportion.titleH;
         // 返回按钮
         Helper.setHeightAndWidth(gobackImg, proportion.title_backH, proportion.title_backW);
         // 录音按钮
 		recordImg.getLayoutParams().height = proportion.layoutH / 6;
 		recordImg.getLayoutParams().width = proportion.layoutH / 6;
    }
    // 提交数据到服务器
    private void submitWork()
    {
        // The photo paths are stored in CAMApp before the request, so the rename step after a
        // successful reply can find them.
        app.setBeforeRenamePhotoList(photoUtil.getImagePathList());
        // A new WorkLog is built from the form each time, replacing any earlier one; submitHandler
        // uses the log the server returns.
        worklog = new WorkLog();
        // 添加指定时间
        String speType = workligDate.getText().toString();
        String works = typeName.getText().toString();
        String contents = content.getText().toString();
        String address = locationName.getText().toString();
        // Any of the three placeholder labels counts as no address.
        if (address.equals(showAddress) || address.equals(noneAddress)||address.equals(gettingAddress))
        {
            address = "";
        }
        worklog.setCategory(works);// 类型
        // Utils.ShowLongTime parses the date label back to milliseconds; the same value goes into
        // the log and the "logdate" field.
        worklog.setLogDate(Utils.ShowLongTime(speType)); // 指定时间
        worklog.setContent(contents);// 工作内容
        worklog.setAddress(address);// 定位信息地址
        worklog.setLat(latitude);// 纬度
        worklog.setLng(longitude);// 经度
        worklog.setVoiceList(voiceList);
        // Only the JSON content is trimmed; the WorkLog keeps the text as typed.
        String json = contents.trim();//将两个头尾的空格去掉
        baffleLay.setVisibility(View.VISIBLE);
        SubmitLogTask addLog = new SubmitLogTask(this, submitHandler, null,
                worklog, app);
        // 提交日志请求
        HttpPost httpPost = new HttpPost(res.req(RequestURL.Path.SumbitWorklog));
        //用JSONObject来封装json数据,加到requestJson中
        JSONObject requestJson = new JSONObject();
        try
        {
            //category 类型
            requestJson.put("category", works);
            //logdate 指定日期
            requestJson.put("logdate", Utils.ShowLongTime(speType));
            //address 定位信息
            requestJson.put("address", address);
            // content 工作内容
            requestJson.put("content", json);
            // lat 纬度
            requestJson.put("lat", latitude);
            // lng 经度
            requestJson.put("lng", longitude);
            //  files 附件   
            if (photoUtil.getImagePathList() != null && photoUtil.getImagePathList().size() > 0)
            {
                // Paths whose file no longer exists are skipped, so "files" can be an empty array.
                // Each entry carries only md5 and size, and the files themselves are uploaded
                // after the log is saved.
                JSONArray array = new JSONArray();
                for (int j = 0; j<photoUtil.getImagePathList().size(); j++)
                {
                    JSONObject fileObj = new JSONObject();
                   String fileStr = (String) photoUtil.getImagePathList().get(j);
                    File file = new File(fileStr);
                    if (file.exists())
                    { 
                        fileObj.put("md5", MD5.fileToMD5(fileStr));
                        fileObj.put("size", FileUtil.getFileSizes(fileStr));
                        array.put(fileObj);
                    }
                }
                requestJson.put("files", array);
            }
            // Each voice sends md5, size and the length returned by stopRecoding; the "voices" key
            // is left out when no voice was recorded.
            if(voiceList.size()>0){
                JSONArray array=new JSONArray();
                for(int j=0;j<voiceList.size();j++){                  
                    WorkLogVoice voice=voiceList.get(j);
                    JSONObject voiceJson=new JSONObject();
                    voiceJson.put("md5", MD5.fileToMD5(voice.getPath()));
                    voiceJson.put("size", FileUtil.getFileSizes(voice.getPath()));
                    voiceJson.put("length", voice.getLength());
                    array.put(voiceJson);
                }
                requestJson.put("voices", array);
            }
            httpPost.setEntity(new StringEntity(requestJson.toString(), "utf-8"));
            HttpJson int_json = new HttpJson(httpPost);
            // The reply reaches submitHandler. If building the request throws, the exception is
            // only printed, no task runs and the blocking layer stays visible.
            addLog.execute(int_json);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    // 检查提交工作日志参数
    public boolean check()
    {
        // Returns true when the form must not be sent, after showing a toast; false means it may
        // go. If the type label still shows the placeholder, it fails at once. With text, only a
        // missing required address fails. Without text, at least one voice is needed, and then the
        // same address rule applies.
        String str = content.getText().toString().trim();
        String type = getResources().getString(R.string.selecttype);
        boolean flag = type.equals(typeName.getText().toString());
        if(flag){
            Toast.makeText(this, getResources().getString(R.string.selecttype), 1).show();
            return true;
        }else{
            if(str!=null&&!str.equals("")){
                if(CAMApp.isWorklogNeedLocation&&StringUtil.isEmpty(addreesStr)){
                    Toast.makeText(this, "必须上传位置", 1).show();
                    return true;
                }
            }else if(voiceList.size()<=0){
                Toast.makeText(this, "请输入工作内容或者语音", 1).show();
                return true;
            }else if(CAMApp.isWorklogNeedLocation&&StringUtil.isEmpty(addreesStr)){
                Toast.makeText(this, "必须上传位置", 1).show();
                return true;
            }
        }
        return false;
    }
    
  //修改工作日志
    private void alterWorklog(String paramAddress)
    {
        // paramAddress is the watermark text from the location that triggered the edit, or null
        // when no watermark is drawn. The new and old photo lists are kept in CAMApp so
        // alterHandler can compare them after the server replies.
        String contentStr = content.getText().toString().trim();
        hideSoftKeyboard(content);
        app.setNewPhotoList(photoUtil.getImagePathList());
        app.setOldPhotoList(photoUtil.getOldPhotoList());
        HttpPost httpPost = new HttpPost(res.req(RequestURL.Path.AlterLog));
        JSONObject  json= new JSONObject();
        try
        {
            worklog.setCategory(typeName.getText().toString());
            worklog.setContent(contentStr);
            String toAddress = locationName.getText().toString();
            // A placeholder label is sent and stored as an empty address; any other label text is
            // sent as it is.
            if (toAddress.equals(showAddress) || toAddress.equals(noneAddress) ||toAddress.equals(gettingAddress))
            {
                toAddress = "";
                worklog.setAddress(toAddress);
                json.put("address", toAddress);
            }
            else
            {
                worklog.setAddress(locationName.getText().toString());
                json.put("address", toAddress);
            }
            
            // The existing log id tells the server which log to change.
            json.put("logid", worklog.getLogId());
            json.put("category", typeName.getText());
            json.put("content", content.getText().toString());
            
            // The date label is parsed again here, so a date picked while editing replaces the
            // stored one.
            currentDate = Utils.ShowLongTime(workligDate.getText().toString());
            json.put("logdate", currentDate);
           // With no existing photos, every current photo is uploaded and gets the watermark.
           // Otherwise only the difference from the old list is sent, and only those added photos
           // get the watermark.
           if(photoUtil.getOldPhotoList().size()<=0){
               if (needWatermark) {
                   needWatermark = false;
                   photoUtil.addWaterMark(photoUtil.getImagePathList(), paramAddress);
               }
               if(photoUtil.getImagePathList()!=null&& photoUtil.getImagePathList().size()>0){
                   JSONArray array=new JSONArray();
                   for(int i=0;i<photoUtil.getImagePathList().size();i++){
                       JSONObject fileObj = new JSONObject();
                       String encodedStr = (String) photoUtil.getImagePathList().get(i);
                       File file=new File(encodedStr);
                       if(file.exists()){
                           fileObj.put("md5", MD5.fileToMD5(encodedStr));
                           fileObj.put("size", FileUtil.getFileSizes(encodedStr));
                           array.put(fileObj);
                       }         
                   }
                   json.put("files", array);
               }
           }else{
                // The result is treated as the newly added photos: only these are watermarked and
                // listed under "files", and photos kept from before are not sent again.
                ArrayList<String> list=tools.getAddPhotoList(photoUtil.getOldPhotoList(), photoUtil.getImagePathList());
                if (needWatermark) {
                    needWatermark = false;
                    photoUtil.addWaterMark(list, paramAddress);
                }
                if (list.size() > 0)
                {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < list.size(); i++)
                    {
                        JSONObject fileObj = new JSONObject();
                        String encodedStr = list.get(i);
                        File file = new File(encodedStr);
                        if (file.exists())
                        {
                            fileObj.put("md5", MD5.fileToMD5(encodedStr));
                            fileObj.put("size", FileUtil.getFileSizes(encodedStr));
                            array.put(fileObj);
                        }
                    }
                    json.put("files", array);
                }
           }
            if(voiceList.size()>0){
                JSONArray array=new JSONArray();
                for(int i=0;i<voiceList.size();i++){
                    WorkLogVoice voice=voiceList.get(i);
                    // Only voices recorded in this session are listed, and without the length
                    // field that submitWork sends. "voices" is left out when none are new.
                    if(!voice.isOld()){
                        JSONObject voiceJson=new JSONObject();
                        voiceJson.put("md5", MD5.fileToMD5(voice.getPath()));
                        voiceJson.put("size", FileUtil.getFileSizes(voice.getPath()));
                        array.put(voiceJson);
                    }
                }
                if(array.length()>0){
                    json.put("voices", array);
                }
                // The full list, old and new voices together, stays on the log for the broadcast
                // and for disposeLogVice.
                worklog.setVoiceList(voiceList);
            }
            worklog.setLogDate(currentDate);
            // A zero coordinate means no location was taken, so the field is left out of the
            // request and the log keeps its stored value.
            if (latitude != 0)
            {
                json.put("lat", latitude);
                worklog.setLat(latitude);
            }
            if(longitude!=0)
              {
                  json.put("lng",longitude );
                  worklog.setLng(longitude );
              }
            httpPost.setEntity(new StringEntity(json.toString(), "utf-8"));
            // The reply is delivered to alterHandler.
            new AlterLogTask(this, alterHandler, null).execute(new HttpJson(
                    httpPost));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * 执行删除的方法
     * @param deletePhotoList
     * @param logId
     * @param app
     */
    public void executeDelete(ArrayList<HashMap<String, Object>> deletePhotoList, String logId, CAMApp app)
    {
        // Sends one DeleteImageTask per removed photo, keyed by log id and picture name. Every
        // "small_" is removed from the name, so "small_a.jpg" becomes "a.jpg". An exception while
        // building one request is printed and the loop goes on with the next photo.
        if (null != deletePhotoList && deletePhotoList.size() > 0)
        {
            ArrayList<HashMap<String, Object>> deletePicNameList = Tools.getPicNmae(deletePhotoList);
            for (int i = 0; i < deletePicNameList.size(); i++)
            {
                HashMap<String, Object> map = deletePicNameList.get(i);
                String url =(String) map.get("url");
                String name = FileUtils.getPicName(url);
				name = name.replace("small_", "");
                DeleteImageTask task = new DeleteImageTask(this, deletePicHandler, null, logId, name, app);
                HttpPost httpPost = new HttpPost(res.req(RequestURL.Path.deletePicture));
                JSONObject json=new JSONObject();
                try
                {
                    // tenantid 企业ID
                    json.put("tenantid", app.getTenant());
                    // staffId 员工ID
                    json.put("staffid", CAMApp.staffId);
                    // logid 日志ID
                    json.put("recordid", logId);
                    // function 功能
                    json.put("function", function);
                    // picname 图片名称
                    json.put("picname", name);
                    // uploadtime 上传时间
                    json.put("uploadtime",  map.get("uploadtime"));
                    // Each result goes to deletePicHandler, which broadcasts the deleted name on
                    // success.
                    httpPost.setEntity(new StringEntity(json.toString(), "utf-8"));
                    task.execute(new HttpJson(httpPost));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    public ArrayList<PicInfo> createPicinfo(ArrayList<String> list,  WorkLog worklog)
    {
        // Returns an empty list for a null or empty input. Otherwise each name becomes a PicInfo
        // with the log's id and the signed-in staff id, in the input order.
        ArrayList<PicInfo> listPicInfo = new ArrayList<PicInfo>();
        if (null != list && list.size() > 0)
        {
            for (int i = 0; i < list.size(); i++)
            {
                PicInfo info = new PicInfo();
                info.setLog_id(worklog.getLogId());
                info.setPicName(list.get(i));
                info.setStaffID(app.getSelfId());
                listPicInfo.add(info);
            }
        }
        return listPicInfo;

    }
    // 获取当前所选日期，转换为日期选择框所用的格式
    public String getLastTime()
    {
        // Converts the shown date from SHORT_DATE_WITH_YEAR to LEAVE_DATE_FORMATE for the picker.
        // If parsing fails, the label text is returned unchanged.
        String leaveStartTime = workligDate.getText().toString().trim();
        SimpleDateFormat sdf1 = DateFormatUtil.SHORT_DATE_WITH_YEAR;
        try
        {
            Date date = sdf1.parse(leaveStartTime);
            sdf1 = DateFormatUtil.LEAVE_DATE_FORMATE;
            leaveStartTime = sdf1.format(date);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return leaveStartTime;
    }
    public void selectDateView(Object objLastSetDate)
    {
        Dialog dialog = null;
        // current tells the picker whether the log is new (0) or being edited (1); the picked
        // value comes back through handler.
        dialog = new NewSelectDate(this, R.style.Dialog, handler,current);
        if (null != objLastSetDate)
        {
            ((NewSelectDate) dialog).setLastSetDateTime((String) objLastSetDate);
        }
        Window w = dialog.getWindow();
        w.setGravity(Gravity.BOTTOM);
        w.setWindowAnimations(R.style.selectdatestyle);
        dialog.show();
        
        // The width is set after show() to the full display width, so the dialog spans the screen
        // at the bottom.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = display.getWidth();
        w.setAttributes(lp);
    }
    Handler handler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);
            // NewSelectDate posts a Bundle in msg.obj, and its "monthday" string is passed to
            // setDate.
            Bundle b = (Bundle) msg.obj;
            String dateTime = b.getString("monthday");
            setDate(dateTime);
        };
    };
    // 设置选择的时间，显示为 X年X月X日
    public void setDate(String date)
    {
        // After spaces are removed, fixed positions are read as in a yyyy-MM-dd string: characters
        // 0 to 3 give the year, 5 to 6 the month and 8 to 9 the day. parseInt drops leading zeros,
        // so "05" and "07" show as 5 and 7; a string shorter than ten characters throws.
        String dateNoSpaces=date.replace(" ", "");
        String year = dateNoSpaces.substring(0, 4);// 年
        String month = dateNoSpaces.substring(5, 7);// 月
        int f = Integer.parseInt(month);
        String day = dateNoSpaces.substring(8, 10);
        int d = Integer.parseInt(day);
        String values = year + "年" + f + "月" + d + "日";
        workligDate.setText(values);
        workligDate.setTextColor(Color.parseColor("#1c1c1c"));
	}

    // 检查定位权限，已授权则启动定位，否则弹框提示
    private Handler timerHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Location starts if either checkOp call passes. Otherwise isGetLocPermision is set,
            // so onResume starts location after the user comes back, and the settings dialog is
            // shown.
            if(PermissionUtil.checkOp(AddWorkLogActivity.this, 0)||PermissionUtil.checkOp(AddWorkLogActivity.this, 1)){
                //已获取位置权限
                position.start();
            }else{
                //未获取位置权限
                isGetLocPermision=true;
                showDialog(null);         
            }
            super.handleMessage(msg);
        }
    };
    
    private boolean isGetLocPermision;
    // =========================日志详情查询Handler 
    @SuppressLint("HandlerLeak")
    private Handler queryHandler=new Handler(){
        public void handleMessage(Message msg)
        {
            // 0 carries the loaded WorkLog and refills the form; 1 carries an error text. The
            // blocking layer is hidden in both cases.
            switch (msg.what)
            {
                case 0:
                    worklog = (WorkLog) msg.obj;
                    initWork();
                    break;
                case 1:
                    T.showShort(AddWorkLogActivity.this, (String)msg.obj);
                    break;
            }
            baffleLay.setVisibility(View.GONE);
            super.handleMessage(msg);
        };
    };
    private Handler micImageHandler =new Handler(){
        public void handleMessage(Message msg)
        {
            // LogVoiceRecorder sends three kinds of message. arg1 1 carries the seconds left in
            // arg2; arg1 2 means the time limit stopped recording; any other arg1 treats what as a
            // volume level from 0 to 7.
            if(msg.arg1==1||msg.arg1==2){
                if(msg.arg1==1){
                    // The countdown is not written while the finger is above the cancel line, so
                    // the cancel prompt stays.
                    if(recordingHint!=null&&voiceRecorder!=null&&!voiceRecorder.isPrepareStop()){
                        recordingHint.setText(
                              "还可以说"+  String.valueOf(msg.arg2)+"秒"   
                        );
                    }
                }else if(msg.arg1==2){
                    if(recordingHint!=null){
                        recordingHint.setText("停止录音");
                    }
                    recordingContainer.setVisibility(View.INVISIBLE); 
                    if(wakeLock.isHeld()){
                        wakeLock.release();
                    }
	                try
	                {
	                    // A recording stopped here by the limit is added to voiceList, as on
	                    // release.
	                    int length = voiceRecorder.stopRecoding();
	                    if(length<=0){
	                        T.showShort(CAMApp.getInstance(), "录音时间太短");
	                    }else{
	                        WorkLogVoice voice=new WorkLogVoice();
	                        // 18 is the same argument given to startRecording, so the path matches
	                        // the file just written; the voice name is the part after the last
	                        // slash.
	                        String path=voiceRecorder.getVoiceFilePath(18);
	                        voice.setVoice(path.substring(path.lastIndexOf("/")+1));
	                        voice.setLength(length);
	                        voice.setRead(true);
	                        voice.setPath(path);
	                        voiceList.add(voice);
	                        voiceAdapter.notifyDataSetChanged();
	                        // At three voices the record button and the panel are hidden, so no
	                        // further clip can be started from this screen.
	                        if(voiceList.size()>=3){
	                            showRecordBtn.setVisibility(View.GONE);
	                            recodLay.setVisibility(View.GONE);
	                            recordCenter.setVisibility(View.GONE);
	                            isShowRecordLay=false;
	                        }
	                    }
	                }
	                catch (Exception e)
	                {
	                    e.printStackTrace();
	                }
                }
            }else{
                if(micVolumeImage!=null&&msg.what>=0&&msg.what<=7){
                    micVolumeImage.setImageDrawable(micImages[msg.what]);
                }
            }
            
        };
    };
    /**
     * 处理提交日志的结果、上传图片和语音
     */
    @SuppressWarnings("unchecked")
    Handler submitHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                    // On success, map holds the log the server saved under "worklog".
                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    WorkLog log = (WorkLog) map.get("worklog");
                    Toast.makeText(
                            AddWorkLogActivity.this,
                            getResources().getString(R.string.logsubmitsucess),
                            Toast.LENGTH_LONG).show();
                    // logId is kept for copyHandler, which uploads the photos under this id.
                    logId = log.getLogId();
                    String logPath;
                    ArrayList<String> newNames=new ArrayList<String>();
                    if(photoUtil.getImagePathList()!=null){
                       // New photo names are derived from the server's log id. RenameTask,
                       // renameFinishHandler, CopyFileTask and copyHandler then run in turn, and
                       // either handler ends by finishing the activity.
                       newNames = FileTools
                            .getNewNameList(photoUtil.getImagePathList(), log.getLogId());
                    }
                    ArrayList<HashMap<String, String>> nameMapList = FileTools
                            .getNameMapList(newNames, app);
                    new RenameTask(AddWorkLogActivity.this,renameFinishHandler,1).execute(nameMapList);

                    // The local copy goes under a per-user directory chosen by CAMApp.isMR, as one
                    // ".cam" file named from Tools.getDate of the log date.
                    if (CAMApp.isMR)
                    {
                        logPath = Utils.WORKLOG_PATH + app.getSelfId()
                                + File.separator + Tools.getDate(log.getLogDate()) + ".cam";
                    }
                    else
                    {
                        logPath = Utils.STAFF_WORKLOG_PATH + File.separator
                                + app.getSelfId() + File.separator + Tools.getDate(log.getLogDate()) + ".cam";
                    }
                    util.saveWorklog(log, logPath);
                    // 上传语音
                    new PhotoTransfer(AddWorkLogActivity.this,app).uploadLogVoiceList(voiceList, log);
                    // The saved log is returned to the caller as the result; the activity stays
                    // open until the copy or rename step ends.
                    Intent service = new Intent();
                    service.putExtra("worklog", log);
                    AddWorkLogActivity.this.setResult(RESULT_OK, service);
                    break;
                case 1:
                    String err =(String) msg.obj;
                    Toast.makeText(AddWorkLogActivity.this,
                            err, Toast.LENGTH_SHORT).show();
                    // A failed submit hides the blocking layer and leaves the form as it was, so
                    // it can be sent again.
                    baffleLay.setVisibility(View.GONE);
                    break;
                    
            }
        };
    };
    /**
     * 修改日志的Handler
     */
    @SuppressWarnings("unchecked")
	private Handler alterHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    // The server returns the new version number. It is stored on the log before
                    // the log is broadcast with the "alter_log_inter_filter" action so list
                    // screens can update.
                    long version = (Long) map.get("version");
                    logId = worklog.getLogId();
                    worklog.setVersion(version);
                    //修改成功发送 一个更新列表的消息
                    Intent intent = new Intent("alter_log_inter_filter");
                    intent.putExtra("worklogs", worklog);
                    intent.putExtra("isFilter", isFilter);
                    intent.putExtra("extra", (ArrayList<WorkLogVoice>) map.get("extra"));
                    AddWorkLogActivity.this.sendBroadcast(intent);
                    ArrayList<HashMap<String, Object>> oldList =app.getOldPhotoList();
                    ArrayList<String> newList = app.getNewPhotoList();
                    Toast.makeText(
                            AddWorkLogActivity.this,
                            "修改成功",
                            Toast.LENGTH_LONG).show();
                    // oldList and newList are the lists alterWorklog stored in CAMApp before the
                    // request.
                    int oldSize=oldList.size();
                    if(newList==null){
                        newList=new ArrayList<String>();
                    }
                    if(oldList==null){
                        oldList=new ArrayList<HashMap<String,Object>>();
                    }
                    int newSize=newList.size();
                    // With no old photos, any new photos go through rename, copy and upload; if
                    // there are none, the activity closes at once.
                    if(oldSize<=0){
                       if(newSize>0){
                           app.setBeforeRenamePhotoList(app.getNewPhotoList());
                           ArrayList<String> addRPhotoList=new ArrayList<String>();
                           ArrayList<String> newNames = FileTools
                                   .getNewNameList(app.getNewPhotoList(), logId);
                           ArrayList<HashMap<String, String>> addNameMapList = FileTools
                                   .getNameMapList(newNames, app);
                          new RenameTask(AddWorkLogActivity.this,renameFinishHandler,1).execute(addNameMapList);
                       }else{
                           AddWorkLogActivity.this.finish();
                           AddWorkLogActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                           baffleLay.setVisibility(View.GONE);
                       }
                    }else{
                        // With old photos, those removed from the grid are deleted on the server
                        // and the added ones are renamed and uploaded. RenameTask runs even when
                        // nothing was added.
                        ArrayList<HashMap<String, Object>> deleteRPhotoList = tools.getdeletePhotoList(oldList, newList);
                        executeDelete(deleteRPhotoList, logId, app);
                        ArrayList<String> addRPhotoList = tools.getAddPhotoList(oldList, newList);
                        app.setBeforeRenamePhotoList(addRPhotoList);
                        ArrayList<String> newNames=new ArrayList<String>();
                        ArrayList<String> addNamesList = FileTools.getNewNameList(addRPhotoList, logId);
                        ArrayList<HashMap<String, String>> addNameMapList = FileTools.getNameMapList(addNamesList, app);
                        new RenameTask(AddWorkLogActivity.this,renameFinishHandler,1).execute(addNameMapList);
                    }
                    // Voice changes, new recordings plus the entries in delVoiceList, are handed
                    // to RequestPost.disposeLogVice.
                    RequestPost.disposeLogVice(AddWorkLogActivity.this,voiceList, delVoiceList, worklog, app);
                    break;
                case 1:
                    String err = (String) msg.obj;
                    Toast.makeText(AddWorkLogActivity.this, err,
                            Toast.LENGTH_SHORT).show();
                    // A failed edit hides the blocking layer and keeps the activity open.
                    baffleLay.setVisibility(View.GONE);
                    break;
            }
            super.handleMessage(msg);
        };
    };
        private Handler renameFinishHandler=new Handler(){
            public void handleMessage(android.os.Message msg)
            {
                switch (msg.what)
                {
                    case 0:
                        // 0 carries the renamed names, which CopyFileTask copies. 1 closes the
                        // activity without copying or uploading photos.
                        ArrayList<String> newNames=(ArrayList<String>) msg.obj;
                        ArrayList<HashMap<String, String>>  nameMapList = FileTools.getNameMapList(newNames);
                       new CopyFileTask(copyHandler).execute(nameMapList);
                        break;
                    case 1:
                        CAMLog.v("respone worklog", "rename failed");
                        AddWorkLogActivity.this.finish();
                        AddWorkLogActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        baffleLay.setVisibility(View.GONE);
                        break;
                }
                super.handleMessage(msg);
            };
            };
            
            private Handler copyHandler = new Handler()
            {
                public void handleMessage(android.os.Message msg)
                {
                    switch (msg.what)
                    {
                        case 0:
                            //将拷贝好的图片名称传过去并上传
                            ArrayList<String> paths=(ArrayList<String>) msg.obj;              
                        new PhotoTransfer(AddWorkLogActivity.this, app).uploadLogImgList(paths, logId); 
                        AddWorkLogActivity.this.finish();
                        AddWorkLogActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);         
                        baffleLay.setVisibility(View.GONE);
                        break;
                    case 1:
                        CAMLog.v("respone worklog", "copy failed");
                        AddWorkLogActivity.this.finish();
                        AddWorkLogActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        baffleLay.setVisibility(View.GONE);
                        break;
                }
                super.handleMessage(msg);
            };
            };
            
    /**
     * 删除图片的Handler
     */
    @SuppressWarnings("unchecked")
	@SuppressLint("HandlerLeak")
    private Handler deletePicHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {

            HashMap<String, String> map;
            switch (msg.what)
            {
                case 0:
                    // On success the log id and picture name are broadcast with the
                    // "delete_pic_intent_filter" action so other screens can drop that picture.
                    map = (HashMap<String, String>) msg.obj;
                    String logid = map.get("logid");
                    String picName = map.get("picname");
                    // 发送一条删除成功的广播
                    Intent intent = new Intent("delete_pic_intent_filter");
                    intent.putExtra("logid", logid);
                    intent.putExtra("picname", picName);
                    sendBroadcast(intent);
                    break;
                case 1:
                    Toast.makeText(AddWorkLogActivity.this,
                            (String) msg.obj, 0).show();
                    break;
            }
            super.handleMessage(msg);
        }

    };
    class SubmintOnclick implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Closes the keyboard and the panel, then runs check(). When watermarks are required
            // and photos exist, it only starts location, and setLocInfo submits once an address
            // arrives. The blocking layer stays visible meanwhile.
            hideSoftKeyboard(content);//隐藏键盘
            recodLay.setVisibility(View.GONE);
            isShowRecordLay=false;
            if (check())
            {
                return;
            }
        baffleLay.setVisibility(View.VISIBLE);
         //检查是否需要加水印
                if(CAMApp.isWorklogPicNeedWatermark){
                    if (photoUtil.getImagePathList().size() > 0)
                    {
                        needWatermark = true;
                        //重新定位完成在生成
                        position.start();
                    }
                    else
                    {
                        submitWork();  
                    }
                }else{
                    submitWork();   
                }
            }
    };
    // 修改日志
    class AlterOnclick implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Works like the submit click but calls alterWorklog. When a watermark is needed,
            // setLocInfo later calls alterWorklog with the address.
            hideSoftKeyboard(content);
            recodLay.setVisibility(View.GONE);
            isShowRecordLay=false;
            if (check())
            {
                return;
            }
            baffleLay.setVisibility(View.VISIBLE);
                   if(CAMApp.isWorklogPicNeedWatermark){
                      if(photoUtil.getImagePathList().size()>0){
                            needWatermark=true;
                          //重新定位完成在生成
                            position.start();
                      }else{
                          alterWorklog(null);
                      }
                   }else{
                    alterWorklog(null);
                   }
        }
    };
    class GobackOnclick implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            Helper.hideInputMethod(AddWorkLogActivity.this, content);
            AddWorkLogActivity.this.finish();
            AddWorkLogActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            
        }
    };
    class SelectType implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent();
            intent.setClass(AddWorkLogActivity.this, TypeListActivity.class);
            // ISALTER tells TypeListActivity that an existing log is being edited; the chosen type
            // comes back in onActivityResult under QUERY_TYPE_CODE.
            if (null != worklog)
            {
                intent.putExtra(ISALTER, true);
            }
            startActivityForResult(intent, QUERY_TYPE_CODE);
            AddWorkLogActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    };
    class SelectTime implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Below a two-day limit the tap does nothing, matching the hidden date arrow.
            if (app.getLimitDay() > 1)
            {
                String mylogRecordLimit = getLastTime();
                selectDateView(mylogRecordLimit);
            }
        }
    }
    /**
     * 隐藏键盘
     */
    public void hideSoftKeyboard(EditText edittext)
    {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        // Uses the field's window token, so the keyboard closes whichever view holds focus in that
        // window.
        imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
    }  
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data)
    {
        // Each photo result is forwarded as a Message to the handler from
        // photoUtil.getNotifyChangePhoto(); a result other than RESULT_OK returns before
        // super.onActivityResult runs.
        switch (requestCode)//判断请求码，是在各个页面中定义的
        {
            case 1024:// 拍照回来
                    if(resultCode !=RESULT_OK){
                        return;
                    }
                    if(data!=null){                                                                  
                        Bundle recv = data.getExtras();
                        if(recv!=null){
                        	String str = recv.getString("picname");//Intent中携带有名"picname"的信息
                        	// Only an empty picname is put in msg.obj; any other value, null
                        	// included, sends a bare 1024 message.
                        	if(str!=null&&str.equals("")){
                        	    Message msg=new Message();
                        	    msg.obj=str;
                        	    msg.what=1024;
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
            case 1025:// 预览回来
                    if(resultCode !=RESULT_OK){
                        return;
                    }
                    // The preview screen returns the edited photo list, which is passed on with
                    // what 1025.
                    ArrayList<Map<String, Object>> piclist = (ArrayList<Map<String, Object>>) data.getSerializableExtra("piclist");
                    Message previewMsg=new Message();
                    previewMsg.what=1025;
                    previewMsg.obj=piclist;
                    photoUtil.getNotifyChangePhoto().sendMessage(previewMsg);
                break;
            case 1026:// 相册回来
                    if(resultCode !=RESULT_OK){
                        return;
                    }
                    if(data!=null){
                        // The DATA column of the picked URI gives a file path, sent as a String
                        // with 1028. Code 1027 sends an ArrayList with the same 1028, so the photo
                        // handler receives either type.
                        Uri uri = data.getData();
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                        if (null != cursor)
                        {
                            int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            cursor.moveToFirst();
                            String fileName = cursor.getString(index);
                            Message msg=new Message();
                            msg.what=1028;
                            msg.obj=fileName;
                            photoUtil.getNotifyChangePhoto().sendMessage(msg);  
                        }
                        else
                        {
                            Toast.makeText(this, "存储卡中未找到该图片", Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(this, "获取图片失败", 0).show();
                    }
                break;
            case 1027:// 拍照选图返回
                if(resultCode !=RESULT_OK){
                    return;
                }
                if(data!=null){
                    // The blocking layer shows while the photo handler processes the picked paths.
                    baffleLay.setVisibility(View.VISIBLE);
                    ArrayList<String> pathList = data.getStringArrayListExtra(PhotoActivity.PATHS);
                    Message msg=new Message();
                    msg.what=1028;
                    msg.obj=pathList;
                    photoUtil.getNotifyChangePhoto().sendMessage(msg);
                }else{
                    Toast.makeText(this, "获取图片失败", 0).show();
                }
            break;
            case QUERY_TYPE_CODE:
                // 回来获取日志类型
                if(resultCode !=RESULT_OK){
                    return;
                }
                Intent intent = data;
                // 获取类型
                String types = intent.getStringExtra("type");
                // The type string is shown as it was returned; check() only tests that the
                // placeholder is gone.
                typeName.setText(types);
                typeName.setTextColor(Color.parseColor("#1c1c1c"));
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    // 添加水印文字,去掉多余的信息
    public static String getAddress(BDLocation location)
    {
        // Returns "" when there is no location or no province. A province containing one of the
        // four listed names gives province + district + street. A city containing one of the four
        // listed markers gives district + street. Any other case gives city + district + street.
        String result = "";
        if (location != null && location.getProvince() != null)
        {
            String province = location.getProvince();
            String city = location.getCity();
            boolean isProvince = province.contains("北京")
                    || province.contains("上海") || province.contains("天津")
                    || province.contains("重庆") ? true : false;
            boolean isCity = city.contains("直辖") || city.contains("市辖")
                    || city.contains("省辖") || city.contains("区辖") ? true
                    : false;
            if (isProvince)
            {
                result = location.getProvince() + location.getDistrict()
                        + location.getStreet();
            }
            else
            {
                if (isCity)
                {
                    result = location.getDistrict() + location.getStreet();
                }
                else
                {
                    result = location.getCity() + location.getDistrict()
                            + location.getStreet();
                }
            }
        }
        return result;
    }
    // 保留六位小数
    public double getLimitNumber(double number)
    {
        // Rounds to six decimals through a long. For example, 39.1234567 becomes 39123456.7, which
        // rounds to 39123457 and gives 39.123457.
        int m = 1000000;
        long result = Math.round(number * m);
        double newNumber = result / ((double) m);
        return newNumber;
    }

    // ===================点击返回按钮
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key closes an open recording panel first; otherwise it hides the keyboard and
        // finishes with the slide-out animation. false is returned for every key, and
        // super.onKeyDown is never called.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if(isShowRecordLay){
                recodLay.setVisibility(View.GONE);
                isShowRecordLay=false;
            }else{
                Helper.hideInputMethod(this, content);
                this.finish();
                this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        }
        return false;
    }
    /**
     * 语音采集控件类
     */
    private class PressToSpeakListen implements OnTouchListener {

        @SuppressWarnings("deprecation")
        public boolean onTouch(View v, MotionEvent event) {
            // Handles a press-to-record gesture on the record button: down starts recording,
            // moving above the button switches to cancel mode, and release either keeps or
            // discards the clip.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            //手指按下
            case MotionEvent.ACTION_DOWN:
                // Each press gets a new recorder, which reports volume, countdown and the time
                // limit to micImageHandler.
                voiceRecorder = new LogVoiceRecorder(micImageHandler);
                //判断SD卡是否有效
                if (!FileUtils.isCanUseSD()) {
                    T.showShort(AddWorkLogActivity.this, "请检查内存是否正常");
                    return false;
                }
                try {
                    v.setPressed(true);//设置view为被选中状态
                    wakeLock.acquire();//获取电源锁，录音期间保持屏幕不休眠
                    recordingContainer.setVisibility(View.VISIBLE);
                    recordingHint.setText("向上滑动取消发送");
                    recordingHint.setBackgroundColor(Color.TRANSPARENT);
                    // A failure to start releases the wake lock, discards the partial recording
                    // and hides the overlay before the error toast.
                    voiceRecorder.startRecording(null, CAMApp.getInstance(), 18);
                    return true;
                } catch (Exception e) {
                    v.setPressed(false);
                    if (wakeLock.isHeld())
                        wakeLock.release();
                    if (voiceRecorder != null)
                        voiceRecorder.discardRecording();
                    recordingContainer.setVisibility(View.GONE);
                    T.showShort(AddWorkLogActivity.this, "录音失败");
                    return false;
                }
            //手指抬起
            case MotionEvent.ACTION_UP:
                v.setPressed(false);//标记对象为未被选中
                recordingContainer.setVisibility(View.GONE);//隐藏录音提示
                if (wakeLock.isHeld())//判断当前是否持有电源锁
                        wakeLock.release();//释放电源锁
                // getY is measured from the record button's top, so a release more than 100 px
                // above it discards the clip.
                if (event.getY() < -100) {
                    //丢弃已经录制好的录音
                    voiceRecorder.discardRecording();
                } else if (voiceRecorder.isRecording()) {
                    try {
                        //停止录音
                        int length = voiceRecorder.stopRecoding();
                        //判断录音时间
                        if (length > 0) {
                            WorkLogVoice voice=new WorkLogVoice();
                            voice.setVoice(voiceRecorder.getVoiceFilePath(18).substring(voiceRecorder.getVoiceFilePath(18).lastIndexOf("/")+1));
                            voice.setLength(length);
                            voice.setRead(true);
                            voice.setPath(voiceRecorder.getVoiceFilePath(18));
                            voiceList.add(voice);
                            voiceAdapter.notifyDataSetChanged();
                            if(voiceList.size()>=3){
                                showRecordBtn.setVisibility(View.GONE);
                                recodLay.setVisibility(View.GONE);
                                recordCenter.setVisibility(View.GONE);   
                                isShowRecordLay=false;
                            }
                        } else {
                            T.showShort(CAMApp.getInstance(), "录音时间太短");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            // 手指移动
            case MotionEvent.ACTION_MOVE:
                // Crossing the same 100 px line switches between cancel and recording visuals.
                // setPrepareStop also tells micImageHandler to hold back the countdown text.
                if (voiceRecorder != null && voiceRecorder.isRecording()) {
                    if (event.getY() < -100) {//判断移出View之外的情况
                        voiceRecorder.setPrepareStop(true);
                        makeMicImageCancel();
                        micVolumeImage.setVisibility(View.GONE);
                        recordingHint.setText("松开手指，取消发送");
                        recordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);//设置背景
                    } else {
                        voiceRecorder.setPrepareStop(false);//设置录音停止的监听为false
                        makeMicImageRecording();
                        micVolumeImage.setVisibility(View.VISIBLE);
                        recordingHint.setBackgroundColor(Color.TRANSPARENT);

                        // Once the recorder nears its limit, the hint shows the seconds left
                        // instead of the slide-to-cancel prompt.
                        if (!voiceRecorder.hasTowardsMax()) {
                            recordingHint.setText("手指上滑，取消发送");
                        } else {
                            recordingHint.setText("还可以说"+String.valueOf(voiceRecorder.getRestSeconds())+"秒");
                        }
                    }
                }
                return true;
            // Extra fingers are consumed so they do not end the recording.
            case MotionEvent.ACTION_POINTER_DOWN:
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                return true;
            case MotionEvent.ACTION_POINTER_2_DOWN:
                return true;
            case MotionEvent.ACTION_POINTER_2_UP:
                return true;
            default:
                // ACTION_CANCEL and other actions hide the overlay and panel, release the wake
                // lock and discard the clip.
                v.setPressed(false);
                recordingContainer.setVisibility(View.GONE);
                recordCenter.setVisibility(View.GONE);
                if (wakeLock.isHeld())
                    wakeLock.release();
                if (voiceRecorder != null) {
                    voiceRecorder.discardRecording();
                }
                return false;
            }
        }
    }
    private void makeMicImageRecording() {
        micImage.setImageResource(R.drawable.voice_mic);
        micImage.setLayoutParams(getLayoutParams(false));
    }
    private void makeMicImageCancel() {
        micImage.setImageResource(R.drawable.voice_mic_cancel);
        micImage.setLayoutParams(getLayoutParams(true));
    }
    private RelativeLayout.LayoutParams getLayoutParams(boolean isCancel){
        // Integer arithmetic multiplies before it divides, so only the final value is truncated.
        // With recordingContainerWidth 570 (190 dp at 3x), cancel gives 570*197*141/60160 = 263
        // wide and 570*197/376 = 298 high; recording gives 186 wide at the same height. Only the
        // cancel image is centred horizontally.
        RelativeLayout.LayoutParams params;
        if(isCancel){
            params=new RelativeLayout.LayoutParams(recordingContainerWidth * 197 * 141/60160 , recordingContainerWidth * 197 / 376);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }else{
            params=new RelativeLayout.LayoutParams(recordingContainerWidth * 197 * 100 / 60160 , recordingContainerWidth * 197 / 376);
        }
        return params;
    }
    public void voiceIconVisible(boolean flag){
        // Shows or hides the record button.
        if(flag){
            showRecordBtn.setVisibility(View.VISIBLE);
        }else{
          showRecordBtn.setVisibility(View.GONE);
            
        }
    }
    public class RefreshLocation implements AdressListener.RefreshLocationListener
    {
        @Override
        public void onRefreshMap(BDLocation location)
        {
            // Results may arrive off the main thread, so handling is posted to the UI thread.
            AddWorkLogActivity.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    setLocInfo(location, null);
                }
            });
        }
        private void setLocInfo(
                final BDLocation location, String httpResult)
        {
            // The httpResult argument is not read; passing null is enough.
            if (location != null)
            {
                // A zero latitude and longitude counts as no location. If a watermarked send is
                // waiting, the blocking layer is hidden, the settings dialog appears when both
                // permission checks fail, and the client is started again to retry.
                if (Helper.isZero(location.getLatitude())
                        && Helper.isZero(location.getLongitude()))
                {
                    locationName.setText(noneAddress);
                    if(CAMApp.isWorklogPicNeedWatermark){
                        if(needWatermark){
                            baffleLay.setVisibility(View.GONE);
                            if (!PermissionUtil.checkOp(AddWorkLogActivity.this, 0)&&!PermissionUtil.checkOp(AddWorkLogActivity.this, 1))
                            {
                                showDialog( null);          
                            }   
                            position.start();
                        }
                    }
                    return;
                }
                
                // With mock location the result is dropped entirely: coordinates, address and any
                // waiting watermarked send are left as they were.
                if (app.isUserMockLocation())
                {
                    // 使用虚拟定位时不采用定位结果
                    return;
                }
                
                latitude = getLimitNumber(location.getLatitude());
                longitude = getLimitNumber(location.getLongitude());
                addreesStr = location.getAddrStr();
                locationName.setTextColor(Color.parseColor("#1c1c1c"));
                locationIcon.setImageDrawable(getResources().getDrawable(R.drawable.list_pic_guide_a));
                flag = true;//点了地址后，进入下次定位的时候就成取消了
                if(needWatermark){
                    if (worklog == null)
                    {
                        // needWatermark is cleared before submitWork so later results do not
                        // submit again; alterWorklog clears it itself inside its photo branches.
                        needWatermark=false;
                        photoUtil.addWaterMark(photoUtil.getImagePathList(),addreesStr);
                        submitWork();
                    }
                    else
                    {
                        alterWorklog(addreesStr);
                    }
                    // When location is required, the label takes the shortened address only on
                    // this watermark path; otherwise it is set in the else branch below.
                    if(CAMApp.isWorklogNeedLocation){
                         locationName.setText(getAddress(location));
                    }
                }else{
                     locationName.setText(getAddress(location));
                }
                // When location is required, the client keeps reporting every four seconds, and
                // each result refreshes the coordinates and address.
                if(!CAMApp.isWorklogNeedLocation){
                    position.stop();
                }
            }
            else
            {
                // A null result shows noneAddress; a waiting watermarked send only lifts the
                // blocking layer, and location is not restarted.
                locationName.setText(noneAddress);
                if(CAMApp.isWorklogPicNeedWatermark){
                    if(needWatermark){
                        baffleLay.setVisibility(View.GONE);
                        if (!PermissionUtil.checkOp(AddWorkLogActivity.this, 0)&&!PermissionUtil.checkOp(AddWorkLogActivity.this, 1))
                        {
                            showDialog( null);          
                        }   
                    }
                }
            }
        }
    }
    public class DeletePicReciver extends BroadcastReceiver{
       /**
        * 根据广播删除指定位置的图片
        */
       @Override
       public void onReceive(Context context, Intent intent)
       {
           // Acts only when "uploadImgFlag" is exactly "deleteImg"; picIndex defaults to 0 when
           // absent.
           if(intent.getAction().equals("com.cyvonia.action.broadcast")){
                 String flag=intent.getStringExtra("uploadImgFlag");
                 if(flag!=null){
                         if(flag.equals("deleteImg")){
                         int index=intent.getIntExtra("picIndex",0);
                         photoUtil.deleteImg(index);
                 }
               }
           }          
       }     
    }

}
