/*
 * Starts a GetMeetListTask that posts the caller's list version to the GetMeetList URL. The reply
 * is left to that task and the handler.
 */
package com.cyvonia.cam.android.meeting.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class RequestMeetsList {
    public static void post(Context context, long version,Handler handler) {
        try {
            GetMeetListTask task = new GetMeetListTask(context, handler,null);
            HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.GetMeetList));
    
            JSONObject object = new JSONObject();
            // The version number is the only field in the body.
            object.put("version", version);
            StringEntity stringEntity = new StringEntity(object.toString(), "utf-8");
            httpPost.setEntity(stringEntity);
    
            // This runs on THREAD_POOL_EXECUTOR from the app's own AsyncTask class, whereas the
            // other request helpers call execute.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson[] { new HttpJson(httpPost) }); 
        } catch (Exception e) {
            // Errors while building the request are only passed to T.showShort, and the handler is
            // never told.
            T.showShort(CAMApp.getInstance(), "请求获取会议列表出错");
        }
    }

}
