/*
 * Loads a schedule's timetable for a time range and turns the reply into two lists. The first
 * holds per-day SchedulingDate entries, each with its shift ids, the staff on them and the staff
 * at rest. The second holds SchedulingShift definitions with names and start and finish times.
 * getSchedulingTab posts the id and range and starts the task. onPostExecute posts both lists
 * under "schedulingdate" and "schedulingshift" with what 0, or what 1 with the "explanation" text,
 * and a cancellation posts what 1 with no obj. buildSchedulingDate and buildSchedulingShifts
 * assemble fixed lists in code, and their shift ids match.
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
import com.cyvonia.cam.android.schedulemanager.model.SchedulingDate;
import com.cyvonia.cam.android.schedulemanager.model.SchedulingShift;
import com.cyvonia.cam.android.schedulemanager.model.Shift;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchedulingTabTask extends BaseAsyncTask {

	private Handler mHandler;
	private Context mContext;
	/**
	 * Both lists take parsed entries by appending, and they are the same objects placed in the
	 * Bundle.
	 */
	private ArrayList<SchedulingDate> schedulingDates = new ArrayList<>();
	private ArrayList<SchedulingShift> schedulingShifts = new ArrayList<>();

	public SchedulingTabTask(Context c, Handler handler,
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
			JSONArray dateLists = result.optJSONArray("schedulingdate");
			JSONArray shiftLists = result.optJSONArray("schedulingshift");
			// A missing array counts as length 0, so a reply lacking either key still succeeds
			// with that list empty.
			int dateListlength = dateLists != null ? dateLists.length() : 0;
			int shiftListLength = shiftLists != null ? shiftLists.length() : 0;

			for (int i = 0; i < dateListlength; i++) {
				SchedulingDate date = new SchedulingDate();
				// Each date has its own try, so a JSONException skips only that date. This holds
				// because the date is added to schedulingDates as the last step.
				try {
					date.setDate(dateLists.getJSONObject(i).optLong("date"));
					ArrayList<Shift> shifts = new ArrayList<>();
					JSONArray shiftList = dateLists.getJSONObject(i).optJSONArray("shift");
					// "shift" and each shift's "stafflist" are optional: when absent, they are
					// treated as empty.
					int shiftlength = shiftList != null ? shiftList.length() : 0;
					for(int k = 0;k<shiftlength;k++){
						Shift shift = new Shift();
						shift.setId(shiftList.getJSONObject(k).optString("id"));
						ArrayList<String> stafflist = new ArrayList<>();
						
						JSONArray staffList = shiftList.getJSONObject(k).optJSONArray("stafflist");
						int length = staffList != null ? staffList.length() : 0;
						for(int j = 0;j<length;j++){
							stafflist.add(staffList.getString(j));
						}
						shift.setStaffList(stafflist);
						shifts.add(shift);
					}
					// shifts is set only when at least one was parsed, so a date without shifts
					// keeps whatever SchedulingDate starts with.
					if(shifts.size()>0){
						date.setShifts(shifts);
					}
					
					JSONArray restStaffList = dateLists.getJSONObject(i).optJSONArray("reststaff");
					// An absent or empty "reststaff" array likewise leaves the rest staff unset.
					if(restStaffList!=null){ int restStaffListLength = restStaffList.length();
					ArrayList<String> restStaffs = new ArrayList<>();
					for(int p = 0;p<restStaffListLength;p++){
						restStaffs.add(restStaffList.getString(p));
					}
					if(restStaffs.size()>0){
						date.setRestStaffs(restStaffs);
					}}
				
					schedulingDates.add(date);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// "starttime" maps to workTime and "finishtime" to workOffTime, both kept as strings.
			// A failing element drops only that shift definition.
			for (int i = 0; i < shiftListLength; i++) {
				SchedulingShift shift = new SchedulingShift();
				try {
					shift.setId(shiftLists.getJSONObject(i).optString("id"));
					shift.setName(shiftLists.getJSONObject(i).optString("name"));
					shift.setScheduleId(shiftLists.getJSONObject(i).optString(
							"scheduleid"));
					shift.setWorkTime(shiftLists.getJSONObject(i).optString(
							"starttime"));
					shift.setWorkOffTime(shiftLists.getJSONObject(i).optString(
							"finishtime"));
					schedulingShifts.add(shift);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			Message msg = new Message();
			msg.what = 0;
			Bundle data = new Bundle();
			data.putSerializable("schedulingdate", schedulingDates);
			data.putSerializable("schedulingshift", schedulingShifts);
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

	public void getSchedulingTab(String id, long starttime, long endtime) {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("id", id);
			jObject.put("starttime", starttime);
			// The range end goes out under the key "finishtime", not "endtime".
			jObject.put("finishtime", endtime);
			StringEntity se = new StringEntity(jObject.toString(), "utf-8");
			HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.SCHEDULINGTAB));
			post.setEntity(se);
			execute(new HttpJson(post));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<SchedulingDate> buildSchedulingDate() {
		// All seven dates share one shifts list and one staffList, which also serves as each
		// date's rest staff. A change to either therefore shows in every date.
		ArrayList<SchedulingDate> schedulingDates = new ArrayList<>();
		ArrayList<Shift> shifts = new ArrayList<>();
		Shift shift1 = new Shift();
		Shift shift2 = new Shift();
		
		ArrayList<String> staffList = new ArrayList<>();
		// The same id is added three times, so each shift and the rest list hold duplicates.
		staffList.add("C768BA08709B2A7254D78934A9F29668");
		staffList.add("C768BA08709B2A7254D78934A9F29668");
		staffList.add("C768BA08709B2A7254D78934A9F29668");
		
		shift1.setId("shift1");
		shift1.setStaffList(staffList);
		shifts.add(shift1);
		shift2.setId("shift2");
		shift2.setStaffList(staffList);
		shifts.add(shift2);
		
		for (int i = 0; i < 7; i++) {
			SchedulingDate date = new SchedulingDate();
			// The offset i * 86400 * 1000 is computed in int. At i = 6 the sum is 1,488,038,400 +
			// 518,400,000 = 2,006,438,400, still below Integer.MAX_VALUE.
			date.setDate(1488038400 + i * 86400 * 1000);
			date.setShifts(shifts);
			date.setRestStaffs(staffList);
			schedulingDates.add(date);
		}

		return schedulingDates;
	}

	public ArrayList<SchedulingShift> buildSchedulingShifts() {
		// Two shift definitions share one schedule id. Their ids "shift1" and "shift2" are the
		// ones buildSchedulingDate puts on every day.
		ArrayList<SchedulingShift> shifts = new ArrayList<>();
		SchedulingShift shift1 = new SchedulingShift();
		shift1.setId("shift1");
		shift1.setScheduleId("schedule1");
		shift1.setName("早班");
		shift1.setWorkTime("7:00");
		shift1.setWorkOffTime("11:30");

		SchedulingShift shift2 = new SchedulingShift();
		shift2.setId("shift2");
		shift2.setScheduleId("schedule1");
		shift2.setName("晚班");
		shift2.setWorkTime("18:00");
		shift2.setWorkOffTime("22:30");

		shifts.add(shift1);
		shifts.add(shift2);
		return shifts;
	}
}
