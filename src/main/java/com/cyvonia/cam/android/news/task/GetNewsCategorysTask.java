/*
 * Loads the list of news categories: exe posts an empty JSON object on the thread-pool executor,
 * and onPostExecute builds one NewsCategorysBean per list entry and sends the list to the handler
 * as a what 0 message, or sends an error message from createLogicErrorMsg.
 */
package com.cyvonia.cam.android.news.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.news.bean.NewsCategorysBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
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
 * 获取新闻类型
 * 
 */
public class GetNewsCategorysTask extends BaseAsyncTask {

    public GetNewsCategorysTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
        super(context, handler, map);
    }

    public void exe() {
        JSONObject body = new JSONObject();
        StringEntity stringEntity = null;
        try {
            // The request body is always the empty object, since no fields are put into it.
            stringEntity = new StringEntity(body.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.NewsCategoryList));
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
            ArrayList<NewsCategorysBean> list = new ArrayList<NewsCategorysBean>();
            // A missing or empty list still yields a success message with an empty list;
            // non-object entries are skipped.
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    if (obj != null) {
                        NewsCategorysBean item = new NewsCategorysBean();
                        item.categoryid = obj.optString("categoryid");
                        item.name = obj.optString("name");
                        list.add(item);
                    }
                }
            }
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                // Unlike the paged tasks, no hasmore bundle is attached; the message carries only
                // the list.
                msg.obj = list;
                mHandler.sendMessage(msg);
            }

        } else {
            // Any result rejected by Helper.check is reported with createLogicErrorMsg.
            mHandler.sendMessage(createLogicErrorMsg(result));
        }

    }
}
