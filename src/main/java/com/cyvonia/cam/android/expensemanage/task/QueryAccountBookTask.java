/*
 * Fetches one page of account-book entries and hands them to the page through a JS callback. query
 * posts a page size of 20 with the given offset, plus an optional type and search key, to the
 * AccountBooks path. onPostExecute turns each JSON entry into a map of fixed fields and adds two
 * UI flags, both false. It then passes the list and the hasmore flag to the callback, and finally
 * hides the AccountBookActivty overlay.
 */
package com.cyvonia.cam.android.expensemanage.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.expensemanage.activity.AccountBookActivty;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryAccountBookTask extends BaseAsyncTask {

    private CAMApp app = CAMApp.getInstance();
    private Context mContext;
    private JSCallback callback;

    public QueryAccountBookTask(Context context, Handler handler,
                                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks, JSCallback callBack) {
        super(context, handler, tasks);
        this.mContext = context;
        this.callback = callBack;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }
        // A missing list gives an empty items list, and a missing hasmore reads as false.
        JSONArray array = result.optJSONArray("list");
        boolean hasMore = result.optBoolean("hasmore");
        List<Map<String, Object>> items = new ArrayList<>();
        if (array != null && array.length() > 0) {
            for (int n = 0, size = array.length(); n < size; n++) {
                // Missing fields fall back to their opt defaults: 0 for createtime and type, and
                // "" for the string fields.
                JSONObject item = array.optJSONObject(n);
                Map<String, Object> params = new HashMap<>();
                params.put("id", item.optString("id"));
                params.put("createtime", item.optLong("createtime"));
                params.put("type", item.optInt("type"));
                params.put("typename", item.optString("typename"));
                params.put("title", item.optString("title"));
                params.put("sub", item.optString("sub"));
                params.put("sum", item.optString("sum"));
                // Every row starts unselected and without its time header shown; the same flags
                // are also written into the source JSON entry.
                params.put("showtime", false);
                params.put("seleted", false);
                try {
                    item.put("showtime", false);
                    item.put("seleted", false);
                } catch (Exception e) {
                }
                items.add(params);
            }
        }
        // The callback receives {hasmore, list} even when the list is empty, and only if a
        // callback was given.
        Map<String, Object> params = new HashMap<>();
        params.put("hasmore", hasMore);
        params.put("list", items);
        if (callback != null) {
            callback.invoke(params);
        }

        // The overlay is hidden only after the callback has run; a cancelled task skips this step.
        if (mContext instanceof AccountBookActivty) {
            ((AccountBookActivty) mContext).showBafferLay(false);
        }

    }

    /**
     * 查询记账列表
     *
     * @param createtime:截点
     */
    public void query(int createtime, int sizeLimit, String keyword) {

        HttpPost req = new HttpPost(
                app.getRequestUrl().req(RequestURL.Path.AccountBooks));
        JSONObject data = new JSONObject();
        try {
            // The page size is fixed at 20 and does not depend on sizeLimit.
            data.put("limit", 20);
            // The createtime argument is sent as the paging offset.
            data.put("offset", createtime);
            // sizeLimit is sent as the type filter; -1 omits it, so entries of every type are
            // returned.
            if (sizeLimit != -1) {
                data.put("type", sizeLimit);
            }
            if (!StringUtil.isEmpty(keyword)) {
                // A non-empty keyword is sent under the key "id".
                data.put("id", keyword);
            }
            StringEntity se = new StringEntity(data.toString(), "utf-8");
            req.setEntity(se);
            HttpJson httpJson = new HttpJson(req);
            this.execute(httpJson);
        } catch (Exception e) {

        }
    }

}
