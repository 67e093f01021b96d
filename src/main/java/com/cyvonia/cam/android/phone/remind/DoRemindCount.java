/*
 * Fetches counts of unhandled items off the main thread, stores them in static counters on
 * CAMActivity and CAMApp, then asks the UI to refresh its reminder badges. doInBackground runs the
 * first HttpJson request only when a connection is detected; otherwise it returns
 * HttpJson.err_noConnect. If Helper.check accepts the result, onPostExecute calls parseRemindCount
 * with the type given at construction and then triggers changeShowRemind. Type 0 updates all seven
 * counts at once, while any other type updates at most one.
 */
package com.cyvonia.cam.android.phone.remind;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.connect.ConnectionDetector;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.view.PagerView;

import org.json.JSONObject;

class DoRemindCount extends
		AsyncTask<HttpJson, Integer, JSONObject> {

	/**
	 * 0 asks for every count; 1 to 5, 11 and 12 pick one count in parseRemindCount; any other
	 * value parses nothing but is still passed to changeShowRemind.
	 */
	private int type;
	private Context mContext;

	public DoRemindCount(Context context, int type) {
		this.type = type;
		mContext = context;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		if (Helper.check(result)) {
			try {
				// Any parsing exception is swallowed, so the badge refresh below still runs with
				// whatever counts were set before the failure.
				parseRemindCount(type, result);
			} catch (Exception e) {
			}

			if (type != 0) {
				CAMActivity.changeShowRemind(type);
			} else {
				// For type 0, reminders 1 and 10 are refreshed only when the application reports a
				// manager, while 6 and 5 are refreshed for every user.
				if (((CAMApp) mContext.getApplicationContext()).isManager()) {
					CAMActivity.changeShowRemind(1);
					CAMActivity.changeShowRemind(10);
				}
				CAMActivity.changeShowRemind(6);
				CAMActivity.changeShowRemind(5);
			}
		}
		super.onPostExecute(result);
	}

	@Override
	protected JSONObject doInBackground(HttpJson... params) {
		ConnectionDetector cd = new ConnectionDetector(mContext);
		// Only the first HttpJson argument is used, so execute must be given at least one or
		// params[0] throws ArrayIndexOutOfBoundsException.
		return cd.isConnected() ? params[0].con()
				: HttpJson.err_noConnect;
	}

	private void parseRemindCount(int type, JSONObject result) {
		if (type == 0) {// 获取所有未处理的条数
			int attendance_audit = result.optInt("attendance_audit", 0);
			int leave_approval = result.optInt("leave_approval", 0);
			int location_pick = result.optInt("location_pick", 0);
			int msg_notice = result.optInt("msg_notice", 0);
			// hasalterphone falls back to 2 when the key is absent, whereas every other count
			// falls back to 0.
			int has_alterphone = result.optInt("hasalterphone", 2);

			int extwork_approval = result.optInt("extwork_approval", 0);
			int busitravel_approval = result.optInt("busitravel_approval", 0);

			CAMActivity.setAttCount(attendance_audit);
			CAMActivity.setLeaveCount(leave_approval);
			CAMActivity.setLocCount(location_pick);
			CAMActivity.setMsgNoticeCount(msg_notice);
			CAMActivity.setHas_audit_phone(has_alterphone);
			CAMActivity.setOvertimeCount(extwork_approval);
			CAMActivity.setbusitravelCount(busitravel_approval);

			// Only the four approval counts are mirrored into CAMApp; the location, message and
			// phone values go to CAMActivity alone.
			CAMApp.setAttCount(attendance_audit);
			CAMApp.setLeaveCount(leave_approval);
			CAMApp.setOvertimeCount(extwork_approval);
			CAMApp.setBusitravel(busitravel_approval);

			// Type 0 also refreshes PagerView reminders 1 and 10 and CAMActivity reminder 7 here,
			// on top of the refreshes onPostExecute triggers afterwards.
			PagerView.changeShowRemind(1);
			PagerView.changeShowRemind(10);
			CAMActivity.changeShowRemind(7);
		} else {
			// 获取未处理的条数
			switch (type) {
			// Cases 1 and 2 also write their count into CAMApp; the remaining cases set only the
			// CAMActivity value.
			case 1:
				int attendance_audit = result.optInt("attendance_audit", 0);
				CAMActivity.setAttCount(attendance_audit);
				CAMApp.setAttCount(attendance_audit);

				break;
			case 2:
				int leave_approval = result.optInt("leave_approval", 0);
				CAMActivity.setLeaveCount(leave_approval);
				CAMApp.setLeaveCount(leave_approval);
				break;
			case 3:
				int location_pick = result.optInt("location_pick", 0);
				CAMActivity.setLocCount(location_pick);
				break;
			case 4:
				int msg_notice = result.optInt("msg_notice", 0);
				CAMActivity.setMsgNoticeCount(msg_notice);
				break;

			case 5:
				int has_alterphone = result.optInt("hasalterphone", 2);
				CAMActivity.setHas_audit_phone(has_alterphone);
				break;

			case 11:
				int extwork_approval = result.optInt("extwork_approval", 0);
				CAMActivity.setOvertimeCount(extwork_approval);

				break;

			case 12:
				int busitravel_approval = result.optInt("busitravel_approval",
						0);
				CAMActivity.setbusitravelCount(busitravel_approval);

				break;
			default:
				break;
			}
		}
	}
}
