/*
 * Fetches the category list for a function code and passes it to the handler given to the
 * constructor. query posts {"function": n} to the type endpoint on the thread pool executor.
 * onPostExecute builds a HasPageType with id and name from each DATAS item, then sends what 0 with
 * the list as obj and the enablefilter flag in the message's data bundle, or what 1 with an error
 * text. mHandler here is the field inherited from BaseAsyncTask.
 */
package com.cyvonia.cam.android.hasdealt.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.hasdealt.bean.HasPageType;
import com.cyvonia.cam.android.hasdealt.commom.HasDealtConstant;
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

public class HasDealtTypeTask extends BaseAsyncTask {

    public HasDealtTypeTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
        super(context, handler, map);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // A cancelled task sends nothing to the handler.
        if (isCancelled()) {
            return;
        }
        if (Helper.check(result)) {
            JSONArray jsonLists = result.optJSONArray(HasDealtConstant.DATAS);
            // A missing flag reads as false.
            boolean enablefilter = result.optBoolean(HasDealtConstant.ENABLE_FILTER);
            ArrayList<HasPageType> list = new ArrayList<HasPageType>();
            // An absent or empty array still yields a success message with an empty list.
            if (jsonLists != null && jsonLists.length() > 0) {
                for (int i = 0; i < jsonLists.length(); i++) {
                    JSONObject jsonObject = jsonLists.optJSONObject(i);
                    HasPageType mCustomerType = new HasPageType();
                    mCustomerType.id = jsonObject.optString(HasDealtConstant.ID);
                    mCustomerType
                            .name = jsonObject.optString(HasDealtConstant.NAME);
                    list.add(mCustomerType);
                }
            }
            
            if (mHandler != null) {
                {
                    Bundle bundle = new Bundle();
                    // The flag travels in the bundle because obj already holds the list.
                    bundle.putBoolean(HasDealtConstant.ENABLE_FILTER, enablefilter);
                    Message message = new Message();
                    message.what = 0;
                    message.obj = list;
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }
            }
        } else {
            // Prefers explanation and falls back to message, or sends an empty string.
            String message = result.optString("explanation", "");
            if (message.equals("")) {
                message = result.optString("message", "");
            }
            if (mHandler != null) {
                {
                    Message m = new Message();
                    m.what = 1;
                    m.obj = message;
                    mHandler.sendMessage(m);
                }
            }
        }
    }

    /**
     * function is the only field in the body.
     */
    public void query(int function) {

        HttpPost httpPost;
        try {
            httpPost = new HttpPost(
                    CAMApp.getInstance().getRequestUrl()
                            .req(RequestURL.Path.HasDealtType));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("function", function);
            httpPost.setEntity(new StringEntity(jsonObject.toString(), "utf-8"));
            // Errors while building the request are swallowed, so no message reaches the handler.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new HttpJson(httpPost));
        } catch (Exception e) {
        }
    }
}
