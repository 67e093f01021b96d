/*
 * Asks the server to reject one work log, giving a reason text. The caller sets the log id and
 * content and then calls reject(). onPostExecute sends what 0 with the log id on success, or what
 * 1 with an error string, to the handler.
 */
package com.cyvonia.cam.android.ghworkLog.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class GHRejectTask extends BaseAsyncTask {

    private Handler mHandler;

    /**
     * Also returned as the success message object, so the handler knows which log was rejected.
     */
    private String logId ;
    
    private String content ;
    
    public GHRejectTask(Context mContext, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
        super(mContext, handler, tasks);
        mHandler = handler;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // Nothing is posted once the task is cancelled.
        if (isCancelled()) {
            return;
        }

        if (Helper.check(result)) {

            if (mHandler != null) {
                Message message = new Message();
                // The log id goes back, not the response body, since success needs no other data.
                message.obj = logId;
                message.what = 0;
                mHandler.sendMessage(message);
            }
        } else {
            // The error text comes from "explanation", or from "message" when that is empty, and
            // may end up as "".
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
    
    public void reject(){
        try {
            HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                    .req(RequestURL.Path.GHReject));
            JSONObject object = new JSONObject();
            // org.json drops a key whose value is null, so an unset id or content is left out of
            // the body rather than sent as null.
            object.put("id", logId) ;
            object.put("content", content) ;
            post.setEntity(new StringEntity(object.toString(), "utf-8"));
            execute(new HttpJson[] { new HttpJson(post) });
        } catch (Exception e) {
        }
    }
    
    public void setLogId(String logId) {
        this.logId = logId;
    }
    public void setContent(String content) {
        this.content = content;
    }
}
