/*
 * Sends a JSON POST with an apply flag and a type to the red-count endpoint, and turns the reply
 * into a Handler message. query() builds the request and starts the task on the thread pool.
 * onPostExecute() then reads the reply's "list" array into a Bundle keyed by filter. Success goes
 * out as what 0 with the Bundle as data, and failure as what 1 with a text message.
 */
package com.cyvonia.cam.android.phone.task;

import android.content.Context;
import android.os.Bundle;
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
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryRedCountTask extends BaseAsyncTask {
	public QueryRedCountTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> http) {
		super(context, handler, http);
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);
		if (this.isCancelled()) {
			return;
		}

		if (Helper.check(json)) {
			JSONArray ary = json.optJSONArray("list");
				ArrayList<String> titles = new ArrayList<String>();
				Bundle bundle = new Bundle();
				// Entries that are not objects are skipped. A missing count or filter reads as 0,
				// and a repeated filter overwrites the earlier count.
				if (ary != null && ary.length() > 0) {
					for (int i = 0; i < ary.length(); i ++) {
						JSONObject o = ary.optJSONObject(i);

						if (o == null) {
							continue;
						}
						
						int count = o.optInt("count");
						int name = o.optInt("filter");
						
						// Keys are the filter number as a string, so an entry
						// {"filter":3,"count":5} becomes key "3" with value 5.
						bundle.putInt(name + "", count);
					}
				}
				
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = titles;
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
				
		} else {
			// Prefer the reply's explanation, fall back to its message, and send an empty string
			// when both are absent.
			String explanation = json.optString("explanation", "");
			if (explanation.equals("")) {
				explanation = json.optString("message", "");
			}
			
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = explanation;
				mHandler.sendMessage(msg);
			}
		}
	}
	
	public void query(boolean isApply, int type) {
		try {
			HttpPost post = new HttpPost(
					CAMApp.getInstance().getRequestUrl()
							.req(RequestURL.Path.getRabRedCount));

			JSONObject json = new JSONObject();
			json.put("isapply", isApply);
			json.put("type", type);
			StringEntity params = new StringEntity(json.toString(), "utf-8");
			post.setEntity(params);
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new HttpJson(post));
		} catch (Exception e) {

		}
	}

}
