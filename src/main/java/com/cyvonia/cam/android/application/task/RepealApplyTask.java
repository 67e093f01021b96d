/*
 * Maps the reply of a caller-started request to Handler codes; the class builds no request itself.
 * Success sends an empty what 0 and cancellation sends an empty what 4. A failed check sends the
 * Message that createLogicErrorMsg builds from the response. Each send is skipped when the
 * inherited mHandler is null.
 */
package com.cyvonia.cam.android.application.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class RepealApplyTask extends BaseAsyncTask {

	public RepealApplyTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList) {
		super(context, handler, taskList);
	}
	
	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);
		if (isCancelled()) {
			// Cancellation uses code 4 here rather than the 1 used by QuerySalaryTask and
			// WifiPickTask, so receivers must match this class's codes.
			if (mHandler != null) {
				mHandler.sendEmptyMessage(4);
			}
			return;
		}

		if (Helper.check(json)) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(0);
			}
		} else {
			if (mHandler != null) {
				Message msg = createLogicErrorMsg(json);
				mHandler.sendMessage(msg);
			}
		}
	}

}
