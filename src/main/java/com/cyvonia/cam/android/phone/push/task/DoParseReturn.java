/*
 * Runs one HttpJson request in the background when ConnectionDetector reports a connection, or
 * yields HttpJson.err_noConnect when it does not. On completion it only logs the reply's retcode
 * and explanation under the Push tag and passes the result nowhere else.
 */
package com.cyvonia.cam.android.phone.push.task;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvonia.cam.android.phone.connect.ConnectionDetector;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;

import org.json.JSONObject;

public class DoParseReturn extends AsyncTask<HttpJson, Integer, JSONObject> {
	private Context context;

	public DoParseReturn(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected JSONObject doInBackground(HttpJson... params) {
		ConnectionDetector dector = new ConnectionDetector(context);
		if (dector.isConnected()) {
			// Only the first HttpJson given to execute is used; any others are ignored.
			return params[0].con();
		}
		return HttpJson.err_noConnect;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		if (Helper.check(result)) {
			int retcode = 0;
			String explanation = "";
			try {
				// optInt and optString return 0 and empty instead of throwing when a key is
				// absent.
				retcode = result.optInt("retcode", 0);
				explanation = result.optString("explanation", "");
				CAMLog.v("Push", "retcode : " + retcode);
				CAMLog.v("Push", "explanation : " + explanation);
			} catch (Exception exception) {
			}

		}

	}
}
