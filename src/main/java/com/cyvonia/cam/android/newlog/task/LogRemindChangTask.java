/*
 * Handles the reply to switching a log reminder and passes the outcome to one Handler. An accepted
 * reply sends the next reminder time from "lognexttime" as a long in obj with SUBMIT_SUCCES (0). A
 * rejected reply sends the explanation text, or else the message text, with SUBMIT_ERROR (1).
 * Cancellation sends an empty 9702 message when a handler is set.
 */
package com.cyvonia.cam.android.newlog.task;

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
 *
 * 修改日志提醒开关的异步任务
 */
public class LogRemindChangTask extends BaseAsyncTask {

	private final int SUBMIT_SUCCES = 0;
	private final int SUBMIT_ERROR = 1;
	private Handler remindHandler;

	public LogRemindChangTask(Context context, Handler mHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		super(context, mHandler, map);
		remindHandler = mHandler;

	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			if (remindHandler != null) {
				remindHandler.sendEmptyMessage(9702);
			}
			return;
		}
		if (Helper.check(result)) {
			try {
				// A missing "lognexttime" yields 0, so receivers get 0 rather than an absent
				// value.
				long logNextTime = result.optLong("lognexttime", 0);
				// 提交成功
				Message msg = new Message();
				msg.obj = logNextTime;
				msg.what = SUBMIT_SUCCES;
				remindHandler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {// 提交失败
			String error = result.optString("explanation", "");
			if (error.equals("")) {
				error = result.optString("message", "");
			}
			Message msg = new Message();
			msg.what = SUBMIT_ERROR;
			msg.obj = error;
			remindHandler.sendMessage(msg);
		}
	}

}
