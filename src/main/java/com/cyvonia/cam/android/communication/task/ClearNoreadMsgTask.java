/*
 * Clears unread counts in the current tenant's message record database for each ReadMsg in msgmap,
 * using its to, action and creattime fields; the map keys are not read. The result code is then
 * sent to the optional handler as an empty message's what.
 */
package com.cyvonia.cam.android.communication.task;

import android.os.Handler;

import com.cyvonia.cam.android.communication.bean.ReadMsg;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ClearNoreadMsgTask extends AsyncTask<Object, Integer, Integer> {
    public static final String TAG = "respone ClearNoreadMsgTask";

    public static final int SUCCESS = 0;
    public static final int PARAM_IS_NULL = 1;

    private Handler handler;

    private HashMap<String, ReadMsg> msgmap;

    public ClearNoreadMsgTask(Handler handler, HashMap<String, ReadMsg> msgmap) {
        this.handler = handler;
        this.msgmap = msgmap;
    }

    @Override
    protected Integer doInBackground(Object... params) {
        try {
            // A null or empty map returns PARAM_IS_NULL (1) without any database call.
            if (msgmap != null && msgmap.size() > 0) {
                Iterator<Map.Entry<String, ReadMsg>> iter = msgmap.entrySet().iterator();
                Map.Entry<String, ReadMsg> entry = null;
                // The whole loop shares one try, so the first exception stops the remaining
                // entries even if earlier ones were already cleared.
                while (iter.hasNext()) {
                    entry = iter.next();
                    ReadMsg readMsg = entry.getValue();

                    CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance()
                            .getTenant())
                            .clearNoReadCountByReceipt(readMsg.to,
                                    readMsg.action, readMsg.creattime);
                }
                return SUCCESS;
            } else {
                return PARAM_IS_NULL;
            }
        } catch (Exception e) {
            // A failure also returns PARAM_IS_NULL, so code 1 means either no input or an error
            // part-way through.
            return PARAM_IS_NULL;
        }

    }

    @Override
    protected void onPostExecute(Integer result) {
        if (handler != null) {
            handler.sendEmptyMessage(result);
        }
        super.onPostExecute(result);
    }
}
