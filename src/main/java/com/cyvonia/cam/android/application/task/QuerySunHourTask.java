/*
 * Asks the server for the total overtime hours for a filter, an optional staff id and a time
 * range, and hands the total to a Handler as a string. query sends the JSON body with
 * executeOnExecutor on AsyncTask.THREAD_POOL_EXECUTOR rather than with plain execute.
 * onPostExecute sends what 0 with the "sum" text or what 1 with an error text, and sends nothing
 * when the handler is null or the task was cancelled.
 */
package com.cyvonia.cam.android.application.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class QuerySunHourTask extends BaseAsyncTask {

	private HashMap<String, Object> datamap;
	private Handler mHandler;
	private Context mContext;

	public QuerySunHourTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList) {
		super(context, handler, taskList);

		this.mContext = context;
		this.mHandler = handler;
		datamap = new HashMap<String, Object>();
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);

		if (isCancelled()) {
			return;
		}
		if (Helper.check(json)) {
			// The total stays a String, and a missing key yields "0", so the receiver parses it if
			// it needs a number.
			String sum = json.optString("sum", "0");

			if (mHandler != null) {

				Message msg = new Message();
				msg.what = 0;
				msg.obj = sum;
				mHandler.sendMessage(msg);
			}
		} else {
			String str = json.optString("explanation", "");
			if (str.equals("")) {
				str = json.optString("message", "");
			}
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = str;
				mHandler.sendMessage(msg);
			}
		}

	}

	public void query(int year, String staffid, long starttime, long finishtime) {
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.OvertimeHourSum));
		JSONObject params = new JSONObject();
		try {
			// The year argument is sent under the key "filter", not "year".
			params.put("filter", year);
			// A blank staffid and non-positive times are omitted from the body.
			if (!StringUtil.isEmpty(staffid)) {
				params.put("staffid", staffid);
			}
			if (starttime > 0) {
				params.put("starttime", starttime);
			}
			if (finishtime > 0) {
				params.put("finishtime", finishtime);
			}
			StringEntity entity = new StringEntity(params.toString(), "utf-8");
			httpPost.setEntity(entity);
			HttpJson httpJson = new HttpJson(httpPost);
			// Any exception while building the request is swallowed without a log, so no request
			// runs and no message reaches the handler.
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, httpJson);
		} catch (Exception e) {
		}
	}

}
