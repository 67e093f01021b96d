/*
 * Deletes the given staff ids from the current tenant's staff database in doInBackground, then
 * reports SUCCESS (0) or FAIL (1) to the optional handler as an empty message's what.
 */
package com.cyvonia.cam.android.communication.task;

import android.os.Handler;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;

import java.util.ArrayList;

/**
 * 功能：删除成员
 */
public class DelStaffListTask extends AsyncTask<Integer, Integer, Boolean> {
    public static final int SUCCESS = 0;
    public static final int FAIL = 1;
    private ArrayList<String> stafflist;
    private Handler handler;
    /**
     * The app instance is taken when the task is constructed.
     */
    private CAMApp app = CAMApp.getInstance();

    public DelStaffListTask(ArrayList<String> stafflist, Handler handler) {
        this.stafflist = stafflist;
        this.handler = handler;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        // Only a null list fails; an empty list still calls delStaffs and counts as success, and
        // helper exceptions are not caught here.
        if (stafflist != null) {
            app.getStaffInfoDbHelper(app.getTenant()).delStaffs(stafflist);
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
