/*
 * Sends one project statistics query. It builds a JSON body from the type, an optional time range
 * and an optional id, wraps it in a UTF-8 POST to the configured statistics URL, and runs it on a
 * ProjectstatisticsAsyncTask, which sends the result to the given Handler.
 */
package com.cyvonia.cam.android.projectstatistics.http;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.projectstatistics.asynctask.ProjectstatisticsAsyncTask;
import com.cyvonia.cam.android.projectstatistics.common.ProStaHttpCon;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ProjectStatisticsHttp {
    public static void post(Context context, Handler handler,
                            int type, long startTime, long endTime, String id) {
        try {
            String url = CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.ProjectStatistics);
            HttpPost post = new HttpPost(url);
            ProjectstatisticsAsyncTask asyncTask = new ProjectstatisticsAsyncTask(context, handler, null);
            JSONObject json = new JSONObject();
            json.put(ProStaHttpCon.TYPE, type);
            // A time of 0 or less is left out of the body, so passing 0 drops that bound from the
            // request.
            if (startTime > 0) {
                json.put(ProStaHttpCon.START_TIME, startTime);
            }
            if (endTime > 0) {
                json.put(ProStaHttpCon.END_TIME, endTime);
            }
            // The id key is added only when the id is non-empty.
            if (!StringUtil.isEmpty(id)) {
                json.put(ProStaHttpCon.ID, id);
            }
            StringEntity entity = new StringEntity(json.toString(),
                    "utf-8");
            post.setEntity(entity);
            HttpJson camjson = new HttpJson(post);
            asyncTask.execute(camjson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
