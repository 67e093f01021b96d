/*
 * Handles the server reply to a request for a mission's log entries. A reply that passes
 * Helper.check has its "changed" and "deleted" arrays and its "version" handed, with the mission
 * id, to MissionUtil.parMissionLogJSON, and the Handler then gets what 0. Cancellation sends an
 * empty what 101; a failed check toasts the error text and sends what 101 with it in a Bundle.
 */
package com.cyvonia.cam.android.mission.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.mission.util.MissionUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMissionLogTask extends BaseAsyncTask {
	private String missionid;

	public static final String TAG = "respone GetMissionLogTask task";
	public static final String EXTRA_ERR_INFO = "extra_err_info";

	public GetMissionLogTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map,
			String missionid) {
		super(context, handler, map);
		this.missionid = missionid;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Records the time each reply is handled, whether or not the task was cancelled.
		CAMLog.e("mitaglog","request time="+System.currentTimeMillis());
		if (isCancelled()) {
			if (null != mHandler) {
				mHandler.sendEmptyMessage(101);
			}
		} else {
			if (Helper.check(result)) {
				JSONArray changed = result.optJSONArray("changed");
				JSONArray deleted = result.optJSONArray("deleted");
				// A missing version becomes 0, and either array is null when its key is absent.
				long logversion = result.optLong("version", 0);

				// Parsing finishes before the what 0 message is sent, so the receiver runs only
				// after the reply has been processed.
				MissionUtil.parMissionLogJSON(changed, deleted, logversion,
						missionid);

				if (null != mHandler) {
					Message message = new Message();
					message.what = 0;
					mHandler.sendMessage(message);
				}
			} else {
				String errorMsg = result.optString("explanation", "");
				if(errorMsg.equals(""))
					errorMsg = result.optString("message", "");
				T.showShort(CAMApp.getInstance(), errorMsg);
				if (null != mHandler) {
					Message message = new Message();
					message.what = 101;
					Bundle isok = new Bundle();
					isok.putString(EXTRA_ERR_INFO,errorMsg);
					message.obj = isok;
					mHandler.sendMessage(message);
					return;
				}
			}
		}
	}
}
