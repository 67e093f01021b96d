/*
 * Sends one of four article actions as a UTF-8 JSON POST run on the thread pool, and all four
 * share one onPostExecute for the reply: favourite add or remove, like, comment add or edit, and
 * comment delete. like, commentNews and delete record the comment id they were given in commentId.
 * onPostExecute puts that id in the success message's Bundle under "commentid", where the handler
 * can read which comment the result belongs to. Success is message what 0, and a failing result is
 * what 2 with Helper.getErrReason as obj.
 */
package com.cyvonia.cam.android.news.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * @ClassName: NewsOperationTask
 * @Description: 文章相关操作
 */

public class NewsOperationTask extends BaseAsyncTask {

    /**
     * like and commentNews write this only when a non-empty id is passed, and delete writes it
     * unconditionally. collect never touches it, so on a reused instance it keeps whatever an
     * earlier call stored.
     */
    private String commentId;

    public NewsOperationTask(Context c, Handler h,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> m) {
        super(c, h, m);
    }

    /**
     * 是否收藏
     * 
     * @Title: collect
     * @param newsid
     * @param isAdd
     */
    public void collect(String newsid, boolean isAdd) {
        JSONObject data = new JSONObject();
        StringEntity se = null;
        try {
            data.put("newsid", newsid);
            se = new StringEntity(data.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "";
        HttpPost method = null;
        // Both branches send the same body containing only newsid. isAdd picks only the endpoint:
        // NewsCollectAdd for true, NewsCollectDelete for false.
        if (isAdd) {
            CAMLog.d("NewsCollectAdd", data.toString());
            url = CAMApp.getInstance().getRequestUrl()
                    .req(RequestURL.Path.NewsCollectAdd);
            method = new HttpPost(url);
        } else {
            CAMLog.d("NewsCollectDelete", data.toString());
            url = CAMApp.getInstance().getRequestUrl()
                    .req(RequestURL.Path.NewsCollectDelete);
            method = new HttpPost(url);
        }

        method.setEntity(se);
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(
                method));
    }

    /**
     * 是否点赞
     * 
     * @Title: like
     * @param newsid
     * @param commentid
     * @param ifLike
     */
    public void like(String newsid, String commentid, boolean ifLike) {
        JSONObject data = new JSONObject();
        StringEntity se = null;
        try {
            data.put("newsid", newsid);
            // With an empty commentid the like targets the article itself: the key is left out of
            // the body and commentId is not updated.
            if (!TextUtils.isEmpty(commentid)) {
                data.put("commentid", commentid);
                this.commentId = commentid;
            }
            // islike carries the wanted state, so the same endpoint serves both like and unlike.
            data.put("islike", ifLike);
            se = new StringEntity(data.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        CAMLog.d("NewsCMSLike", data.toString());
        String url = CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.NewsCMSLike);
        HttpPost method = new HttpPost(url);
        method.setEntity(se);
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(
                method));
    }

    /**
     * 评论或回复
     * 
     * @Title: commentNews
     * @param newsid
     * @param content
     * @param parentid
     * @param replycomment
     * @param commentid
     *            修改评论时传commentid
     */
    public void commentNews(String newsid, String content, String parentid,
            String replycomment, String commentid) {
        // A single endpoint, NewsCommentEdit, covers new comments, replies and edits, and optional
        // keys are sent only when non-empty. Example: a reply with parentid set and an empty
        // commentid sends only newsid, content and parentid, and leaves commentId as it was.
        JSONObject data = new JSONObject();
        StringEntity se = null;
        try {
            data.put("newsid", newsid);
            data.put("content", content);
            if (!TextUtils.isEmpty(parentid)) {
                data.put("parentid", parentid);
            }
            if (!TextUtils.isEmpty(replycomment)) {
                data.put("replycomment", replycomment);
            }
            if (!TextUtils.isEmpty(commentid)) {
                data.put("commentid", commentid);
                this.commentId = commentid;
            }
            se = new StringEntity(data.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        CAMLog.d("NewsCommentEdit", data.toString());
        String url = CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.NewsCommentEdit);
        HttpPost method = new HttpPost(url);
        method.setEntity(se);
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(
                method));
    }

    /**
     * 删除评论
     * 
     * @Title: delete
     * @param newsid
     * @param commentid
     */
    public void delete(String newsid, String commentid) {
        JSONObject data = new JSONObject();
        StringEntity se = null;
        try {
            data.put("newsid", newsid);
            data.put("commentid", commentid);
            // Stored even when empty; onPostExecute then adds no Bundle because it checks for an
            // empty id.
            this.commentId = commentid;
            se = new StringEntity(data.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        CAMLog.d("NewsCommentDelete", data.toString());
        String url = CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.NewsCommentDelete);
        HttpPost method = new HttpPost(url);
        method.setEntity(se);
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(
                method));
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (this.isCancelled()) {
            return;
        }
        if (Helper.check(result)) {
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                // The Bundle is attached only when some call on this instance stored a non-empty
                // id. A collect reply therefore carries no data unless an earlier call stored one.
                if (!TextUtils.isEmpty(commentId)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("commentid", commentId);
                    msg.setData(bundle);
                }

                mHandler.sendMessage(msg);
            }
        } else {
            // Unlike the success branch, this message is built before the handler null check, and
            // it is simply dropped when there is no handler.
            Message msg = new Message();
            msg.what = 2;
            msg.obj = Helper.getErrReason(result);
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            }
        }
    }

}
