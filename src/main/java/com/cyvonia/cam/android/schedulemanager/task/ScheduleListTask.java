/*
 * Fetches the schedule list with an empty JSON POST and hands the parsed id and name pairs to the
 * caller's Handler as a serialized list of Schedule objects. getScheduleList starts the request.
 * onPostExecute posts what 0 with the list under the Bundle key "schedule", or what 1 with the
 * "explanation" text. A cancelled task also posts what 1, but with no obj. buildSceduleList
 * returns a fixed three-entry list without any request.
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
import com.cyvonia.cam.android.schedulemanager.model.Schedule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleListTask extends BaseAsyncTask {

	/**
	 * These private fields hide the inherited fields of the same names, and this class reads only
	 * its own copies.
	 */
	private Context mContext;
	private Handler mHandler;
	/**
	 * Parsed schedules are appended to this field rather than to a fresh list, so the list sent to
	 * the handler includes anything it already held.
	 */
	private ArrayList<Schedule> scheduleList = new ArrayList<>();

	public ScheduleListTask(Context c, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(c, handler, taskMap);
		mContext = c;
		mHandler = handler;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Cancellation and failure share what 1, and the handler can tell them apart only because
		// obj is null here and a String below.
		if (isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(1);
			}
			return;
		}
		if (Helper.check(result)) {
			JSONArray arrayList = result.optJSONArray("schedule");
			int length = arrayList != null ? arrayList.length() : 0;
			for (int i = 0; i < length; i++) {
				Schedule item = new Schedule();
				// getJSONObject throws when an element is not an object. That element is skipped
				// and the loop continues.
				try {
					item.setId(arrayList.getJSONObject(i).optString("id"));
					item.setName(arrayList.getJSONObject(i).optString("name"));
					scheduleList.add(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			Message msg = new Message();
			msg.what = 0;
			Bundle data = new Bundle();
			data.putSerializable("schedule", scheduleList);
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

	/**
	 * 排斑列表
	 */
	public void getScheduleList() {
		JSONObject jObject = new JSONObject();
		try {
			// The body is always the empty object, so the request carries no parameters.
			StringEntity se = new StringEntity(jObject.toString(), "utf-8");
			HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.SCHEDULELIST));
			post.setEntity(se);
			execute(new HttpJson(post));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public ArrayList<Schedule> buildSceduleList(){
		// Three Schedule entries with fixed ids and names are built in code. No network call is
		// made and scheduleList is untouched.
		ArrayList<Schedule> schedules = new ArrayList<>();
		Schedule schedule1 = new Schedule();
		schedule1.setId("sdf12345667");
		schedule1.setName("早晚班");
		Schedule schedule2 = new Schedule();
		schedule2.setId("sdjhf723424");
		schedule2.setName("夜班");
		Schedule schedule3 = new Schedule();
		schedule3.setId("sdf123124517");
		schedule3.setName("节假日值班");
		schedules.add(schedule1);
		schedules.add(schedule2);
		schedules.add(schedule3);
		return schedules;
	}
}
