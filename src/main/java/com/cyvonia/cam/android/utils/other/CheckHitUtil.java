/*
 * Holds location checks and status-bar setup helpers. isHitCheckScope tests a point against the
 * app-wide list of checked scopes using Baidu's distance utility, and isFromMockPro reads the mock
 * flag of the last GPS fix. The three initSystemBar variants differ only in their tint colour, and
 * each of them uses setTranslucentStatus before applying the tint.
 */
package com.cyvonia.cam.android.utils.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.modle.CheckedScope;
import com.cyvonia.cam.android.phone.util.SystemBarTintManager;

import java.util.ArrayList;

public class CheckHitUtil {

    /**
     * A null or empty scope list means there is no restriction, so the method returns true;
     * otherwise the first scope within range returns true.
     */
    public static boolean isHitCheckScope(double lat, double lng){
        ArrayList<CheckedScope> scopes = CAMApp.getInstance().getCheckedScope();
        if (scopes != null && scopes.size() > 0){
            for (int i = 0; i < scopes.size(); i ++){
                CheckedScope tmp = scopes.get(i);
                if (tmp != null){
                    double distance = DistanceUtil.getDistance(new LatLng(tmp.lat, tmp.lng), new LatLng(lat, lng));
                    // Within range means the distance is at most the scope's accuracy: with
                    // accuracy 200, a distance of 150 hits, while 250 moves on to the next scope.
                    if (distance <= tmp.accuracy){
                        return true;
                    }
                }

            }
            // A non-empty list with no hit returns false, including a list that holds only null
            // entries.
            return false;
        }
        return true;
    }

    @SuppressLint("NewApi")
    public static boolean isFromMockPro(Context context) {
        LocationManager locMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isMock = false;
        if (locMgr != null) {
            Location loc = locMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (loc != null) {
                isMock = loc.isFromMockProvider();
            }
        }
        return isMock;
    }

    /**
     * 初始化主界面导航栏
     * @param activity
     */
    public static void initSystemBar(Activity activity) {
        // The translucent flag is set only from API 19, but the tint below is applied on every
        // level.
        if (Build.VERSION.SDK_INT  >= 19) {
            setTranslucentStatus(activity,true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.new_title_bg);
    }
    /**
     * 初始化启动页导航栏
     * @param activity
     */
    public static void initSystemBar4Spalsh(Activity activity) {
        if (Build.VERSION.SDK_INT  >= 19) {
            setTranslucentStatus(activity,true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.white);
    }
    /**
     * 初始化(语音)接收页面导航栏
     * @param activity
     */
    public static void initSystemBar4VoiceAccept(Activity activity) {
        if (Build.VERSION.SDK_INT  >= 19) {
            setTranslucentStatus(activity,true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.avmeet_accept_bg);
    }
    /**
     * 设置状态栏全透明
     * @param on
     */
    private static void setTranslucentStatus(Activity activity,boolean on) {
        // With on false the flag bit is cleared instead of set; every caller shown passes true.
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
