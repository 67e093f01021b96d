/*
 * Marks a notice as read. read posts {"id": id} to the ReadAnnounce endpoint, and onPostExecute
 * reports 0 on success or 2 with the server's explanation or message on error. Cancellation is
 * silent, and a failure while building the request is reported as 2 with the exception text.
 */
package com.cyvonia.cam.android.communication.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ReadNoticeTask extends BaseAsyncTask {
	/**
	 * JSON key for the notice id in the request body.
	 */
	private final String ID = "id";
	private Handler mhandler;

	public ReadNoticeTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		super(context, handler, map);
		this.mhandler = handler;

	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Unlike the error paths, a cancelled task sends nothing to the handler.
		if (isCancelled()) {
			return;
		}

		if (Helper.check(result)) {// 正常返回
			if (mhandler != null) {
				Message msg = new Message();
				msg.what = 0;
				mhandler.sendMessage(msg);
			}
		} else {
			String code = result.optString("explanation", "");
			if (code.equals("")) {
				code = result.optString("message", "");
			}
			if (mhandler != null) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = code;
				mhandler.sendMessage(msg);
			}
		}

	}

	/**
	 * 阅读通知
	 * 
	 * @param id
	 *            通知id
	 */
	public void read(String id) {
		try {
			HttpPost hp = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.ReadAnnounce));
			JSONObject idObject = new JSONObject();
			idObject.put(ID, id);

			hp.setEntity(new StringEntity(idObject.toString(), "utf-8"));
			this.execute(new HttpJson(hp));
		} catch (Exception e) {
			// Request-building errors reuse code 2, so the handler sees them the same way as a
			// server error, with the exception text as obj.
			if (mhandler != null) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = e.toString();
				mhandler.sendMessage(msg);
			}
		}
	}
}
