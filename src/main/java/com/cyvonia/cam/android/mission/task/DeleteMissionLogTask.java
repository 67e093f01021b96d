/*
 * Handles the server reply to deleting one mission log entry. On cancellation it sends an empty
 * what 101. If the reply passes Helper.check, it removes the log from the tenant's local
 * mission-log database and sends what 0. Otherwise it toasts the server's error text and sends
 * what 101 with that text in a Bundle under EXTRA_ERR_INFO.
 */
package com.cyvonia.cam.android.mission.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeleteMissionLogTask extends BaseAsyncTask {

	private String missionid;
	private String logid;

	public static final String TAG = "respone DeleteMissionLogTask";
	public static final String EXTRA_ERR_INFO = "extra_err_info";

	public DeleteMissionLogTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map,
			String missionid, String logid) {
		super(context, handler, map);
		this.missionid = missionid;
		this.logid = logid;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			if (null != mHandler) {
				mHandler.sendEmptyMessage(101);
			}
		} else {
			// Writes the whole reply to the log at error level for tracing.
			CAMLog.e("missiontag", "dellog result=" + result.toString());
			if (Helper.check(result)) {
				JSONArray changed = result.optJSONArray("changed");
				long logversion = result
						.optLong("version", 0);
				// The local delete is skipped when either id is empty, but the handler is still
				// told the delete succeeded.
				if (!StringUtil.isEmpty(logid)
						&& !StringUtil.isEmpty(missionid)) {
					CAMApp.getInstance()
		            .getMissionLogDbHelper(CAMApp.getInstance().getTenant())
		            .delLog(missionid, logid);
				}
				
				if (null != mHandler) {
					Message message = new Message();
					message.what = 0;
					mHandler.sendMessage(message);
				}
			} else {
				// Prefers "explanation" and falls back to "message", so a reply with neither gives
				// an empty error string.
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
