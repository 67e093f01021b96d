/*
 * Handles the reply to a resume-work computation. Unlike DoComputeLeave, it keeps no request
 * object and sends the LeavePeriodResult itself as the payload, under what NEED_VERIFICATION.
 * Cancellation sends 9702, and a reply Helper.check rejects becomes the base class's logic-error
 * message.
 */
package com.cyvonia.cam.android.phone.leave.http;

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

public class DoComputeResume extends BaseAsyncTask {

    public static final String JK_DAYS = "days";
    public static final String JK_HOURS = "hours";
    public static final int NEED_VERIFICATION = 50;
    
    public DoComputeResume(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskArray) {
        super(context, handler, taskArray);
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
        Message message = new Message();
        message.what = NEED_VERIFICATION;
        Double ddays = jsonData.optDouble(JK_DAYS, 0);
        Double dhours = jsonData.optDouble(JK_HOURS, 0);
        String timeexception = jsonData.optString("timeexception", "");
        long starttime = jsonData.optLong("starttime");
        long finishtime = jsonData.optLong("finishtime");
        // The reply's provetip is never read, so the prove tip is always empty. Absent days, hours
        // or times become 0 through the opt fallbacks.
        LeavePeriodResult result = new LeavePeriodResult(
                ddays.floatValue(), dhours.floatValue(), timeexception, "",
                starttime, finishtime);
        // Receivers get a LeavePeriodResult in obj, not a DataLeaveCompute as with DoComputeLeave.
        message.obj = result;
        return message;
    }

}
