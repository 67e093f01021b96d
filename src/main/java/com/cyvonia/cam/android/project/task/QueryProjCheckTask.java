/*
 * Loads project check entries, orders and flags them through ProjectUtils, and sends them to the
 * Handler. After the base class runs, and unless the task was cancelled, a reply passing
 * Helper.check yields what 0 with the list. Any other reply yields what 1 with an error text. Any
 * exception during parsing or post-processing is swallowed, and the list as it stood at that point
 * is still sent.
 */
package com.cyvonia.cam.android.project.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.project.bean.ProjectCheckbean;
import com.cyvonia.cam.android.project.utils.ProjectUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 功能 工时申请列表加载
 * 
 */
public class QueryProjCheckTask extends BaseAsyncTask {
    /**
     * The constructor's Handler; messages are sent to it without a null check.
     */
    private Handler handler;

    public QueryProjCheckTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList) {
        super(context, handler, taskList);

        this.handler = handler;
    }

    /**
     * 解析项目审核
     * 
     * @param json
     */
    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);

        if (isCancelled()) {

            return;
        }

        if (Helper.check(json)) {
            ArrayList<ProjectCheckbean> checkList = new ArrayList<ProjectCheckbean>();
            try {

                JSONArray checkListArr = json.optJSONArray("projectchecks");
                if (checkListArr != null && checkListArr.length() > 0) {
                    for (int i = 0; i < checkListArr.length(); i++) {
                        // getJSONObject throws for an entry that is not an object, which ends the
                        // loop with the entries parsed so far.
                        JSONObject pjObj = checkListArr.getJSONObject(i);
                        ProjectCheckbean p = new ProjectCheckbean();
                        p.setId(pjObj.optString("id"));
                        p.setPostName(pjObj.optString("postname"));
                        p.setProjId(pjObj.optString("projectid"));
                        p.setProjName(pjObj.optString("projectname"));
                        p.projCode = pjObj.optString("projectcode");
                        p.isConfidential = pjObj.optBoolean("isconfidential", false);
                        // workcount is kept as text and defaults to "0", and a missing state
                        // defaults to 0.
                        p.setWorkCount(pjObj.optString("workcount", "0"));
                        p.setState(pjObj.optInt("state", 0));
                        p.setStaffId(pjObj.optString("staffid"));
                        p.setStaffName(pjObj.optString("staffname"));
                        p.setReason(pjObj.optString("reason"));
                        // A missing isexceedtime counts as false.
                        p.setExceedTime(pjObj.optBoolean("isexceedtime"));
                        checkList.add(p);
                    }
                }
                // Sorting and flagging happen only for a non-empty list, and setFlag runs on the
                // list after sort has reordered it.
                if (checkList.size() > 0) {
                    ProjectUtils.sort(checkList);
                    ProjectUtils.setFlag(checkList);
                }
            } catch (Exception e) {

            }
            // Reached even when the try block failed, so a partial list can be sent as a success.
            Message msg = new Message();
            msg.obj = checkList;
            msg.what = 0;
            handler.sendMessage(msg);
        } else {
            String error = json.optString("explanation", "");
            if (error.equals("")) {
                error = json.optString("message", "");
            }

            // Errors use what 1 here, not the 101 that several sibling tasks use.
            Message msg = new Message();
            msg.obj = error;
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }

}
