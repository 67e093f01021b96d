/*
 * Fetches a month's sign-in statistics and turns them into list rows for a handler. exe builds the
 * request body and starts the task. onPostExecute parses each staff entry of "list" into a
 * DataAttend4Aud, whose DailyAttend gets its check-in and check-out details from
 * parseSimpleAttendArray. The handler then gets what 0 with the rows, or what 2 with the server's
 * explanation.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.attendsts.bean.DailyAttend;
import com.cyvonia.cam.android.attendsts.bean.SimpleAttend;
import com.cyvonia.cam.android.attendsts.bean.SimpleCheck;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.attend.managerlist.DataAttend4Aud;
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

/** 
 * @ClassName: AttendCheckStsTask 
 * @Description: 签到统计
 */
public class AttendCheckStsTask extends BaseAsyncTask {

	public AttendCheckStsTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		super(context, handler, map);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			// A cancelled task sends nothing to the handler.
			return;
		}
		Message msg = new Message();
		if (Helper.check(result)) {
			// The list stays null when the response has no "list" array, so a handler can get what
			// 0 with a null obj. An empty array gives an empty list instead.
			ArrayList<DataAttend4Aud> list = null;
			JSONArray arr_list = result.optJSONArray("list");
			if (arr_list != null) {
				list = new ArrayList<DataAttend4Aud>();
				for (int i = 0; i < arr_list.length(); i++) {
					JSONObject jitem = arr_list.optJSONObject(i);
					// Elements that are not JSON objects are skipped.
					if (jitem != null) {
						DailyAttend attend = new DailyAttend();
						attend.setStaffName(jitem.optString("name"));
						JSONObject checkin = jitem.optJSONObject("checkin");
						JSONObject checkout = jitem.optJSONObject("checkout");
						attend.setWorkOn(parseSimpleAttendArray(checkin));
						attend.setWorkOff(parseSimpleAttendArray(checkout));
						DataAttend4Aud item = new DataAttend4Aud();
						item.setDept(jitem.optString("deptname"));
						item.setStaffId(jitem.optString("staffid"));
						// Each row is marked with item type 2 and carries its attendance in the
						// dailyAttend field.
						item.setItemType(2);
						item.dailyAttend = attend;
						list.add(item);
					}
				}
			}
			msg.what = 0;
			msg.obj = list;
		} else {
			msg.what = 2;
			// opt returns null when "explanation" is absent, so obj may be null.
			msg.obj = result.opt("explanation");
		}
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Returns null for a missing check-in or check-out object. Otherwise it copies type, name and
	 * time, plus the checklist when one is present. For example, {"type":2} gives type 2, empty
	 * name and time strings, and no check list set.
	 */
	private SimpleAttend parseSimpleAttendArray(JSONObject jobj) {
		if (jobj == null) {
			return null;
		}
		SimpleAttend attend = new SimpleAttend();
		int type = jobj.optInt("type");
		String name = jobj.optString("name");
		String time = jobj.optString("time");
		JSONArray checklist = jobj.optJSONArray("checklist");
		if (checklist != null) {
			ArrayList<SimpleCheck> arr_checklist = new ArrayList<SimpleCheck>();
			for (int i = 0; i < checklist.length(); i++) {
				JSONObject jcheck = checklist.optJSONObject(i);
				if (jcheck != null) {
					SimpleCheck check = new SimpleCheck();
					check.setCheckResult(jcheck.optString("name"));
					// Checklist times are read as longs, while the entry's own time is kept as a
					// string.
					check.setCheckTime(jcheck.optLong("time"));
					arr_checklist.add(check);
				}
			}
			attend.setCheckList(arr_checklist);
		}
		attend.setCheckResultType(type);
		attend.setCheckResult(name);
		attend.setCheckTime(time);
		return attend;
	}

	/** 
	 * @Title: exe 
	 * @Description: 请求签到统计 
	 */ 
	public void exe(long month) {
		// The body is {"time":month,"function":"attendance_check"}, posted to the AttendStsdetail
		// path.
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("time", month);
			jobj.put("function", "attendance_check");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity se = null;
		try {
			se = new StringEntity(jobj.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.AttendStsdetail));
		request.setEntity(se);
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new HttpJson[] { new HttpJson(request) });
	}

}
