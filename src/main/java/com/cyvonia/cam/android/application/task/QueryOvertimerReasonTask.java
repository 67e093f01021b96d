/*
 * Loads the overtime reason strings from the server and delivers them to a Handler as a list of
 * maps. query posts to the reason path with no body. onPostExecute wraps each entry of the
 * "reasons" array in its own map under the key "title". what 0 carries that list, and what 1
 * carries an error text chosen from "explanation" or, if that is empty, "message".
 */
package com.cyvonia.cam.android.application.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryOvertimerReasonTask extends BaseAsyncTask {

	/**
	 * Response key that holds the array of reason strings.
	 */
	private final String REASONS = "reasons";

	private Handler mHandler;
	private Context mContext;

	public QueryOvertimerReasonTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList) {
		super(context, handler, taskList);
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected void onPostExecute(JSONObject json) {

		super.onPostExecute(json);
		super.onPostExecute(json);
		if (isCancelled()) {
			return;
		}
		if (Helper.check(json)) {
			ArrayList<HashMap<String, Object>> mReasonList;
			JSONArray array = json.optJSONArray(REASONS);
			mReasonList = new ArrayList<HashMap<String, Object>>();
			// A missing or empty array still produces what 0 with an empty list, so the receiver
			// must handle zero items.
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					// optString stores non-string entries as their text form, so every map value
					// is a String.
					map.put("title", array.optString(i));
					mReasonList.add(map);
				}
			}
			Message msg = new Message();
			msg.obj = mReasonList;
			msg.what = 0;
			mHandler.sendMessage(msg);
		} else {
			String str = json.optString("explanation", "");
			if (str.equals("")) {
				str = json.optString("message", "");
			}
			Message msg = new Message();
			msg.obj = str;
			msg.what = 1;
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * Sends a POST with no entity; onPostExecute handles the reply.
	 */
	public void query() {
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.reason));
		HttpJson httpJson = new HttpJson(httpPost);
		execute(httpJson);
	}

}
