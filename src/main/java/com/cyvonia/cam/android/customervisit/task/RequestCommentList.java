/*
 * Requests the comments of one visit by posting the visit id and a caller-supplied version as
 * UTF-8 JSON. The response goes to GetCommentListTask, which is also given the visit id. If any
 * exception occurs while the request is being built, a toast is shown and no task runs.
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

public class RequestCommentList {
    public static void post(Context context, long version,String visitid,
            Handler handler) {
        try {
            GetCommentListTask task = new GetCommentListTask(context, handler,
                    null,visitid);
            HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.LsComment));
            JSONObject jo = new JSONObject();
            jo.put("version", version);
            // The visit id is sent under the key "id", while the task receives the same value as
            // visitid.
            jo.put("id", visitid);
            httpPost.setEntity(new StringEntity(jo.toString(), "utf-8"));
            task.execute(new HttpJson(httpPost));
        } catch (Exception e) {
            T.showShort(CAMApp.getInstance(), "请求获取评论列表出错");
        }
    }

}
