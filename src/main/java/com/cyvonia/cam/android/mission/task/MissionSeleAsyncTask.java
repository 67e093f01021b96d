/*
 * A background task whose doInBackground does nothing and returns null; it defines no callbacks.
 */
package com.cyvonia.cam.android.mission.task;

import android.os.AsyncTask;

public class MissionSeleAsyncTask extends AsyncTask<Integer,
								Integer, Integer>{

	@Override
	protected Integer doInBackground(
			Integer... params) {
		return null;
	}
}
