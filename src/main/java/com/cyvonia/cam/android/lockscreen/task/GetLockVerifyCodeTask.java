/*
 * Asks the server for a lock-screen verification code and reports the outcome to the caller's
 * Handler. getCode posts a request with no body fields to the lock verification path on a shared
 * thread pool. onPostExecute then sends message 4 if the task was cancelled, or message 0 with the
 * code's lifetime in arg1 when Helper.check accepts the reply. Any other reply gets the message
 * built by createLogicErrorMsg.
 */
package com.cyvonia.cam.android.lockscreen.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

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
import org.json.JSONObject;

/**
 * address:com.cyvonia.cam.android.lockscreen.task.GetLockVerifyCodeTask
 * 获取锁屏验证码接口
 */
public class GetLockVerifyCodeTask extends BaseAsyncTask {

    public GetLockVerifyCodeTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
        super(context, handler, map);
    }

    public void getCode() {
        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl().
                req(RequestURL.Path.LockVerifyCode));
        // No fields are added, so both the log line and the request body are the text {}.
        JSONObject jsonRequest = new JSONObject();
        CAMLog.d("LockVerifyCode", jsonRequest.toString());
        StringEntity postData = null;
        try {
            // UTF-8 is supported on every Java platform; the catch exists only because this
            // constructor declares a checked exception.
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
        // A cancelled task sends only message 4 and never looks at the response.
        if (isCancelled()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(4);
            }
            return;
        }
        if (Helper.check(msg)) {
            if (mHandler != null) {
                Message msgs = new Message();
                msgs.what = 0;
                // optInt falls back to 60 when available_time is missing or not numeric, so a
                // reply without it still puts 60 in arg1.
                msgs.arg1 = msg.optInt("available_time", 60);
                mHandler.sendMessage(msgs);
            }
        } else {
            if (mHandler != null) {
                mHandler.sendMessage(createLogicErrorMsg(msg));
            }
        }
    }
}
