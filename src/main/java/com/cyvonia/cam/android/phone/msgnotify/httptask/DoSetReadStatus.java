/*
 * Reports the outcome of a read-status request to the caller's Handler as one empty message: 21
 * when cancelled, 20 when Helper.check accepts the result, and 22 otherwise.
 */
package com.cyvonia.cam.android.phone.msgnotify.httptask;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class DoSetReadStatus extends BaseAsyncTask {

	/**
	 * Codes 20..22 do not overlap the 1 and 10 used by DoQueryMsgNotifyList, so a Handler
	 * receiving both can tell them apart.
	 */
	public static final int SET_MSG_NOTIFY_SUCCESS = 20;
	public static final int SET_MSG_NOTIFY_CANCEL = 21;
	public static final int SET_MSG_NOTIFY_FAIL = 22;

	public DoSetReadStatus(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> mTasks) {
		super(context, handler, mTasks);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			mHandler.sendEmptyMessage(SET_MSG_NOTIFY_CANCEL);
		} else {
			if (Helper.check(result)) {

				mHandler.sendEmptyMessage(SET_MSG_NOTIFY_SUCCESS);
			} else {
				mHandler.sendEmptyMessage(SET_MSG_NOTIFY_FAIL);
			}
		}
	}

}
