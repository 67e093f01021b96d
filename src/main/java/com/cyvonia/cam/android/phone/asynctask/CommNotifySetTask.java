/*
 * Finishes a change to the three communication notification switches (enabled, sound and vibrate)
 * once the JSON reply reaches onPostExecute. On success the requested values are written both to
 * the CAMApp singleton and to the properties config. On cancellation or failure the singleton is
 * reset from whatever the config still holds, so the two agree afterwards in every outcome. A
 * failed reply also shows a short toast unless setShowToast(false) was called first.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.util.HashMap;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONObject;

public class CommNotifySetTask extends BaseAsyncTask {
    
    private boolean isEnable;
    private boolean isSound;
    private boolean isVibrator;
    /**
     * Defaults to true and is read only in the failure branch.
     */
    private boolean isShowToast = true;
    
    public CommNotifySetTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> runningTasks,
            boolean isEnable, boolean isSound, boolean isVibrator) {
        super(context, handler, runningTasks);
        this.isEnable = isEnable;
        this.isSound = isSound;
        this.isVibrator = isVibrator;
    }
    
    /**
     * Must be called before completion to take effect; success and cancellation never show a toast
     * either way.
     */
    public void setShowToast(boolean isShowToast){
        this.isShowToast = isShowToast;
    }
    
    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        
        // A cancelled task leaves the config untouched and copies its stored values back into the
        // singleton.
        if (isCancelled()) {
            CAMApp.getInstance().setCommuNotifyEnable(getCommNotifyEnable());
            CAMApp.getInstance().setCommuSound(getCommNotifySound());
            CAMApp.getInstance().setCommuVibrator(getCommNotifyVibrator());
            return;
        }
        
        if (Helper.check(json)) {
            CAMApp.getInstance().setCommuNotifyEnable(isEnable);
            changeCommuNotifyEnbaleConfig(isEnable);
            
            CAMApp.getInstance().setCommuSound(isSound);
            changeCommuSoundInConfig(isSound);
            
            CAMApp.getInstance().setCommuVibrator(isVibrator);
            changeComuVibratorInConfig(isVibrator);
        } else {
            // The toast text falls back from explanation to message and finally to a fixed string.
            String explanation = json.optString("explanation", "");
            if (StringUtil.isEmpty(explanation)) {
                explanation = json.optString("message", "");
            }
            
            CAMApp.getInstance().setCommuNotifyEnable(getCommNotifyEnable());
            CAMApp.getInstance().setCommuSound(getCommNotifySound());
            CAMApp.getInstance().setCommuVibrator(getCommNotifyVibrator());
            
            if(isShowToast){
                T.showShort(
                        CAMApp.getInstance(),
                        StringUtil.isEmpty(explanation) ? "沟通消息提醒设置失败" : explanation);
            }
        }
    }
    
    // 沟通设置震动
    private void changeComuVibratorInConfig(boolean isOpenComuVibrator) {
        // Each of these savers stores the boolean as the text true or false, which the matching
        // getter below reads back.
        PropertiesConfig ptConfig = new PropertiesConfig();
        ptConfig.saveProperty(CAMApp.getInstance(), "comu_vibrator",
                String.valueOf(isOpenComuVibrator));
    }
    
    // 修改配置文件沟通声音
    private void changeCommuSoundInConfig(boolean isOpenSound) {
        PropertiesConfig ptConfig = new PropertiesConfig();
        ptConfig.saveProperty(CAMApp.getInstance(), "comu_sound",
                String.valueOf(isOpenSound));
    }
    
    // 修改配置文件沟通提醒
    private void changeCommuNotifyEnbaleConfig(boolean isOpenCommuNotify) {
        PropertiesConfig ptConfig = new PropertiesConfig();
        ptConfig.saveProperty(CAMApp.getInstance(),
                "comu_notify_enable",
                String.valueOf(isOpenCommuNotify));
    }
    
    private boolean getCommNotifyEnable() {
        PropertiesConfig ptConfig = new PropertiesConfig();
        Properties props = ptConfig.loadConfig(CAMApp.getInstance());
        // A missing key counts as true. Boolean.valueOf accepts true in any letter case and
        // returns false for anything else, e.g. yes or an empty value.
        String commenable = props.getProperty("comu_notify_enable", "true");
        return Boolean.valueOf(commenable);
    }
    
    private boolean getCommNotifySound() {
        PropertiesConfig ptConfig = new PropertiesConfig();
        Properties props = ptConfig.loadConfig(CAMApp.getInstance());
        String commSound = props.getProperty("comu_sound", "true");
        return Boolean.valueOf(commSound);
    }
    
    private boolean getCommNotifyVibrator() {
        PropertiesConfig ptConfig = new PropertiesConfig();
        Properties props = ptConfig.loadConfig(CAMApp.getInstance());
        String commVibrator = props.getProperty("comu_vibrator", "true");
        return Boolean.valueOf(commVibrator);
    }
}
