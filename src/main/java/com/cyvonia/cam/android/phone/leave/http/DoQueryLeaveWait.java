/*
 * Reads five badge flags from a pending-approval response and posts them to the Handler with what
 * 0, as a boolean array in a Bundle under EXTRA_WAIT_BADGE. A rejected result goes through
 * createLogicErrorMsg.
 */
package com.cyvonia.cam.android.phone.leave.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 请求 待审核
 * 
 * 
 */
public class DoQueryLeaveWait extends BaseAsyncTask {

	public static final String JK_IS_WAIT_AUDIT = "iswaitaudit";

	public static final String JK_IS_AGREE = "isagree";
	public static final String JK_IS_REJECT = "isreject";
	public static final String JK_IS_ABOLISH = "isabolish";
	public static final String JK_IS_CC = "iscc";

	public static final String EXTRA_WAIT_BADGE = "extra_wait_badge";
	public static final String EXTRA_COUNT = "extra_count";

	public DoQueryLeaveWait(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, handler, tasks);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// A cancelled task returns without notifying the Handler at all.
		if (isCancelled()) {
			return;
		}

		Message msg;
		if (Helper.check(result)) {
			// The receiver depends on the index order: 0 iswaitaudit, 1 isagree, 2 isreject, 3
			// isabolish, 4 iscc. Each flag is false when its key is missing.
			boolean extra_count[] = new boolean[5];
			extra_count[0] = result.optBoolean(JK_IS_WAIT_AUDIT, false);

			extra_count[1] = result.optBoolean(JK_IS_AGREE, false);
			extra_count[2] = result.optBoolean(JK_IS_REJECT, false);
			extra_count[3] = result.optBoolean(JK_IS_ABOLISH, false);
			extra_count[4] = result.optBoolean(JK_IS_CC, false);

			msg = new Message();
			Bundle data = new Bundle();
			data.putBooleanArray(EXTRA_WAIT_BADGE, extra_count);
			msg.what = 0;
			msg.obj = data;
			mHandler.sendMessage(msg);

		} else {
			msg = createLogicErrorMsg(result);
			mHandler.sendMessage(msg);
		}
	}

}
