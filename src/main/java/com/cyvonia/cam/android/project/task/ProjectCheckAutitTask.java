/*
 * Sends the result of this task's server call to a Handler: no data on success (what 0) and the
 * server's error text on failure (what 1). A cancelled task reports nothing.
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

public class ProjectCheckAutitTask extends BaseAsyncTask {
    /**
     * Dereferenced without a null check on both branches, so a Handler is required.
     */
    private Handler handler;
    
    public ProjectCheckAutitTask(Context context, Handler handler,HashMap<UUID,AsyncTask<HttpJson,Integer,JSONObject>> map) {
        super(context, handler, map);
        this.handler = handler;
    }
    
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }
        if (Helper.check(result)) {
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
        } else {
            // The text falls back from explanation to message. A reply holding neither yields an
            // empty string, which is still sent as obj.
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
