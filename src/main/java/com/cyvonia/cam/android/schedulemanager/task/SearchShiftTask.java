/*
 * Requests shift data from the SEARCHSHIFT endpoint and passes the parsed shifts to the caller's
 * Handler. Each searchShift overload builds a JSON body and posts it through execute. The response
 * later arrives in onPostExecute, which turns every entry of shiftlist into an IntactShift held in
 * the intactShifts field. On success the Handler gets what 0 with the list under the bundle key
 * intactshift; on cancellation it gets an empty what 1, and on a failed check it gets what 1 with
 * the server's explanation in obj.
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
import com.cyvonia.cam.android.schedulemanager.model.IntactShift;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchShiftTask extends BaseAsyncTask{
	/**
	 * Parsed shifts are only ever appended here, so a second response handled by the same instance
	 * would add to the shifts already collected.
	 */
	private ArrayList<IntactShift> intactShifts = new ArrayList<IntactShift>();

    public SearchShiftTask(Context mContext, Handler mHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>>  asyncMap) {
		super(mContext, mHandler, asyncMap);
	}
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// A cancelled task sends what 1 with no obj, the same what code a failed check uses, and
		// sends nothing at all when no Handler was supplied.
		if (isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(1);
			}
			return;
		}
		if (Helper.check(result)) {
			JSONArray shiftlist = result.optJSONArray("shiftlist");
			// When shiftlist is missing the loop runs zero times, so a passing check still sends
			// an empty list.
			int shiftLength = (shiftlist != null ? shiftlist.length() : 0);
			for (int i = 0; i < shiftLength; i++) {
				try {
					JSONObject shiftInfo = shiftlist.getJSONObject(i);
					IntactShift shift = new IntactShift();
					String id = shiftInfo.optString("id");
					String name = shiftInfo.optString("name");
					String scheduleId = shiftInfo.optString("scheduleid");
					String worktime = shiftInfo.optString("worktime");
					JSONArray stafflist = shiftInfo.optJSONArray("stafflist");
					ArrayList<String> staffList = new ArrayList<String>();
					// A missing stafflist gives an empty staffList rather than null, and string
					// fields absent from the entry come back as empty strings from optString.
					int length = (stafflist != null ? stafflist.length() : 0);
					for (int j = 0; j < length; j++) {
						staffList.add(stafflist.getString(j));
					}
					shift.setId(id);
					shift.setName(name);
					shift.setScheduleId(scheduleId);
					shift.setWorkTime(worktime);
					shift.setStaffList(staffList);					
					intactShifts.add(shift);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Message todoMsg = new Message();
			todoMsg.what = 0;
			Bundle data = new Bundle();
			data.putSerializable("intactshift", intactShifts);
			todoMsg.setData(data);
			mHandler.sendMessage(todoMsg);
		} else {
			// The explanation defaults to an empty string, so obj is never null in this failure
			// message.
			String explanation = result.optString("explanation", "");
			Message todoMsg = new Message();
			todoMsg.what = 1;
			todoMsg.obj = explanation;
			mHandler.sendMessage(todoMsg);
		}

	}
	
	/**
	 * Posts id, type taken from position, and date; for example searchShift("a1", 2, 0L) sends a
	 * body with id a1, type 2 and date 0. Errors while building or starting the request are only
	 * printed, so the Handler gets no message for them.
	 */
	public void searchShift(String id,int position,long date) {
		try {
			JSONObject json = new JSONObject();
			json.put("id", id);
			json.put("type", position);
			json.put("date", date);
			HttpEntity entity = new StringEntity(json.toString(), HTTP.UTF_8);
			HttpPost post = new HttpPost(
					CAMApp.getInstance().getRequestUrl()
							.req(RequestURL.Path.SEARCHSHIFT));
			post.setEntity(entity);
			execute(new HttpJson(post));
		} catch (Exception e) {
			e.printStackTrace();
		}
     }
	/**
	 * Same request as the three-argument overload, but without an id key.
	 */
	public void searchShift(int position,long date) {
		try {
			JSONObject json = new JSONObject();
			json.put("type", position);
			json.put("date", date);
			HttpEntity entity = new StringEntity(json.toString(), HTTP.UTF_8);
			HttpPost post = new HttpPost(
					CAMApp.getInstance().getRequestUrl()
							.req(RequestURL.Path.SEARCHSHIFT));
			post.setEntity(entity);
			execute(new HttpJson(post));
		} catch (Exception e) {
			e.printStackTrace();
		}
     }
	/**
	 * Narrowest query: the body carries only the date key.
	 */
	public void searchShift(long date) {
		try {
			JSONObject json = new JSONObject();
			json.put("date", date);
			HttpEntity entity = new StringEntity(json.toString(), HTTP.UTF_8);
			HttpPost post = new HttpPost(
					CAMApp.getInstance().getRequestUrl()
							.req(RequestURL.Path.SEARCHSHIFT));
			post.setEntity(entity);
			execute(new HttpJson(post));
		} catch (Exception e) {
			e.printStackTrace();
		}
     }
}
