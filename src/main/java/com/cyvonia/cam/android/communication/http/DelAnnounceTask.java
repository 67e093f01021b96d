/*
 * Reports the outcome of a delete-announcement request to the caller's Handler after the shared
 * base handling has run. On success the message has arg1 0 and the createtime given at
 * construction. Otherwise it has arg1 1 and the server's error text.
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
 * 类描述：删除公告
 */

public class DelAnnounceTask extends LiteBaseHttpTask {

    /**
     * Not used in the request itself; it is returned untouched, boxed as a Long, in msg.obj on
     * success.
     */
    private long createtime;

    public DelAnnounceTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<LiteHttpJson, Integer, JSONObject>> map,
            long createtime) {
        super(context, handler, map);
        this.createtime = createtime;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        if (isCancelled()) {
            return;
        }

        Message msg = new Message();
        if (Helper.check(json)) {
            msg.arg1 = 0;
            msg.obj = createtime;
            mHandler.sendMessage(msg);
        } else {
            // Prefers "explanation" and falls back to "message" when explanation is absent or
            // empty, so the handler gets an empty string only if neither field has text.
            String explanation = json.optString("explanation", "");
            if (explanation.equals("")) {
                explanation = json.optString("message", "");
            }
            msg.arg1 = 1;
            msg.obj = explanation;
            mHandler.sendMessage(msg);
        }
    }

}
