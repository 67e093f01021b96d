/*
 * Builds reminder-setting requests for the Remind endpoint and runs each one through a new
 * DoQueryAlert task. The two full query overloads encode the check-in and check-out reminder
 * flags, the push flag and both reminder times as a UTF-8 JSON POST body. The one-argument
 * overload posts no body and reuses the push flag from the last full query. Only the latest task
 * is kept, so cancel stops that one alone.
 */
package com.cyvonia.cam.android.phone.setting;

import android.content.Context;

import com.cyvonia.cam.android.phone.Cancelable;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryAlarm implements Cancelable {

	private Context mContext;
	private DoQueryAlert task = null;
	/**
	 * Kept between calls for the bodiless query. It is false until a full query runs.
	 */
	private boolean isReceiveNotice;
	private RequestURL requestUrl = null;

	public QueryAlarm(Context context, RequestURL requestUrl) {
		mContext = context;
		this.requestUrl = requestUrl;
	}

	public void query(boolean isReceiveNotice,boolean isNotify_Start,
			boolean isNotify_End, int min_Start, int min_End,
			DoQueryAlert.DoQueryAlertListener listener) {
		HttpPost request = new HttpPost(this.requestUrl.req(RequestURL.Path.Remind));
		JSONObject json = new JSONObject();

		this.isReceiveNotice = isReceiveNotice;

		try {
			json.put("remind_checkin", isNotify_Start);
			json.put("remind_checkout", isNotify_End);
			json.put("accept_push", isReceiveNotice);

			// Each time is encoded in one of three ways: an absolute time as a formatted clock
			// time, -1 as no key at all, and any other value as a minute offset. For example, 15,
			// when isAbsouluteTime rejects it, becomes advance_minutes 15.
			if (Helper.isAbsouluteTime(min_Start)) {
				json.put("remind_checkin_time",
						Helper.getFormatTime(min_Start));
			} else if (min_Start != -1) {
				json.put("advance_minutes", min_Start);
			}
			// The same three-way choice applies to the check-out time, but an offset is sent as
			// defer_minutes.
			if (Helper.isAbsouluteTime(min_End)) {
				json.put("remind_checkout_time", Helper.getFormatTime(min_End));
			} else if (min_End != -1) {
				json.put("defer_minutes", min_End);
			}
		} catch (JSONException e) {
			return;
		}

		StringEntity se = null;
		try {
			se = new StringEntity(json.toString(), "utf-8");
			CAMLog.v("respone", "queryalarm更改提醒："+json.toString());
		} catch (UnsupportedEncodingException e) {
			// If the encoding fails, se stays null and that null is set as the request entity.
			e.printStackTrace();
		}

		request.setEntity(se);
		// A null task list means the task is registered in no shared task map.
		this.task = new DoQueryAlert(mContext, null, isReceiveNotice);
		this.task.setListener(listener);
		task.execute(new HttpJson(request));
	}

	/**
	 * Same as the overload above, with check_interval added to the body.
	 */
	public void query(boolean isReceiveNotice, boolean isNotify_Start, boolean isNotify_End,
			int min_Start, int min_End, DoQueryAlert.DoQueryAlertListener listener,int check_interval) {
		HttpPost request = new HttpPost(this.requestUrl.req(RequestURL.Path.Remind));
		JSONObject json = new JSONObject();

		this.isReceiveNotice = isReceiveNotice;

		try {
			json.put("remind_checkin", isNotify_Start);
			json.put("remind_checkout", isNotify_End);
			json.put("accept_push", isReceiveNotice);
			json.put("check_interval", check_interval);

			if (Helper.isAbsouluteTime(min_Start)) {
				json.put("remind_checkin_time",
						Helper.getFormatTime(min_Start));
			} else if (min_Start != -1) {
				json.put("advance_minutes", min_Start);
			}
			if (Helper.isAbsouluteTime(min_End)) {
				json.put("remind_checkout_time", Helper.getFormatTime(min_End));
			} else if (min_End != -1) {
				json.put("defer_minutes", min_End);
			}
			
			json.put("check_interval", check_interval);
		} catch (JSONException e) {
			return;
		}

		StringEntity se = null;
		try {
			se = new StringEntity(json.toString(), "utf-8");
			CAMLog.v("respone", "queryalarm更改提醒："+json.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		request.setEntity(se);
		this.task = new DoQueryAlert(mContext, null, isReceiveNotice);
		this.task.setListener(listener);
		task.execute(new HttpJson(request));
	}
	
	/**
	 * Sends a POST without a body. On success the task still saves isReceiveNotice from the
	 * previous full query, or false if none has run.
	 */
	public void query(DoQueryAlert.DoQueryAlertListener listener) {
		HttpPost request = new HttpPost(requestUrl.req(RequestURL.Path.Remind));
		this.task = new DoQueryAlert(mContext, null, isReceiveNotice);
		this.task.setListener(listener);
		task.execute(new HttpJson(request));
	}

	@Override
	public void cancel() {
		// Only the most recently started task is cancelled; earlier ones keep running.
		if (task != null) {
			task.cancel(true);
		}
	}
}
