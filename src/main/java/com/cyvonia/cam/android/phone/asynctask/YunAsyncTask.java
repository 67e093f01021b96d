/*
 * Forwards the server reply to the handler unchanged, as obj of a message whose what is left at 0.
 * All success checks are left to the receiver. Cancellation sends empty message 101 instead. The
 * handler must not be null.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.connect.HttpJson;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class YunAsyncTask extends BaseAsyncTask {
    private Handler mHandler = null;

    public YunAsyncTask(Context mContext, Handler mHandler,
                        HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> currentTasks) {
        super(mContext, mHandler, currentTasks);
        this.mHandler = mHandler;
    }

    @Override
    protected void onPostExecute(JSONObject obj) {
        super.onPostExecute(obj);
        if (isCancelled()) {
            mHandler.sendEmptyMessage(101);
            return;
        }
        Message msg = new Message();
        // obj may be whatever the base task produced, including a null reply; no check is made
        // here.
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

}
