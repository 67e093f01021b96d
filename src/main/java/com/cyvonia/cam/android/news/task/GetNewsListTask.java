/*
 * Fetches one page of news, either for a category or the collected items, and passes it to a
 * Handler. exe posts categoryid when present, the iscollect flag, a page size of 20 and an offset,
 * and runs the request on the thread-pool executor. onPostExecute builds a NewsBean per list entry
 * with the fields a list row needs. It then sends a what 0 message with the list and a hasmore
 * flag in its data bundle, which NewsFragment's handler reads, or an error message from
 * createLogicErrorMsg.
 */
package com.cyvonia.cam.android.news.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.cam.android.news.bean.NewsBean;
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
 * 获取新闻列表
 * 
 */
public class GetNewsListTask extends BaseAsyncTask {

    public GetNewsListTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
        super(context, handler, map);
    }

    /**
     * 
     * @param categoryId 类型id
     * @param iscollect 是否为收藏
     * @param offset 查询起始下标
     */
    public void exe(String categoryId, boolean iscollect, int offset) {
        JSONObject body = new JSONObject();
        StringEntity stringEntity = null;
        try {
            // Null or empty ids leave categoryid out of the body entirely instead of sending an
            // empty value.
            if (!TextUtils.isEmpty(categoryId)) {
                body.put("categoryid", categoryId);
            }
            // Always sent, so the body states whether collected items are wanted, true or false.
            body.put("iscollect", iscollect);
            body.put("limit", 20);
            // offset is the start index, e.g. 0 for the first page and 20 for the next with this
            // page size.
            body.put("offset", offset);
            CAMLog.d("NewsList", body.toString());
            // If building the body throws, the stack trace is printed and exe still goes on to
            // send the request.
            stringEntity = new StringEntity(body.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.NewsList));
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
            JSONArray jsonArray = result.optJSONArray("list");
            ArrayList<NewsBean> list = new ArrayList<NewsBean>();
            // A missing or empty list still sends a success message with an empty list, which
            // NewsFragment shows as its error page when the first page is empty.
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    if (obj != null) {
                        NewsBean newsItem = new NewsBean();
                        // Only list-row fields are read; the others keep Java defaults until a
                        // detail load fills them.
                        newsItem.newsid = obj.optString("newsid");
                        newsItem.title = obj.optString("title");
                        newsItem.content = obj.optString("content");
                        newsItem.thumb = obj.optString("thumb");
                        newsItem.picnum = obj.optInt("picnum");
                        newsItem.dept = obj.optString("dept");
                        newsItem.publishtime = obj.optLong("publishtime");
                        newsItem.isheadline = obj.optBoolean("isheadline");
                        newsItem.commentcount = obj.optInt("commentcount");

                        list.add(newsItem);
                    }
                }
            }
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = list;
                Bundle bundle = new Bundle();
                // hasmore reads as false when absent, which turns off pull-to-load-more in
                // NewsFragment.
                bundle.putBoolean("hasmore", result.optBoolean("hasmore"));
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }

        } else {
            // A result rejected by Helper.check is passed to createLogicErrorMsg to build the
            // failure message.
            mHandler.sendMessage(createLogicErrorMsg(result));
        }

    }

}
