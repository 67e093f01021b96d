/*
 * Asks the server to delete one comment by posting its id as UTF-8 JSON through DelCommentTask.
 */
package com.cyvonia.cam.android.customervisit.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.customervisit.bean.VisitComment;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class RequestDelComment {
    public static void post(Context context, VisitComment comment,
            Handler handler) {
        try {
            // The whole comment object goes to the task while only its id goes into the request
            // body, so the task still has the rest of the comment when the response arrives.
            DelCommentTask task = new DelCommentTask(context, handler, null,
                    comment);
            HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
                    .req(RequestURL.Path.DelComment));
            JSONObject jo = new JSONObject();
            jo.put("id", comment.getId());
            httpPost.setEntity(new StringEntity(jo.toString(), "utf-8"));
            task.execute(new HttpJson(httpPost));
        } catch (Exception e) {
            T.showShort(CAMApp.getInstance(), "请求删除评论出错");
        }
    }
}
