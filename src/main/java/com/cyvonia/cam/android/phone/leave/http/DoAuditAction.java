/*
 * Handles the reply to an audit request once the base class's post-execute step has run. A
 * cancelled task sends empty message 9702. A reply that Helper.check accepts sends a bare message
 * with what 0 and no payload. Any other reply goes out as the base class's logic-error message.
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

public class DoAuditAction extends BaseAsyncTask {

	public DoAuditAction(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskArray) {
		super(context, handler, taskArray);
	}

	@Override
	protected void onPostExecute(JSONObject jsonData) {
		super.onPostExecute(jsonData);
		if (isCancelled()) {
			mHandler.sendEmptyMessage(9702);
			return;
		}
		if (Helper.check(jsonData)) {
			Message message = new Message();
			message.what = 0;
			mHandler.sendMessage(message);
		} else {
			mHandler.sendMessage(createLogicErrorMsg(jsonData));
		}
	}

}
