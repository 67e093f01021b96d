/*
 * Pages through related items from the server and turns the response into Related objects for a
 * Handler. exe builds a POST carrying limit and offset and starts this task on the thread pool
 * executor. onPostExecute then parses the JSON result. Handler messages use what 0 for success,
 * with the list in obj and a hasmore flag in the data Bundle. They use what 1 for cancellation or
 * a rejected response.
 */
package com.cyvonia.cam.android.customervisit.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.customervisit.bean.Related;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestRelatedTask extends BaseAsyncTask {

    public RequestRelatedTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
        super(context, handler, tasks);
    }
    
    public void exe(int limit, int offset){
        HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.relatedLimit));
        JSONObject jo = new JSONObject();
        // JSON errors here are only printed, so the request is still sent with whatever keys were
        // set.
        try {
            jo.put("limit", limit);
            jo.put("offset", offset);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CAMLog.d("relatedLimit", jo.toString());
        StringEntity se = null;
        try {
            se = new StringEntity(jo.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpPost.setEntity(se);
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(httpPost));
    }
    
    @Override
    protected void onPostExecute(JSONObject jo) {
        super.onPostExecute(jo);
        // On cancellation the handler gets what 1 with a null obj, unlike the error branch where
        // obj is a String, so receivers of what 1 must allow for null.
        if (isCancelled()) {
            if (mHandler != null){
                mHandler.sendEmptyMessage(1);
            }
            return;
        }
        if (Helper.check(jo)) {
            JSONArray ja = jo.optJSONArray("list");
            ArrayList<Related> relateds = new ArrayList<Related>();
            // A missing or empty "list" still yields a success message with an empty list.
            // Non-object entries are skipped, so a list of five with one null entry gives four
            // Related items.
            if (ja != null && ja.length() > 0) {
                for (int i = 0; i < ja.length(); i++) {
                    Related related = new Related();
                    JSONObject jso = ja.optJSONObject(i);
                    if(jso!=null){
                        related.setId(jso.optString("id"));
                        // The server's "staff" field becomes the sender.
                        related.setSender(jso.optString("staff"));
                        related.setContent(jso.optString("content"));
                        related.setVisitid(jso.optString("visitid"));
                        // createtime is read as a long and type as an int; missing values become 0
                        // through the opt getters.
                        related.setCreateTime(jso.optLong("createtime"));
                        related.setType(jso.optInt("type"));
                        relateds.add(related);
                    }
                }
            }
            Message msg = new Message();
            msg.what = 0;
            msg.obj = relateds;
            Bundle data = new Bundle();
            // optBoolean returns false when "hasmore" is absent, so a missing flag reads as no
            // more items.
            data.putBoolean("hasmore", jo.optBoolean("hasmore"));
            msg.setData(data);
            mHandler.sendMessage(msg);
        } else {
            // Error text prefers "explanation", falls back to "message", and ends as an empty
            // string if neither is present. For example, {"message":"timeout"} yields "timeout".
            String error = jo.optString("explanation", "");
            if (error.equals(""))
                error = jo.optString("message", "");
            Message msg = new Message();
            msg.what = 1;
            msg.obj = error;
            mHandler.sendMessage(msg);
        }
    
    }

}
