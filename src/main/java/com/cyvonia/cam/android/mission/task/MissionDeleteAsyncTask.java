/*
 * Deletes missions, named by string ids, through the mission info helper on a background thread
 * and reports the outcome to a Handler. The Handler gets what 0 after the delete call, -1 when no
 * helper was given, or 101 when the task was cancelled.
 */
package com.cyvonia.cam.android.mission.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cyvonia.cam.android.mission.db.MissionInfoDbHelper;

import java.util.ArrayList;

public class MissionDeleteAsyncTask extends
        AsyncTask<Integer, Integer, Integer> {

    private MissionInfoDbHelper miDbHelper = null;
    private Handler mHandler;
    private ArrayList<String> delList;

    public MissionDeleteAsyncTask(Handler mHandler,
            MissionInfoDbHelper miDbHelper, ArrayList<String> delList) {
        this.mHandler = mHandler;
        this.miDbHelper = miDbHelper;
        this.delList = delList;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        // A code of 0 only means deleteMissions returned without throwing; no result from the
        // helper is checked.
        Integer resultCode;
        if (miDbHelper != null) {
            miDbHelper.deleteMissions(delList);
            resultCode = 0;
        } else {
            Log.e("mission", "miDbHelper=" + miDbHelper);
            resultCode = -1;
        }
        return resultCode;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            mHandler.sendEmptyMessage(101);
        } else {
            Message msg = new Message();
            msg.what = result;
            mHandler.sendMessage(msg);
        }
    }

}
