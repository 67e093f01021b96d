/*
 * Handles the server reply to withdrawing a leave form. Cancellation yields 9702 and success sends
 * JSON_REPEALSUCCES. Any other reply goes through repealLeaveErrorMsg.
 */
package com.cyvonia.cam.android.phone.leave.http;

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

/**
 * 取消请假单
 */
public class RepealLeave extends BaseAsyncTask {

	public RepealLeave(Context context, Handler handler,HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> idMap) {
		super(context, handler, idMap);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			mHandler.sendEmptyMessage(9702);
			return;
		}
		// Both outcomes carry the server's explanation, falling back to a fixed success or failure
		// text when the reply has none.
		if (Helper.check(result)) {
			Message msg = new Message();
			msg.what = JSON_REPEALSUCCES;
			msg.obj = result.optString("explanation", "取回成功");
			mHandler.sendMessage(msg);
		} else {
			mHandler.sendMessage(repealLeaveErrorMsg(result,result.optString("explanation","取回失败")));
		}
	}
}
