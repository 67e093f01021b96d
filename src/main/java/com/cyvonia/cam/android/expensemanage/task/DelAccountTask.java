/*
 * Sends a delete request for one account-book record and reports the outcome to the page through a
 * JS callback. del builds a JSON body holding only the record id, posts it to the DelAccount path
 * and starts the task. onPostExecute then runs with the server reply. If Helper.check accepts the
 * reply, the callback receives a map with retcode 0. If the context is an AccountBookActivty, the
 * overlay is hidden on both outcomes.
 */
package com.cyvonia.cam.android.expensemanage.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.expensemanage.activity.AccountBookActivty;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class DelAccountTask extends BaseAsyncTask {
    /**
     * Singleton app object, used only to resolve the request URL for the DelAccount path.
     */
    private CAMApp app = CAMApp.getInstance();

    private Context mContext;
    private JSCallback callback;

    public DelAccountTask(Context context, Handler handler,
                          HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks, JSCallback callBack) {
        super(context, handler, tasks);
        this.mContext = context;
        this.callback = callBack;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // A cancelled task returns before the callback and the overlay step, so the overlay keeps
        // its current state.
        if (isCancelled()) {
            return;
        }
        // The callback is invoked only when the reply passes the check; on failure the page gets
        // no call from this task.
        if (Helper.check(result)) {
            Map<String, Object> params = new HashMap<>();
            // The reply carries a fixed 0 rather than any code from the server.
            int retCode = 0;
            params.put("retcode", retCode);
            callback.invoke(params);
        }
        // This runs whether or not the check passed, so the overlay is hidden after success and
        // after failure.
        if (mContext instanceof AccountBookActivty) {
            ((AccountBookActivty) mContext).showBafferLay(false);
        }
    }

    public void del(String id) {
        HttpPost req = new HttpPost(app.getRequestUrl().req(
                RequestURL.Path.DelAccount));
        JSONObject data = new JSONObject();
        try {
            data.put("id", id);
            // The body is the JSON text, e.g. {"id":"abc"}, encoded as UTF-8.
            StringEntity se = new StringEntity(data.toString(), "utf-8");
            req.setEntity(se);
            HttpJson httpJson = new HttpJson(req);
            this.execute(httpJson);
        } catch (Exception e) {

        }
    }

}
