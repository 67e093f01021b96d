/*
 * Fetches one phone audit record by id and reports the outcome to a handler. query posts a body
 * holding only the id to the PhoneAuditRecord path and starts this task. onPostExecute then turns
 * the JSON reply into exactly one Handler message: what 0 carries the first parsed PhoneNO, and
 * what 2 carries an error text.
 */
package com.cyvonia.cam.android.phonenumber.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.needdealt.utils.JSONUtils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phonenumber.bean.PhoneNO;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryPhoneByIdTask extends BaseAsyncTask{

    /**
     * Kept so that onPostExecute can send its result message to the caller.
     */
    private Handler handler;

    public QueryPhoneByIdTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskHashMap) {
        super(context, handler, asyncTaskHashMap);
        this.handler = handler;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        boolean result = Helper.check(json);
        if (result) {
            PhoneNO phoneAudit = null;
            // A missing or empty "list" leaves phoneAudit null, which leads to the fixed not-found
            // message below. When several records come back, only the first is used.
            JSONArray list = json.optJSONArray("list");
            if (list != null && list.length() > 0) {
                List<PhoneNO> mlist = JSONUtils.getPhoneAudit(list);
                phoneAudit = mlist.get(0);
            }

            if (phoneAudit != null) {
                Message msg = new Message();
                msg.obj = phoneAudit;
                msg.what = 0;
                handler.sendMessage(msg);

            } else {
                Message msg = new Message();
                msg.obj = "未找到该数据";
                msg.what = 2;
                handler.sendMessage(msg);
            }
        } else {
            // The error text falls back from "explanation" to "message" to an empty string. For
            // example, a reply with no explanation and message "denied" sends "denied" with what
            // 2.
            String error = json.optString("explanation", "");
            if (error.equals("")) {
                error = json.optString("message", "");
            }
            Message msg = new Message();
            msg.obj = error;
            msg.what = 2;
            handler.sendMessage(msg);
        }
    }

    public void query(String id) {
        try {
            HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.PhoneAuditRecord));
            JSONObject json = new JSONObject();
            json.put("id", id);
            StringEntity se = new StringEntity(json.toString(), "utf-8");
            httpPost.setEntity(se);
            HttpJson httpJson = new HttpJson(httpPost);
            // Runs on the platform AsyncTask thread pool executor, which lets several tasks run in
            // parallel. A failure while building the request is only printed, so no message
            // reaches the handler.
            this.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, httpJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
