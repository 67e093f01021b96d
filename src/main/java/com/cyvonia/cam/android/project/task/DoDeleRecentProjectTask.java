/*
 * Removes a project from the recent list on the server. exe builds a POST to the
 * DeleteRecentProject path with a JSON body holding projectid, logs it, and runs the request on
 * the thread pool. onPostExecute then reports through the inherited mHandler: what 4 when
 * cancelled, what 0 on success, or the message from createLogicErrorMsg otherwise. Each send is
 * skipped when the Handler is null.
 */
package com.cyvonia.cam.android.project.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class DoDeleRecentProjectTask extends BaseAsyncTask {

    public DoDeleRecentProjectTask(Context context, Handler handler, HashMap<UUID,AsyncTask<HttpJson,Integer,JSONObject>> tasks) {
        super(context, handler, tasks);
    }
    
    public void exe(String projectid) {
        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.DeleteRecentProject));
        JSONObject object = new JSONObject();
        
        try {
            // A JSONException is only printed, so the request still goes out with whatever the
            // object holds.
            object.put("projectid", projectid);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        
        CAMLog.d("DeleteRecentProject", object.toString());
        StringEntity entity = null;
        try {
            // Encodes the body as UTF-8, which every Java platform must support, so the catch
            // below does not run in practice.
            entity = new StringEntity(object.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        post.setEntity(entity);
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(post));
    }
    
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            // Cancellation is still reported here, as what 4, where AddWorkTask and similar tasks
            // send nothing.
            if (mHandler != null) {
                mHandler.sendEmptyMessage(4);
            }
            return;
        }
        if (Helper.check(result)) {
            
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        } else if (mHandler != null) {
            mHandler.sendMessage(createLogicErrorMsg(result));
        }
    }
    
}
