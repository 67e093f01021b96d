/*
 * Handles the server reply for adding a work entry to a project. On success it reads the new id
 * and createtime, stores that time as the project's recent time through the tenant's
 * ProjectDBHelper, then sends what 0 with the id. On failure it sends what 1 with the server's
 * error text. A cancelled task sends nothing.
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
import com.cyvonia.cam.android.project.db.ProjectDBHelper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class AddWorkTask extends BaseAsyncTask {
    Handler handler;
    String projectId;
    ProjectDBHelper dbHelper;
    
    public AddWorkTask(Context context, Handler handler,HashMap<UUID,AsyncTask<HttpJson,Integer,JSONObject>> map, String projectId) {
        super(context, handler, map);
        this.handler = handler;
        this.projectId = projectId;
        // The helper is chosen by the tenant current at construction, so the later database write
        // goes to that tenant's helper even if the tenant changes before the reply arrives.
        dbHelper = CAMApp.getInstance().getProjectDbHelper(CAMApp.getInstance().getTenant());
    }
    
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }
        if (Helper.check(result)) {
            String workid = result.optString("id");
            // optLong yields 0 when createtime is absent, and that 0 is still written as the
            // recent time.
            long createTime = result.optLong("createtime");
            
            //更新项目工作列表的recentTime
            dbHelper.updateRecentTime(projectId, createTime);
            
            Message msgh = new Message();
            msgh.obj = workid;
            msgh.what = 0;
            handler.sendMessage(msgh);
        } else {
            // Falls back to the message field when explanation is missing or empty, and to an
            // empty string when both are.
            String explanation = result.optString("explanation", "");
            if (explanation.equals("")) {
                explanation = result.optString("message", "");
            }
            Message msgh = new Message();
            msgh.obj = explanation;
            msgh.what = 1;
            handler.sendMessage(msgh);
        }
    }
}
