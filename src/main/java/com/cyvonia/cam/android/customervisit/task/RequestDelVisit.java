/*
 * Deletes a visit record by id. The id goes both into the JSON body of the POST and into
 * DelVisitTask, which runs the request and reports to the caller's Handler. If building the
 * request throws, only a toast is shown and the task is not started.
 */
package com.cyvonia.cam.android.customervisit.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class RequestDelVisit {
    public static void post(Context context, String id, Handler handler) {
        try {
            DelVisitTask task = new DelVisitTask(context, handler, null, id);
            HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
                    .req(RequestURL.Path.DelVisit));
            JSONObject jo = new JSONObject();
            jo.put("id", id);
            httpPost.setEntity(new StringEntity(jo.toString(), "utf-8"));
            task.execute(new HttpJson(httpPost));
        } catch (Exception e) {
            T.showShort(CAMApp.getInstance(), "请求删除拜访记录出错");
        }
    }
}
