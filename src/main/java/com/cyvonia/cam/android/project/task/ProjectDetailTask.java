/*
 * Turns a server reply for one project into a Project object and sends it to the caller's Handler.
 * After the base class's onPostExecute runs, and only if the task was not cancelled, Helper.check
 * picks one of two paths. A passing reply is read field by field into a Project and sent with what
 * 0. Any other reply is reduced to an error text and sent with what 1. The class only parses the
 * reply and builds no request of its own.
 */
package com.cyvonia.cam.android.project.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.project.bean.Project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 功能 项目详情任务
 * 
 */
public class ProjectDetailTask extends BaseAsyncTask {
    /**
     * Holds the Handler passed to the constructor; both result messages go to it without a null
     * check.
     */
    Handler handler;

    public ProjectDetailTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList) {
        super(context, handler, taskList);
        this.handler = handler;
    }

    /**
     * 解析项目详情
     * 
     * @param json
     */
    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);

        // A cancelled task sends nothing, so the Handler gets neither a success nor an error
        // message.
        if (isCancelled()) {

            return;
        }

        if (Helper.check(json)) {
            Project bean = new Project();
            bean.setId(json.optString("projectid"));
            bean.setCode(json.optString("code"));
            bean.setName(json.optString("name"));
            // A missing isconfidential counts as false.
            bean.isConfidential = json.optBoolean("isconfidential", false);
            bean.setPm(json.optString("pm"));
            JSONObject jsonPs = json.optJSONObject("location");
            if (null != jsonPs) {
                // optDouble returns NaN for a missing lat or lng, and the radius is a fixed 600.0F
                // for every project.
                ChatLocation location = new ChatLocation(
                        jsonPs.optDouble("lat"), jsonPs.optDouble("lng"), 600.0F,
                        jsonPs.optString("address"));
                bean.setLocation(location);
            }
            JSONArray staffid = json.optJSONArray("staffids");
            ArrayList<String> staffids = new ArrayList<String>();
            // Only a non-empty staffids array reaches setStaffids; a missing array or [] leaves
            // the staff list as new Project() left it.
            if (staffid != null && staffid.length() > 0) {
                for (int i = 0; i < staffid.length(); i++) {
                    staffids.add((String) staffid.opt(i));
                }
                bean.setStaffids(staffids);
            }

            Message msg = new Message();
            msg.what = 0;
            msg.obj = bean;
            handler.sendMessage(msg);
        } else {
            // Prefers explanation and falls back to message; if both are absent or empty the
            // Handler receives an empty string.
            String error = json.optString("explanation", "");
            if (error.equals("")) {
                error = json.optString("message", "");
            }
            Message msg = new Message();
            msg.obj = error;
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }
}
