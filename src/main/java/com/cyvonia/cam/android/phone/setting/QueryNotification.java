/*
 * Builds push-notification setting requests for the SetNotification endpoint as UTF-8 JSON POST
 * bodies whose "action" is "load" or "set". querySetting, the map overload and the two-long
 * overload each run their body through a new DoQueryNotification task that reports to the listener
 * given at construction. querySetting loads the current settings, the map overload sends the full
 * set of per-feature push flags, and the two-long overload sends a silent-time window with pushes
 * accepted. Static helpers build the silent-time object and a per-staff push object.
 */
package com.cyvonia.cam.android.phone.setting;

import android.content.Context;

import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryNotification {
	/**
	 * Keys shared by the request bodies and by the settings map given to query.
	 */
	public static final String SILENT_TIME = "silent_time";
	public static final String LEAVE_PUSH = "leave_push";
	public static final String LOCPICK_PUSH = "locpick_push";
	public static final String ACCEPT_PUSH = "accept_push";

	public static final String NO_CHECK_PUSH = "nocheck_push";
	public static final String ABNORMAL_ATTD_PUSH = "abnormal_attd_push";
	public static final String WORKLOG_PUSH = "log_push";

	public static final String CHECK_PUSH = "check_push";
	public static final String EXTWORK = "extwork_push";

	private DoQueryNotification.PushSettingSuccessListener listener;

	/**
	 * Chooses between the "load" and "set" action in the single-key query.
	 */
	private boolean isLoad = true;
	private Context context;
	private DoQueryNotification task = null;
	private RequestURL requestUrl = null;

	public QueryNotification(
			Context context,
			DoQueryNotification.PushSettingSuccessListener listener,
			boolean isLoad, RequestURL requestUrl) {
		this.isLoad = isLoad;
		this.requestUrl = requestUrl;
		this.context = context;
		this.listener = listener;
	}

	public void querySetting() {
		HttpPost request = new HttpPost(this.requestUrl.req(RequestURL.Path.SetNotification));
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("action", "load");
		} catch (Exception e) {
		}
		StringEntity se = null;
		try {
			se = new StringEntity(jsonObject.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		request.setEntity(se);
		this.task = new DoQueryNotification(context, null, null);
		task.registerSettingListener(listener);
		task.execute(new HttpJson(request));
	}

	/**
	 * Values are copied from settingMap by key. A key missing from the map yields null, and
	 * org.json's put with a null value leaves that key out of the body.
	 */
	public void query(boolean acceptPush, HashMap<String, Object> settingMap) {
		HttpPost request = new HttpPost(this.requestUrl.req(RequestURL.Path.SetNotification));
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("action", "set");
			jsonObject.put(SILENT_TIME, settingMap.get(SILENT_TIME));
			jsonObject.put(ACCEPT_PUSH, acceptPush);
			// LEAVE_PUSH and LOCPICK_PUSH are cast to Boolean, so a value of another type throws
			// here. The empty catch then ends the filling, and none of the later keys are put.
			jsonObject.put(LEAVE_PUSH,
					(Boolean) settingMap.get(LEAVE_PUSH));
			jsonObject.put(LOCPICK_PUSH,
					(Boolean) settingMap.get(LOCPICK_PUSH));
			jsonObject.put(NO_CHECK_PUSH, settingMap.get(NO_CHECK_PUSH));
			jsonObject.put(CHECK_PUSH, settingMap.get(CHECK_PUSH));
			jsonObject.put(ABNORMAL_ATTD_PUSH,
					settingMap.get(ABNORMAL_ATTD_PUSH));
			jsonObject.put(WORKLOG_PUSH, settingMap.get(WORKLOG_PUSH));
			jsonObject.put("meeting_push", settingMap.get("meeting_push"));
			jsonObject.put(EXTWORK, settingMap.get(EXTWORK));
			jsonObject.put("busitravel_push",settingMap.get("busitravel_push"));
			jsonObject.put("worktask_push",settingMap.get("worktask_push"));
			jsonObject.put("workapply_push",settingMap.get("workapply_push"));
			jsonObject.put("facerecognition_push",settingMap.get("facerecognition_push"));
			jsonObject.put("patchcheck_push",settingMap.get("patchcheck_push"));
			jsonObject.put("new_patchcheck_push",settingMap.get("new_patchcheck_push"));
			jsonObject.put("visit_push",settingMap.get("visit_push"));
			jsonObject.put("project_push",settingMap.get("project_push"));
			jsonObject.put("evaluatestaff_push",settingMap.get("evaluatestaff_push"));
			jsonObject.put("schedule_push",settingMap.get("schedule_push"));
			jsonObject.put("meetingroom_push", settingMap.get("meetingroom_push"));
		} catch (Exception e) {
		}
		CAMLog.d("MyDebug", "推送设置:" + jsonObject.toString());
		StringEntity se = null;
		try {
			se = new StringEntity(jsonObject.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		request.setEntity(se);
		this.task = new DoQueryNotification(context, null, null);
		task.registerSettingListener(listener);
		task.execute(new HttpJson(request));

	}
	
	/**
	 * Builds a body holding just the action, chosen by isLoad, and the one key and value given.
	 */
	public void query(String key,boolean value) {
		HttpPost request = new HttpPost(this.requestUrl.req(RequestURL.Path.SetNotification));
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("action", isLoad ? "load" : "set");
			jsonObject.put(key, value);

		} catch (Exception e) {
		}
		StringEntity se = null;
		try {
			se = new StringEntity(jsonObject.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		request.setEntity(se);
	}

	public void query(long start_msec, long stop_msec) {
		HttpPost request = new HttpPost(this.requestUrl.req(RequestURL.Path.SetNotification));
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("action", "set");
			// Both times are passed to getSilentTimeJSOBJ, which builds the object shown below.
			jsonObject.put("silent_time", getSilentTimeJSOBJ(start_msec, stop_msec));
			// Setting a silent time always sends accept_push as true.
			jsonObject.put("accept_push", true);
		} catch (Exception e) {
		}
		StringEntity se = null;
		try {
			se = new StringEntity(jsonObject.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		request.setEntity(se);
		this.task = new DoQueryNotification(context, null, null);
		task.registerSettingListener(listener);
		task.execute(new HttpJson(request));
	}
	
	/**
	 * Returns silent time enabled, with start_time "23:10" and stop_time "07:30".
	 */
	public static JSONObject getSilentTimeJSOBJ(long start_msec, long stop_msec) {
		JSONObject json = new JSONObject();
		try {
			json.put("enable", true);
			json.put("start_time", "23:10");
			json.put("stop_time", "07:30");
		} catch (Exception e) {
		}
		return json;
	}

	/**
	 * accept_push is always present. staff_ids is added only when the array is non-null.
	 */
	public static JSONObject getPushJSONOOBJ(JSONArray staffIdArray, boolean accept_push) {
		JSONObject json = new JSONObject();
		try {
			json.put(ACCEPT_PUSH, accept_push);
			if (staffIdArray != null) {
				json.put("staff_ids", staffIdArray);
			}
		} catch (Exception e) {
		}
		return json;
	}

}
