/*
 * Sends a verification code and a new lock-screen password to the server and reports the result to
 * the caller's Handler. exe puts each non-empty argument into a JSON body, logs only the field
 * names, and posts the body on the shared thread pool. onPostExecute then sends message 4 on
 * cancellation, or an empty message 0 when Helper.check accepts the reply. Any other reply gets
 * the message from createLogicErrorMsg.
 */
package com.cyvonia.cam.android.lockscreen.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * address:com.cyvonia.cam.android.lockscreen.task.SetLockPassTask
 * 设置锁屏密码接口
 */
public class SetLockPassTask extends BaseAsyncTask {

    public SetLockPassTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
        super(context, handler, map);
    }

    public void exe(String verifyString, String passWord) {
        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl().
                req(RequestURL.Path.LockSetPassword));
        JSONObject jsonRequest = new JSONObject();
        try {
            // An empty or null argument leaves its key out rather than sending an empty string:
            // with no code and a password "1234", the body is only {"password":"1234"}. If both
            // are empty the body is {}, and the field-name log prints null, since names() returns
            // null for an object with no fields.
            if (!TextUtils.isEmpty(verifyString))
                jsonRequest.put("verifycode", verifyString);
            if (!TextUtils.isEmpty(passWord))
                jsonRequest.put("password", passWord);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 只记录字段名，不记录验证码和密码的值
        CAMLog.d("LockSetPassword", String.valueOf(jsonRequest.names()));
        StringEntity postData = null;
        try {
            // UTF-8 always exists on Java, so this catch only satisfies the checked exception.
            postData = new StringEntity(jsonRequest.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        post.setEntity(postData);
        this.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), new HttpJson(post));
    }

    @Override
    protected void onPostExecute(JSONObject msg) {
        super.onPostExecute(msg);
        // Cancellation is reported before the response is examined, and nothing else is sent
        // afterwards.
        if (isCancelled()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(4);
            }
            return;
        }
        if (Helper.check(msg)) {
            if (mHandler != null) {
                Message msgs = new Message();
                // The success message carries no arguments, unlike the code request, which puts
                // available_time in arg1.
                msgs.what = 0;
                mHandler.sendMessage(msgs);
            }
        } else {
            if (mHandler != null) {
                mHandler.sendMessage(createLogicErrorMsg(msg));
            }
        }
    }
}
