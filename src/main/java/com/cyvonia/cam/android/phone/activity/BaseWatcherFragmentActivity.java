/*
 * Same lifecycle watching and resume-time lock check as BaseWatcherActivity, built on
 * FragmentActivity for fragment-based screens. ScreenWatcher lives from onCreate to onDestroy and
 * HomeWatcher from onResume to onPause, with this activity registered as listener and unregistered
 * before each stop. The resume check reads and clears the shared isPressHome and isScreenOff flags
 * on CAMApp. Unlike the Activity version, it does not reset mrConfigBean, and it casts the elapsed
 * minutes to int before comparing.
 */
package com.cyvonia.cam.android.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import androidx.fragment.app.FragmentActivity;

import com.cyvonia.cam.android.communication.util.HomeWatcher;
import com.cyvonia.cam.android.communication.util.ScreenWatcher;
import com.cyvonia.cam.android.lockscreen.activity.ScreenLockActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.register.activity.PassWordCheckActivity;

public class BaseWatcherFragmentActivity extends FragmentActivity implements HomeWatcher.OnHomePressedListener, ScreenWatcher.ScreenStateListener {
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

        // isPressHome is always cleared here; isScreenOff stays set when the screen is off, so the
        // check runs again on the next resume.
        if (CAMApp.getInstance().isPressHome || CAMApp.getInstance().isScreenOff) {
            CAMApp.getInstance().isPressHome = false;
            if (getScreenState()) {
                // 清除定位信息
                if(!(CAMApp.getInstance().isProjecCheckIsRun()) && !(CAMApp.getInstance().cusCheckIsRun))
                {
                    sendBroadcast(new Intent("clear_location_info"));
                }
                CAMApp.getInstance().isScreenOff = false;
                // FECO password screen after more than 10 minutes (600000 ms) since
                // lastLockScreenTime when no password screen is alive; otherwise the lock screen
                // follows the minute interval below.
                if (CAMApp.isFECO() && !CAMApp.getInstance().isScreenPwdAlive && (System.currentTimeMillis()-CAMApp.getInstance().lastLockScreenTime)>10*60*1000) {
                    startActivity(new Intent(this, PassWordCheckActivity.class));
                } else if( CAMApp.getInstance().screenLockInterval > 0 && (((int)((System.currentTimeMillis()-CAMApp.getInstance().lastLockScreenTime)/(1000*60))))> CAMApp.getInstance().screenLockInterval){             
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
     * No-op hooks; subclasses override them to react to Home or screen events.
     */
    @Override
    public void onHomePressed() {
    }

    @Override
    public void onHomeLongPressed() {
    }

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
