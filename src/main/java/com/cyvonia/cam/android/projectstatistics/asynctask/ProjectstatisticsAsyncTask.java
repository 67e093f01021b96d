/*
 * Delivers the JSON result of a background HTTP request to a Handler. After the base class has
 * handled the result, a cancelled task sends the empty message 9702; otherwise the JSON travels in
 * Message.obj with what left at its default of 0.
 */
package com.cyvonia.cam.android.projectstatistics.asynctask;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class ProjectstatisticsAsyncTask extends BaseAsyncTask {
    
    private Handler mHandler = null;

    public ProjectstatisticsAsyncTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncList) {
        super(context, handler, asyncList);
        // Kept here so onPostExecute can post the result to it.
        this.mHandler = handler;
    }
    
    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        if (isCancelled()) {
            mHandler.sendEmptyMessage(9702);
        } else {
            Message msg = new Message();
            msg.obj = json;
            mHandler.sendMessage(msg);
        }
    }

}
