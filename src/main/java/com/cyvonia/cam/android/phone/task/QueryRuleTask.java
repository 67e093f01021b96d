/*
 * Fetches the rule list for the current tenant and staff member and passes it to a Handler.
 * query() posts the tenant and own staff id as JSON and runs the task on the thread pool.
 * onPostExecute() sends the "rules" array as what 0, or an error text as what 1.
 */
package com.cyvonia.cam.android.phone.task;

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
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryRuleTask extends BaseAsyncTask {
	
	public QueryRuleTask(Context c, Handler h,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> http) {
		super(c, h, http);
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);

		if (this.isCancelled()) {
			return;
		}
		if (Helper.check(json)) {
			// optJSONArray yields null when "rules" is missing or is not an array, so the receiver
			// may get a null obj with what 0.
			JSONArray array = json.optJSONArray("rules");
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = array;
				mHandler.sendMessage(msg);
			}
		} else {
			// The error text is the explanation, else the message, else an empty string.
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

	public void query() {
		try {
			HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.Rules));
			// Tenant and staff id are read from the app singleton when query() runs, so they must
			// be set before it is called.
			JSONObject json = new JSONObject();
			json.put("tenant", CAMApp.getInstance().getTenant());
			json.put("staffid", CAMApp.getInstance().getSelfId());
			StringEntity params = new StringEntity(json.toString(), "utf-8");
			post.setEntity(params);
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new HttpJson(post));

		} catch (Exception e) {
		}
	}

}
