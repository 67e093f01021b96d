/*
 * Posts one staff id to the AttendLike endpoint and reports only whether the request worked. exe
 * builds the body and starts the task. onPostExecute sends message 0 with no data on success, or
 * message 2 with the server's explanation on failure. A cancelled task, or one without a handler,
 * sends nothing.
 */
package com.cyvonia.cam.android.attendrank.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryLikeTask extends BaseAsyncTask {
    private boolean isNewestMsg = false;

    public QueryLikeTask(Context context, Handler handler,
                         HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
        super(context, handler, taskMap);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // A cancelled request reports neither success nor failure to the handler.
        if (isCancelled())
            return;
        if (Helper.isSuccess(result)) {
            // The success message has no payload, so the receiver learns only that the request
            // succeeded and must get any new like counts another way.
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        } else {
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 2;
                // The explanation is an empty string when the failure response does not include
                // one.
                msg.obj = result.optString("explanation");
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * For example, exe("s1") posts {"staffid":"s1"}; a null id is stored by JSONObject.put as a
     * removed key, so the body is then empty.
     */
    public void exe(String staffId) {
        JSONObject command = new JSONObject();
        try {
            command.put("staffid", staffId);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        StringEntity s = null;
        try {
            s = new StringEntity(command.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        CAMLog.d("patchCheck", command.toString());
        HttpPost p = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.AttendLike));
        p.setEntity(s);
        // Started with the plain execute call, unlike the ranking task, which uses its own pool.
        execute(new HttpJson(p));
    }
}
