/*
 * Posts JSON requests to the customer-check endpoints on the thread pool and turns each reply into
 * a Handler message. getList sends a paged search and getTypeList sends an empty body; both wrap
 * an HttpPost in HttpJson and start the task. onPostExecute reads the reply's list array into both
 * a CustomerBean list and a string list and sends the one that isReqType selects, with what 0 and
 * a hasmore flag. A cancelled task sends what 4 instead, and a reply that Helper.check rejects is
 * passed on through createLogicErrorMsg.
 */
package com.cyvonia.cam.android.customercheck.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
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

public class GetCusCheckTask extends BaseAsyncTask {

    /**
     * Chooses which parsed list onPostExecute sends. Only getTypeList sets it, and it does so
     * before starting the task so the result callback sees the value.
     */
    private boolean isReqType = false;

    public GetCusCheckTask(Context context, Handler mHandler,
                           HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> handlers) {
        super(context, mHandler, handlers);
    }

    /**
     * Builds the body from keyword, count and index: getList("abc", 20, 40) sends search abc with
     * limit 20 and offset 40, while a null or empty keyword leaves search out, so only limit and
     * offset are sent.
     */
    public void getList(String keyword, int count, int index) {
        String url = CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.CusCheckCusList);
        HttpPost post = new HttpPost(url);
        JSONObject params = new JSONObject();
        try {
            if (!TextUtils.isEmpty(keyword)) {
                params.put("search", keyword);
            }
            params.put("limit", count);
            params.put("offset", index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CAMLog.d("CusCheckCusList", params.toString());

        StringEntity entity = null;
        try {
            entity = new StringEntity(params.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        post.setEntity(entity);
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(post));
    }

    public void getTypeList() {
        isReqType = true;
        String url = CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.CusCheckCusType);
        HttpPost post = new HttpPost(url);
        JSONObject params = new JSONObject();
        // No fields are added, so the body is an empty JSON object sent as UTF-8.
        CAMLog.d("CusCheckCusType", params.toString());

        StringEntity entity = null;
        try {
            entity = new StringEntity(params.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        post.setEntity(entity);
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(post));
    }

    @Override
    protected void onPostExecute(JSONObject jo) {
        super.onPostExecute(jo);
        // A cancelled task parses nothing and only sends an empty message with what 4.
        if (isCancelled()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(4);
            }
            return;
        }

        if (Helper.check(jo)) {
            ArrayList<CustomerBean> list = new ArrayList<CustomerBean>();
            ArrayList<String> typelist = new ArrayList<>();
            // A missing or empty list array leaves both lists empty, and they are still sent as a
            // success with what 0.
            JSONArray array = jo.optJSONArray("list");
            if (array != null && array.length() > 0) {
                JSONObject item = null;
                CustomerBean bean = null;
                for (int i = 0; i < array.length(); i++) {
                    item = array.optJSONObject(i);
                    // Entries that are not JSON objects are skipped here; optString fills any
                    // absent id, code or name with an empty string.
                    if (item != null) {
                        bean = new CustomerBean();
                        bean.setCustomerid(item.optString("id"));
                        bean.code = item.optString("code");
                        bean.setName(item.optString("name"));
                        list.add(bean);
                    }
                }
                // Every entry of the same array is also read as a string, so an object entry
                // becomes its JSON text in typelist; only one of the two lists is ever sent.
                for (int i = 0; i < array.length(); i++) {
                    typelist.add(array.optString(i));
                }
            }

            if (mHandler != null) {
                Message msg = new Message();
                if (isReqType) {
                    msg.obj = typelist;
                } else {
                    msg.obj = list;
                }
                Bundle data = new Bundle();
                // optBoolean gives false when the reply has no hasmore field.
                data.putBoolean("hasmore", jo.optBoolean("hasmore"));
                msg.setData(data);
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        } else {
            if (mHandler != null) {
                mHandler.sendMessage(createLogicErrorMsg(jo));
            }
        }
    }
}
