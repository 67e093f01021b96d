/*
 * Reads and writes a face-authentication flag on the server. getFaceAuth posts an empty object to
 * the GetFaceAuth path. setFaceAuth posts the tip together with a description of the device to
 * SetFaceAuth. Both run on ThreadUtilUnlimited's pool and share one onPostExecute. It sends what 0
 * with the reply's tip string, or the base class's logic-error message, and nothing if the task
 * was cancelled.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.AndroidDeviceInfo;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: GetSetFaceAuthTask
 * @Description: 人脸认证
 */
public class GetSetFaceAuthTask extends BaseAsyncTask {

    private Handler handler;

    public GetSetFaceAuthTask(Context mContext, Handler mHandler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
        super(mContext, mHandler, taskMap);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }
        if (Helper.check(result)) {
            // optString yields an empty string when tip is missing, so a success without a tip
            // still sends what 0.
            String data = result.optString("tip");
            if(null != mHandler){
                // obtainMessage ties the message to this handler and reuses pooled Message
                // objects.
                Message message = mHandler.obtainMessage();
                message.what = 0;
                message.obj = data;
                mHandler.sendMessage(message);
            }
        } else {
            if(null != mHandler){
                mHandler.sendMessage(createLogicErrorMsg(result));
            }
        }
    }

    /**
     * @Title: getFaceAuth
     * @Description: 获取人脸认证标志位
     */
    public void getFaceAuth() {
        JSONObject submit = new JSONObject();
        StringEntity entity = null;
        try {
            // The empty body still goes out as JSON text; the path alone selects the operation.
            entity = new StringEntity(submit.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.GetFaceAuth));
        httpPost.setEntity(entity);
        executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), new HttpJson(httpPost));
    }

    /**
     * @Title: setFaceAuth
     * @Description: 设置人脸认证标志位
     */
    public void setFaceAuth(String tips) {
        JSONObject submit = new JSONObject();
        JSONObject devices = new JSONObject();
        try {
            // The device fields are gathered into their own object before being attached to the
            // body.
            devices.put("brand", Build.BRAND);// 品牌
            devices.put("manufacture", Build.MANUFACTURER);// 生产厂商
            devices.put("model", Build.MODEL);// 型号
            // sysversion is the numeric API level, not the release name.
            devices.put("sysversion", Build.VERSION.SDK_INT);// 系统版本号
            devices.put("hardware", Build.HARDWARE);
            devices.put("versioncode", CAMApp.getInstance().getVersionCode());
            // androidid is filled from getImei of the AndroidDeviceInfo built from the task's
            // context.
            devices.put("androidid", AndroidDeviceInfo.getAndroidDeviceInfo(mContext).getImei());
            // device is stored as a string, so the body holds escaped JSON text under device
            // rather than a nested object.
            submit.put("device", devices.toString());
            // If any put fails, the exception is logged and the body is sent with only the fields
            // added before the failure.
            submit.put("tip", tips);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        StringEntity entity = null;
        try {
            entity = new StringEntity(submit.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.SetFaceAuth));
        httpPost.setEntity(entity);
        executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), new HttpJson(httpPost));
    }

}
