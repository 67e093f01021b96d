/*
 * Asks the server for an admin phone number and passes it to the handler. It sends message 0 with
 * the "phonenumber" string on success, the base class's logic error message on failure, and empty
 * message 4 when cancelled.
 */
package com.cyvonia.cam.android.register.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class GetAdminPhoneTask extends BaseAsyncTask {

    public GetAdminPhoneTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncMap) {
        super(context, handler, asyncMap);

    }

    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // Every handler call below is skipped when mHandler is null, so the task can finish with
        // no one listening.
        if (isCancelled()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(4);
            }
            return;
        }
        if (Helper.check(result)) {
            // optString yields an empty string when the key is missing.
            String phoneNumber = result.optString("phonenumber");
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = phoneNumber;
                mHandler.sendMessage(msg);
            }
        } else {
            if (mHandler != null) {
                mHandler.sendMessage(createLogicErrorMsg(result));
            }
        }
    }

    public void getPhone() {
        // The request body is an empty JSON object.
        JSONObject jsonObject=new JSONObject();
        try {
            StringEntity s = new StringEntity(jsonObject.toString(), "utf-8");
            HttpPost httpPost = new HttpPost(
                    CAMApp.getInstance().getRequestUrl()
                            .req(RequestURL.Path.GetAdminPhone));
            httpPost.setEntity(s);
            // Any exception while building the request is only printed, so no request is sent and
            // the handler gets no message.
            execute(new HttpJson(httpPost));
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

}
