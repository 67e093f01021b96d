/*
 * Sends a leave type with a start and finish time to the Restdate endpoint, then forwards the
 * returned days and hours as strings to mHandler under what 0. The public constants serve both as
 * request field names and as Bundle keys, so callers read the result with DAYS and HOURS. When
 * Helper.check rejects the reply, nothing is posted to the handler.
 */
package com.cyvonia.cam.android.phone.leave.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class LeaveRestDateTask extends BaseAsyncTask {
	public static final String DAYS = "days";
	public static final String HOURS= "hours";

	public static final String START_TIME = "starttime";
	public static final String FINISH_TIME= "finishtime";
	
	public static final String LEAVE_TYPE= "leavetype";

	public LeaveRestDateTask(Context c, Handler h,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> runMap) {
		super(c, h, runMap);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			return;
		}
		if (Helper.check(result)) {
			// optString returns an empty string for a missing key, so neither value placed in the
			// Bundle is ever null.
			String days = result.optString(DAYS);
			String hours = result.optString(HOURS);
			if (mHandler != null) {
				Bundle b = new Bundle();
				b.putString(DAYS, days);
				b.putString(HOURS, hours);
				Message msg = new Message();
				msg.what = 0;
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Call exe once per task after construction; the reply arrives later in onPostExecute on the
	 * handler's side. The two times are sent unchanged as longs, in whatever unit the caller uses.
	 */
	public void exe(String leaveType,long startTime,long finishTime) {
		JSONObject send = new JSONObject();
		StringEntity stringEntity = null;
		try {
			// A null leaveType makes JSONObject.put remove the key, so the body then carries only
			// the two times.
			send.put(LEAVE_TYPE, leaveType);
			send.put(START_TIME, startTime);
			send.put(FINISH_TIME, finishTime);
			stringEntity = new StringEntity(send.toString(), HTTP.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.Restdate);
		HttpPost httppost = new HttpPost(url);
		httppost.setEntity(stringEntity);
		executeOnExecutor(THREAD_POOL_EXECUTOR, new HttpJson(httppost));
	}
}
