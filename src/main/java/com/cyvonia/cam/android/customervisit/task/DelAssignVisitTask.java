/*
 * Deletes an assigned visit by id. delQuery posts {"id": id} to the DelAssignVisit path and runs
 * the task. onPostExecute sends what 0 on success, or what 1 with the error text in obj on
 * failure; a cancelled task sends nothing.
 */
package com.cyvonia.cam.android.customervisit.task;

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

/**
 * 通过拜访id删除拜访记录
 */
public class DelAssignVisitTask extends BaseAsyncTask {

    public DelAssignVisitTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> deliverHttpJsonMap) {
        super(context, handler, deliverHttpJsonMap);
        // Stores the handler in the field inherited from BaseAsyncTask, which onPostExecute reads.
        this.mHandler = handler;
    }

    /**
     * 通过id删除拜访
     * 
     * @param id
     */
    public void delQuery(String id) {
        HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.DelAssignVisit));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            StringEntity entity = new StringEntity(jsonObject.toString(), "utf-8");
            httpPost.setEntity(entity);
            // Uses execute(), not the thread pool executor; if building the body throws, nothing
            // is sent and the handler hears nothing.
            execute(new HttpJson(httpPost));
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }
        if (Helper.check(result)) {
            if (mHandler != null) {
                Message message = new Message();
                message.what = 0;
                mHandler.sendMessage(message);
            }
        } else {
            // Error text is "explanation", or "message" when explanation is missing or empty; e.g.
            // {"message":"not found"} sends "not found".
            String info = result.optString("explanation", "");
            if (info.equals("")) {
                info = result.optString("message", "");
            }
            if (mHandler != null) {
                Message message = new Message();
                message.obj = info;
                message.what = 1;
                mHandler.sendMessage(message);
            }
        }
    }
}
