/*
 * Writes a department list into the current tenant's department database in the background, then
 * tells the handler whether it was written. A null list is skipped and reported as FAIL. Any other
 * list, an empty one included, goes to replaceDept and is reported as SUCCESS.
 */
package com.cyvonia.cam.android.communication.task;

import android.os.Handler;

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;

import java.util.ArrayList;

public class SetDeptListTask extends AsyncTask<Integer, Integer, Boolean> {
    private ArrayList<Dept> deptList;
    private Handler handler;
    private CAMApp app = CAMApp.getInstance();
    public final static int SUCCESS = 0;
    public final static int FAIL = 1;

    public SetDeptListTask(ArrayList<Dept> list, Handler mHandler) {
        this.deptList = list;
        this.handler = mHandler;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        // The params are ignored; the list comes from the constructor.
        if (deptList != null) {
            app.getDeptInfoDbHelper(app.getTenant()).replaceDept(deptList);
            return true;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // With no handler the result is simply dropped.
        if (handler != null) {
            if (result) {
                handler.sendEmptyMessage(SUCCESS);
            } else {
                handler.sendEmptyMessage(FAIL);
            }
        }
        super.onPostExecute(result);
    }
}
