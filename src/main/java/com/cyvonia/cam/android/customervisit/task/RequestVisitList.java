/*
 * Requests the visit list by posting a version value as UTF-8 JSON and running GetVisitListTask,
 * which also receives that version and the caller's Handler. Before the request is built, the
 * shared HttpJson timeout is raised to 120000. Any failure before execute shows a toast instead of
 * running the task.
 */
package com.cyvonia.cam.android.customervisit.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class RequestVisitList {
    public static void post(Context context, long version, Handler handler) {
        try {
            // TIMEOUT is a static field, so this assignment is not scoped to this call and stays
            // in place for later HttpJson requests unless something else changes it.
            HttpJson.TIMEOUT = 120000;
            GetVisitListTask task = new GetVisitListTask(context, handler, null, version);
            HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.LsVisit));
            JSONObject jo = new JSONObject();
            jo.put("version", version);
            // Logs the body being sent, including the version.
            CAMLog.v("respone visitlist", jo.toString());
            httpPost.setEntity(new StringEntity(jo.toString(), "utf-8"));
            task.execute(new HttpJson(httpPost));
        } catch (Exception e) {
            T.showShort(CAMApp.getInstance(), "请求获取拜访列表出错");
        }
    }
}
