/*
 * Fetches the overtime audit check list from the server and hands it to the UI through a Handler.
 * The caller creates the task, then calls query with a filter and optional time bounds. query
 * builds a JSON POST and starts the task, and onPostExecute later turns the response into
 * OvertimeCheckBean items or an error text. Message.what 0 carries the list in obj, and what 1
 * carries the error string.
 */
package com.cyvonia.cam.android.application.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.application.bean.OvertimeCheckBean;
import com.cyvonia.cam.android.application.utils.OverTimeUtil;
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

public class QueryOvertimeCheckTask extends BaseAsyncTask {

	/**
	 * Own copy of the constructor's handler, used for both result messages.
	 */
	private Handler handler;

	public QueryOvertimeCheckTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList) {
		super(context, handler, taskList);
		this.handler = handler;

	}

	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);
		// A cancelled task posts nothing, so the receiver gets no message at all.
		if (isCancelled()) {
			return;
		}
		if (Helper.check(json)) {
			JSONArray array = json.optJSONArray("list");
			ArrayList<OvertimeCheckBean> list = OverTimeUtil
					.changeList(array);
			// The list from changeList goes through OverTimeUtil.setFlag before it is posted, so
			// the receiver sees it after that step.
			OverTimeUtil.setFlag(list);
			Message msg = new Message();
			msg.obj = list;
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			// The error text prefers "explanation" and falls back to "message". If both are
			// missing, obj is an empty string.
			String str = json.optString("explanation", "");
			if (str.equals("")) {
				str = json.optString("message", "");
			}
			Message msg = new Message();
			msg.obj = str;
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	public void query(int filter, long starttime, long finishtime) {
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.OvertimeAuditCheckList));
		JSONObject params = new JSONObject();
		try {
			params.put("filter", filter);
			// Non-positive times are left out of the body rather than sent as 0. For example,
			// starttime 0 and finishtime 5000 sends only filter and finishtime.
			if (starttime > 0) {
				params.put("starttime", starttime);
			}
			if (finishtime > 0) {
				params.put("finishtime", finishtime);
			}
			StringEntity entity = new StringEntity(params.toString(), "utf-8");
			httpPost.setEntity(entity);
			HttpJson httpJson = new HttpJson(httpPost);
			// An exception while building the body is only printed, so no request runs and the
			// handler gets no message.
			execute(httpJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
