/*
 * Requests the per-person daily attendance of one department for a given time and turns the reply
 * into DailyAttend objects for the UI. exe builds a JSON body with dept and time and posts it to
 * the AttendStsdetail path on the task's executor, and the reply arrives in onPostExecute. There
 * each entry of the "list" array becomes a DailyAttend, with its check-in and check-out halves
 * parsed by parseSimpleAttendArray. The caller sees the outcome only as a Message on the Handler
 * given to the constructor: what 0 with the list, or what 2 with the server's explanation.
 */
package com.cyvonia.cam.android.attendsts.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.attendsts.bean.DailyAttend;
import com.cyvonia.cam.android.attendsts.bean.SimpleAttend;
import com.cyvonia.cam.android.attendsts.bean.SimpleCheck;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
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

public class AttendStsDepAttendTask extends BaseAsyncTask {

	public AttendStsDepAttendTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> cloudTaskList) {
		super(context, handler, cloudTaskList);
	}

	@Override
	protected void onPostExecute(JSONObject result){
		super.onPostExecute(result);
		// A cancelled task sends no message, so the handler hears nothing from it, although the
		// super call above has already run.
		if(isCancelled()){
			return;
		}
		
		Message msg = new Message();
		CAMLog.i("attendsts", "AttendStsDepAttendTask result="+result.toString());
		// Helper.check decides success. Any other result gives what 2 with the reply's
		// "explanation" value, which opt leaves null when the key is absent.
		if (Helper.check(result)) {
			// Stays null when the reply has no "list" array, so the handler can tell a missing
			// list (null obj) from an empty one (empty ArrayList).
			ArrayList<DailyAttend> dailyAttendList = null;
			JSONArray detailArray = result.optJSONArray("list");
			if(detailArray != null){
				dailyAttendList = new ArrayList<DailyAttend>();
				JSONObject statrObj = null;
				for(int i=0;i<detailArray.length();i++){
					statrObj = detailArray.optJSONObject(i);
					// Non-object entries are skipped, so the list can be shorter than the array:
					// three entries where one is a plain string yield two DailyAttend items.
					if(statrObj == null){
						continue;
					}
					DailyAttend dailyAttend = new DailyAttend();
					dailyAttend.setStaffName(statrObj.optString("name"));
					JSONObject onObject = statrObj.optJSONObject("checkin");
					JSONObject offObject = statrObj.optJSONObject("checkout");
					// A missing "checkin" or "checkout" object gives a null work-on or work-off
					// value, not an empty SimpleAttend.
					dailyAttend.setWorkOn(parseSimpleAttendArray(onObject));
					dailyAttend.setWorkOff(parseSimpleAttendArray(offObject));

					dailyAttendList.add(dailyAttend);
				}
			}
			msg.what = 0;
			
			msg.obj = dailyAttendList;
		} else {
			msg.what = 2;
			msg.obj = result.opt("explanation");
		}

		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Turns one check-in or check-out object into a SimpleAttend and returns null for null input.
	 * Missing fields fall back to optInt's 0 and optString's empty string, and the summary "time"
	 * is kept as a string.
	 */
	private SimpleAttend parseSimpleAttendArray(JSONObject object){
		if(object == null){
			return null;
		}
		SimpleAttend simpleAttend = new SimpleAttend();
		int checkResultType = object.optInt("type");
		String checkResult = object.optString("name");
		String checkTime = object.optString("time");
		JSONArray checkArray = object.optJSONArray("checklist");
		// The check list is only set when "checklist" is an array. Non-object entries are skipped,
		// and each entry's "time" is read as a long, 0 if absent.
		if(checkArray != null){
			ArrayList<SimpleCheck> simpleCheckList = new ArrayList<SimpleCheck>();
			JSONObject simpleCheckObject = null;
			for(int i=0;i<checkArray.length();i++){
				simpleCheckObject = checkArray.optJSONObject(i);
				if(simpleCheckObject == null){
					continue;
				}
				SimpleCheck simpleCheck = new SimpleCheck();
				simpleCheck.setCheckResult(simpleCheckObject.optString("name"));
				simpleCheck.setCheckTime(simpleCheckObject.optLong("time"));
				
				simpleCheckList.add(simpleCheck);
			}
			simpleAttend.setCheckList(simpleCheckList);
		}
		simpleAttend.setCheckResultType(checkResultType);
		simpleAttend.setCheckResult(checkResult);
		simpleAttend.setCheckTime(checkTime);
		return simpleAttend;
	}

	public void exe(String dept, long time) {
		JSONObject jsonObject = new JSONObject();
		try {
			// JSONObject.put removes the key for a null value, so a null dept sends a body holding
			// only time.
			jsonObject.put("dept", dept);
			jsonObject.put("time", time);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonObject.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		CAMLog.d("attendsts",
				"AttendStsDepAttendTask submit=" + jsonObject.toString());
		HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.AttendStsdetail));
		request.setEntity(entity);
		// exe returns at once, and the parsed reply comes back later through onPostExecute above.
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(
				request));
	}
}
