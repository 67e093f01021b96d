/*
 * Submits a new evaluation by POSTing the staff id, evaluation type id, content and time as one
 * JSON object. The outcome goes to the Handler after the reply arrives. On success it sends what=0
 * with no payload. Otherwise it sends what=2 with the server's explanation, or null when there was
 * no reply at all.
 */
package com.cyvonia.cam.android.evaluatestaff.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.evaluatestaff.common.EvaCon;
import com.cyvonia.cam.android.evaluatestaff.common.EvaJson;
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

public class EvaAddTask extends BaseAsyncTask {
    
    public EvaAddTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> executeTaskList) {
        super(context, handler, executeTaskList);
    }
    
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // A cancelled task sends no message, so the caller gets no success or failure notice.
        if (this.isCancelled()) {
            return;
        }
        CAMLog.i(EvaCon.TAG, "EvaAddTask result="+ result);
        // Helper.isSuccess decides success from the reply's content. A null reply always takes the
        // failure branch.
        if (result != null&&Helper.isSuccess(result)) {
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        } else {
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = result != null ? result.opt(EvaJson.EXPLANATION) : null;
                mHandler.sendMessage(msg);
            }
        }
    }
    
    /**
     * time is sent as a raw long, and nothing here converts its unit. Arguments are not checked,
     * and each one is placed under its own key.
     */
    public void exe(String staffId,String evaId,String content,long time) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(EvaJson.STAFF_ID, staffId);
            jsonObject.put(EvaJson.EVALUATION_ID, evaId);
            jsonObject.put(EvaJson.CONTENT, content);
            jsonObject.put(EvaJson.TIME, time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity s = null;
        try {
            // If encoding throws, s stays null and is still set as the request entity.
            s = new StringEntity(jsonObject.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The endpoint is the EvaAdd path resolved by the app's request URL builder.
        HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.EvaAdd));
        request.setEntity(s);
        
        HttpJson tjson = new HttpJson(request);
        execute(tjson);
        
    }
}
