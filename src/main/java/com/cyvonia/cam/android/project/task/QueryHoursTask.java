/*
 * Reads a single hours figure from a server reply and passes it to the Handler. Unless the task
 * was cancelled, a reply that passes Helper.check sends the value as what 0 and any other reply
 * sends an error text as what 101. With no Handler, nothing is sent.
 */
package com.cyvonia.cam.android.project.task;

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

/**
 * 
 * 功能 查询项目工时
 * 
 */
public class QueryHoursTask extends BaseAsyncTask {

    public Context mContext;
    public Handler mHandler;

    public QueryHoursTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList) {
        super(context, handler, taskList);
        mContext = context;
        mHandler = handler;
    }

    /**
     * 解析项目工时
     * 
     * @param json
     */
    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);

        if (isCancelled()) {

            return;
        }

        if (Helper.check(json)) {

            // Gives NaN when hours is missing or not numeric; the double is boxed into msg.obj as
            // a Double.
            double hours = json.optDouble("hours");
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = hours;
                mHandler.sendMessage(msg);
            }
        } else {
            // explanation wins over message; e.g. {"explanation":"", "message":"timeout"} yields
            // timeout.
            String error = json.optString("explanation", "");
            if (error.equals("")) {
                error = json.optString("message", "");
            }

            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 101;
                msg.obj = error;
                mHandler.sendMessage(msg);
            }
        }
    }

}
