/*
 * Removes the recent-conversation entry for each group id from the current tenant's recent-message
 * database. It then broadcasts INTENT_FILTER_DEL_GROUPS with type 2 and the whole id list, and
 * reports SUCCESS (0) or FAIL (1) to the optional handler.
 */
package com.cyvonia.cam.android.communication.task;

import android.content.Intent;
import android.os.Handler;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;

public class DelGroupRecentMsgTask extends AsyncTask<Integer, Integer, Boolean> {
    public static final int SUCCESS = 0;
    public static final int FAIL = 1;
    public static final String INTENT_FILTER_DEL_GROUPS = "intent_filter_del_groups";
    private ArrayList<String> grouplist;
    private Handler handler;
    /**
     * Built once per task instance, so its extras belong to this single run.
     */
    private Intent delGroupsIntent = new Intent(INTENT_FILTER_DEL_GROUPS);

    public DelGroupRecentMsgTask(ArrayList<String> grouplist, Handler handler) {
        this.grouplist = grouplist;
        this.handler = handler;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        if (grouplist != null) {
            for (int i = 0; i < grouplist.size(); i++) {
                // Empty ids are skipped for the database, but they stay in the list that is
                // broadcast.
                if (!StringUtil.isEmpty(grouplist.get(i))) {
                    CAMApp.getInstance().getMsgRecentDbHelper(CAMApp.getInstance().getTenant())
                            .delRecent(grouplist.get(i));
                }
            }

            // The broadcast is sent even for an empty list, as long as the list is not null.
            delGroupsIntent.putExtra("type", 2);
            delGroupsIntent.putExtra("deleted_groups", grouplist);
            CAMApp.getInstance().sendBroadcast(delGroupsIntent);

            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (handler != null) {
            // A true result sends SUCCESS (0); only a null list leads to FAIL (1).
            if (result) {
                handler.sendEmptyMessage(SUCCESS);
            } else {
                handler.sendEmptyMessage(FAIL);
            }
        }
        super.onPostExecute(result);
    }
}
