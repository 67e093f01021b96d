/*
 * Applies the server's answer to cancelling a meeting. When the server accepts, type 0 deletes the
 * meeting locally, type 1 keeps it marked as cancelled with the update time and reason, and any
 * other type leaves the row alone. In every accepted case with a meeting id, the phone calendar
 * reminder is removed. The handler gets what 0, carrying meetid when it is not empty, or what 101
 * with the error text in a Bundle.
 */
package com.cyvonia.cam.android.meeting.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.meeting.util.CalendarEventUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class CancelMeetTask extends BaseAsyncTask {
	
	public static final String TAG = "respone CancelMeetTask task";
	public static final String EXTRA_ERR_INFO = "extra_err_info";
	private String meetid;
	/**
	 * 0 deletes and 1 marks the meeting as cancelled; other values change no meeting row but still
	 * remove the reminder.
	 */
	private int type = 0;
	private String reason;
	
	public CancelMeetTask(Context context, Handler handle,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> hashRunning,
			String meetid, int type, String reason) {
		super(context, handle, hashRunning);
		this.meetid = meetid;
		this.type = type;
		this.reason = reason;
	}
	
	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);
		// A cancelled task sends a bare 101, so handlers must accept a 101 with no object.
		if (isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(101);
			}
		} else {
			if (Helper.check(json)) {
				// updatetime falls back to CAMApp.getServerTimeLong() and is used only by type 1.
				long updatetime = json.optLong("updatetime", CAMApp
						.getServerTimeLong());
				if (!StringUtil.isEmpty(meetid)) {
					switch (type) {
					case 0: // 直接删除数据
						CAMApp.getInstance()
								.getMeetingDbHelper(
										CAMApp.getInstance().getTenant())
								.delMeeting(meetid);
						break;
					case 1:// 更新为已取消状态
						CAMApp.getInstance()
								.getMeetingDbHelper(
										CAMApp.getInstance().getTenant())
								.updateMeetCancel(meetid, updatetime, reason);
						break;
					default:
						break;
					}
					// 取消会议时删除手机日历（提醒）
					CalendarEventUtil.delRemind(CAMApp.getInstance(), meetid);
				}
				if (mHandler != null) {
					Message message = new Message();
					message.what = 0;
					if (!StringUtil.isEmpty(meetid)) {
						message.obj = meetid;
					}
					mHandler.sendMessage(message);
				}
			} else {
				// A rejection changes no database row; only the toast and the 101 message report
				// it.
				String info = json.optString("explanation", "");
				if (info.equals("")) {
					info = json.optString("message", "");
				}
				T.showShort(CAMApp.getInstance(), info);
				if (mHandler != null) {
					Message errorMsg = new Message();
					errorMsg.what = 101;
					Bundle b = new Bundle();
					b.putString(EXTRA_ERR_INFO, info);
					errorMsg.obj = b;
					mHandler.sendMessage(errorMsg);
				}
			}
		}
	}
}
