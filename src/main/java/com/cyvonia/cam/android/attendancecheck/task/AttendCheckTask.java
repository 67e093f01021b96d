/*
 * Sends a JSON POST carrying a time and the function name "attendance_look", then turns the
 * response's "list" array into AttendCheck entries for the handler. exe builds the request and
 * launches it on the thread pool. onPostExecute then builds a DailyAttend for each item, with
 * check-in and check-out parts produced by parseSimpleAttendArray, and wraps it in an AttendCheck.
 * When Helper.check accepts the result it sends what 0 with the list; otherwise it sends what 2
 * with the response's "explanation".
 */
package com.cyvonia.cam.android.attendancecheck.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.attendancecheck.model.AttendCheck;
import com.cyvonia.cam.android.attendsts.bean.DailyAttend;
import com.cyvonia.cam.android.attendsts.bean.SimpleAttend;
import com.cyvonia.cam.android.attendsts.bean.SimpleCheck;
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

public class AttendCheckTask extends BaseAsyncTask {
	
	public AttendCheckTask(Context c, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> post) {
		super(c, handler, post);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// A cancelled task notifies no one, although the super call has already run.
		if (isCancelled()) {
			return;
		}
		Message msg = new Message();
		if (Helper.check(result)) {
			// 汇总数据
			JSONArray list = result.optJSONArray("list");
			// Stays null when the response has no "list", so the handler can get what 0 with a
			// null obj, which differs from an empty list.
			ArrayList<AttendCheck> datas = null;
			if (list != null) {
				datas = new ArrayList<AttendCheck>();
				int size = list.length();
				for (int i = 0; i < size; i++) {
					JSONObject item = list.optJSONObject(i);
					// Non-object entries are skipped, so datas can be shorter than list.length().
					if (item != null) {
						DailyAttend dailyAttend = new DailyAttend();// 第1层
						dailyAttend.setStaffName(item.optString("name"));
						JSONObject checkinObj = item.optJSONObject("checkin");
						JSONObject checkoutObj = item.optJSONObject("checkout");
						dailyAttend.setWorkOn(parseSimpleAttendArray(checkinObj));
						dailyAttend.setWorkOff(parseSimpleAttendArray(checkoutObj));
						
						AttendCheck entity = new AttendCheck();// 第0层
						entity.setDeptName(item.optString("deptname"));
						entity.setStaffid(item.optString("staffid"));
						// Every entry built here gets itemType 2.
						entity.itemType = 2;
						entity.dailyAttend = dailyAttend;
						datas.add(entity);
					}
				}
				
			}
			msg.what = 0;
			msg.obj = datas;
		} else {
			msg.what = 2;
			msg.obj = result.opt("explanation");
		}
		// With no handler the parsed result is simply dropped.
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}
	
	
	/**
	 * Returns null when the checkin or checkout object is absent. Missing "type" becomes 0 and
	 * missing "name" or "time" become empty strings. The check list stays unset without
	 * "checklist", but becomes an empty list when the array exists and holds no objects.
	 */
	private SimpleAttend parseSimpleAttendArray(JSONObject obj) {
		if (obj == null) {
			return null;
		}
		SimpleAttend simple = new SimpleAttend();
		int type = obj.optInt("type");
		String name = obj.optString("name");
		String time = obj.optString("time");
		JSONArray checklist = obj.optJSONArray("checklist");
		if (checklist != null) {
			int size = checklist.length();
			ArrayList<SimpleCheck> list = new ArrayList<SimpleCheck>();
			for (int i = 0; i < size; i++) {
				JSONObject item = checklist.optJSONObject(i);
				if (item != null) {
					SimpleCheck check = new SimpleCheck();
					check.setCheckResult(item.optString("name"));
					// optLong yields 0 when "time" is missing or not numeric.
					check.setCheckTime(item.optLong("time"));
					list.add(check);
				}
			}
			simple.setCheckList(list);
		}
		simple.setCheckResultType(type);
		simple.setCheckResult(name);
		simple.setCheckTime(time);
		return simple;
	}
	
	
	/**
	 * 请求数据
	 */
	public void exe(long time) {
		// The body is {"time": time, "function": "attendance_look"}; a JSONException is only
		// printed.
		JSONObject json = new JSONObject();
		try {
			json.put("time", time);
			json.put("function", "attendance_look");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If StringEntity construction throws, entity stays null and is still set on the post
		// below.
		StringEntity entity = null;
		try {
			entity = new StringEntity(json.toString(), "UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// The URL comes from the application's request-URL helper for the AttendStsdetail path.
		HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.AttendStsdetail));
		post.setEntity(entity);
		// THREAD_POOL_EXECUTOR lets this request run alongside other tasks instead of queuing
		// behind them.
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(post));
	}
	

	

}
