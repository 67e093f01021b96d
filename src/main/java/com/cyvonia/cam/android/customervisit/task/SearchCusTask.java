/*
 * Searches customers on the server by keyword and delivers the matches to a Handler. query posts
 * the keyword as UTF-8 JSON and executes this task. onPostExecute turns each list entry into a
 * CustomerBean holding only id, name and address. Success is sent as what 0 with the list in obj,
 * and failure as what 1 with an error String.
 */
package com.cyvonia.cam.android.customervisit.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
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

//搜索客户
public class SearchCusTask extends BaseAsyncTask {

    public SearchCusTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
        super(context, handler, tasks);
        mHandler = handler;
    }

    public void query(String key) {

        HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.CustomerSearch));
        JSONObject jo = new JSONObject();
        try {
            jo.put("search", key);
            httpPost.setEntity(new StringEntity(jo.toString(), "utf-8"));
            execute(new HttpJson(httpPost));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(JSONObject jo) {
        super.onPostExecute(jo);
        if (isCancelled()) {
            // Unlike RequestRelatedTask, cancellation sends nothing here, so callers must not wait
            // on a reply after cancelling.
            return;
        }
        if (Helper.check(jo)) {
            // With no handler the successful response is dropped without parsing.
            if (mHandler != null) {
                ArrayList<CustomerBean> customers = new ArrayList<CustomerBean>();
                JSONArray ja = jo.optJSONArray("list");
                // An absent or empty "list" yields what 0 with an empty list, and entries that are
                // not JSON objects are skipped.
                if (ja != null && ja.length() > 0) {
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject joo = ja.optJSONObject(i);
                        if (joo != null) {
                            CustomerBean customer = new CustomerBean();
                            customer.setCustomerid(joo.optString("id"));
                            customer.setName(joo.optString("name"));
                            customer.setAddress(joo.optString("address"));
                            customers.add(customer);
                        }
                    }
                }
                Message msg = new Message();
                msg.what = 0;
                msg.obj = customers;
                mHandler.sendMessage(msg);
            }

        } else {
            // Error text comes from "explanation", then "message", and is otherwise empty; for
            // example {"explanation":"denied"} yields "denied".
            String error = jo.optString("explanation", "");
            if (error.equals("")) {
                error = jo.optString("message", "");
            }
            if (mHandler != null) {
                Message msg = new Message();
                msg.obj = error;
                msg.what = 1;
                mHandler.sendMessage(msg);
            }

        }
    }

}
