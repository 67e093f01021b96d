/*
 * Sends a new comment on a visit to the server as a UTF-8 JSON POST run through AddCommentTask,
 * which also receives the comment and the caller's Handler.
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

public class RequestAddComment {
    public static void post(Context context, VisitComment comment,
            Handler handler) {
        try {
            AddCommentTask task = new AddCommentTask(context, handler, null,
                    comment);
            HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.AddComment));
            JSONObject jo = new JSONObject();
            jo.put("visitid", comment.getVisitid());
            jo.put("content", comment.getContent());
            // The "to" key is sent only when a recipient is set and not empty; otherwise the body
            // carries only visitid and content.
            if (comment.getTo() != null && !comment.getTo().equals(""))
                jo.put("to", comment.getTo());
            httpPost.setEntity(new StringEntity(jo.toString(), "utf-8"));
            task.execute(new HttpJson(httpPost));
        } catch (Exception e) {
            T.showShort(CAMApp.getInstance(), "请求创建评论出错");
        }
    }
}
