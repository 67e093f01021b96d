/*
 * Completes a new work-log submission from the server reply. When Helper.check accepts the reply,
 * the first extra entry, if there is one, updates the local summary through Utils, using CAMApp's
 * manager flag. The WorkLog passed in then gets the server's id, version and creation time, plus
 * the current staff id, and is posted with what=0. A rejected reply posts the error text with
 * what=1.
 */
package com.cyvonia.cam.android.phone.worklog.serviece.task;

import android.content.Context;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.newlog.bean.WorkLog;
import com.cyvonia.cam.android.phone.worklog.util.Utils;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubmitLogTask extends BaseAsyncTask {

	private CAMApp app;

	public SubmitLogTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map,
			WorkLog worklog, CAMApp app) {
		super(context, handler, map);
		this.mhandler = handler;
		this.worklog = worklog;
		this.app = app;
		// Built from the same CAMApp, and used below for the local summary update.
		utils = new Utils(app);
	}

	private Handler mhandler;
	private Utils utils;
	private WorkLog worklog;

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			super.onPostExecute(result);
		} else {
			if (Helper.check(result)) {
				CAMLog.d("respone", result.toString());
				try {
					JSONArray arry = result.optJSONArray("extra");
					HashMap<String, Object> map = new HashMap<String, Object>();
					if (arry != null && arry.length() > 0) {
						// Only the first extra entry is used; any later entries are ignored.
						JSONObject ertra = arry.getJSONObject(0);

						// A missing time or type comes back as 0 and is still passed to
						// updateSumary.
						long time = Long.valueOf(ertra.optLong("time"));
						int type = Integer.valueOf(ertra.optInt("type"));
						// 本地后台统计
						if (app.isManager()) {
							// The two calls differ only in the boolean, which carries the value of
							// app.isManager().
							utils.updateSumary(time, true, type);
						} else {
							utils.updateSumary(time, false, type);
						}
					}

					// The WorkLog held since construction is updated in place and then placed in
					// the map under the worklog key.
					worklog.setLogId(result.optString("logid"));
					worklog.setVersion(result.optDouble("version"));
					worklog.setCreateTime(result.optLong("createtime"));
					worklog.setStaffId(CAMApp.staffId);
					// The display name is fixed to the string "我" ("me") for a log submitted from
					// this device.
					worklog.setStaffName("我");
					map.put("worklog", worklog);
					Message msg = new Message();
					msg.what = 0;
					msg.obj = map;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				String message = result.optString("explanation", "");
				if (message.equals("")) {
					message = result.optString("message", "");
				}
				// The error text is explanation, or message when explanation is empty, sent with
				// what=1.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = message;
				mhandler.sendMessage(msg);
			}
		}

	}

}
