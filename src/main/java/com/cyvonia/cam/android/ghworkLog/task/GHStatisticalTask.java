/*
 * Fetches a list of statistics for one time value and hands it to a Handler. The caller sets the
 * time and calls query(), which posts {"time": n} to the GHStatistical path. Each returned entry
 * becomes a GHSum holding a type and a numeric value. The handler then gets what 0 with that list,
 * or what 1 with an error string.
 */
package com.cyvonia.cam.android.ghworkLog.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.ghworkLog.bean.GHSum;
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
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class GHStatisticalTask extends BaseAsyncTask {

    private Handler mHandler;
    /**
     * Filled in onPostExecute and sent as the message object itself, with no wrapping map.
     */
    private ArrayList<GHSum> mList = new ArrayList<GHSum>();
    
    /**
     * Always sent as is, so an unset value goes out as 0.
     */
    private int time ;
    
    public GHStatisticalTask(Context mContext, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
        super(mContext, handler, tasks);
        mHandler = handler;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // A cancelled task posts nothing.
        if (isCancelled()) {
            return;
        }

        if (Helper.check(result)) {
            JSONArray mArray = result.optJSONArray("statistical");
            // A missing or empty "statistical" array still reports success, with an empty list.
            if (mArray != null && mArray.length() > 0) {
                for (int i = 0; i < mArray.length(); i++) {
                    JSONObject object = mArray.optJSONObject(i);
                    GHSum info = new GHSum();
                    info.setType(object.optInt("type"));
                    // The value is read from "number"; a missing number becomes NaN through
                    // optDouble, and a missing type becomes 0.
                    info.setValue(object.optDouble("number"));
                    mList.add(info);
                }
            }

            if (mHandler != null) {
                Message message = new Message();
                message.obj = mList;
                message.what = 0;
                mHandler.sendMessage(message);
            }
        } else {
            // Uses "explanation" first, then "message", so the handler may receive an empty
            // string.
            String error = result.optString("explanation", "");
            if (error.equals("")) {
                error = result.optString("message", "");
            }
            if (mHandler != null) {
                Message message = new Message();
                message.obj = error;
                message.what = 1;
                mHandler.sendMessage(message);
            }
        }
    }
    
    public void query(){
        try {
            HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                    .req(RequestURL.Path.GHStatistical));
            JSONObject object = new JSONObject();
            object.put("time", time) ;
            post.setEntity(new StringEntity(object.toString(), "utf-8"));
            execute(new HttpJson[] { new HttpJson(post) });
        } catch (Exception e) {
        }
    }
    
    public void setTime(int time) {
        this.time = time;
    }
}
