/*
 * Passes the JSONObject result of a BaseAsyncTask on to the supplied Handler once the task
 * finishes. The Handler is kept here as well as being handed to the base class, so onPostExecute
 * can post to it directly.
 */
package com.cyvonia.cam.android.mission.task;

import android.content.Context;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class MissionAsyncTask extends BaseAsyncTask {

    private Handler mHandler = null;
    
    public MissionAsyncTask(Context c, Handler h, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
        super(c, h, taskMap);
        mHandler = h;
    }

    /**
     * The base class's onPostExecute runs first. After that, a cancelled task sends an empty
     * message with what 101. Otherwise the result, possibly null, goes out as msg.obj with what
     * left at its default of 0.
     */
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);

        if (this.isCancelled()) {
            mHandler.sendEmptyMessage(101);
        } else {
            Message msg = new Message();
            msg.obj = result;
            mHandler.sendMessage(msg);
        }

    }
}
