/*
 * Handles the reply to a leave-period computation for the DataLeaveCompute given at construction.
 * When Helper.check accepts the reply, its days, hours, time-exception note, prove tip and start
 * and finish times are wrapped in a LeavePeriodResult. That result is stored into the same
 * DataLeaveCompute, and the object is sent with what NEED_VERIFICATION. Cancellation sends 9702,
 * and a rejected reply becomes the base class's logic-error message.
 */
package com.cyvonia.cam.android.phone.leave.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class DoComputeLeave extends BaseAsyncTask {

    public static final String JK_DAYS = "days";
    public static final String JK_HOURS = "hours";
    public static final int NEED_VERIFICATION = 50;
    private DataLeaveCompute data;
    
    public DoComputeLeave(Context context, Handler handler,DataLeaveCompute data,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskArray) {
        super(context, handler, taskArray);
        this.data=data;
    }

    @Override
    protected void onPostExecute(JSONObject jsonData) {
        super.onPostExecute(jsonData);
        if (isCancelled()) {
            mHandler.sendEmptyMessage(9702);
            return;
        }
        if (Helper.check(jsonData)) {
            mHandler.sendMessage(createComputeResultMsg(jsonData));
        } else {
            mHandler.sendMessage(createLogicErrorMsg(jsonData));
        }
    }

    private Message createComputeResultMsg(JSONObject jsonData) {
        CAMLog.i("mcell", "compute result=" + jsonData.toString());
        Message message = new Message();
        message.what = NEED_VERIFICATION;
        // optDouble falls back to 0 when a key is absent or not numeric, so a reply without days
        // gives 0 days. The doubles are narrowed to float, so 1.5 stays 1.5.
        Double ddays = jsonData.optDouble(JK_DAYS, 0);
        Double dhours = jsonData.optDouble(JK_HOURS, 0);
        String timeexception = jsonData.optString("timeexception", "");
        String provetip = jsonData.optString("provetip", "");
        
        // optLong without a fallback gives 0 when a time is missing.
        long starttime = jsonData.optLong("starttime");
        long finishtime = jsonData.optLong("finishtime");
        
        LeavePeriodResult result = new LeavePeriodResult(ddays.floatValue(),dhours.floatValue(), timeexception ,provetip, starttime, finishtime);
        // This changes the caller's object, so every holder of it sees the result. Its
        // toJsonWithResult switches to these days and hours.
        data.setResult(result);
        message.obj = data;
        return message;
    }

}
