/*
 * Loads the KnowWay options with getKonwWay and submits a chosen name with submit. Each is a JSON
 * POST to a home-URL path on AsyncTask.THREAD_POOL_EXECUTOR. Both share one onPostExecute, which
 * turns a successful reply's "list" array into KnowWayBean objects and sends them as message 0, or
 * otherwise sends the base class's logic error message. A cancelled task sends nothing.
 */
package com.cyvonia.cam.android.register.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.register.bean.KnowWayBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class KnowWayTask extends BaseAsyncTask {

    public KnowWayTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncMap) {
        super(context, handler, asyncMap);
    }

    /**
     * 获取了解途径
     */
    public void getKonwWay() {
        JSONObject ob = new JSONObject();
        StringEntity se = null;
        try {
            // The body is an empty JSON object, so the request carries no fields.
            se = new StringEntity(ob.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .reqByHomeUrl(RequestURL.Path.GetKonwWay));

        post.setEntity(se);
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(post));
    }

    /**
     * 提交了解途径
     * 
     * @param name
     *            了解途径名称
     */
    public void submit(String tenantid, String name) {
        JSONObject ob = new JSONObject();
        StringEntity se = null;
        try {
            ob.put("name", name);
            ob.put("tenantid", tenantid);
            se = new StringEntity(ob.toString(), "UTF-8");
            CAMLog.d("SubmitKnowWay", ob.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .reqByHomeUrl(RequestURL.Path.SubmitKnowWay));
        post.setEntity(se);
        // Submit shares the result handling of getKonwWay, so a successful submit reply without a
        // "list" still yields message 0 with an empty list.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(post));
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }
        if (Helper.check(result)) {
            // key:name need:needinput

            JSONArray arr = result.optJSONArray("list");
            // A missing or empty "list" gives an empty ArrayList, never null, in the message.
            ArrayList<KnowWayBean> list = new ArrayList<KnowWayBean>();
            if(arr != null && arr.length() > 0){
                for(int i = 0; i < arr.length(); i++){
                    JSONObject json = arr.optJSONObject(i);
                    // Entries that are not JSON objects are skipped; for example
                    // [{"name":"A","needinput":true}, 5] yields one bean named A with needInput
                    // true.
                    if(json != null){
                        KnowWayBean bean = new KnowWayBean();
                        bean.name = json.optString("name");
                        // optBoolean treats a missing "needinput" as false, and each new bean
                        // starts unselected with no input text.
                        bean.needInput = json.optBoolean("needinput");
                        list.add(bean);
                    }
                }
            }
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = list;
                mHandler.sendMessage(msg);
            }
        } else {
            mHandler.sendMessage(createLogicErrorMsg(result));
        }
    }
}
