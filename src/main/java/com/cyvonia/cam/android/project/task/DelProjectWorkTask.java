/*
 * Handles the server reply for deleting a project work entry. On success it sends back, as what 0,
 * the id given at construction, so the receiver gets it without parsing the reply. On failure it
 * sends what 1 with the server's error text. Nothing is sent after cancellation.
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

public class DelProjectWorkTask extends BaseAsyncTask {
    Handler handler;
    /**
     * Supplied by the caller rather than read from the reply; the success message carries it
     * unchanged.
     */
    private String id;
    
    public DelProjectWorkTask(Context context, Handler handler,HashMap<UUID,AsyncTask<HttpJson,Integer,JSONObject>> map, String id) {
        super(context, handler, map);
        this.handler = handler;
        this.id = id;
    }
    
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }
        if (Helper.check(result)) {
            Message msgh = new Message();
            msgh.obj = id;
            msgh.what = 0;
            handler.sendMessage(msgh);
        } else {
            // Uses explanation when non-empty, else message, else an empty string.
            String explanation = result.optString("explanation", "");
            if (explanation.equals("")) {
                explanation = result.optString("message", "");
            }
            Message msgh = new Message();
            msgh.obj = explanation;
            msgh.what = 1;
            handler.sendMessage(msgh);
        }
    }
    
}
