/*
 * Sends a request that repeals a patch-check entry by its id and reports the server's JSON reply
 * through a Handler. exe builds the JSON body, posts it to the repeal path and starts the task.
 * When the task completes, onPostExecute logs the reply and forwards it to the handler, unless the
 * task was cancelled.
 */
package com.cyvonia.cam.android.patchcheck.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PatcheckRepealTask extends BaseAsyncTask {

    public PatcheckRepealTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> container) {
        super(context, handler, container);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // A cancelled task delivers nothing to the handler.
        if (isCancelled()) {
            return;
        }

        CAMLog.i("patchCheck", "repeal result="+result.toString());

        if (mHandler != null) {
            // The message carries only the reply in obj and its what stays 0, so a handler shared
            // with other tasks cannot tell them apart by what.
            Message msg = new Message();
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    }

    public void exe(String id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonObject.toString(),"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        CAMLog.d("patchCheck", jsonObject.toString());
        // Although named get, this is a POST whose URL comes from the app's request-URL builder
        // for the repeal path.
        HttpPost get = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.patcheckRepeal));
        get.setEntity(entity);

        HttpJson httpJson = new HttpJson(get);
        this.execute(httpJson);
    }

}
