/*
 * Fetches one page of the expense-audit list and passes it to a Handler. query posts a page size
 * of 20 and an offset to the BaoxiaoAuditList path, using the thread-pool executor. onPostExecute
 * checks the reply with Helper.check. On success, it sends what 0 with the list converted by
 * JSONUtils.getBaoXiaoList, and a Bundle holding hasmore. On failure, it sends the server's
 * retcode as what and the error reason as obj. Both messages are sent only when a handler is set.
 */
package com.cyvonia.cam.android.expensemanage.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.needdealt.utils.JSONUtils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryBXAuditListTask extends BaseAsyncTask {
    /**
     * Holds the last received list; each successful reply replaces it.
     */
    private JSONArray array;
    private CAMApp app = CAMApp.getInstance();

    public QueryBXAuditListTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
        super(context, handler, tasks);
        // The handler reaches the inherited mHandler through the super call; onPostExecute reads
        // it from there.
        this.mContext = context;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }
        if (Helper.check(result)) {
            array = result.optJSONArray("list");
            if (mHandler != null) {
                Message msg = new Message();
                // The converted list goes in obj, and the paging flag goes in the Bundle under
                // "hasmore".
                msg.obj = JSONUtils.getBaoXiaoList(array);
                Bundle data = new Bundle();
                boolean hasMore = result.optBoolean("hasmore");
                data.putBoolean("hasmore", hasMore);
                msg.setData(data);
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        } else {
            if (mHandler != null) {
                Message msg = new Message();
                // On failure, what holds the server's retcode, or 0 when the key is absent, and
                // obj holds the text from Helper.getErrReason.
                msg.what = result.optInt("retcode");
                msg.obj = Helper.getErrReason(result);
                mHandler.sendMessage(msg);
            }
        }

    }

    public void query(long createtime) {
        try {
            HttpPost req = new HttpPost(app.getRequestUrl().req(
                    RequestURL.Path.BaoxiaoAuditList));
            JSONObject data = new JSONObject();
            data.put("limit", 20);
            // The createtime value is sent as the paging offset; the page size is fixed at 20.
            data.put("offset", createtime);
            req.setEntity(new StringEntity(data.toString(), "utf-8"));
            HttpJson httpJson = new HttpJson(req);
            // This starts through the thread-pool executor, whereas the other tasks call
            // execute().
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, httpJson);
        } catch (Exception e) {
            
        }
    }

}
