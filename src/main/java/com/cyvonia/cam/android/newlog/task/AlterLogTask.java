/*
 * Handles the server reply to a log alteration request and forwards the outcome to the caller's
 * Handler as a Message. When Helper.check accepts the reply, each entry of the "extra" array
 * becomes a map of "type" and "time". These maps go, together with the reply's "version", into one
 * map sent as what=0. A rejected reply sends the explanation text, or the message text when
 * explanation is empty, as what=1. Cancellation is reported as an empty what=3 message.
 */
package com.cyvonia.cam.android.newlog.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 修改日志的异步任务
 */
public class AlterLogTask extends BaseAsyncTask {

	private Handler handler;
	private Context mContext;

	/**
	 * Collects the type/time maps parsed from "extra". It is created once per task in the
	 * constructor and never cleared here.
	 */
	private ArrayList<HashMap<String, Object>> extraList;

	public AlterLogTask(Context context, Handler mHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		super(context, mHandler, map);
		this.mContext = context;
		this.handler = mHandler;
		this.extraList = new ArrayList<HashMap<String, Object>>();

	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			if (handler != null) {
				handler.sendEmptyMessage(3);
			}
			return;
		}

		if (Helper.check(result)) {
			try {
				JSONArray tb = result.optJSONArray("extra");
				HashMap<String, Object> hashmap = new HashMap<String, Object>();

				// When "extra" is missing or empty, the sent map holds only "version", so
				// receivers must treat the "extra" key as optional.
				if (tb != null && tb.length() > 0) {
					for (int i = 0; i < tb.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						HashMap<String, Object> tbMap = new HashMap<String, Object>();
						JSONObject job = tb.getJSONObject(i);
						map.put("type", job.optInt("type"));
						map.put("time", job.optLong("time"));
						tbMap.put("extra", map);
						extraList.add(map);
					}
					hashmap.put("extra", extraList);
				}
				hashmap.put("version", result.optLong("version"));
				// version
				Message msg = new Message();
				msg.what = 0;
				msg.obj = hashmap;
				handler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// 提交失败
			String error = result.optString("explanation", "");
			if (error.equals("")) {
				error = result.optString("message", "");
			}
			Message msg = new Message();
			msg.what = 1;
			msg.obj = error;
			handler.sendMessage(msg);

		}
	}

}
