/*
 * Posts a password operation of the given type to RequestURL.Path.OperationPwd and reports the
 * reply. It sends message 0 carrying the reply's "passwordinit" flag as a Boolean, the base
 * class's logic error message on failure, and empty message 1 when cancelled.
 */
package com.cyvonia.cam.android.register.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class OperationPwdTask extends BaseAsyncTask {

    public OperationPwdTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncMap) {
        super(context, handler, asyncMap);
        this.mHandler = handler;
        this.mContext = context;
    }

    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(1);
            }
            return;
        }
        if (Helper.check(result)) {
            // optBoolean gives false when "passwordinit" is missing, and the value is boxed to
            // Boolean in msg.obj.
            boolean isPwdInit = result.optBoolean("passwordinit");
            Message msg = new Message();
            msg.what = 0;
            msg.obj = isPwdInit;
            mHandler.sendMessage(msg);
        } else {
            mHandler.sendMessage(createLogicErrorMsg(result));
        }
    }

    public void operationPassWord(int type, String password) {
        JSONObject jsonObject = new JSONObject();

        try {
            // The type is sent as a JSON number and the password as given.
            jsonObject.put("type", type);
            jsonObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringEntity s = null;
        try {
            // UTF-8 encoding keeps non-ASCII passwords intact in the body.
            s = new StringEntity(jsonObject.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.OperationPwd));
        post.setEntity(s);

        HttpJson httpJson = new HttpJson(post);

        // Runs on the ThreadUtilUnlimited executor, as EipLoginTask does, rather than the default
        // one.
        executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(),
                httpJson);
    }
}
