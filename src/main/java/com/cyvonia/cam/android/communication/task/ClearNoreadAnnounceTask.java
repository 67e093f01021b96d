/*
 * Marks announcements as read in the current tenant's announcement database, one update per key of
 * readmap, and then sends the result code to the optional handler as an empty message's what. Only
 * the map's keys are used. A failing update is printed and the loop moves on to the next entry.
 */
package com.cyvonia.cam.android.communication.task;

import android.os.Handler;

import com.cyvonia.cam.android.communication.bean.ReadMsg;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ClearNoreadAnnounceTask extends AsyncTask<Object, Integer, Integer> {
    public static final String TAG = "respone ClearNoreadMsgTask";

    public static final int SUCCESS = 0;
    public static final int PARAM_IS_NULL = 1;

    private Handler handler;

    private HashMap<Long, ReadMsg> readmap;

    public ClearNoreadAnnounceTask(Handler handler, HashMap<Long, ReadMsg> readmap) {
        this.handler = handler;
        this.readmap = readmap;
    }

    @Override
    protected Integer doInBackground(Object... params) {
        // Both a null and an empty map return PARAM_IS_NULL (1) without touching the database.
        if (readmap != null && readmap.size() > 0) {
            Iterator<Map.Entry<Long, ReadMsg>> iter = readmap.entrySet().iterator();
            Map.Entry<Long, ReadMsg> entry = null;
            while (iter.hasNext()) {
                // The try is inside the loop, so one failing id does not stop the others, and
                // SUCCESS is returned even if every update failed.
                try {
                    entry = iter.next();
                    long id = entry.getKey();
                    CAMApp.getInstance().getAnnouncementDbHelper(CAMApp.getInstance().getTenant())
                            .updateMsgHasRead(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return SUCCESS;
        } else {
            return PARAM_IS_NULL;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (handler != null) {
            // The handler sees what 0 for SUCCESS or 1 for PARAM_IS_NULL.
            handler.sendEmptyMessage(result);
        }
        super.onPostExecute(result);
    }
}
