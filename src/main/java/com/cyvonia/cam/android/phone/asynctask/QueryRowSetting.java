/*
 * Fetches the server's per-field row settings and stores them in the app as a map keyed by field
 * code. query builds a POST with no body to the QueryRowSettings path and starts the task.
 * onPostExecute then parses the reply that BaseAsyncTask returns.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.modle.RowSettringBean;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryRowSetting extends BaseAsyncTask {
    private Handler mhandler;


    public void query() {
        HttpPost request = new HttpPost(CAMApp.getInstance()
                .getRequestUrl().req(RequestURL.Path.QueryRowSettings));
        execute(new HttpJson[] { new HttpJson(request) });
    }

    /**
     * taskList is handed on to BaseAsyncTask unchanged.
     */
    public QueryRowSetting(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList) {
        super(context, handler, taskList);
        this.mhandler = handler;
    }


    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        // A cancelled task returns without touching the stored settings or messaging the handler.
        if (isCancelled()) {
            return;
        }
        if (Helper.check(json)) {
            JSONArray array = json.optJSONArray("result");
            // The map is installed even when result is missing or empty, which replaces any
            // earlier settings with an empty map.
            HashMap<String, RowSettringBean> map = new HashMap<>();
            if (null != array) {
                if (array.length() > 0 ) {
                    for (int i=0;i<array.length(); i++) {
                        JSONObject jsonObject = array.optJSONObject(i);
                        RowSettringBean bean = new RowSettringBean();
                        bean.setCode(jsonObject.optString("code"));
                        bean.setEdit(jsonObject.optBoolean("isedit"));
                        bean.setIsaudit(jsonObject.optBoolean("isaudit"));
                        bean.setMaxLength(jsonObject.optInt("maxlength"));
                        bean.setName(jsonObject.optString("name"));
                        bean.setState(jsonObject.optInt("state"));
                        bean.setReason(jsonObject.optString("reason"));
                        bean.setType(jsonObject.optInt("type"));
                        bean.setNewContent(jsonObject.optString("content"));
                        bean.setVisibility(jsonObject.optInt("visibility"));
                        // If a code repeats, the later entry overwrites the earlier one.
                        map.put(bean.getCode(),bean);
                    }
                }

            }


            CAMApp.getInstance().setRowSettingMap(map);
        } else {
            String explanation = json.optString("explanation", "");
            if (explanation.equals("")) {
                String msg = json.optString("message", "");
            }
        }
    }
}
