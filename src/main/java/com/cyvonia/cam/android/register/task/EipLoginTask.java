/*
 * Sends a login check to the EIP endpoint and reports the reply to the handler. login builds a
 * JSON body from the tenant, type, credentials, phone and device id. It then installs a fresh
 * RequestURL as the app's EIP request URL and posts to RequestURL.Path.EipCheck on the
 * ThreadUtilUnlimited pool. onPostExecute sends the reply's "deviceinfo" as message 0 on success,
 * and the base class's logic error message otherwise.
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

public class EipLoginTask extends BaseAsyncTask{

    public EipLoginTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncMap) {
        super(context, handler, asyncMap);
        mHandler = handler;
        mContext = context;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);

        if (isCancelled() && mHandler != null) {
            mHandler.sendEmptyMessage(1);
        }
        if (Helper.check(result)) {
            // optString gives an empty string when "deviceinfo" is missing, so the handler still
            // receives a String.
            String deviceinfo = result.optString("deviceinfo");
            Message msg = new Message();
            msg.what = 0;
            msg.obj = deviceinfo;
            mHandler.sendMessage(msg);
        } else {
            mHandler.sendMessage(createLogicErrorMsg(result));
        }
    }

    public void login(String tenantid, int type, String username,
            String password, String telephone, String deviceid) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("tenantid", tenantid);
            obj.put("type", type);
            obj.put("username", username);
            obj.put("password", password);
            obj.put("telephone", telephone);
            obj.put("deviceid", deviceid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringEntity s = null;
        try {
            // The body is encoded as UTF-8 so non-ASCII names and passwords are kept intact.
            s = new StringEntity(obj.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        RequestURL requestURL = new RequestURL();
        // The EIP request URL is set before the post is built, so reqEip below runs after it is
        // installed.
        CAMApp.getInstance().setEipRequestUrl(requestURL);

        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .reqEip(RequestURL.Path.EipCheck));
        post.setEntity(s);

        HttpJson httpJson = new HttpJson(post);
        // Runs on the ThreadUtilUnlimited executor rather than the task's default executor.
        executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(),
                httpJson);
    }
}
