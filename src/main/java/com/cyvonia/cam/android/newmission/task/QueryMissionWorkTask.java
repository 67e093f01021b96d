/*
 * Turns a response's "list" array into MissionWork items and reports the outcome to the handler
 * given at construction. On success it sends what 0 with an ArrayList of MissionWork in obj. On
 * failure it sends what 1 with error text in obj. Building the request and starting the task are
 * left to the caller.
 */
package com.cyvonia.cam.android.newmission.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.newmission.bean.MissionWork;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/** 查询任务项 */
public class QueryMissionWorkTask extends BaseAsyncTask {

	/**
	 * Used without a null check in both branches, so callers must pass a non-null Handler.
	 */
	private Handler handler;
	private HashMap<String, Object> resultMap = new HashMap<String, Object>();

	public QueryMissionWorkTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> requestMap) {
		super(context, handler, requestMap);
		this.handler = handler;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			return;
		}
		if (Helper.check(result)) {// 成功
			JSONArray list = result.optJSONArray("list");
			// A new list is built for every response, so a receiver may keep the one it gets.
			ArrayList<MissionWork> workList = new ArrayList<MissionWork>();
			// A successful response with no items still sends what 0, carrying an empty list.
			if (list != null && list.length() > 0) {
				for (int i = 0; i < list.length(); i++) {
					JSONObject object = list.optJSONObject(i);
					MissionWork mw = new MissionWork();
					mw.id = object.optString("id");
					mw.name = object.optString("name");
					mw.progress = object.optInt("progress");
					mw.projectName = object.optString("projectname");
					mw.projectId = object.optString("projectid");
					// optDouble yields NaN, not 0, when "mytimelength" or "myrealhours" is
					// missing, so hour sums over these fields can turn into NaN.
					mw.planHour = object.optDouble("mytimelength");
					mw.fillHour = object.optDouble("myrealhours");
					mw.state = object.optInt("state");
					workList.add(mw);
				}
			}
			Message msg = new Message();
			msg.obj = workList;
			msg.what = 0;
			handler.sendMessage(msg);
		} else {// 失败
			// Prefers "explanation", falls back to "message"; a null result gives empty text.
			String explanation = result == null ? "" : result.optString("explanation", "");
			if (explanation.equals("") && result != null) {
				explanation = result.optString("message", "");
			}
			Message msg = new Message();
			msg.obj = explanation;
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

}
