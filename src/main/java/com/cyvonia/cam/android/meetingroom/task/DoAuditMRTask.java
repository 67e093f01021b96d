/*
 * Submits an audit decision on a meeting-room request and tells the caller's Handler whether the
 * server accepted it. exe posts auditid, operate and an optional reason as a UTF-8 JSON body on
 * the thread pool. onPostExecute then sends what 4 if the task was cancelled, or what 0 with no
 * payload when Helper.check accepts the reply. Otherwise it sends the message from
 * createLogicErrorMsg.
 */
package com.cyvonia.cam.android.meetingroom.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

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

public class DoAuditMRTask extends BaseAsyncTask {

    public DoAuditMRTask(Context c, Handler h,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> listOfRunningTask) {
        super(c, h, listOfRunningTask);
    }

    /**
     * operate is sent as given, without any range check. reason is left out when null or empty, so
     * an empty string never reaches the server.
     */
    public void exe(String auditid, String reason, int operate) {
        HttpPost httppost = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.MeetingRoomAudit));
        JSONObject jb = new JSONObject();
        try {
            if (!TextUtils.isEmpty(reason)) {
                jb.put("reason", reason);
            }
            jb.put("auditid", auditid);
            jb.put("operate", operate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CAMLog.d("MeetingRoomAudit", jb.toString());
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jb.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httppost.setEntity(stringEntity);
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson[] {
                new HttpJson(httppost)
        });
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        // Cancellation is checked first, so a cancelled task reports what 4 even if a reply came
        // back.
        if (isCancelled()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(4);
            }
            return;
        }
        if (Helper.check(json)) {
            if (mHandler != null) {
                Message msg = new Message();
                // Success carries no data; the handler learns only that the audit was accepted.
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        } else {
            if (mHandler != null) {
                mHandler.sendMessage(createLogicErrorMsg(json));
            }
        }
    }

}
