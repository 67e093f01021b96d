/*
 * Requests the staff ids of one schedule and delivers them to the caller's Handler as a list of
 * strings. getScheduleList posts {"id": scheduleId} and starts the task. onPostExecute posts what
 * 0 with the ids under the Bundle key "stafflist", or what 1 with the "explanation" text. A
 * cancelled task also posts what 1, with no obj.
 */
package com.cyvonia.cam.android.schedulemanager.task;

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
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleStaffListTask extends BaseAsyncTask {

	/**
	 * Ids are appended to this field, and it is the same list object handed to the handler.
	 */
	private ArrayList<String> staffList = new ArrayList<>();

	public ScheduleStaffListTask(Context c, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(c, handler, taskMap);
		mHandler = handler;
		mContext = c;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(1);
			}
			return;
		}
		if (Helper.check(result)) {
			JSONArray stafflist = result.optJSONArray("stafflist");
			int length = stafflist != null ? stafflist.length() : 0;
			// An element that getString rejects is skipped with a printed stack trace. The rest
			// are kept in order, duplicates included.
			for(int i= 0;i<length;i++){
				try {
					staffList.add(stafflist.getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			Message msg = new Message();
			msg.what = 0;
			Bundle data = new Bundle();
			data.putSerializable("stafflist", staffList);
			msg.setData(data);
			mHandler.sendMessage(msg);
		} else {
			String message = result.optString("explanation", "");

			Message msg = new Message();
			msg.what = 1;
			msg.obj = message;
			mHandler.sendMessage(msg);
		}
	}

	public void getScheduleList(String scheduleId) {
		JSONObject jObject = new JSONObject();
		try {
			// JSONObject.put removes the key for a null value, so a null scheduleId sends an empty
			// object.
			jObject.put("id", scheduleId);
			StringEntity se = new StringEntity(jObject.toString(), "utf-8");
			HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.SCHEDULESTAFFLIST));
			post.setEntity(se);
			execute(new HttpJson(post));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
