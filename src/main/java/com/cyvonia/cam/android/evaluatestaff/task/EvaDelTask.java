/*
 * Deletes one evaluation by POSTing its id as JSON, then reports to the Handler. It sends what=0
 * with no payload on success. Otherwise it sends what=2 with the reply's explanation, or null when
 * no reply arrived. Callers create the task with a Handler and then call exe.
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

public class EvaDelTask extends BaseAsyncTask {
    
    public EvaDelTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> executeTaskList) {
        super(context, handler, executeTaskList);
    }
    
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // After cancellation, no message is posted.
        if (this.isCancelled()) {
            return;
        }
        CAMLog.i(EvaCon.TAG, "EvaDelTask result="+ result);
        // Only a non-null reply that Helper.isSuccess accepts counts as a deletion.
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
     * Only the evaluation id goes in the body. With a null id, org.json's put removes the key, so
     * the body becomes {}.
     */
    public void exe(String id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(EvaJson.ID, id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity s = null;
        try {
            // On an encoding failure, s stays null and that null entity is set on the request.
            s = new StringEntity(jsonObject.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The endpoint is the EvaDelete path from the app's request URL builder.
        HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.EvaDelete));
        request.setEntity(s);
        
        HttpJson tjson = new HttpJson(request);
        execute(tjson);
        
    }
}
