/*
 * Fetches one page of replies for an article. exe builds a JSON body holding the article id, a
 * fixed limit of 20 and the sort order, and posts it to the NewsCommentReplys path on the thread
 * pool. onPostExecute then turns the returned "list" array into ReplyBean objects for the handler.
 * The article id is kept in parentid between the two calls so that each bean can be stamped with
 * it. A passing result goes out as message what 0 with the list as obj, and a failing one goes out
 * as the message built by createLogicErrorMsg.
 */
package com.cyvonia.cam.android.news.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.news.bean.ReplyBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: GetReplysTask
 * @Description: 获取文章评论列表
 */
public class GetReplysTask extends BaseAsyncTask {

    /**
     * Written by exe and read back in onPostExecute. It holds the article id, not a parent comment
     * id, and is copied into each bean's newsid.
     */
    private String parentid;

    public GetReplysTask(Context c, Handler h,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> m) {
        super(c, h, m);
    }

    /**
     * 获取评论及回复列表
     * 
     * @Title: exe
     * @param newsid 文章id
     * @param orderby 排序
     */
    public void exe(String newsid, int orderby) {
        parentid = newsid;
        JSONObject data = new JSONObject();
        StringEntity se = null;
        try {
            data.put("parentid", newsid);
            // The page size is fixed at 20, and no offset or page field is sent in the body.
            data.put("limit", 20);
            data.put("orderby", orderby);
            CAMLog.d("NewsCommentReplys", data.toString());
            se = new StringEntity(data.toString(), "UTF-8");
        } catch (Exception e) {
            // If building the body throws, the exception is only printed and se stays null, while
            // the request below is still sent.
            e.printStackTrace();
        }
        String url = CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.NewsCommentReplys);
        HttpPost method = new HttpPost(url);
        method.setEntity(se);
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(
                method));
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // A cancelled task sends nothing to the handler.
        if (this.isCancelled()) {
            return;
        }
        if (Helper.check(result)) {
            JSONArray arr = result.optJSONArray("list");
            // The list is created before the array check, so a passing result whose list is
            // missing or empty still reaches the handler as an empty list rather than null.
            ArrayList<ReplyBean> list = new ArrayList<ReplyBean>();
            if (arr != null && arr.length() > 0) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.optJSONObject(i);
                    // Entries that are not JSON objects are skipped. Missing fields fall back to
                    // the opt defaults: empty string, false, 0 or 0L.
                    if (obj != null) {
                        ReplyBean bean = new ReplyBean();
                        bean.newsid = parentid;
                        bean.commentid = obj.optString("commentid");
                        bean.staffid = obj.optString("staffid");
                        bean.staffname = obj.optString("staffname");
                        bean.replystaff = obj.optString("replystaff");
                        bean.replystaffname = obj.optString("replystaffname");
                        bean.replycomment = obj.optString("replycomment");
                        bean.content = obj.optString("content");
                        bean.haslike = obj.optBoolean("haslike");
                        bean.likecount = obj.optInt("likecount");
                        bean.dept = obj.optString("dept");
                        bean.time = obj.optLong("time");
                        JSONObject avatarJson = obj.optJSONObject("avatar");
                        // The bean's avatar stays unset when the entry has no avatar object.
                        if (avatarJson != null) {
                            AvatarImage image = new AvatarImage();
                            image.setName(avatarJson.optString("name"));
                            image.setType(avatarJson.optInt("type"));
                            image.setFileId(avatarJson.optString("fileid"));
                            bean.avatar = image;
                        }
                        list.add(bean);
                    }
                }
            }
            // Both the success path and the error path below check mHandler for null.
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = list;
                mHandler.sendMessage(msg);
            }
        } else {
            if (mHandler != null) {
                // Failures are reported through the base class helper rather than as a what-2
                // message carrying the reason.
                mHandler.sendMessage(createLogicErrorMsg(result));
            }
        }
    }
}
