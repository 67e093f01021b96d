/*
 * Handles the server reply after the log reminder setting is changed. When not cancelled, an
 * accepted reply sends the next reminder time as a Long with what=0. A rejected reply sends the
 * error text with what=1.
 */
package com.cyvonia.cam.android.phone.worklog.serviece.task;

import android.content.Context;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 日志悬浮窗设置
 * 
 */
public class LogRemindChangTask extends BaseAsyncTask {
	private final int SUBMIT_SUCCES = 0;
	private final int SUBMIT_ERROR = 1;
	/**
	 * The same Handler that is given to the base class, kept here to send these messages.
	 */
	private Handler remindHandler;

	public LogRemindChangTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		super(context, handler, map);
		this.remindHandler = handler;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			super.onPostExecute(result);
		} else {
			if (Helper.check(result)) {

				try {

					// Defaults to 0 when the reply has no lognexttime, so the receiver cannot tell
					// a missing value from a real 0.
					long lognexttime = result.optLong("lognexttime", 0);

					Message msg = new Message();
					msg.obj = lognexttime;
					msg.what = SUBMIT_SUCCES;
					remindHandler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Falls back from explanation to message; the text is empty when neither is
				// present.
				String message = result.optString("explanation", "");
				if (message.equals("")) {
					message = result.optString("message", "");
				}
				Message msg = new Message();
				msg.what = SUBMIT_ERROR;
				msg.obj = message;
				remindHandler.sendMessage(msg);
			}
		}
	}
}
