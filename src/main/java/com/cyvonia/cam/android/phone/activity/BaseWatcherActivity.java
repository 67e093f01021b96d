/*
 * Base activity that watches screen state for the whole life of the activity and the Home key
 * while it is in the foreground. ScreenWatcher starts in onCreate and stops in onDestroy;
 * HomeWatcher starts in onResume and stops in onPause. On resume after Home or screen-off (the
 * isPressHome and isScreenOff flags shared on CAMApp), it may clear location info and push a
 * password or lock screen. This class only clears those flags, and its listener callbacks are
 * empty hooks for subclasses.
 */
package com.cyvonia.cam.android.phone.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.cyvonia.cam.android.communication.util.HomeWatcher;
import com.cyvonia.cam.android.communication.util.ScreenWatcher;
import com.cyvonia.cam.android.lockscreen.activity.ScreenLockActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.register.activity.PassWordCheckActivity;

public class BaseWatcherActivity extends Activity implements HomeWatcher.OnHomePressedListener, ScreenWatcher.ScreenStateListener {
    private HomeWatcher mHomeWatcher;
    private ScreenWatcher mScreenWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mScreenWatcher == null) {
            mScreenWatcher = new ScreenWatcher(this);
        }
        mScreenWatcher.setScreenStateListener(this);
        mScreenWatcher.startWatch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mHomeWatcher == null) {
            mHomeWatcher = new HomeWatcher(this);
        }
        mHomeWatcher.setOnHomePressedListener(this);
        mHomeWatcher.startWatch();
        // isPressHome is cleared whenever the check runs, but isScreenOff is cleared only when the
        // screen is on, so a resume with the screen off repeats the check next time.
        if (CAMApp.getInstance().isPressHome || CAMApp.getInstance().isScreenOff) {
            CAMApp.getInstance().isPressHome = false;
            if (getScreenState()) {
                // 清除定位信息
                if(!(CAMApp.getInstance().isProjecCheckIsRun()) && !(CAMApp.getInstance().cusCheckIsRun))
                {
                    // The location-clearing broadcast is skipped while either the project check or
                    // the cus check is running.
                    sendBroadcast(new Intent("clear_location_info"));
                }
                CAMApp.getInstance().isScreenOff = false;
                CAMApp.getInstance().mrConfigBean=null;
                // The password screen wins when isFECO is set, no password screen is alive, and
                // more than 600000 ms (10 minutes) have passed since lastLockScreenTime.
                // Otherwise, a positive screenLockInterval locks once the whole elapsed minutes
                // exceed it: with interval 5, 5m59s gives 5 (no lock) and 6m gives 6 (lock).
                if (CAMApp.isFECO() && !CAMApp.getInstance().isScreenPwdAlive && (System.currentTimeMillis()-CAMApp.getInstance().lastLockScreenTime)>10*60*1000) {
                    startActivity(new Intent(this, PassWordCheckActivity.class));
                } else if( CAMApp.getInstance().screenLockInterval > 0 && (((System.currentTimeMillis()-CAMApp.getInstance().lastLockScreenTime)/(1000*60)))> CAMApp.getInstance().screenLockInterval){             
                    startActivity(new Intent(this, ScreenLockActivity.class));
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mHomeWatcher != null) {
            mHomeWatcher.setOnHomePressedListener(null);
            mHomeWatcher.stopWatch();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mScreenWatcher != null) {
            mScreenWatcher.setScreenStateListener(null);
            mScreenWatcher.stopWatch();
        }
    }

    /**
     * Empty callbacks that subclasses may override; this class takes no action on Home presses or
     * screen events itself.
     */
    @Override
    public void onHomePressed() {
    }

    @Override
    public void onHomeLongPressed() {
    }

    /**
     * Uses PowerManager.isScreenOn, true while the display is on.
     */
    private boolean getScreenState() {
        PowerManager pWlanager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pWlanager.isScreenOn()){
            return true;
        }else {
            return false;
        }
    }
    
    @Override
    public void onScreenOn(){
        
    }
    
    @Override
    public void onScreenOff(){
        
    }
    
    @Override
    public void onUserPresent(){
        
    }
}
