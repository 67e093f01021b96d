/*
 * Starts the app's background services whenever this receiver fires. CAMCenterService is always
 * started; TimerService and GuardService start only when saved location settings exist.
 * goLocationService reads the "key_uplocation" property as JSON and forwards its autocheck,
 * checkendtime and turnName values to both services. Unlike WakeUpReceiver, it does not check
 * whether checkendtime has already passed.
 */
package com.cyvonia.cam.android.phone.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.service.CAMCenterService;
import com.cyvonia.cam.android.phone.service.GuardService;
import com.cyvonia.cam.android.phone.service.TimerService;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent camCenterSerive = new Intent(context, CAMCenterService.class);
        // On Android 8.0 and later, background service starts must go through
        // startForegroundService, and the started service then has to call startForeground.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(camCenterSerive);
        }else {
            context.startService(camCenterSerive);
        }
        // 启动CAMCenterService
        goLocationService(context);
    }

    /**
     * 启动定位服务
     *
     * @param context
     */
    private void goLocationService(Context context) {
        PropertiesConfig config = new PropertiesConfig();
        Properties properties = config.loadConfig(context.getApplicationContext());
        String name = properties.getProperty("key_uplocation");
        // A missing or empty setting means no location services are started.
        if(StringUtil.isEmpty(name)) {
            return;
        }
        try {
            // Missing keys read as 0 for the two longs and as an empty string for turnName;
            // malformed JSON jumps to the catch, and neither service starts.
            JSONObject jsonObject = new JSONObject(name);
            long autocheck = jsonObject.optLong("autocheck");
            long checkendtime = jsonObject.optLong("checkendtime");
            String turnName = jsonObject.optString("turnName");
            Bundle mBundle = new Bundle();

            Intent timerServiceIntent = new Intent(context, TimerService.class);
            Intent guardService = new Intent(context, GuardService.class);

            mBundle.putString("turnName", turnName);
            mBundle.putLong("autocheck", autocheck);
            mBundle.putLong("checkendtime", checkendtime);
            // Both services get the same bundle, with "first" set to true. Like CAMCenterService,
            // they are started with startForegroundService on Android 8.0 and later.
            mBundle.putBoolean("first", true);

            timerServiceIntent.putExtras(mBundle);
            guardService.putExtras(mBundle);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(timerServiceIntent);
                context.startForegroundService(guardService);
            }else {
                context.startService(timerServiceIntent);
                context.startService(guardService);
            }
        } catch (JSONException e) {
            // Only the stack trace is printed; CAMCenterService has already been started by then.
            e.printStackTrace();
        }
    }
}
