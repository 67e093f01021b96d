/*
 * Loads schedule days between a start and a finish time and delivers them to a Handler as a list
 * of Schedules. getMyScheduling posts starttime and finishtime. onPostExecute turns each element
 * of the schedules array into a Schedules with its date, state strings and iswork flag. It then
 * sends the list under the Bundle key schedules in message 0. A failed check sends 1 with the
 * server explanation; cancellation sends an empty 1.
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
import com.cyvonia.cam.android.schedulemanager.model.Schedules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySchedulingTask extends BaseAsyncTask{
	public MySchedulingTask(Context mContext, Handler mHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		// The task map is not passed to the base class, and the context and handler are kept in
		// this class's own fields.
		super(mContext, mHandler,null);
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	private Context mContext;
	private Handler mHandler;
	private ArrayList<Schedules> schedulesList = new ArrayList<Schedules>();
	/**
	 * Request keys for the range; the end key is finishtime, not endtime.
	 */
	public static final String SCHEDULING_STARTTIME = "starttime";
	public static final String SCHEDULING_ENDTIME = "finishtime";
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if(isCancelled()){
			if(mHandler != null){
				mHandler.sendEmptyMessage(1);
			}
			return;
		}
		if (Helper.check(result)) {
			
			JSONArray schedulesJsons = result
					.optJSONArray("schedules");
			// A missing schedules array gives zero entries and still a success message with an
			// empty list.
			int schedulesLen = schedulesJsons != null ? schedulesJsons.length()
					: 0;
			JSONArray states = null;
			for (int i = 0; i < schedulesLen; i++) {
				Schedules schedule = new Schedules();
				// A JSONException skips only this day; the rest of the list is still built.
				try {
					schedule.setDate(schedulesJsons.getJSONObject(i)
							.optLong("date"));
					states = schedulesJsons.getJSONObject(i).optJSONArray(
							"state");
					// An entry without a "state" array leaves states null, and is read as an
					// empty state list.
					int stateLen = states != null ? states.length() : 0;
					ArrayList<String> stateList = new ArrayList<String>();
					for (int j = 0; j < stateLen; j++) {
						String state = states.getString(j);
						stateList.add(state);
					}
					schedule.setState(stateList);
					// iswork defaults to false when absent.
					schedule.setWork(schedulesJsons.getJSONObject(i).optBoolean(
							"iswork"));
					// A day is added only after its date, states and iswork are all set.
					schedulesList.add(schedule);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Message msg = new Message();
			msg.what = 0;
			Bundle bundle = new Bundle();
			// The list goes in the Bundle rather than msg.obj, so receivers must read it through
			// getData().
			bundle.putSerializable("schedules", schedulesList);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		} else {
			String explanation = result.optString("explanation", "");
			Message msg = new Message();
			msg.what = 1;
			msg.obj = explanation;
			mHandler.sendMessage(msg);
		}
	}

	public void getMyScheduling(long startTime, long finishTime) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(SCHEDULING_STARTTIME, startTime);
			jsonObj.put(SCHEDULING_ENDTIME, finishTime);
			StringEntity entity = new StringEntity(jsonObj.toString(),
					"utf-8");
			String url = CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.MYSCHEDULING);
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(entity);
			execute(new HttpJson(httpPost));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
