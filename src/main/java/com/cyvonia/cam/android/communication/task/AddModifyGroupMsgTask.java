/*
 * Background task that reads a JSONObject, a URL string and a Long id from its positional
 * arguments. It returns false when the first or second argument is missing or of the wrong type,
 * and true otherwise. Nothing further is done with the result.
 */
package com.cyvonia.cam.android.communication.task;

import android.os.AsyncTask;

import com.cyvonia.cam.android.phone.CAMApp;

import org.json.JSONObject;

public class AddModifyGroupMsgTask extends
		AsyncTask<Object, Integer, Boolean> {

	private CAMApp app = CAMApp.getInstance();

	@Override
	protected Boolean doInBackground(Object... params) {
		long start = CAMApp.getServerTime().getTime();
		JSONObject createGroup = null;
		String url = null;
		// params needs at least three elements, or ArrayIndexOutOfBoundsException is thrown.
		if (params[0] instanceof JSONObject) {
			createGroup = (JSONObject) params[0];
		}
		if (params[1] instanceof String) {
			url = (String) params[1];
		}
		// id stays 0 when the third argument is not a Long.
		long id = 0;
		if (params[2] instanceof Long) {
			id = (Long) params[2];
		}

		if (createGroup == null) {
			return false;
		}
		if (url == null) {
			return false;
		}

		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
	}
}
