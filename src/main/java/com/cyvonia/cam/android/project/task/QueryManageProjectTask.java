/*
 * Turns a list of project ids from the server into Project objects read from the local project
 * database of the current tenant, and sends them to the Handler. The database helper is chosen
 * once, when the task is constructed, from CAMApp's tenant at that moment. Unlike the other tasks
 * in this package, this one does not check isCancelled. It also does its own work before calling
 * the base class's onPostExecute.
 */
package com.cyvonia.cam.android.project.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.project.db.ProjectDBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryManageProjectTask extends BaseAsyncTask {

    private CAMApp app = CAMApp.getInstance();
    /**
     * Resolved when the task is constructed, so a later tenant change does not change which
     * database this task reads.
     */
    private ProjectDBHelper dbhelper = app.getProjectDbHelper(app.getTenant());

    public QueryManageProjectTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList) {
        super(context, handler, taskList);

    }

    @Override
    protected void onPostExecute(JSONObject json) {
        if (Helper.check(json)) {
            JSONArray projectArr = json.optJSONArray("projectids");// 项目id列表
            ArrayList<Project> projects = new ArrayList<Project>();
            if (projectArr != null && projectArr.length() > 0) {
                for (int i = 0; i < projectArr.length(); i++) {
                    // Ids with no local record are dropped; e.g. ids [a, b, c] with only a and c
                    // stored yield two projects in that order.
                    String id = (String) projectArr.opt(i);
                    Project p = dbhelper.getProjects(id);
                    if (p != null) {
                        projects.add(p);
                    }
                }
            }
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = projects;
                mHandler.sendMessage(msg);
            }
        } else {
            String error = json.optString("explanation", "");
            if (error.equals("")) {
                error = json.optString("message", "");
            }
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 101;
                msg.obj = error;
                mHandler.sendMessage(msg);
            }
        }
        // Called last, so whatever the base class does happens after the Handler has been
        // messaged.
        super.onPostExecute(json);
    }

}
