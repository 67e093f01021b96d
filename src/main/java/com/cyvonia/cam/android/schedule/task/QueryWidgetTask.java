/*
 * Fetches agenda items for a widget and hands them to a handler as a list of WidgetBean. query
 * puts every parameter in the URL's query string and sends it as a POST with no body, starting the
 * task on the thread-pool executor. onPostExecute turns each agendas entry into a bean and sends
 * what 0 with the list, or what 1 with an error text.
 */
package com.cyvonia.cam.android.schedule.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.schedule.bean.WidgetBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询Widget数据异步任务类
 * 
 */
public class QueryWidgetTask extends BaseAsyncTask {

    private Handler handler;
    private CAMApp app;

    public QueryWidgetTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskMap) {
        super(context, handler, asyncTaskMap);
        this.handler = handler;
        app = CAMApp.getInstance();
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }
        Message message;
        if (Helper.check(result)) {

            WidgetBean bean;
            JSONArray agendasArray = result.optJSONArray("agendas");

            ArrayList<WidgetBean> widgetList = new ArrayList<WidgetBean>();
            // The list is sent even when agendas is missing or empty, so obj on what 0 is never
            // null.
            if (agendasArray != null && agendasArray.length() > 0) {

                for (int i = 0; i < agendasArray.length(); i++) {
                    JSONObject jSONObject = agendasArray.optJSONObject(i);
                    bean = new WidgetBean();
                    // Missing string fields become empty strings and a missing linktype becomes 0,
                    // following JSONObject's opt defaults.
                    bean.setId(jSONObject.optString("id"));
                    bean.setTitle(jSONObject.optString("title"));
                    bean.setTime(jSONObject.optString("time"));
                    bean.linkId=jSONObject.optString("linkid");
                    bean.linkType=jSONObject.optInt("linktype");
                    widgetList.add(bean);
                }
            }

            message = new Message();
            message.what = 0;
            message.obj = widgetList;
            handler.sendMessage(message);

        } else {
            // The error text prefers explanation, then message, else an empty string.
            String explanation = result.optString("explanation", "");
            if (explanation.equals("")) {
                explanation = result.optString("message", "");
            }
            message = new Message();
            message.obj = explanation;
            message.what = 1;
            handler.sendMessage(message);
        }
    }


    public void query(String tenantId) {

        // With a null or empty tenantId no request is made and the handler receives no message.
        if (!StringUtil.isEmpty(tenantId)) {
            // Sends the device code as verifycontent with verifytype=1. It also sends the current
            // time in ms as timestamp, so no two calls build the same URL.
            String url = RequestURL.homeUrl + "/mobile/agenda/widgetdata?"
                    + "verifytype=1&verifycontent="
                    + CAMApp.getInstance().getDeviceCode() + "&tenantid="
                    + tenantId+"&timestamp="+System.currentTimeMillis();
            HttpPost httpPost = new HttpPost(url);
            
            // Runs on THREAD_POOL_EXECUTOR instead of the plain execute used by the mark and
            // schedule query tasks.
            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(httpPost));
            
        }

    }

}
