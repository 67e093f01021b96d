/*
 * Fetches the meeting room module settings, saves them app-wide and reports them to the handler.
 * getMRConfig posts an empty JSON object on the pool executor, and onPostExecute reads one integer
 * and seven flags from the top level of the reply into an MRConfigBean. On success the bean is
 * stored in CAMApp's shared mrConfigBean before the handler gets what 0 with it, so readers of
 * that field already see the new values. Cancellation sends what 4, and other replies go through
 * createLogicErrorMsg.
 */
package com.cyvonia.cam.android.meetingroom.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.meetingroom.bean.MRConfigBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class GetMRConfigTask extends BaseAsyncTask {

    public GetMRConfigTask(Context context, Handler hand,
            HashMap<UUID, com.cyvonia.cam.android.phone.asynctask.AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskMap) {
        super(context, hand, asyncTaskMap);
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        if (isCancelled()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(4);
            }
            return;
        }
        if (Helper.check(json)) {
            MRConfigBean cfigBean = new MRConfigBean();
            // Absent keys fall back to defaults: timespace becomes 0 and each flag false.
            cfigBean.timespace = json.optInt("timespace");
            cfigBean.fees = json.optBoolean("fees");
            cfigBean.discount = json.optBoolean("discount");
            cfigBean.paidservice = json.optBoolean("paidservice");
            cfigBean.approval = json.optBoolean("approval");
            cfigBean.servicecount = json.optBoolean("servicecount");
            cfigBean.serviceprice = json.optBoolean("serviceprice");
            cfigBean.writemembers=json.optBoolean("writemembers");
            // The bean is stored even when no handler is attached, so a fetch with a null handler
            // still refreshes the shared config.
            CAMApp.getInstance().mrConfigBean = cfigBean;
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = cfigBean;
                mHandler.sendMessage(msg);
            }
        } else {
            if (mHandler != null) {
                Message msg = createLogicErrorMsg(json);
                mHandler.sendMessage(msg);
            }
        }

    }

    public void getMRConfig() {
        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.MeetingRoomConfig));
        JSONObject jsonobject = new JSONObject();
        StringEntity entity = null;
        try {
            // The body is {}; UTF-8 is always supported, so this catch does not run in practice.
            entity = new StringEntity(jsonobject.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        post.setEntity(entity);
        HttpJson[] httpJson = { new HttpJson(post) };
        executeOnExecutor(THREAD_POOL_EXECUTOR, httpJson);
    }
}
