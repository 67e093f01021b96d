/*
 * Loads one news item's details: exe saves the id, posts it as newsid on the thread-pool executor,
 * and onPostExecute builds a NewsBean from the top-level fields of the response. The bean is sent
 * to the handler as obj of a what 0 message; a result rejected by Helper.check becomes an error
 * message from createLogicErrorMsg instead.
 */
package com.cyvonia.cam.android.news.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.news.bean.NewsBean;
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
 * 获取新闻详情
 * 
 */
public class GetNewsDetailTask extends BaseAsyncTask {
    private String newsId;

    public GetNewsDetailTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
        super(context, handler, map);
    }

    public void exe(String newsId) {
        // Saved so onPostExecute can set the bean's newsid, which it does not read from the
        // response.
        this.newsId = newsId;
        JSONObject body = new JSONObject();
        StringEntity stringEntity = null;
        try {
            body.put("newsid", newsId);
            CAMLog.d("NewsDetail", body.toString());
            // If building the body throws, the stack trace is printed and exe still builds and
            // sends the request.
            stringEntity = new StringEntity(body.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.NewsDetail));
        request.setEntity(stringEntity);
        HttpJson json = new HttpJson(request);
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson[] {
            json
        });
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }

        if (Helper.check(result)) {
            // Fields are read from the top level of the result, not from a nested object; missing
            // keys become empty strings, 0 or false.
            NewsBean bean = new NewsBean();
            // Comes from the id passed to exe, so it matches what the caller asked for.
            bean.newsid = newsId;
            bean.tempid = result.optString("tempid");
            bean.title = result.optString("title");
            bean.dept = result.optString("dept");
            bean.author = result.optString("author");
            bean.thumb = result.optString("thumb");
            bean.category = result.optString("category");
            bean.content = result.optString("content");
            bean.readcount = result.optInt("readcount");
            bean.likecount = result.optInt("likecount");
            bean.iscollect = result.optBoolean("iscollect");
            bean.haslike = result.optBoolean("haslike");
            bean.ismgr = result.optBoolean("ismgr");
            bean.commentcount = result.optInt("commentcount");
            bean.enablecomment = result.optBoolean("enablecomment");
            bean.enablelike = result.optBoolean("enablelike");
            bean.publishtime = result.optLong("publishtime");
            bean.isheadline = result.optBoolean("isheadline");
            bean.copylimit = result.optBoolean("copylimit");


            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                // The message carries a single NewsBean, not a list, and has no data bundle.
                msg.obj = bean;
                mHandler.sendMessage(msg);
            }

        } else {
            mHandler.sendMessage(createLogicErrorMsg(result));
        }

    }
}
