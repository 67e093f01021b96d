/*
 * Handles the server reply for editing a project work entry. On success it writes the returned
 * updatetime as the project's recent time via the tenant's ProjectDBHelper and sends an empty what
 * 0 message. On failure it sends what 1 with the explanation, or the message when explanation is
 * empty. Cancelled tasks send nothing.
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

public class AlterProjectWorkTask extends BaseAsyncTask {
    Handler handler;
    String projectId;
    ProjectDBHelper dbHelper;
    
    public AlterProjectWorkTask(Context context, Handler handler,HashMap<UUID,AsyncTask<HttpJson,Integer,JSONObject>> map, String projectId) {
        super(context, handler, map);
        this.handler = handler;
        this.projectId = projectId;
        dbHelper = CAMApp.getInstance().getProjectDbHelper(CAMApp.getInstance().getTenant());
    }
    
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }
        if (Helper.check(result)) {
            // The value read is updatetime, not createtime. When it is absent it defaults to 0,
            // and 0 is written to the database.
            long createTime = result.optLong("updatetime", 0);
            
            //更新项目工作列表的recentTime
            dbHelper.updateRecentTime(projectId, createTime);
            
            Message msgh = new Message();
            // No obj is attached on success, unlike AddWorkTask, so receivers get no id here.
            msgh.what = 0;
            handler.sendMessage(msgh);
        } else {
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
