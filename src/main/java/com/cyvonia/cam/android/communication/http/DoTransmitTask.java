/*
 * Reports a forward-message request to the caller's Handler through msg.what: 4 when the task
 * reports cancellation, 0 when Helper.check accepts the response, and otherwise the base class's
 * logic-error message (what 2, error reason in obj).
 */
package com.cyvonia.cam.android.communication.http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.util.Helper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 类描述：转发消息
 */
public class DoTransmitTask extends LiteBaseHttpTask {
    public DoTransmitTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<LiteHttpJson, Integer, JSONObject>> map) {
        super(context, handler, map);
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        if (isCancelled()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(4);
            }
            return;
        }
        // Each send is guarded by a null check, so a task built without a Handler runs the base
        // bookkeeping and then reports nothing.
        if (Helper.check(json)) {
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        } else {
            if (mHandler != null) {
                mHandler.sendMessage(createLogicErrorMsg(json));
            }
        }
    }

}
