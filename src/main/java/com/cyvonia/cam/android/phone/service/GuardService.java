package com.cyvonia.cam.android.phone.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.CastielProgressConnection;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ScreenActivity;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Keeps the location-upload TimerService alive while the stored upload config has an end time
 * still in the future: it polls every three minutes, rechecks on screen and network broadcasts,
 * and restarts the TimerService when its binding drops.
 */
public class GuardService extends Service {
    private ScreenBroadcastReceiver mScreenReceiver;      //屏幕广播接收者
    /**
     * Static so the polling subscription is shared by every GuardService instance and is not
     * started twice; it is only replaced once it is null or disposed.
     */
    protected static Disposable sDisposable;
    private final static String DELTA_TIME = "deltaTime";
    private final static String TURNNAME = "turnName";
    private final static String CHECK_END_TIME = "checkendtime";
    private final static String CLOSE = "close";
    private final static String FIRST = "first";
    private final static String AUTOCHECK = "autocheck";
    MyServiceConnection myServiceConnection;

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate can run again in a new instance while the field keeps its value only within
        // that instance, so the binder is created only when missing.
        if (myBinder == null) {
            myBinder = new MyBinder();
        }
        myServiceConnection = new MyServiceConnection();
        registerListener();
    }

    /**
     * service每次开启都会被调用
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Every path calls startForeground, so the service runs in the foreground on any API level
        // before the stop checks below are done.
        if (Build.VERSION.SDK_INT < 18) {
            startForeground(GRAY_SERVICE_ID, new Notification());
        } else {
            // On API 18 and later a GuardTemporaryService is started first, then the foreground
            // notification is posted with the same id.
            Intent innerIntent = new Intent(this, GuardTemporaryService.class);
            startService(innerIntent);
            CAMLog.d("MyDebug", "--- GuardService  startForeground");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startChannelForeground();
            } else {
                startForeground(GRAY_SERVICE_ID, new Notification());
            }
        }
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                boolean canStop = bundle.getBoolean("stop", false);
                // A "stop" extra asks this service to end, and "finish_filter" tells receivers
                // that it is closing. Execution still continues, so the polling is still set up
                // and the stop check still runs.
                if (canStop) {
                    stopSelf();
                    // 通知关闭
                    sendBroadcast(new Intent("finish_filter"));
                }
            }
        }
        setDisposable();
        // With no upload config, or an end time already passed, TimerService is told to close and
        // this service stops itself. Otherwise it binds so that a dropped connection triggers a
        // restart.
        if (checkStop(this)) {
            close(this);
            stopSelf();
            // START_STICKY is returned on both branches, so the system may recreate the service
            // even after stopSelf.
            return START_STICKY;
        } else {
            bindService(new Intent(GuardService.this, TimerService.class), myServiceConnection,
                    BIND_IMPORTANT);
        }

        return START_STICKY;
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startChannelForeground() {
        // IMPORTANCE_LOW keeps the channel silent. Android 8+ requires a channel before a
        // foreground notification can be posted on it.
        NotificationChannel chan = new NotificationChannel(CAMApp.getInstance().channelId,
                CAMApp.getInstance().channelName, NotificationManager.IMPORTANCE_LOW);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                this, CAMApp.getInstance().channelId);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("哒咕运行中")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(GRAY_SERVICE_ID, notification);
    }

    /**
     * 开启轮询查询Service
     */
    private void setDisposable() {

        if (sDisposable == null || sDisposable.isDisposed()) {
            // The first tick comes after the full interval: 3 * 60 * 1000 = 180000 ms, or three
            // minutes. Errors are only printed, and an error ends the interval stream.
            sDisposable = Observable.interval(3 * 60 * 1000, TimeUnit.MILLISECONDS)
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            UploadServiceIsRuning(GuardService.this);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    });
        }

    }

    private MyBinder myBinder;

    /**
     * Binder handed to clients in onBind. Its name method always returns an empty string.
     */
    class MyBinder extends CastielProgressConnection.Stub {
        @Override
        public String getProName() throws RemoteException {
            return "";
        }

    }

    class MyServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }

        /**
         * Called when the bound TimerService goes away, for example when its process dies. It
         * restarts and rebinds the service unless the upload window has ended.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            goLocationService(GuardService.this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    /**
     * 开启上传定位Service
     *
     * @param context
     */
    private void goLocationService(Context context) {
        if (checkStop(context)) {
            close(context);
            return;
        }
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, TimerService.class);
        bundle.putBoolean(FIRST, true);
        intent.putExtras(bundle);
        context.startService(intent);
        bindService(new Intent(GuardService.this, TimerService.class), myServiceConnection,
                BIND_IMPORTANT);
    }

    /**
     * 判断上传定位Service是否运行
     *
     * @throws Exception
     */
    private void UploadServiceIsRuning(Context context) throws Exception {
        if (checkStop(context)) {
            close(context);
            return;
        }
        boolean isRuning = false;
        final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Integer.MAX_VALUE is passed as the limit so that no running service is left out of the
        // scan.
        List<ActivityManager.RunningServiceInfo> serviceInfos = activityManager.getRunningServices(2147483647);
        for (int i = 0; i < serviceInfos.size(); i++) {
            if (("com.cyvonia.cam.android.phone.service.TimerService").equals(
                    serviceInfos.get(i).service.getClassName())) {
                isRuning = true;
                break;
            }
        }
        if (!isRuning) {
            goLocationService(context);
        }
    }

    /**
     * 是否该关闭
     *
     * @param context
     * @return
     */
    private boolean checkStop(Context context) {
        String localUpFile = new PropertiesConfig().loadConfig(
                context.getApplicationContext()).getProperty("key_uplocation");
        if (StringUtil.isEmpty(localUpFile)) {
            return true;
        }
        try {
            JSONObject jsonObject = new JSONObject(localUpFile);
            long checkEndTime = jsonObject.optLong(CHECK_END_TIME);
            if (checkEndTime <= System.currentTimeMillis()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 通知上传定位Service关闭
     *
     * @param context
     */
    private void close(Context context) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, TimerService.class);
        bundle.putBoolean(CLOSE, true);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    @Override
    public void onDestroy() {
        unregisterListener();
        // Assumes setDisposable ran in onStartCommand. This disposes the shared static
        // subscription, so the next start creates a new one.
        sDisposable.dispose();
        super.onDestroy();
    }

    // ---------------------监听息屏开屏广播-------------------------

    /**
     * 息屏开屏广播接受者
     */
    private class ScreenBroadcastReceiver extends BroadcastReceiver {

        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            // On screen off, ScreenActivity is launched. It needs FLAG_ACTIVITY_NEW_TASK because
            // the start comes from a service context. Every received action then triggers the
            // TimerService check.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 息屏
                Intent i = new Intent();
                i.setClass(GuardService.this, ScreenActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
            try {
                UploadServiceIsRuning(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 启动屏幕监听
     *
     */
    private void registerListener() {
        mScreenReceiver = new ScreenBroadcastReceiver();
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        // 监听wifi改变情况
        screenFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        screenFilter.addAction("android.net.wifi.STATE_CHANGE");
        screenFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Uses the same receiver for screen on/off, unlock and Wi-Fi/connectivity changes, so any
        // of these events rechecks TimerService.
        registerReceiver(mScreenReceiver, screenFilter);
    }

    /**
     * 停止屏幕监听
     * 
     */
    private void unregisterListener() {
        if (mScreenReceiver != null) {
            unregisterReceiver(mScreenReceiver);
        }
    }


    public final static int GRAY_SERVICE_ID = 1002;

}
