/*
 * Sends a filtered, paged shift query as a JSON POST and turns the reply into NewShift items for
 * the caller's Handler. query builds the request body, adding each filter only when it is set, and
 * then starts the task. onPostExecute runs with the parsed reply and posts at most one message:
 * what 0 with the list and a hasmore flag, what 101 with an error text, or an empty what 4 when
 * cancelled. Nothing is posted when mHandler is null.
 */
package com.cyvonia.cam.android.schedulemanager.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.schedulemanager.model.NewShift;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryShiftListTask extends BaseAsyncTask {

	public QueryShiftListTask(Context c, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(c, handler, taskMap);
		// mContext and mHandler are not declared in this class, so these writes set the inherited
		// fields after the BaseAsyncTask constructor has run.
		mContext = c;
		mHandler = handler;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// A cancelled task skips parsing, and the handler gets what 4 with no payload, which
		// differs from the 0 and 101 used below.
		if (isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(4);
			}
			return;
		}
		if (Helper.check(result)) {
			JSONArray worksArr = result.optJSONArray("works");
			ArrayList<NewShift> newShifts = new ArrayList<NewShift>();
			// hasmore falls back to false when the key is absent, so a reply without it reports
			// false to the handler.
			boolean hasmore = result.optBoolean("hasmore", false);
			// A missing or empty "works" array still produces a success message, carrying an empty
			// list.
			if (worksArr != null && worksArr.length() > 0) {
				NewShift item = null;
				for (int i = 0; i < worksArr.length(); i++) {
					// Each element gets a fresh NewShift. optString turns missing keys into empty
					// strings, and optLong turns a missing date into 0.
					item = new NewShift();
					JSONObject arrayObject = worksArr.optJSONObject(i);
					item.id = arrayObject.optString("id");
					item.scheduleId = arrayObject.optString("scheduleid");
					item.staffId = arrayObject.optString("staffid");
					item.name = arrayObject.optString("name");
					item.date = arrayObject.optLong("date");
					newShifts.add(item);
				}
			}
			if (mHandler != null) {
				// The list travels in msg.obj and hasmore travels in the Bundle, so the handler
				// must read both.
				Message msg = new Message();
				msg.what = 0;
				msg.obj = newShifts;
				Bundle data = new Bundle();
				data.putBoolean("hasmore", hasmore);
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		} else {
			// The error text prefers "explanation" and falls back to "message". If both are
			// missing or empty, the handler receives an empty string.
			String message = result.optString("explanation", "");
			if (message.equals("")) {
				message = result.optString("message", "");
			}

			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 101;
				msg.obj = message;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * 排班查询
	 */
	public void query(int type, long startTime, long endTime,
			ArrayList<Staff> selectedStaffList, String shiftId,
			String scheduleId, int limit, int offset) {
		JSONObject jsonObject = new JSONObject();
		try {
			// type, limit and offset are always sent, and the other filters only when set. For
			// example, startTime 0 and a null shiftId leave both keys out of the body.
			jsonObject.put("type", type);
			if (!StringUtil.isEmpty(shiftId)) {
				jsonObject.put("shiftid", shiftId);
			}
			if (startTime > 0) {
				jsonObject.put("starttime", startTime);
			}
			if (endTime > 0) {
				jsonObject.put("endtime", endTime);
			}
			if (!StringUtil.isEmpty(scheduleId)) {
				jsonObject.put("scheduleid", scheduleId);
			}
			// staffids holds only each Staff's id, in list order. A null or empty list omits the
			// key.
			if (selectedStaffList != null && selectedStaffList.size() > 0) {
				JSONArray staffidsArray = new JSONArray();
				for (int i = 0; i < selectedStaffList.size(); i++) {
					staffidsArray.put(selectedStaffList.get(i).getId());
				}
				jsonObject.put("staffids", staffidsArray);
			}
			jsonObject.put("limit", limit);
			jsonObject.put("offset", offset);

			// The body is encoded as UTF-8. Any exception while building it is printed and
			// swallowed, so no request starts and the handler gets no message.
			StringEntity se = new StringEntity(jsonObject.toString(), "utf-8");
			HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.ShiftWorkList));
			post.setEntity(se);
			execute(new HttpJson(post));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
