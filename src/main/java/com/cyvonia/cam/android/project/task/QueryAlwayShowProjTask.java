/*
 * Fetches a list of project ids and stores it in the app-wide CAMApp instance through
 * setAlwayShowProjIds, not through a Handler message. query() posts a request with no body on
 * ThreadUtilUnlimited's pool. Unless the task was cancelled, onPostExecute first clears the stored
 * ids and then, for a non-empty projectids array, stores them as a fresh list.
 */
package com.cyvonia.cam.android.project.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 常用项目
 */
public class QueryAlwayShowProjTask extends BaseAsyncTask {

    public Context mContext;
    public Handler mHandler;
    public QueryAlwayShowProjTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList) {
        super(context, handler, taskList);
        mContext = context;
        mHandler = handler;
    }
    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        if (isCancelled()) {

            return;
        }
        
        if (Helper.check(json)) {

            JSONArray ids = json.optJSONArray("projectids");
            // Clearing first means a reply with a missing or empty projectids leaves null stored,
            // not the previous ids.
            CAMApp.getInstance().setAlwayShowProjIds(null);
            if (ids != null && ids.length() > 0) {
                ArrayList<String> list = new ArrayList<String>();
                for (int i = 0; i < ids.length(); i++) {
                    // optString turns each entry into text, so a numeric id such as 42 is stored
                    // as "42".
                    list.add(ids.optString(i));
                }
                CAMApp.getInstance().setAlwayShowProjIds(list);
                
            }
        } else {
            String error = json.optString("explanation", "");
            if (error.equals("")) {
                error = json.optString("message", "");
            }
        }
    }
    
    /**
     * Builds a POST for the QueryAalwayShowProj path and runs this task on the shared pool; an
     * exception while building or starting it is swallowed, so the stored ids stay as they were
     * and the caller gets no signal.
     */
    public void query(){
        try {
            HttpPost httpRequest = new HttpPost(CAMApp.getInstance().getRequestUrl()
                    .req(RequestURL.Path.QueryAalwayShowProj));
            this.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), new HttpJson(
                    httpRequest));
          
        } catch (Exception e1) {
        }
    }
}
