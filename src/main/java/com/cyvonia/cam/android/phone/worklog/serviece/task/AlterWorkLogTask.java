/*
 * Runs a work-log edit request in the background and reports the outcome to a Handler.
 * doInBackground checks connectivity, then either calls con() on the first HttpJson argument or
 * returns the shared HttpJson.err_noConnect result. Unless the task was cancelled, onPostExecute
 * then sends one of two messages. On success, what=0 carries a map with any returned extra
 * entries, the edited log with its new version, and the list position. On failure, what=1 carries
 * the error text.
 */
package com.cyvonia.cam.android.phone.worklog.serviece.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.connect.ConnectionDetector;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.newlog.bean.WorkLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 编辑log
 */
public class AlterWorkLogTask extends AsyncTask<HttpJson, Integer, JSONObject> {
	/**
	 * Filled only in onPostExecute, with one map of type and time for each entry of the reply's
	 * extra array.
	 */
	private ArrayList<HashMap<String, Object>> extraList;

	private WorkLog worklog;
	/**
	 * The caller's list index, sent back unchanged under the position key.
	 */
	private int position;
	private Context mContext;
	private Handler handler;

	public AlterWorkLogTask(Context context, Handler handler, WorkLog worklog,
			int position) {
		mContext = context;
		this.handler = handler;
		this.worklog = worklog;
		this.extraList = new ArrayList<HashMap<String, Object>>();
		this.position = position;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		if (isCancelled()) {
			super.onPostExecute(result);
		} else {
			if (Helper.check(result)) {
				try {
					JSONArray array = result.optJSONArray("extra");
					HashMap<String, Object> map = new HashMap<String, Object>();
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							HashMap<String, Object> extraMap = new HashMap<String, Object>();
							HashMap<String, Object> hashMap = new HashMap<String, Object>();
							JSONObject ertra = array.getJSONObject(i);
							extraMap.put("type", ertra.optInt("type"));
							extraMap.put("time", ertra.optLong("time"));

							hashMap.put("extra", extraMap);
							extraList.add(extraMap);

						}

						// The extra key is set only when the array has at least one entry, so
						// receivers must allow it to be absent.
						map.put("extra", extraList);

					}
					// If the reply has no version, optLong gives 0, and that 0 is still stored on
					// the log.
					long verson = result.optLong("version");
					worklog.setVersion(verson);
					map.put("worklogs", worklog);
					map.put("position", position);
					Message msg = new Message();
					msg.what = 0;
					msg.obj = map;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// The error text prefers explanation and falls back to message; if neither is
				// present, the handler receives an empty string.
				String message = result.optString("explanation", "");
				if (message.equals("")) {
					message = result.optString("message", "");
				}
				Message msg = new Message();
				msg.what = 1;
				msg.obj = message;
				handler.sendMessage(msg);
			}
			super.onPostExecute(result);
		}
	}

	@Override
	protected JSONObject doInBackground(HttpJson... params) {
		ConnectionDetector cd = new ConnectionDetector(mContext);
		// Only params[0] is used; any further HttpJson arguments are ignored.
		JSONObject result = cd.isConnected() ? (params[0].con())
				: (HttpJson.err_noConnect);
		return result;
	}

}
