/*
 * After a successful server reply, updates the locally stored property list, which is kept per
 * tenant, user id and app version code. Entries whose id appears in the delete array are dropped,
 * every entry of the add array is appended, and the result is saved back. A cancelled task or a
 * failed reply leaves the stored list unchanged, as does any exception while reading, parsing or
 * saving.
 */
package com.cyvonia.cam.android.phone.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.PropertiesUtil;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddFunctionTask extends BaseAsyncTask {

    Handler mHandler;
    CAMApp app = CAMApp.getInstance();
    /**
     * array holds entries to append and delArray holds entries whose id should be removed; either
     * may be null or empty.
     */
    private JSONArray array, delArray;

    public AddFunctionTask(Context context, Handler hander,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> runningTaskMap,
            JSONArray jsonArray, JSONArray delArray) {
        super(context, hander, runningTaskMap);
        this.mHandler = hander;
        this.array = jsonArray;
        this.delArray = delArray;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }
        if (Helper.check(result)) {
            // 保存属性列表
            try {
                String str = PropertiesUtil.getPropertiesConfig(mContext,
                        app.getTenant(), app.getSelfId(), "" + app.getVersionCode());
                JSONArray oldArray = new JSONArray(str);
                JSONArray newArray = new JSONArray();
                JSONObject json;
                String id;
                boolean isDel;
                // Worked example: stored [{id:a},{id:b}], delArray [{id:b}] and array [{id:c}]
                // save [{id:a},{id:c}].
                for (int j = 0; j < oldArray.length(); j++) {
                    json = oldArray.optJSONObject(j);
                    id = json.optString("id");
                    isDel = false;
                    if (delArray != null && delArray.length() > 0) {
                        for (int k = 0; k < delArray.length(); k++) {
                            if (id.equals(delArray.optJSONObject(k).optString("id"))) {
                                isDel = true;
                                break;
                            }
                        }
                    }
                    if (!isDel) {
                        newArray.put(json);
                    }
                }
                // Additions are checked against neither delArray nor the kept ids, so an entry
                // deleted and re-added appears once, at the end, in its new form, while re-adding
                // an id that was not deleted leaves it in twice.
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        newArray.put(array.get(i));
                    }
                }
                PropertiesUtil.savePropertiesConfig(mContext, app.getTenant(), app.getSelfId(),
                        "" + app.getVersionCode(), newArray.toString());
            } catch (Exception e) {
            }
        }
    }

}
