/*
 * Saves a group list into the current tenant's group database in the background and reports to the
 * handler afterwards. A null list yields FAIL without touching the database. Any non-null list,
 * even an empty one, is passed to replaceGroup and yields SUCCESS.
 */
package com.cyvonia.cam.android.communication.task;

import android.os.Handler;

import com.cyvonia.cam.android.communication.bean.Group;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;

import java.util.List;

public class SetGroupListTask extends AsyncTask<Integer, Integer, Boolean> {
    private List<Group> grouplist;
    private Handler handler;
    private CAMApp app = CAMApp.getInstance();
    public final static int SUCCESS = 0;
    public final static int FAIL = 1;

    public SetGroupListTask(List<Group> list, Handler mHandler) {
        this.grouplist = list;
        this.handler = mHandler;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        // The params are unused; only the constructor's list matters.
        if (grouplist != null) {
            app.getGroupInfoDbHelper(app.getTenant()).replaceGroup(grouplist);
            return true;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Nothing is reported when no handler was given.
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
