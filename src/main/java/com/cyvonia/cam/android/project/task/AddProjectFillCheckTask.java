/*
 * Handles the server reply for creating a fill check and reports it to the caller's Handler. On
 * success it sends what 0 with the returned id string as obj. Otherwise it shows the error text in
 * a long Toast and sends what 1 with that same text. Nothing is sent once the task has been
 * cancelled.
 */
package com.cyvonia.cam.android.project.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class AddProjectFillCheckTask extends BaseAsyncTask {
    private Context mContext;
    /**
     * Hides the inherited mHandler, so the methods here use this copy, set from the constructor
     * argument.
     */
    private Handler mHandler;
    
    public AddProjectFillCheckTask(Context context, Handler handler, HashMap<UUID,AsyncTask<HttpJson,Integer,JSONObject>> tasks) {
        super(context, handler, tasks);
        mContext = context;
        mHandler = handler;
    }
    
    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        if (isCancelled()) {
            return;
        }
        if (Helper.check(json)) {
            String fillcheckId = json.optString("id");
            Message msgh = new Message();
            msgh.obj = fillcheckId;
            msgh.what = 0;
            mHandler.sendMessage(msgh);
        } else {
            // Prefers the explanation field and falls back to message, so a reply of
            // {"message":"busy"} yields "busy". If neither is present, both the Toast and the
            // message carry an empty string.
            String explanation = json.optString("explanation", "");
            if (explanation.equals("")) {
                explanation = json.optString("message", "");
            }
            Toast.makeText(mContext, explanation, Toast.LENGTH_LONG).show();
            Message msgh = new Message();
            msgh.obj = explanation;
            msgh.what = 1;
            mHandler.sendMessage(msgh);
        }
    }
    
}
