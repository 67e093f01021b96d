/*
 * Shows an incoming video meeting invitation that arrived by push: on creation it rings and/or
 * vibrates, wakes the screen and disables the keyguard, then requests the tenant's maximum meeting
 * capacity and after that the meeting details. If the app is not already running inside, it first
 * logs in through LoginTask; LoginListener then loads base data on a worker thread and continues
 * with the capacity request. VideoMeetHandler shows the topic and polls again every 5 seconds
 * until the meeting ends, the user is removed, an error arrives, or the user rejects or presses
 * back. Each of these exits goes through doFinish, which stops the alerts before closing. When
 * sound is playing, a 60-second timer also stops it, restores the keyguard and closes the screen.
 */
package com.cyvonia.cam.android.videomeeting.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.http.RequestChangedDepts;
import com.cyvonia.cam.android.communication.http.RequestChangedStaffs;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.activity.BindNewUserView;
import com.cyvonia.cam.android.phone.push.LoginSucListener;
import com.cyvonia.cam.android.phone.splash.task.DoCheckUser;
import com.cyvonia.cam.android.phone.splash.task.LoginTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.FunctionConfigUtil2;
import com.cyvonia.cam.android.phone.util.FunctionConfigUtil3;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.videomeeting.bean.InviteBean;
import com.cyvonia.cam.android.videomeeting.bean.VideoMeetBean;
import com.cyvonia.cam.android.videomeeting.task.GetMaxCapacityTask;
import com.cyvonia.cam.android.videomeeting.task.VideoMeetListTask;
import com.cyvonia.cam.android.videomeeting.util.VideoMeetUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 推送之后等待用户操作的界面
 */
public class VideoMeetingPushAcceptActivity extends BaseWatcherActivity {
    /**
     * Boolean intent extras that both default to true, so a caller that sets neither gets both
     * sound and vibration.
     */
    public static final String EXTRA_IS_SOUND = "extra_is_sound";
    public static final String EXTRA_IS_VIBRATOR = "extra_is_vibrator";
    /**
     * Sets the vibration pattern length (60 entries) and, through DELAY_STOP_DURATION = 60 * 1000
     * = 60000 ms, the timeout for the ringing, the wake lock and the keyguard.
     */
    private final int ALARM_SECOND = 60;// 默认是60s
    private final int DELAY_STOP_DURATION = ALARM_SECOND * 1000;// 默认只要一分钟
    private RelativeLayout baffleLayout;
    private TextView meettopic;
    private LinearLayout rejectlay;
    private LinearLayout acceptlay;
    /**
     * avMeetId comes from the "id" extra and is required; tenantId comes from "tenantid" and is
     * used only for login.
     */
    private String avMeetId, tenantId;
    private Context mContext;

    /**
     * Starts at 100 and is overwritten by MaxCapacityHandler before the meeting details are
     * requested; prepareJoinMeet later passes it to saveMeetParam.
     */
    private int capacity = 100;
    private Vibrator vibrator = null;
    private MediaPlayer mMediaPlayer = null;
    private PowerManager.WakeLock mWakeLock = null;
    private KeyguardManager.KeyguardLock keyguardLock = null;
    /**
     * Created with the no-argument constructor while the activity is constructed, so the 5-second
     * polling runnables run on that thread's looper.
     */
    private Handler delayGetMeetHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar4VoiceAccept(this);
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_voice_call);
        initView();
        avMeetId = getIntent().getStringExtra("id");
        tenantId = getIntent().getStringExtra("tenantid");
        boolean isSound = getIntent().getBooleanExtra(EXTRA_IS_SOUND, true);
        boolean isVibrator = getIntent().getBooleanExtra(EXTRA_IS_VIBRATOR, true);
        // An empty id ends the screen before any alert has started, so there is nothing to stop.
        if (StringUtil.isEmpty(avMeetId)) {
            finish();
            return;
        }
        playShowAction(this, isSound, isVibrator);
        // The loading overlay stays up until VideoMeetHandler receives its first response.
        Helper.waitingOn(baffleLayout);
        // When the app is already inside, login is skipped and the request chain starts directly;
        // otherwise LoginListener starts the same chain after a successful login.
        if (CAMApp.getInstance().isAppInside) {
            getMaxCapacity(avMeetId);
        }
        else {
            // DisplayBindViewListener handles the case where the user must be bound, and the
            // tenant from the push is set before querying the home server.
            LoginTask task = new LoginTask(mContext,
                    CAMApp.getInstance(),
                    0,
                    new Handler(),
                    new DisplayBindViewListener(),
                    null);
            task.setTenant(tenantId);
            task.setLoginSucListener(new LoginListener());
            task.queryHomeServer();
        }
    }

    /**
     * baffle_plate is inflated without a parent and added to baffleLayout, so Helper.waitingOn and
     * waitingOff can toggle this loading overlay.
     */
    private void initView() {
        View v = LayoutInflater.from(this).inflate(R.layout.baffle_plate,
                null);
        ProgressBar progress = (ProgressBar) v.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progress);
        baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
        baffleLayout.addView(v);
        rejectlay = (LinearLayout) findViewById(R.id.layoutGuaDuan);
        acceptlay = (LinearLayout) findViewById(R.id.layoutAccept);
        meettopic = (TextView) findViewById(R.id.tv_meettopic);
        rejectlay.setOnClickListener(new RejectListener());
        acceptlay.setOnClickListener(new AcceptListener());
    }

    /**
     * Android vibration patterns alternate off and on durations, starting with off. Sixty 1000 ms
     * entries therefore give 30 one-second pulses separated by one-second pauses, about 60 seconds
     * in total. A repeat index of -1 plays the pattern once.
     */
    private void playVibrator(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = new long[ALARM_SECOND];
        for (int i = 0; i < pattern.length; i++) {
            pattern[i] = 1000;// 震动持续1s
        }
        vibrator.vibrate(pattern, -1);
    }

    /**
     * Does nothing when vibration was never started, for example when isVibrator was false.
     */
    private void stopVibrator(Context context) {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    /**
     * Rings only in normal ringer mode, so silent and vibrate modes get no sound. It plays the
     * default alarm ringtone in a loop until stopAlarmSound or the 60-second timer stops it.
     */
    private void playAlarmSound(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(
                Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            Uri alarmSound = RingtoneManager.getActualDefaultRingtoneUri(context,
                    RingtoneManager.TYPE_ALARM);
            if (alarmSound != null) {
                // MediaPlayer.create returns null when the URI cannot be prepared, so the timer is
                // scheduled only when playback really starts.
                mMediaPlayer = MediaPlayer.create(context, alarmSound);
                if (mMediaPlayer != null) {
                    mMediaPlayer.setLooping(true);// 循环
                    mMediaPlayer.start();
                    delayStopAlarmSound();
                }
            }
        }
    }

    /**
     * Does nothing when no sound was started.
     */
    private void stopAlarmSound(Context context) {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
    }

    /**
     * 闹铃或者提示音持续时长
     */
    private void delayStopAlarmSound() {
        // After 60000 ms this stops playback, re-enables the keyguard and finishes the screen
        // unless it is already finishing. It is scheduled only from playAlarmSound, so without
        // sound this timeout never closes the screen.
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mMediaPlayer != null) mMediaPlayer.stop();
                        if (keyguardLock != null) keyguardLock.reenableKeyguard();
                        if (!isFinishing()) finish();
                    } catch (Throwable e) {
                        CAMLog.e("respone push accept", e.toString());
                    }
                }
            }, DELAY_STOP_DURATION);
        } catch (Throwable e) {

        }
    }

    /**
     * A dim wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on. Acquiring it with a timeout
     * makes it release itself after 60000 ms, and the delayed runnable then clears the field so
     * that offScreen skips the release.
     */
    private void brightScreen() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "putoffchecklight");
        mWakeLock.acquire(DELAY_STOP_DURATION);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mWakeLock = null;
            }
        }, DELAY_STOP_DURATION);
    }

    /**
     * Releases the lock early when the user acts before the timeout; clearing the field prevents a
     * second release.
     */
    private void offScreen() {
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * Disabling the keyguard lets the invitation show over the lock screen; the lock is kept in
     * keyguardLock so it can be re-enabled later.
     */
    private void lockOffScreen() {
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = km.newKeyguardLock("videomeetacceptlock");
        keyguardLock.disableKeyguard();
    }

    /**
     * Re-enables the keyguard 60 seconds after the alerts stop, not at once, so the user is not
     * locked out of the screen they just acted on.
     */
    private void lockScreen() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                keyguardLock.reenableKeyguard();
            }
        }, DELAY_STOP_DURATION);
    }

    /**
     * The screen is woken and the keyguard disabled whatever the two flags are; the flags only
     * control sound and vibration.
     */
    private void playShowAction(Context context, boolean isSound, boolean isVibrator) {
        if (isSound) {
            playAlarmSound(context);
        }
        if (isVibrator) {
            playVibrator(context);
        }
        brightScreen();// 亮屏
        lockOffScreen();// 关闭锁屏
    }

    /**
     * Reverses playShowAction; it is called on accept and by doFinish.
     */
    private void stopShowAction(Context context) {
        stopVibrator(context);
        stopAlarmSound(context);
        offScreen();
        lockScreen();// 开启锁屏
    }

    private class RejectListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            doFinish();
        }
    }

    private class AcceptListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            stopShowAction(mContext);
            // Below API 21 the user sees a message and stays on this screen with the alerts
            // already stopped; otherwise the overlay is shown while joining.
            if (Build.VERSION.SDK_INT < 21) {
                T.showLong(CAMApp.getInstance(), "5.0以下系统不支持音视频会议");
            }
            else {
                Helper.waitingOn(baffleLayout);
                joinMeeting();
            }
        }
    }

    private void joinMeeting() {
    }

    /**
     * Bound to the looper it is given; any message makes it save the current videoMeetBean through
     * prepareJoinMeet.
     */
    private class JoinmeetHandler extends Handler {

        public JoinmeetHandler(Looper mainLooper) {
            super(mainLooper);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            prepareJoinMeet(videoMeetBean);
        }
    }

    /**
     * Set by VideoMeetHandler from the first list entry; it is null until the first successful
     * response.
     */
    private VideoMeetBean videoMeetBean;

    /**
     * The back key counts as a rejection: alerts stop, the screen finishes, and the event is
     * consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Common exit for reject, back, login failure, binding and meeting-state endings, so the
     * alerts are always stopped before finishing.
     */
    private void doFinish() {
        stopShowAction(this);
        finish();
    }

    private class LoginListener implements LoginSucListener {
        @Override
        public void onLoginSuc(JSONObject json) {
            // optLong returns 0 for missing keys, so absent config values reach the config
            // utilities as 0.
            long config2 = json.optLong("config2");
            long config3 = json.optLong("config3");
            FunctionConfigUtil2.funcConfig(config2);
            FunctionConfigUtil3.funcConfig(config3);
            if (CAMApp.isVideoMeetingOpen) {
                json.optJSONObject("zoom_ks");
            }
            // The staff name and id are stored in CAMApp static fields for use elsewhere in the
            // app.
            String staff = json.optString("staff");
            CAMApp.selfId = json.optString("staffid");
            CAMApp.uname = staff;
            // Bound to the main looper and passed to the dept and staff change requests started
            // from the worker thread.
            final Handler handler = new Handler(mContext.getMainLooper());
            Thread td = new Thread(new Runnable() {
                public void run() {
                    CAMLog.v("respone pushmeet", "---------基础数据开始加载到内存...");
                    // The size() calls force each map to load, keeping that work off the main
                    // thread.
                    CAMApp.getInstance().getDeptMap(CAMApp.getInstance().getTenant(), false).size();
                    CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false).size();
                    CAMApp.getInstance().getGroupMap(CAMApp.getInstance().getTenant(), false).size();

                    CAMLog.v("respone pushmeet", "---------基础数据加载到内存完成-------");
                    // Versions are read after the maps are loaded and sent so that the server can
                    // return only the changes since those versions.
                    long deptVerison = CAMApp.getInstance().getVersionDbHelper(CAMApp.getInstance().getTenant())
                            .getDeptVerison();
                    RequestChangedDepts.post(handler, deptVerison);
                    long staffVersion = CAMApp.getInstance().getVersionDbHelper(CAMApp.getInstance().getTenant())
                            .getStaffVersion();
                    RequestChangedStaffs.post(handler, staffVersion);
                }
            });
            td.start();
            // Runs at once on the calling thread and does not wait for the base-data thread to
            // finish.
            getMaxCapacity(avMeetId);
        }

        @Override
        public void onLoginFail(JSONObject json) {
            // The server explanation is shown only when it is non-empty, and the screen closes
            // either way.
            String explanation = json.optString("explanation");
            if (!StringUtil.isEmpty(explanation)) {
                T.showShort(CAMApp.getInstance(), explanation);
            }
            doFinish();
        }
    }

    /**
     * 获取单位最大支持人数
     */
    private void getMaxCapacity(String avmeetid) {
        // A new handler is made for each call and carries the meeting id, so the detail request
        // that follows uses the same id.
        new GetMaxCapacityTask(mContext, new MaxCapacityHandler(avmeetid), null).getMaxCapacity();
    }

    private class MaxCapacityHandler extends Handler {

        private String avmeetid;

        public MaxCapacityHandler(String avmeetidz) {
            this.avmeetid = avmeetidz;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Capacity is reset to 100 for each message. With what 0 and arg1 = 50, it becomes 50;
            // with code 2 or any other code it stays 100. The meeting details are requested in
            // every case.
            capacity = 100;
            switch (msg.what) {
            case 0: {
                capacity = msg.arg1;
                break;
            }
            case 2: {
                capacity = 100;
                break;
            }
            default:
                break;
            }
            new VideoMeetListTask(mContext, new VideoMeetHandler(), null).getPushVMeet(avmeetid);
        }
    }

    /**
     * Copies the meeting fields, stamps the server time and saves them with capacity, then saves
     * the meeting id separately; with a null bean nothing is saved.
     */
    private void prepareJoinMeet(VideoMeetBean vm) {
        if (vm != null) {
            String avmeetingNumber = vm.number;
            String topic = vm.topic;
            boolean openvideo = vm.video;
            boolean using_Audio = vm.voice;
            boolean autorecord = vm.record;
            ArrayList<InviteBean> list = vm.attds;
            long hourTime = CAMApp.getServerTimeLong();
            VideoMeetUtil.saveMeetParam(this,
                    capacity,
                    avmeetingNumber,
                    topic,
                    openvideo,
                    using_Audio,
                    autorecord,
                    hourTime,
                    list,
                    true);
            VideoMeetUtil.saveMeetParam(this, vm.id);
        }
    }

    private class VideoMeetHandler extends Handler {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The overlay is removed on every response, including errors.
            if (baffleLayout != null) {
                Helper.waitingOff(baffleLayout);
            }
            switch (msg.what) {
            case 0: {
                // Only the first entry of the returned list is used.
                ArrayList<VideoMeetBean> vmList = (ArrayList<VideoMeetBean>) msg.obj;
                if (vmList != null && vmList.size() > 0) {
                    videoMeetBean = vmList.get(0);
                    if (videoMeetBean != null && meettopic != null)
                        meettopic.setText(videoMeetBean.topic);
                }
                else {
                    // An empty or null list means the user is no longer in the meeting. The early
                    // return keeps the state check below from reading a null bean.
                    T.showLong(CAMApp.getInstance(), "您已被移除会议");
                    doFinish();
                    return;
                }
                // 状态 2 表示会议已结束
                if (videoMeetBean.state == 2) {
                    T.showLong(CAMApp.getInstance(), "会议已结束");
                    doFinish();
                }
                else {
                    // 每5s请求一次视频会议
                    if (!isFinishing())
                        delayGetMeetHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Each poll uses a new VideoMeetHandler, so the loop continues:
                                // each response either ends the screen or schedules another
                                // request 5000 ms later. The poll stops once the screen is
                                // finishing.
                                new VideoMeetListTask(mContext, new VideoMeetHandler(), null).getPushVMeet(avMeetId);
                            }
                        }, 5000);
                }
                break;
            }
            case 2: {
                // Code 2 carries error text in obj; it is shown only when non-empty, and the
                // screen closes either way.
                String result = (String) msg.obj;
                if (!StringUtil.isEmpty(result)) {
                    T.showLong(CAMApp.getInstance(), result);
                }
                doFinish();
                break;
            }
            default:
                break;
            }
        }
    }

    /**
     * Sends an empty message to a JoinmeetHandler on the main looper, so the meeting parameters
     * are saved only while the screen is not finishing.
     */
    private class CheckSDKInit implements Runnable {

        @Override
        public void run() {
            if (VideoMeetingPushAcceptActivity.this != null && !VideoMeetingPushAcceptActivity.this.isFinishing()) {
                new JoinmeetHandler(VideoMeetingPushAcceptActivity.this.getMainLooper()).sendEmptyMessage(0);
            }
        }
    }

    /**
     * Opens BindNewUserView as a new task with the request URL, layout proportion and notice type
     * 0, then closes this screen and stops its alerts.
     */
    private class DisplayBindViewListener implements DoCheckUser.BindListener {
        @Override
        public void displayBind(RequestURL reqURL) {
            Intent relogin = new Intent(mContext, BindNewUserView.class);
            relogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            relogin.putExtra("request_url", reqURL);
            relogin.putExtra("layout_proportion",
                    CAMApp.getInstance().getProportion());
            relogin.putExtra("notice_type",
                    0);
            mContext.startActivity(relogin);
            doFinish();
        }
    }
}
