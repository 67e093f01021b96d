/*
 * Loads flow function definitions for a given type and reports them to a Handler. query posts
 * {"type": type} to the FlowFunctions endpoint on the thread pool. onPostExecute then turns the
 * response's "list" into FlowFunctionBean objects and sends message what 0 with that list, or what
 * 1 with an error string.
 */
package com.cyvonia.cam.android.supervise.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.supervise.bean.FlowFunctionBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class FlowFunctionListTask extends BaseAsyncTask {

    private Context mContext;
    private Handler mHandler;

    public FlowFunctionListTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
        super(context, handler, map);
        mContext = context;
        mHandler = handler;
    }

    /**
     * A cancelled task sends nothing at all, so the handler receives no message in that case.
     */
    @Override
    protected void onPostExecute(JSONObject object) {
        super.onPostExecute(object);

        if (isCancelled()) {
            return;
        }

        if (Helper.check(object)) {
            JSONArray array = object.optJSONArray("list");
            ArrayList<FlowFunctionBean> retList = new ArrayList<FlowFunctionBean>();
            // When "list" is missing or empty, an empty list is still sent as a success.
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    FlowFunctionBean bean = new FlowFunctionBean();
                    JSONObject j = array.optJSONObject(i);
                    bean.text = j.optString("name");
                    bean.typeid = j.optString("typeid");
                    bean.functionType = j.optInt("functiontype");
                    bean.flowType = j.optInt("flowtype");
                    bean.isNeedRemark = j.optBoolean("isneedremark");
                    bean.isNeedStaff = j.optBoolean("isneedstaff");
                    retList.add(bean);
                }
            }
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = retList;
                mHandler.sendMessage(msg);
            }
        } else {
            // Takes "explanation" first and falls back to "message". If both are absent the
            // handler receives an empty string.
            String msgStr = object.optString("explanation", "");
            if (msgStr.equals("")) {
                msgStr = object.optString("message", "");
            }
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = msgStr;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * The request is built and started together, so an exception in either step is caught below.
     */
    public void query(int type) {
        HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.FlowFunctions));
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            StringEntity entity = new StringEntity(json.toString(), "utf-8");
            httpPost.setEntity(entity);
            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(
                    httpPost));
        } catch (Exception e) {
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = "请求时报错";
                mHandler.sendMessage(msg);
            }
        }

    }

}
