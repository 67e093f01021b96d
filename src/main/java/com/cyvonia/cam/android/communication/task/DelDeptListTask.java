/*
 * Deletes the given department ids from the current tenant's department database in
 * doInBackground, then reports SUCCESS (0) or FAIL (1) to the optional handler as an empty
 * message's what.
 */
package com.cyvonia.cam.android.communication.task;

import android.os.Handler;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;

import java.util.ArrayList;

/**
 * 功能：删除部门
 */
public class DelDeptListTask extends AsyncTask<Integer, Integer, Boolean> {
    public static final int SUCCESS = 0;
    public static final int FAIL = 1;
    private ArrayList<String> deptList;
    private Handler handler;
    /**
     * The app instance is taken when the task is constructed.
     */
    private CAMApp app = CAMApp.getInstance();

    public DelDeptListTask(ArrayList<String> deptList, Handler handler) {
        this.deptList = deptList;
        this.handler = handler;
    }

    @Override
    protected Boolean doInBackground(Integer... arg0) {
        // Only a null list fails; an empty list still calls delDepts and counts as success, and
        // exceptions from the helper are not caught here.
        if (deptList != null) {
            app.getDeptInfoDbHelper(app.getTenant()).delDepts(deptList);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (handler != null) {
            // A true result sends SUCCESS (0); a false result sends FAIL (1).
            if (result) {
                handler.sendEmptyMessage(SUCCESS);
            } else {
                handler.sendEmptyMessage(FAIL);
            }
        }
        super.onPostExecute(result);
    }
}
