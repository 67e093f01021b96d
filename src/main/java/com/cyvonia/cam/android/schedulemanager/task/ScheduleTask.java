/*
 * Loads the full schedule for one date and converts the nested "intactscheduling" object into an
 * IntactScheduling. The result holds its shifts, each shift's staff ids and the rest-staff ids.
 * getScheduleList posts {"date": date} and starts the task. onPostExecute builds a new
 * IntactScheduling, stores it in the instance field and posts it under the Bundle key
 * "intactscheduling" with what 0. A failure posts what 1 with the "explanation" text, and a
 * cancellation posts what 1 with no obj.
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
import com.cyvonia.cam.android.schedulemanager.model.IntactScheduling;
import com.cyvonia.cam.android.schedulemanager.model.IntactShift;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleTask extends BaseAsyncTask {

	private Context mContext;
	private Handler mHandler;
	/**
	 * This field is replaced, not merged, on each successful reply, and it is the object sent to
	 * the handler.
	 */
	private IntactScheduling intactSchedulings = new IntactScheduling();

	public ScheduleTask(Context c, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(c, handler, taskMap);
		mContext = c;
		mHandler = handler;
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
			JSONObject intactScheduling = result.optJSONObject("intactscheduling");
			IntactScheduling intactScheduling2 = new IntactScheduling();
			// One try covers the whole parse, so a JSONException at any element abandons the rest.
			// Date, shifts and rest staff are set only after both loops, so in that case the
			// handler gets an IntactScheduling with none of them set.
			try {
				JSONArray intactShiftList = intactScheduling.optJSONArray("intactshift");
				ArrayList<IntactShift> intactShifts = new ArrayList<>();
				int shiftsLength = intactShiftList != null ? intactShiftList.length():0;
				for(int i= 0;i<shiftsLength;i++){
					JSONObject arrayObject  = intactShiftList.getJSONObject(i);
					IntactShift shift = new IntactShift();
					String id = arrayObject.optString("id");
					String name = arrayObject.optString("name");
					String scheduleid = arrayObject.optString("scheduleid");
					// worktime is kept as the raw string from the reply, with no parsing.
					String worktime = arrayObject.optString("worktime");
					JSONArray staffList = arrayObject.optJSONArray("stafflist");
					ArrayList<String> staffs = new ArrayList<>();
					// Like the outer array, a missing "stafflist" yields an empty staff list.
					int length = staffList != null ? staffList.length() : 0;
					for(int k = 0;k<length;k++){
						staffs.add(staffList.getString(k));
					}
					
					shift.setId(id);
					// Every shift built from this reply is marked as not rest.
					shift.setRest(false);
					shift.setName(name);
					shift.setScheduleId(scheduleid);
					shift.setWorkTime(worktime);
					shift.setStaffList(staffs);
					intactShifts.add(shift);
			}
				
				JSONArray restStaffs = intactScheduling.optJSONArray("reststaff");
				ArrayList<String> intactRestStaffs = new ArrayList<>();
				// A missing "reststaff" yields an empty rest staff list.
				int staffArrayLength = restStaffs != null ? restStaffs.length() : 0;
				for(int i= 0;i<staffArrayLength;i++){
					intactRestStaffs.add(restStaffs.getString(i));
				}
				
				// A missing "date" becomes 0 through optLong.
				intactScheduling2.setDate(intactScheduling.optLong("date"));
				intactScheduling2.setIntactShifts(intactShifts);
				intactScheduling2.setRestStaffs(intactRestStaffs);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			// This assignment and the message below run even after a caught parse error, so the
			// handler still sees what 0.
			intactSchedulings = intactScheduling2;
			Message msg = new Message();
			msg.what = 0;
			Bundle data = new Bundle();
			data.putSerializable("intactscheduling", intactSchedulings);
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
	public void getScheduleList(long date) {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("date", date);
			StringEntity se = new StringEntity(jObject.toString(), "utf-8");
			HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.SCHEDULE));
			post.setEntity(se);
			execute(new HttpJson(post));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
