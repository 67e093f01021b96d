/*
 * Handles the reply to a resume-work request. Success posts what 0 with no data, and retcode 368
 * posts what 368 carrying the auditors list, the single-select flag and the staff type. Any other
 * failure goes through createLogicErrorMsg, and a cancelled task sends nothing.
 */
package com.cyvonia.cam.android.phone.leave.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class DoResumeWork extends BaseAsyncTask {

	public DoResumeWork(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, handler, tasks);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);

		if (isCancelled()) {
			return;
		}

		Message msg;
		if (Helper.check(result)) {
			msg = new Message();
			msg.what = 0;

			mHandler.sendMessage(msg);
		} else {
			// Checked only after Helper.check rejects the result; a missing retcode reads as 0 and
			// falls through to the generic error.
			if (result.optInt("retcode", 0) == 368){


				ArrayList<String> auditors= GetAttdsCCsUtil.getCCList(result.optJSONArray("auditors"));
				Bundle data=new Bundle();
				data.putSerializable("auditors",auditors);
				data.putBoolean("issingleselect",result.optBoolean("issingleselect"));
				data.putInt("stafftype",result.optInt("stafftype"));

				Message message=new Message();
				message.what=368;
				// Unlike DoQueryLeaveType, this payload travels through setData, so the receiver
				// must read it with getData rather than from obj.
				message.setData(data);
				mHandler.sendMessage(message);

			}else {
				msg = createLogicErrorMsg(result);
				mHandler.sendMessage(msg);
			}
		}
	}

}
