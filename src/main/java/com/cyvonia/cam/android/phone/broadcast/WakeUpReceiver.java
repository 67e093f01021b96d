/*
 * Restarts TimerService and GuardService when they are not running. Both receivers store the
 * ActivityManager in a static field. start() then checks TimerService first and GuardService
 * second by comparing the class names of running services, and launches a missing one through
 * goLocationService. A service is launched only when "key_uplocation" holds JSON whose
 * checkendtime is zero, absent or still in the future.
 */
package com.cyvonia.cam.android.phone.broadcast;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.service.GuardService;
import com.cyvonia.cam.android.phone.service.TimerService;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

/**
 * 拉活广播
 *
 */
public class WakeUpReceiver extends BroadcastReceiver {
    /**
     * Shared by the static methods. onReceive must set it before start() runs; otherwise the
     * lookup throws a NullPointerException, which start() catches and prints.
     */
    private static ActivityManager mActivityManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        start(context);
    }

    public static void start(Context context) {
        try {
            // The order matters for errors: an exception while handling TimerService, such as
            // malformed JSON, also skips the GuardService check.
            UploadServiceIsRuning(context, false);
            UploadServiceIsRuning(context, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void UploadServiceIsRuning(Context context, boolean bl) throws Exception {
        String servanme = "";
        // bl true checks GuardService and false checks TimerService; the match uses full class
        // names, so renaming either class breaks it.
        if(bl) {
            servanme = "com.cyvonia.cam.android.phone.service.GuardService";
        }else {
            servanme = "com.cyvonia.cam.android.phone.service.TimerService";
        }
        // On Android 8.0 and later this returns only the app's own services, which is all this
        // check needs.
        List<ActivityManager.RunningServiceInfo> serviceInfos = mActivityManager.getRunningServices(Integer.MAX_VALUE);
        boolean isServiceRunning = false;
        for (int i = 0; i < serviceInfos.size(); i++) {
            String className = serviceInfos.get(i).service.getClassName();
            if (servanme.equals(className)) {
                isServiceRunning = true;
                break;
            }
        }
        if(!isServiceRunning) {
            goLocationService(context, bl);
        }
    }

    /**
     * 启动定位服务
     * @throws Exception
     */

    public static void goLocationService(Context context, boolean bl) throws Exception {
        PropertiesConfig config = new PropertiesConfig();
        Properties properties = config.loadConfig(context.getApplicationContext());
        String name = properties.getProperty("key_uplocation");
        Bundle mBundle = new Bundle();
        if(StringUtil.isEmpty(name)){
            return;
        }
        JSONObject jsonObject = new JSONObject(name);
        long checkendtime = jsonObject.optLong("checkendtime");
        // Example: checkendtime 1000 with a current time of 2000 returns without starting
        // anything; 0 means no end time.
        if(checkendtime > 0 && checkendtime <= System.currentTimeMillis()){
            return;
        }
        if(bl) {
            Intent guardService = new Intent(context, GuardService.class);
            // Only the "first" flag is passed here; autocheck, checkendtime and turnName are not
            // forwarded as they are in BootReceiver.
            mBundle.putBoolean("first", true);
            guardService.putExtras(mBundle);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(guardService);
            }else {
                context.startService(guardService);
            }
        }else {
            // Start errors for TimerService are printed here, whereas errors for GuardService
            // propagate up to start().
            try {
                Intent timerServiceIntent = new Intent(context, TimerService.class);
                mBundle.putBoolean("first", true);
                timerServiceIntent.putExtras(mBundle);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(timerServiceIntent);
                }else {
                    context.startService(timerServiceIntent);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the same path as the outer receiver, so both registrations share one piece of logic.
     */
    public static class WakeUpAutoStartReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            start(context);
        }

    }

}
