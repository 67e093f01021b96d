/*
 * Reports the outcome of a work-time request to a Handler. It sends what=0 when Helper.check
 * accepts the reply. Otherwise it sends what=1 with the server's "explanation" text, or its
 * "message" text when that is empty. The request itself is started through BaseAsyncTask.
 */
package com.cyvonia.cam.android.register.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class WorkTimeTask extends BaseAsyncTask {
    private Context mContext;
    private Handler  handler;
    private ArrayList<HashMap<String, Object>> extraList;

    public WorkTimeTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTasks) {
        super(context,handler,asyncTasks);
        this.mContext = context;
        this.handler = handler;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
    	 CAMLog.v("respone", result.toString());
         // Unlike the success and error paths, cancellation sends no message, so a waiting caller
         // is never notified.
         if (isCancelled()) {
        	 return;
         }
         if (Helper.check(result)) {
        	 Message msg = new Message();
        	 msg.what = 0;
        	 handler.sendMessage(msg);
         } else {
        	 String mess = result.optString("explanation", "");
        	 if (mess.equals("")) {
        		 mess = result.optString("message", "");
        	 }
        	 Message msg = new Message();
        	 msg.what = 1;
        	 msg.obj = mess;
        	 handler.sendMessage(msg);
         }
    }
}
