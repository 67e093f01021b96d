/*
 * Loads one visit together with its comments. exe() posts {"id": visitid} to the queryVisit path
 * on the thread pool executor. onPostExecute parses the "visit" object into a VisitRecordBean,
 * attaches the comments parsed from the "commentchange" array, and sends the bean to the handler
 * as what 0. Cancellation sends what 4, and a failed reply sends the message built by
 * createLogicErrorMsg.
 */
package com.cyvonia.cam.android.customervisit.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.customerinfo.util.ParseUtil;
import com.cyvonia.cam.android.customervisit.bean.VisitRecordBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoGetVisitDetailTask extends BaseAsyncTask {

    public DoGetVisitDetailTask(Context context,
            Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> deliverHttpJsonMap) {
        super(context, handler, deliverHttpJsonMap);
    }

    public void exe(String visitid) {
        HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.queryVisit));
        JSONObject jsonParam = new JSONObject();
        try {
            // Errors while building the JSON or the entity are printed and execution goes on; a
            // failed entity stays null and the post is still executed.
            jsonParam.put("id", visitid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CAMLog.d("queryVisit", jsonParam.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonParam.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpPost.setEntity(entity);
        // Runs on AsyncTask.THREAD_POOL_EXECUTOR rather than through execute().
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(httpPost));
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            if (mHandler != null) {
                // Unlike the other outcomes, cancellation uses what 4, sent as an empty message.
                mHandler.sendEmptyMessage(4);
            }
            return;
        }
        if (Helper.check(result)) {
            // optJSONObject and optJSONArray return null when the key is missing or holds another
            // type, and the parse helpers receive that null as is.
            JSONObject visit = result.optJSONObject("visit");
            JSONArray comments = result.optJSONArray("commentchange");
            VisitRecordBean visitRecordBean = ParseUtil.parseVisitsByJSONObj(visit);
            visitRecordBean.setComments(ParseUtil.getChangCommentsByArray(comments));
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = visitRecordBean;
                mHandler.sendMessage(msg);
            }
        } else {
            if (mHandler != null) {
                mHandler.sendMessage(createLogicErrorMsg(result));
            }
        }
    }
}
