/*
 * Posts a staff list for a shift change and, on success, echoes the request's id and staff list
 * back to a Handler. changeShifByStaff stores both in fields before it builds and posts the body.
 * onPostExecute reads them into the Bundle of message 0. Failures send 1 with the server
 * explanation, and cancellation sends an empty 1.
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
import org.json.JSONObject;

public class ChangeShiftOfStaffTask extends BaseAsyncTask {

	/**
	 * Set by changeShifByStaff and read by onPostExecute, so they hold the values of the last
	 * request made through this task.
	 */
	private ArrayList<String> changeStaffs = new ArrayList<String>();
	private String changeShiftId = null;

	public ChangeShiftOfStaffTask(Context context, Handler dataHander,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, dataHander, tasks);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			if (this.mHandler != null)
				this.mHandler.sendEmptyMessage(1);
			return;
		}
		if (Helper.check(result)) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			msg.what = 0;
			// The stored id and list are sent back unchanged rather than parsed from the reply, so
			// the receiver gets exactly what was posted.
			bundle.putString("id", changeShiftId);
			bundle.putSerializable("stafflist", changeStaffs);
			msg.setData(bundle);
			this.mHandler.sendMessage(msg);
		} else {
			String explanation = result.optString("explanation", "");
			Message msg = new Message();
			msg.what = 1;
			msg.obj = explanation;
			this.mHandler.sendMessage(msg);
		}
	}

	public void changeShifByStaff(String changeShiftId, String scheduleId,
			long date, int type, ArrayList<String> stafflist) {
		this.changeShiftId = changeShiftId;
		// stafflist must be non-null, since its size is read before any request is made.
		this.changeStaffs = stafflist;
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("id", changeShiftId);
			jsonObj.put("scheduleid", scheduleId);
			jsonObj.put("date", date);
			jsonObj.put("action", type);
			JSONArray staffArr = new JSONArray();
			int len = stafflist.size();
			for (int i = 0; i < len; i++) {
				String staffId = stafflist.get(i);
				// put(i, ...) writes index by index, keeping the same order as stafflist.
				staffArr.put(i, staffId);
			}
			jsonObj.put("stafflist", staffArr);
			StringEntity entity = new StringEntity(jsonObj.toString(), "utf-8");
			String url = CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.CHANGESHIFT);
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(entity);
			execute(new HttpJson(httpPost));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
