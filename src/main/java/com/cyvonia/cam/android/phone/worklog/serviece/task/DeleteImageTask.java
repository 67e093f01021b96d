/*
 * Handles the reply to a request that deletes a picture from a work log. If Helper.check accepts
 * the reply, the picture's entry is removed from the app's upload-progress map. A message with
 * what=0 then carries the log id and picture name. Otherwise the server's error text is posted
 * with what=1.
 */
package com.cyvonia.cam.android.phone.worklog.serviece.task;

import android.content.Context;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class DeleteImageTask extends BaseAsyncTask {

	/**
	 * Message codes read by the receiving Handler: 0 for success and 1 for failure.
	 */
	private final int REQUEST_SUCCES = 0;
	private final int REQUEST_ERROR = 1;
	private CAMApp app;
	private String logId;
	private String picName;

	public DeleteImageTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map,
			String logId, String picName, CAMApp app) {
		super(context, handler, map);
		this.mhandler = handler;
		this.logId = logId;
		this.picName = picName;
		this.app = app;
	}

	private Handler mhandler;

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			super.onPostExecute(result);
		} else {
			if (Helper.check(result)) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				try {

					// The progress entry is removed before the message is sent, so the receiver
					// handles a state where it is already gone.
					app.removeMapFromLogUploadProgressMap(logId, picName);
					map.put("logid", logId);
					map.put("picname", picName);
					Message msg = new Message();
					msg.what = REQUEST_SUCCES;
					msg.obj = map;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// explanation is preferred; message is used only when explanation is missing or
				// empty, and the result is "" when both are absent.
				String message = result.optString("explanation", "");
				if (message.equals("")) {
					message = result.optString("message", "");
				}
				Message msg = new Message();
				msg.what = REQUEST_ERROR;
				msg.obj = message;
				mhandler.sendMessage(msg);
			}
		}

	}

}
