/*
 * Writes a staff member's new state into the tenant's staff database, derived from the state
 * before and after an operation. params must hold the user id string, followed by the from-state
 * and the to-state as Integers.
 */
package com.cyvonia.cam.android.communication.task;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;

/**
 * 修改人员状态
 * 
 */
public class UpdateStaffStateTask extends
        AsyncTask<Object, Integer, Boolean> {

    private CAMApp app;

    public UpdateStaffStateTask() {
        app = CAMApp.getInstance();
    }

    @Override
    protected Boolean doInBackground(Object... params) {

        // Returns false without touching the database unless the first parameter is a String;
        // instanceof also rules out null.
        if (params[0] != null && params[0] instanceof String) {

            String userId = (String) params[0];
            // 写入数据库的新状态
            int newState;
            // 操作前状态
            int fromNewState = (Integer) params[1];
            // 操作后状态
            int toNewState = (Integer) params[2];

            // A target of 1 becomes 4 when coming from 2, and a target of 3 stays 6 when coming
            // from 6. Any other target is stored as 2. For example, from 2 to 1 writes 4, from 5
            // to 3 writes 3, and from 1 to 7 writes 2.
            switch (toNewState) {
                case 1:
                    newState = fromNewState == 2 ? 4
                            : 1;
                    break;

                case 3:
                    newState = fromNewState == 6?6:3;
                    break;

                default:
                    newState = 2;
                    break;
            }

            app.getStaffInfoDbHelper(CAMApp.getInstance().getTenant()).updateUserState(userId, newState);
            return true;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }
}
