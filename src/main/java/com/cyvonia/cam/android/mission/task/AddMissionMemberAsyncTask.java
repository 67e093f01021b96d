/*
 * Adds one staff member to a mission on a background thread through the member database helper. No
 * result reaches the caller: doInBackground always returns 0 and no completion callback is
 * overridden.
 */
package com.cyvonia.cam.android.mission.task;

import android.os.AsyncTask;

import com.cyvonia.cam.android.mission.db.MissionMemberDbHelper;

public class AddMissionMemberAsyncTask extends
        AsyncTask<Integer, Integer, Integer> {

    private MissionMemberDbHelper memHelper = null;
    private String staffid;
    private boolean isMate;
    private String missionid;

    public AddMissionMemberAsyncTask(MissionMemberDbHelper memHelper,
            String missionid, String staffid, boolean isMate) {
        this.memHelper = memHelper;
        this.staffid = staffid;
        this.isMate = isMate;
		this.missionid = missionid;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        // With a null helper the insert is skipped silently, and 0 is still returned.
        if (memHelper != null) {
			memHelper.addMissionMemeber(missionid, staffid, isMate);
        }
        return 0;
    }

}
