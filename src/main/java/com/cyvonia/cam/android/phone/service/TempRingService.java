/*
 * Runs as a foreground service that rings a check reminder every interval minutes through a
 * one-shot alarm aimed back at itself. Each alarm delivery is a new onStartCommand carrying the
 * interval, the time the alarm was set and whether that was before CAMApp.workTo. The method stops
 * the service once the work-day bound has passed; otherwise it rearms setClock and, except on a
 * first start, sets a calendar alarm event or opens DeferCheckDialog. GuardService is bound and
 * restarted when the binding drops, and a screen and network receiver opens ScreenActivity on
 * screen off and restarts GuardService when it is not running.
 */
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
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.CastielProgressConnection;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.DeferCheckDialog;
import com.cyvonia.cam.android.phone.activity.ScreenActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.utils.AlarmEventUtils;
import com.cyvonia.cam.android.utils.DiscernPhoneModelUtils;
import com.cyvonia.cam.android.utils.other.LogWriter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TempRingService extends Service {

    private Timer timer;
    public static final String FIRST = "first";
    /**
     * Reminder period in minutes; setClock receives it multiplied by 60, as seconds.
     */
    private int interval;

    /**
     * Extra holding the wall-clock time in ms when the alarm was set; an intent not built by
     * setClock reads as 0.
     */
    private static String CURRENTMILLIS = "current_millis";
    /**
     * Notification id shared by every startForeground call here, so later calls replace the same
     * notification.
     */
    public static final int GRAY_SERVICE_ID = 1024;

    private static final String INTERVAL_ALARM_KEY = "interval_alarm_key";
    private static String ALARMSTR = "isCheckInAlarm";
    private String alarmStr = "\u54d2\u5494\u529e\u516c";
    private AlarmManager uplocAlarm;
    /**
     * PendingIntent of the armed reminder alarm, kept so setClock can cancel it before arming the
     * next one.
     */
    private PendingIntent upLocPi;
    private long endTime;
    private long lastMillis;
    private AlarmManager sendLogAlarm;
    private PendingIntent sendLocPi;
    private MyBinder myBinder;
    private MyServiceConnection myServiceConnection;
    private ScreenBroadcastReceiver mScreenReceiver;
    private LogWriter mLogWriter;

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // myBinder is created once and returned by every onBind.
        if (myBinder == null) {
            myBinder = new MyBinder();
        }
        myServiceConnection = new MyServiceConnection();
        // The receiver is registered here and unregistered in onDestroy, so it lives as long as
        // the service.
        registerListener();
        initLog();
    }

    private void initLog() {
        try {
            Calendar cal = Calendar.getInstance();
            int day = cal.get(Calendar.DAY_OF_YEAR);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            cal.set(Calendar.DAY_OF_YEAR, day - 7);
            final String date = sdf.format(new Date());
            String date7 = sdf.format(cal.getTime());
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                String name = Tools.getFileRoot(null);
                new LogWriter();
                mLogWriter = LogWriter.open(name, "loclog" + "-" + date + ".log");
                FileUtils.removeCamImage(name + "loclog" + "-" + date7 + ".log");
            } else {
                mLogWriter = LogWriter.open(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cyvonia/log", "loclog" + "-" + date + ".log");
                FileUtils.removeCamImage(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cyvonia/log/" + "loclog" + "-" + date7 + ".log");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void printLog(String text) {
        if (mLogWriter != null) {
            mLogWriter.print(text);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Below API 18 startForeground gets an empty Notification. From 18 on, TempAlarmService is
        // started first, and from O on the notification goes through a channel.
        if (android.os.Build.VERSION.SDK_INT < 18) {
            startForeground(GRAY_SERVICE_ID, new Notification());
        } else {
            Intent innerIntent = new Intent(this, TempAlarmService.class);
            startService(innerIntent);
            CAMLog.d("MyDebug", "--- TempRingService  startForeground");
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startChannelForeground();
            } else {
                startForeground(GRAY_SERVICE_ID, new Notification());
            }
        }

        // The binding is made on every start command, so MyServiceConnection notices when
        // GuardService goes away and restarts it.
        Intent d = new Intent(this, GuardService.class);
        bindService(d, myServiceConnection, Context.BIND_IMPORTANT);
        printLog("timerservic onStartCommand=true");
        // stopSelf does not return, so each call is followed by a return so that the alarm is
        // not rearmed below.
        if (intent != null) {
            // Any delivery after CAMApp.offworkto stops the service before anything is rearmed.
            if (CAMApp.offworkto < System.currentTimeMillis()) {
                stopSelf();
                return START_STICKY;
            }
            if (intent.getBooleanExtra("isStopService", false)) {
                stopSelf();
                return START_STICKY;
            }
            boolean first = intent.getBooleanExtra(FIRST, false);
            // A lastMillis of 0 means the intent did not come from setClock, and the work-day
            // checks below are skipped.
            lastMillis = intent.getLongExtra(CURRENTMILLIS, 0);
            // true if the alarm was set before the work start time
            boolean flg = intent.getBooleanExtra(ALARMSTR, false);
            // The service stops when the alarm was set before its bound and fires after it.
            // Example: with workTo at T, an alarm set at T minus 10 minutes that fires at T plus 5
            // minutes stops the service; an alarm set after T is tested against offworkto instead.
            if (lastMillis > 0) {
                if (flg) {
                    if (lastMillis < CAMApp.workTo && System.currentTimeMillis() > CAMApp.workTo) {
                        stopSelf();
                        return START_STICKY;
                    }
                } else {
                    if (lastMillis < CAMApp.offworkto && System.currentTimeMillis() > CAMApp.offworkto) {
                        stopSelf();
                        return START_STICKY;
                    }
                }
            }

            // A non-zero interval from CAMApp overrides the intent extra; if both are 0, no alarm
            // is set.
            if (CAMApp.getInstance().getCheckInterval() == 0) {
                interval = intent.getIntExtra("interval", 0);
            } else {
                interval = CAMApp.getInstance().getCheckInterval();
            }
            if (interval > 0) {
                printLog("first=" + first + "endTime=" + endTime);
                // Example: interval 15 gives setClock(900), an alarm 900000 ms ahead.
                setClock(interval * 60);
                // A first start only arms the alarm; each later delivery also raises a reminder.
                if (!first) {

                    // On phones picked by discernPhone, the tenant's earlier calendar alarm is
                    // replaced by one interval minutes ahead. interval * 60 * 1000 is int
                    // arithmetic, so it stays exact only up to 35791 minutes. Other phones get
                    // DeferCheckDialog, started as a new task as a service context requires.
                    if (DiscernPhoneModelUtils.discernPhone()) {
                        AlarmEventUtils.delAlarmEvent(this, CAMApp.getInstance().getTenant());
                        AlarmEventUtils.setAlarmEvent(this, System.currentTimeMillis()
                                + interval * 60 * 1000, CAMApp.getInstance().getTenant());
                    } else {
                        Intent new_intent = new Intent(this, DeferCheckDialog.class);
                        new_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(new_intent);
                    }
                }
            }
        } else {
            // A null intent, as on a sticky restart after the process was killed, stops the
            // service.
            stopSelf();
        }

        return START_STICKY;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startChannelForeground() {
        // Channel id and name come from CAMApp, so this notification uses the app's shared
        // channel. On O and above the channel's low importance governs, not the builder's
        // priority.
        NotificationChannel notificationChannel = new NotificationChannel(CAMApp.getInstance().channelId,
                CAMApp.getInstance().channelName, NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(notificationChannel);

        Notification notification = new NotificationCompat.Builder(this, CAMApp.getInstance().channelId)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("\u54d2\u5494\u8fd0\u884c\u4e2d")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();

        startForeground(GRAY_SERVICE_ID, notification);
    }

    /**
     * time is in seconds. The pending alarm is cancelled before a new one is set, so only one is
     * ever armed. The request code 0 makes repeated calls reuse the same PendingIntent, and
     * FLAG_UPDATE_CURRENT refreshes its extras.
     */
    public void setClock(long time) {
        if (uplocAlarm != null && upLocPi != null) {
            uplocAlarm.cancel(upLocPi);
        }
        if (time > 0) {
            Intent intent = new Intent(this, TempRingService.class);
            // ALARMSTR records whether the alarm was set before CAMApp.workTo, and onStartCommand
            // uses it to choose which bound to test.
            if (System.currentTimeMillis() < CAMApp.workTo) {
                intent.putExtra(ALARMSTR, true);
            } else {
                intent.putExtra(ALARMSTR, false);
            }
            // The extra carries the field interval in minutes, not time in seconds, so the next
            // delivery reads minutes again. When time is 0 or less, only the cancel above happens.
            intent.putExtra("interval", interval);
            intent.putExtra(CURRENTMILLIS, System.currentTimeMillis());
            upLocPi = PendingIntent.getService(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            uplocAlarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // RTC fires at wall-clock time but does not wake a sleeping device. The alarm goes off
            // once, and onStartCommand rearms it.
            uplocAlarm.set(AlarmManager.RTC, System.currentTimeMillis() + time * 1000, upLocPi);
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return myBinder;
    }

    /**
     * Starts GuardService and binds it again, so MyServiceConnection keeps watching the new
     * instance.
     */
    private void goLocationService(Context context) {
        Intent intent = new Intent(context, GuardService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
        Intent d = new Intent(this, GuardService.class);
        bindService(d, myServiceConnection, Context.BIND_IMPORTANT);
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private class task extends TimerTask {

        @Override
        public void run() {
            printLog("task");
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }

    /**
     * Searches up to 300 running services for GuardService by class name and restarts it through
     * goLocationService when it is missing.
     */
    private void UploadServiceIsRuning(Context context) {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = mActivityManager.getRunningServices(300);
        boolean isServiceRun = false;
        String guard = "com.cyvonia.cam.android.phone.service.GuardService";
        for (int i = 0; i < serviceList.size(); i++) {
            if (guard.equals(serviceList.get(i).service.getClassName())) {
                isServiceRun = true;
                break;
            }
        }
        if (!isServiceRun) {
            goLocationService(context);
        }
    }

    @Override
    public void onDestroy() {
        unregisterListener();
        super.onDestroy();
    }

    private void registerListener() {
        mScreenReceiver = new ScreenBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(mScreenReceiver, filter);
    }

    private void unregisterListener() {
        if (mScreenReceiver != null) {
            unregisterReceiver(mScreenReceiver);
        }
    }

    /**
     * Every received action, including the Wi-Fi and connectivity ones, ends with the GuardService
     * check after any screen handling.
     */
    private class ScreenBroadcastReceiver extends BroadcastReceiver {

        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) { // screen on
                // Screen on and user present both send finish_filter, while screen off opens
                // ScreenActivity as a new task.
                Intent intent2 = new Intent("finish_filter");
                sendBroadcast(intent2);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // screen off
                Intent i = new Intent();
                i.setClass(TempRingService.this, ScreenActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) { // unlocked
                Intent intent2 = new Intent("finish_filter");
                sendBroadcast(intent2);
            }
            UploadServiceIsRuning(context);
        }
    }

    class MyServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the bound GuardService goes away, for example when its process dies.
            // Restarting and rebinding here means the watch continues on the new instance.
            goLocationService(TempRingService.this);
        }
    }

    /**
     * Binder returned to clients; its only method answers with an empty name.
     */
    class MyBinder extends CastielProgressConnection.Stub {
        @Override
        public String getProName() throws RemoteException {
            return "";
        }
    }

}
