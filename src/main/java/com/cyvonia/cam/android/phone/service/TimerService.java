package com.cyvonia.cam.android.phone.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.CastielProgressConnection;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ScreenActivity;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.utils.AlarmEventUtils;
import com.cyvonia.cam.android.utils.other.LogWriter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TimerService extends Service {

    public static final int GRAY_SERVICE_ID = 1001;

    public static final String CLOSE = "close";

    public static final String FIRST = "first";

    public static final String RESET = "reset";

    public static final String START = "start";
    public static final String STOP = "stop";
    private final String RUN = "run";
    public static final String SEND = "send";
    private static final String LOCATION_ALARM_KEY = "location_alarm_key";
    private boolean isServiceRuning = false;

    private long autoChek;
    private long endTime;

    private int locMethod;
    private String url;
    private String turnName;

    private AlarmManager uplocAlarm;
    private PendingIntent upLocPi;

    private AlarmManager sendLogAlarm;
    private PendingIntent sendLocPi;

    private AlarmManager checkOutAlarm;
    private PendingIntent checkOutPi;

    private MyServiceConnection myServiceConnection;

    private String alarmStr = "星桥协同实时定位服务已关闭，请重新签到";


    private LogWriter mLogWriter;

    @Override
    public void onCreate() {
        super.onCreate();
        if (myBinder == null) {
            myBinder = new MyBinder();
        }
        myServiceConnection = new MyServiceConnection();
        registerListener();

        initLog();
    }

    private void initLog() {
        try {
            Calendar calendar = Calendar.getInstance();
            // The date seven days back picks the log file to delete, so roughly one week of daily
            // location logs is kept.
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - 7);

            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String date = dateFormat.format(new Date());
            String oldDate = dateFormat.format(calendar.getTime());
            // On R and later the log goes under the app's file root; below R it goes to a
            // directory on external storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                String root = Tools.getFileRoot(null);
                mLogWriter = new LogWriter().open(root, "loclog-" + date + ".log");
                FileUtils.removeCamImage(root+"loclog-" + oldDate + ".log");
            } else {
                mLogWriter = LogWriter.open(
                        android.os.Environment.getExternalStorageDirectory()
                                .getAbsolutePath() + "/acme/log",
                        "loclog-" + date + ".log");
                FileUtils.removeCamImage(Environment
                        .getExternalStorageDirectory().getAbsolutePath()
                        + "/acme/log/loclog-" + oldDate + ".log");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Notification getNotify() {
        long time = System.currentTimeMillis();
        NotificationManager notificationManager;
        NotificationCompat.Builder builder;
        // Channels exist only on O and later; on lower versions the builder ignores the channel
        // id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(CAMApp.getInstance().channelId, "星桥协同", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        builder = new NotificationCompat.Builder(this, CAMApp.getInstance().channelId);
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setWhen(time);
        builder.setContentTitle("星桥协同");
        builder.setContentText("自动打卡运行中····");
        builder.setOngoing(true);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        return notification;
    }

    public void closeNotify() {
        try {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(GRAY_SERVICE_ID);
        } catch (Exception e) {

        }
    }

    private void printLog(String message) {
        if (mLogWriter != null)
            mLogWriter.print(message);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Re-reads the stored settings on every start, refreshing autoChek and endTime; if auto
        // check is off or the end time has passed, the service stops before going foreground.
        if (!getAutoCheck()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Every branch runs startForeground; on O and later it has to happen soon after
        // startForegroundService.
        if (Build.VERSION.SDK_INT < 18) {
            startForeground(GRAY_SERVICE_ID, getNotify());
        } else {
            CAMLog.d("MyDebug", "---" + " TimerService " + " startForeground");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startChannelForeground();
            } else {
                startForeground(GRAY_SERVICE_ID, getNotify());
            }
        }

        // Binding to GuardService lets onServiceDisconnected notice when it dies and start it
        // again.
        Intent bindIntent = new Intent(this, GuardService.class);
        bindService(bindIntent, myServiceConnection, BIND_IMPORTANT);

        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                boolean first = bundle.getBoolean(FIRST, false);
                boolean run = bundle.getBoolean(RUN, false);
                boolean stopService = bundle.getBoolean(STOP, false);
                boolean send = bundle.getBoolean(SEND, false);
                boolean reset = bundle.getBoolean(RESET, false);
                boolean isCloseService = bundle.getBoolean(CLOSE, false);

                // RESET clears the running flag so the FIRST branch below can re-arm all alarms
                // even when this instance had already set them.
                if (reset) {
                    isServiceRuning = false;
                }
                printLog("first=" + first + ",run" + run + ",stopService=" + stopService
                        + ",autochek=" + autoChek + ",send="
                        + send + "endTime=" + endTime + ",isServiceRuning" + isServiceRuning);

                // autoChek here is the value just loaded by getAutoCheck(); zero or less, or an
                // explicit CLOSE, tears down the notification, the reminder alarm and the stored
                // settings.
                if (autoChek <= 0 || isCloseService) {
                    closeNotify();
                    AlarmEventUtils.delLocAlarmEvent(this, LOCATION_ALARM_KEY);
                    clearProperties();
                    stopSelf();
                    return START_STICKY;
                }

                // Runs once per instance: isServiceRuning blocks re-arming on later FIRST starts
                // until RESET or a restart clears it.
                if (first && autoChek > 0 && !isServiceRuning) {
                    AlarmEventUtils.delLocAlarmEvent(this, LOCATION_ALARM_KEY);
                    // The reminder is due 900 s after the next upload slot, in milliseconds. For
                    // example, autoChek = 600 puts it (600 + 900) * 1000 = 1,500,000 ms from now.
                    // The existing one is deleted first so repeated starts keep a single reminder.
                    AlarmEventUtils.setLocAlarmEvent(this, System.currentTimeMillis() + (autoChek + 900) * 1000, LOCATION_ALARM_KEY, alarmStr);
                    setClock(autoChek);
                    setSendClock();
                    setCheckInClock(endTime);
                    isServiceRuning = true;
                }
                if (send) {
                    setSendClock();
                }
                // RUN comes from each upload tick. The next upload and the end check are re-armed
                // only while endTime is still ahead; past it, the stored settings are cleared and
                // the service stops.
                if (run) {
                    long time = System.currentTimeMillis();
                    if (endTime > 0 && endTime < time) {
                        AlarmEventUtils.delLocAlarmEvent(this, LOCATION_ALARM_KEY);
                        clearProperties();
                        stopSelf();
                    } else {
                        setCheckInClock(endTime);
                        setClock(autoChek);
                    }
                }
                if (stopService) {
                    AlarmEventUtils.delLocAlarmEvent(this, LOCATION_ALARM_KEY);
                    clearProperties();
                    closeNotify();
                    if (uplocAlarm != null && upLocPi != null) {
                        uplocAlarm.cancel(upLocPi);
                    }
                    if (checkOutAlarm != null && checkOutPi != null) {
                        checkOutAlarm.cancel(checkOutPi);
                    }
                    stopSelf();

                }

            }
        } else {
            // A null intent means the system restarted this sticky service after killing it. A
            // fresh start with FIRST and RESET is sent so the alarms are armed again, because
            // isServiceRuning is false in the new instance anyway.
            printLog("intent isNull");
            Bundle bundle = new Bundle();
            bundle.putBoolean(FIRST, true);
            bundle.putBoolean(RESET, true);
            Intent Intent = new Intent(TimerService.this, TimerService.class);
            Intent.putExtras(bundle);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(Intent);
            } else {
                startService(Intent);
            }
        }
        return START_STICKY;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startChannelForeground() {
        // This channel shares its id with the one in getNotify(). Whichever call creates the
        // channel first fixes its importance, because later creations do not change it.
        NotificationChannel channel = new NotificationChannel(CAMApp.getInstance().channelId, CAMApp.getInstance().channelName, NotificationManager.IMPORTANCE_LOW);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);

        Notification notification = new NotificationCompat.Builder(this, CAMApp.getInstance().channelId)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("星桥运行中")
                .setPriority(Notification.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(GRAY_SERVICE_ID, notification);
    }

    /**
     * Schedules a one-shot UpLocationService start autoCheckTime seconds from now, replacing any
     * earlier one. A value of zero or less only cancels. The alarm does not repeat; it is re-armed
     * when a RUN start arrives.
     */
    public void setClock(long autoCheckTime) {
        if (uplocAlarm != null && upLocPi != null) {
            uplocAlarm.cancel(upLocPi);
        }

        if (autoCheckTime > 0) {
            Intent intent = new Intent(this, UpLocationService.class);
            // This tests the field autoChek, not the parameter. Intervals of 1800 s or more make
            // each upload also a check.
            if (autoChek >= 1800) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("check", true);
                intent.putExtras(bundle);
            }
            // Request code 0 keeps this PendingIntent apart from the send alarm (2) and the
            // end-check alarm (1), even though the end check targets the same service class.
            upLocPi = PendingIntent.getService(TimerService.this, 0, intent, 0);
            uplocAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);
            long nextTime = System.currentTimeMillis() + autoCheckTime * 1000;
            // Uses the most exact alarm each API level offers, so the upload still fires in Doze
            // on M and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                uplocAlarm.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP, nextTime, upLocPi);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(nextTime, upLocPi);
                uplocAlarm.setAlarmClock(alarmClockInfo, upLocPi);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uplocAlarm.setExact(AlarmManager.RTC_WAKEUP, nextTime, upLocPi);
            } else {
                uplocAlarm.set(AlarmManager.RTC, nextTime, upLocPi);
            }
        }
    }

    /**
     * Schedules SendCheckService 2100 s (35 min) from now, replacing any earlier send alarm.
     */
    public void setSendClock() {
        if (sendLogAlarm != null && sendLocPi != null) {
            sendLogAlarm.cancel(sendLocPi);
        }
        sendLocPi = PendingIntent.getService(TimerService.this, 2, new Intent(this, SendCheckService.class), 0);
        sendLogAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        long nextTime = System.currentTimeMillis() + 2100 * 1000;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            sendLogAlarm.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP, nextTime, sendLocPi);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(nextTime, sendLocPi);
            sendLogAlarm.setAlarmClock(alarmClockInfo, sendLocPi);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            sendLogAlarm.setExact(AlarmManager.RTC_WAKEUP, nextTime, sendLocPi);
        } else {
            sendLogAlarm.set(AlarmManager.RTC_WAKEUP, nextTime, sendLocPi);
        }
    }

    /**
     * Fires UpLocationService at the absolute time endCheckTime, given in epoch milliseconds,
     * marked as the end check. A value of zero or less leaves any existing end-check alarm
     * untouched.
     */
    public void setCheckInClock(long endCheckTime) {
        if (endCheckTime > 0) {
            if (checkOutAlarm != null && checkOutAlarm != null) {
                checkOutAlarm.cancel(checkOutPi);
            }
            Intent intent = new Intent(this, UpLocationService.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("check", true);
            bundle.putBoolean("is_end_check", true);
            intent.putExtras(bundle);
            checkOutPi = PendingIntent.getService(TimerService.this, 1, intent, 0);
            checkOutAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkOutAlarm.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP, endCheckTime, checkOutPi);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(endCheckTime, checkOutPi);
                checkOutAlarm.setAlarmClock(alarmClockInfo, checkOutPi);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                checkOutAlarm.setExact(AlarmManager.RTC_WAKEUP, endCheckTime, checkOutPi);
            } else {
                checkOutAlarm.set(AlarmManager.RTC, endCheckTime, checkOutPi);
            }
        }
    }

    /**
     * Blanking key_uplocation makes later getAutoCheck() calls return false, which stops restarts,
     * sticky restarts and guard revival.
     */
    private void clearProperties() {
        PropertiesConfig loginProperties = new PropertiesConfig();
        loginProperties.loadConfig(getApplicationContext()).getProperty("key_uplocation");
        loginProperties.saveProperty(getApplicationContext(), "key_uplocation", "");
    }


    private MyBinder myBinder;

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    class MyBinder extends CastielProgressConnection.Stub {
        @Override
        public String getProName() throws RemoteException {
            return "";
        }
    }


    class MyServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

        }

        /**
         * Fires when GuardService dies, and restarts and rebinds it as long as auto check is still
         * active.
         */
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            goLocationService(TimerService.this);
        }
    }

    private void goLocationService(Context context) {
        if (!getAutoCheck()) {
            return;
        }
        Intent it = new Intent(context, GuardService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(it);
        } else {
            context.startService(it);
        }
        Intent bindIntent = new Intent(this, GuardService.class);
        bindService(bindIntent, myServiceConnection, BIND_IMPORTANT);
    }

    /**
     * Returns true only when autocheck is positive and checkendtime is still in the future. It
     * also fills autoChek, endTime, locMethod, turnName and url. On a parse error the fields keep
     * their old values and the method returns false.
     */
    public boolean getAutoCheck() {
        PropertiesConfig config = new PropertiesConfig();
        String str = config.loadConfig(getApplicationContext()).getProperty("key_uplocation");
        if (!StringUtil.isEmpty(str)) {
            try {
                JSONObject json = new JSONObject(str);
                // optLong gives 0 when the key is absent, and 0 counts as disabled.
                autoChek = json.optLong("autocheck");
                endTime = json.optLong("checkendtime");
                locMethod = json.optInt("loc_method");
                turnName = json.optString("turnName");
                setUrl(json, endTime);
                // setUrl has already run, so its inputs, locMethod and turnName, must be assigned
                // before it.
                return (autoChek > 0 && endTime > System.currentTimeMillis());
            } catch (JSONException e) {
                printLog("JSONException=true");
                e.printStackTrace();
            }

        } else {
            autoChek = 0;
        }
        return false;
    }

    /**
     * Builds the upload URL and saves it with turnName and loc_method under end_time_key. Any
     * failure is swallowed and the save is skipped.
     */
    public void setUrl(JSONObject json, long endTime) {
        try {
            url = json.optString("url");
            String verifyValue = json.optString("verifycontent");
            if (verifyValue != null) {
                // verifycontent longer than 11 characters gets verifytype=1; anything shorter,
                // including the empty string optString returns for a missing key, gets 0.
                if (verifyValue.length() > 11) {
                    url += "?verifytype=1&verifycontent=";
                } else {
                    url += "?verifytype=0&verifycontent=";
                }
            } else {
                url += "?verifytype=1&verifycontent=";
            }
            url += verifyValue;
            url += "&tenantid=" + json.optString("tenant") + "&timestamp=" + endTime;
            JSONObject names = new JSONObject();
            names.put("url", url);
            names.put("turnName", turnName);
            names.put("loc_method", locMethod);

            PropertiesConfig config = new PropertiesConfig();
            config.saveProperty(getApplicationContext(), "end_time_key", names.toString());
        } catch (Exception e) {

        }
    }


    /**
     * Scans running services for GuardService by class name and restarts it if it is absent. It
     * runs on every screen or network broadcast received.
     */
    private void UploadServiceIsRuning(Context context) {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
        boolean isRunning = false;
        for (int i = 0; i < list.size(); i++) {
            if ("com.cyvonia.cam.android.phone.service.GuardService".equals(
                    list.get(i).service.getClassName())) {
                isRunning = true;
                break;
            }
        }
        if (!isRunning) {
            printLog("重启服务···");
            goLocationService(context);
        }
    }


    private ScreenBroadcastReceiver mScreenReceiver;

    @Override
    public void onDestroy() {
        unregisterListener();
        super.onDestroy();
    }

    /**
     * The receiver is registered at runtime, so the screen broadcasts arrive only while this
     * service lives. It is unregistered in onDestroy.
     */
    private void registerListener() {
        //注册广播
        mScreenReceiver = new ScreenBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        //亮屏
        filter.addAction("android.intent.action.SCREEN_ON");
        //锁屏
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        //解锁
        filter.addAction(Intent.ACTION_USER_PRESENT);
        //wifi状态改变的广播
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        //wifi连接状态改变
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        //网络状态改变的广播
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(mScreenReceiver, filter);
    }

    private void unregisterListener() {

        if (mScreenReceiver != null) {
            unregisterReceiver(mScreenReceiver);
        }
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                Intent intentFinish = new Intent("finish_filter");
                sendBroadcast(intentFinish);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                //熄屏时打开 ScreenActivity
                Intent intentFinish = new Intent();
                intentFinish.setClass(TimerService.this, ScreenActivity.class);
                intentFinish.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentFinish);
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                // 解锁
                Intent intentFinish = new Intent("finish_filter");
                sendBroadcast(intentFinish);
            }
            // Every received broadcast, including Wi-Fi and connectivity changes, also checks that
            // GuardService is still running.
            UploadServiceIsRuning(context);
        }
    }


}
