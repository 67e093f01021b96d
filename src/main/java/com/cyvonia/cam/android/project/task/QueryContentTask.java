/*
 * Loads the content entries of one project, caches them in CAMApp's content map keyed by project
 * id, and passes them to the Handler. query(id) records the id and posts {"projectid": id}, or a
 * POST with no body when the id is empty, on the shared thread pool. onPostExecute then parses
 * contentlist into the list field. That same list object is both cached and sent, so the Handler's
 * receiver and later readers of the map share one instance. Success goes out as what 0; a server
 * error or a failure to build the request goes out as what 101.
 */
package com.cyvonia.cam.android.project.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.project.bean.ProjContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 功能 查询项目文档列表
 * 
 */
public class QueryContentTask extends BaseAsyncTask {

    public Context mContext;
    public Handler mHandler;

    public QueryContentTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList) {
        super(context, handler, taskList);
        mContext = context;
        mHandler = handler;
    }

    /**
     * Set by query and read in onPostExecute as the cache key; while StringUtil.isEmpty reports it
     * empty, the reply is not cached.
     */
    private String projectId;// 项目id

    /**
     * 解析项目文档
     * 
     * @param json
     */
    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        if (isCancelled()) {

            return;
        }

        if (Helper.check(json)) {
            JSONArray jsonArray = json.optJSONArray("contentlist");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    ProjContent c = new ProjContent();
                    c.setId(jsonObject.optString("id"));
                    c.setContent(jsonObject.optString("content"));
                    // optLong gives 0 when time is missing.
                    c.setTime(jsonObject.optLong("time"));
                    list.add(c);
                }
                // Caching happens only for a non-empty contentlist, so an empty reply leaves any
                // earlier entry for this project in the map while the Handler still gets an empty
                // list.
                if (!StringUtil.isEmpty(projectId)) {
                    CAMApp.getInstance().getContentMap().put(projectId, list);
                }
            }
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = list;
                mHandler.sendMessage(msg);
            }
        } else {
            String error = json.optString("explanation", "");
            if (error.equals("")) {
                error = json.optString("message", "");
            }

            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 101;
                msg.obj = error;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Declared after the constructor but initialized before the constructor body runs, so it is
     * never null when onPostExecute adds to it.
     */
    private ArrayList<ProjContent> list = new ArrayList<ProjContent>();

    /**
     * 查询项目文档
     * 
     */
    public void query(String id) {
        // Must be set before execution starts, because onPostExecute reads it to choose the cache
        // key.
        projectId = id;
        try {
            HttpPost httpRequest = new HttpPost(CAMApp.getInstance()
                    .getRequestUrl().req(RequestURL.Path.QueryContent));

            // With an empty id the POST carries no body; the reply is still parsed and sent but
            // not cached.
            if (!StringUtil.isEmpty(id)) {
                JSONObject o = new JSONObject();
                o.put("projectid", id);
                // The body is UTF-8 JSON, e.g. id p1 gives {"projectid":"p1"}.
                StringEntity entity = new StringEntity(o.toString(), "utf-8");
                httpRequest.setEntity(entity);
            }

            this.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(),
                    new HttpJson(httpRequest));

        } catch (Exception e1) {
            // A failure while building the JSON or starting the task reaches the Handler as what
            // 101 with a fixed text about the request parameters, the same code as a server error.
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 101;
                msg.obj = "请求参数问题";
                mHandler.sendMessage(msg);
            }
        }
    }
}
