/*
 * Turns the JSON reply of a BaseAsyncTask request into one Message on the given handler. The
 * handler gets what 0 when Helper.check accepts the reply. Otherwise it gets what REPEAR_ERROR
 * when the reply's retcode equals it and what 1 for every other failure, with the error text in
 * obj.
 */
package com.cyvonia.cam.android.schedule.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class AddScheduleTask extends BaseAsyncTask {
    
    /**
     * This retcode value is passed through as msg.what so that the handler can tell it apart from
     * other failures.
     */
    public static final int REPEAR_ERROR = 800;
    private Handler handler;

    public AddScheduleTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
        super(context, handler, taskMap);
        this.handler = handler;
    }

    @Override
    protected void onPostExecute(JSONObject s) {
        super.onPostExecute(s);
        if (this.isCancelled()) {
            return;
        }
        if (Helper.check(s)) {
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
        } else {
            // explanation wins, and message is read only when explanation is missing or empty;
            // when both are missing the text is an empty string.
            String error = s.optString("explanation", "");
            if (error.equals("")) {
                error = s.optString("message", "");
            }
            Message msg = new Message();
            msg.obj = error;
            // A missing retcode reads as -1 and so maps to what 1.
            if(s.optInt("retcode",-1)==REPEAR_ERROR){
                msg.what = REPEAR_ERROR;
            }else{
                msg.what = 1;
            }
    
            handler.sendMessage(msg);
        }
    }

}
