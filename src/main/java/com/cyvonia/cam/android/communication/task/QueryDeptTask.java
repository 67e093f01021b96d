/*
 * Applies an incremental department update from the server to the app's cached data. The reply's
 * "result" object carries changed, deleted and managed department lists and a version. Changed
 * entries become Dept objects passed to setDeptMap, deleted ids go to delDeptMap, and managed ids
 * either replace the managed set or clear it through StatisticsUtil. The version is then stored
 * and what=1 is sent with the changed departments. Parse errors and a failed check send what=101,
 * and cancellation sends an empty 9702.
 */
package com.cyvonia.cam.android.communication.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.statistics.utils.StatisticsUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryDeptTask extends BaseAsyncTask {

    public static final String TAG = "respone querydepttask";
    private CAMApp app;
    /**
     * Filled only by onPostExecute; they are created in the constructor, so each task instance
     * starts with empty lists.
     */
    private ArrayList<Dept> depateList;
    private ArrayList<String> deleteDeptList;
    private ArrayList<String> managerDepList;
    private JSONArray deleteDeptArray;
    private JSONArray managerDeptArry;
    private JSONArray changedDeptArry;
    private long version;
    /**
     * Holds the same Handler as the base class's mHandler; the error paths send through this field
     * and the success path sends through mHandler.
     */
    private Handler mhandler;
    public static final String DEPT_CHANGE_INTENT_FILTER = "dept_change_intent_filter";

    public QueryDeptTask(Context mContext, Handler mHandler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks, CAMApp pApp) {
        super(mContext, mHandler, tasks);
        this.mhandler = mHandler;
        this.app = pApp;
        depateList = new ArrayList<Dept>();
        deleteDeptList = new ArrayList<String>();
        managerDepList = new ArrayList<String>();
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            if (null != mHandler) {
                mHandler.sendEmptyMessage(9702);
            }
            return;
        }
        if (Helper.check(result)) {
            JSONObject jo = result.optJSONObject("result");
            // Any of the three arrays may be absent, and each block below skips its own work when
            // its array is null.
            changedDeptArry = jo.optJSONArray("changed_depts");
            deleteDeptArray = jo.optJSONArray("deleted_depts");
            managerDeptArry = jo.optJSONArray("manage_depts");
            if (changedDeptArry != null) {
                try {
                    for (int i = 0; i < changedDeptArry.length(); i++) {
                        JSONObject obj = changedDeptArry.optJSONObject(i);
                        String id = obj.optString("recid");
                        String name = obj.optString("name");
                        String parentId = obj.optString("parent");

                        // A missing ordinal becomes -1.
                        long ordinal = obj.optLong("ordinal", -1);
                        if (parentId == null) {
                            parentId = "";
                        }
                        Dept dept = new Dept(id, name, parentId, ordinal);
                        depateList.add(dept);
                    }
                    // The whole changed list is handed over only after every entry has parsed. If
                    // any step throws, the catch sends 101 and returns, so deletions, managed
                    // departments and the version are left as they were.
                    app.setDeptMap(CAMApp.getInstance().getTenant(), depateList);

                }
                catch (Exception e) {
                    e.printStackTrace();
                    CAMLog.v(TAG, e.toString());
                    Message message = new Message();
                    message.what = 101;
                    message.obj = "部门信息有误";
                    mhandler.sendMessage(message);
                    return;
                }
            }
            if (deleteDeptArray != null) {
                for (int i = 0; i < deleteDeptArray.length(); i++) {
                    deleteDeptList.add(deleteDeptArray.optString(i));
                }
                // Called whenever "deleted_depts" exists, even when it is empty.
                app.delDeptMap(CAMApp.getInstance().getTenant(), deleteDeptList);
            }

            // An absent or empty "manage_depts" is treated as "manages nothing", and the current
            // user's managed departments are cleared.
            if (managerDeptArry != null && managerDeptArry.length() > 0) {
                for (int i = 0; i < managerDeptArry.length(); i++) {
                    managerDepList.add(managerDeptArry.optString(i));
                }
                app.setManagerDept(managerDepList);
            }
            else {
                StatisticsUtil.cleanMangerDept(null, CAMApp.getInstance(), CAMApp.getInstance()
                        .getSelfId());

            }

            // A missing version is stored as 0; it is written only after the department changes
            // above succeeded.
            version = jo.optLong("version", 0);
            CAMLog.v(TAG, "部门版本号" + version);
            app.getVersionDbHelper(CAMApp.getInstance().getTenant()).replaceDeptVersion(version);

            Message message = new Message();
            message.what = 1;
            // The message carries only the changed departments, not the deleted ids.
            message.obj = depateList;
            mHandler.sendMessage(message);
        }
        else {
            // The error text prefers "explanation" and falls back to "message".
            String explanation = result.optString("explanation", "");
            if (explanation.equals("")) {
                explanation = result.optString("message", "");
            }
            Message message = new Message();
            message.what = 101;
            message.obj = explanation;
            mhandler.sendMessage(message);

        }
    }
}
