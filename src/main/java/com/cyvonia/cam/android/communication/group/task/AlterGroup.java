/*
 * Reports the outcome of a group-alteration request to the caller's Handler once the background
 * request finishes. A cancelled task sends message code 9702, a result that Helper.check accepts
 * sends code 3, and any other result sends code 101 with the server's text as msg.obj.
 */
package com.cyvonia.cam.android.communication.group.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 修改群组属性
 */
public class AlterGroup extends BaseAsyncTask {
	private Handler mhandler;

	public AlterGroup(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> hashtasks,
			CAMApp app) {
		super(context, handler, hashtasks);
		mhandler = handler;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Cancellation is checked first, so a cancelled task never looks at result.
		if (isCancelled()) {
			mhandler.sendEmptyMessage(9702);
		} else {
			if (Helper.check(result)) {
				Message msg = new Message();
				msg.what = 3;
				mhandler.sendMessage(msg);
			} else {
				// Prefers the "explanation" field and falls back to "message", so msg.obj is an
				// empty string when neither is present.
				String info = "";
				info = result.optString("explanation", "");
				if (info.equals("")) {
					info = result
							.optString("message", "");
				}
				Message msg = new Message();
				msg.what = 101;
				msg.obj = info;
				mhandler.sendMessage(msg);
			}
		}
	}
}
