/*
 * Turns the reply's category array into a list of maps, one per element, each holding a single
 * title entry. It posts that list with what=1, and error text with what=2.
 */
package com.cyvonia.cam.android.phone.worklog.serviece.task;

import android.content.Context;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectLogTypeTask extends BaseAsyncTask {
	/**
	 * These codes are 1 and 2, not the 0 and 1 used by the other tasks here, so the receiving
	 * Handler must test for these values.
	 */
	private final int REQUEST_SUCCES = 1;
	private final int REQUEST_ERROR = 2;

	public SelectLogTypeTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		super(context, handler, map);

		this.mhandler = handler;
	}

	private Handler mhandler;

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			super.onPostExecute(result);
		} else {
			if (Helper.check(result)) {
				try {
					// getJSONArray throws when category is missing or is not an array; the catch
					// below then logs it, and no message is sent.
					JSONArray array = result.getJSONArray("category");
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < array.length(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						// Each element is stored as it is, so a title may be a string or any other
						// JSON value in the array.
						map.put("title", array.get(i));
						list.add(map);
					}
					Message msg = new Message();
					msg.what = REQUEST_SUCCES;
					msg.obj = list;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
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
