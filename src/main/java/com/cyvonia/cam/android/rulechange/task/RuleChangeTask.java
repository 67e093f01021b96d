/*
 * Fetches one page of rule changes waiting for audit and reports the result to a Handler. query
 * builds a JSON POST body and runs the request on the shared thread-pool executor. onPostExecute
 * then either sends the parsed list with a hasmore flag as message what 0, or sends the server's
 * retcode as what and its error reason as obj.
 */
package com.cyvonia.cam.android.rulechange.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.needdealt.utils.JSONUtils;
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

public class RuleChangeTask extends BaseAsyncTask {
	private CAMApp app;
	private JSONArray array;

	public RuleChangeTask(Context mContext, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> atm) {
		super(mContext, handler, atm);
		this.mContext = mContext;
		app = CAMApp.getInstance();
	}

	@Override
	protected void onPostExecute(JSONObject object) {
		super.onPostExecute(object);
		// A cancelled task sends no message, so the handler never gets a result after
		// cancellation.
		if (isCancelled()) {
			return;
		}
		if (Helper.check(object)) {
			array = object.optJSONArray("list");
			if (mHandler != null) {
				Message msg = new Message();
				msg.obj = JSONUtils.getRuleChangeList(array);
				Bundle bundle = new Bundle();
				// optBoolean yields false when "hasmore" is absent, which tells the caller there
				// is no further page.
				bundle.putBoolean("hasmore", object.optBoolean("hasmore"));
				msg.setData(bundle);
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		} else {
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = object.optInt("retcode");
				msg.obj = Helper.getErrReason(object);
				mHandler.sendMessage(msg);
			}
		}
	}

	public void query(long offset) {
		try {
			HttpPost httpPost = new HttpPost(app.getRequestUrl().req(
					RequestURL.Path.RuleChangeAuditList));
			JSONObject object = new JSONObject();
			// Requests at most 20 entries of type "wait", starting from the given offset.
			object.put("type", "wait");
			object.put("limit", 20);
			object.put("offset", offset);
			StringEntity se = new StringEntity(object.toString(), "utf-8");
			httpPost.setEntity(se);
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(
					httpPost));
		} catch (Exception e) {
		}
	}
}
