/*
 * Acts as a bridge for a tapped push: on resume it pulls a JSON payload out of its own launch
 * intent and remaps the payload's type code. It stores many of the payload's ids in CAMApp and in
 * a fresh map, and copies the main ones into extras on an intent for CAMActivity. It then
 * broadcasts click_notice, starts CAMActivity and finishes itself. When the payload is empty or
 * not valid JSON, CAMActivity is still started, without those extras. Much of the state written
 * here is global: CAMApp instance fields, CAMApp static fields and CommNotifyReceiver's counter.
 */
package com.cyvonia.cam.android.phone.push;

import android.app.Activity;
import android.content.Intent;

import com.cyvonia.cam.android.communication.bean.PushAnnounceBean;
import com.cyvonia.cam.android.communication.receiver.CommNotifyReceiver;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.HashMap;

import net.grandcentrix.tray.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class HWPushBridgeActivity extends Activity {
	public static final String TAG = "HuaweiPushRevicer";
	private CAMApp app = null;
	private String avMeetId;
	/**
	 * Rebuilt on every onResume and then handed to CAMApp.setPushId.
	 */
	private HashMap<String, Object> pushMap;
	@Override
	protected void onResume() {
		super.onResume();
		app = CAMApp.getInstance();
		pushMap = new HashMap<String, Object>();
		Intent intent = getIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String body = "";
		String intenturi = intent.toUri(Intent.URI_INTENT_SCHEME);
		// URI_INTENT_SCHEME output ends in a '#Intent;...;end' section, so the cut runs from just
		// after 'url=' (4 chars) to the last '#'. For example, '...url={"type":27}#Intent;...;end'
		// gives '{"type":27}'. If 'url=' is absent, indexOf gives -1 and the cut starts at index
		// 3.
		body = intenturi.substring(intenturi.indexOf("url=") + 4,
				intenturi.lastIndexOf("#"));
		CAMLog.d(TAG, "intenturi:" + intenturi);
		Intent action = new Intent();
		action.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		action.setClass(HWPushBridgeActivity.this, CAMActivity.class);
		if (!StringUtil.isEmpty(body)) {
			try {
				JSONObject customJson = new JSONObject(body);
				// A missing type defaults to 0, which the switch leaves unchanged.
				int type = customJson.optInt("type", 0);
				// map push types to the notification codes used by CAMActivity
				switch (type) {
				case 26:
					type = 28;
					break;
				case 27:
					type = 100;
					break;
				case 28:
					type = 30;
					break;
				case 30:
					type = 101;
					break;
				case 31:
					type = 102;
					break;
				case 33:
					type = 103;
					break;
				case 35:
					type = 104;
					break;
				case 36:
					type = 105;
					break;
				case 38:
					type = 106;
					break;
				case 39:
					type = 107;
					break;
				case 40:
					type = 108;
					break;
				case 41:
					type = 109;
					break;
				case 42:
					type = 42;
					break;
				case 43:
					type = 43;
					break;
				case 44:
					type = 44;
					break;
				case 45:
					type = 45;
					break;
				case 47:
					type = 110;
					break;
				case 49:
					type = 112;
					break;
				case 50:
					type = 113;
					break;
				case 51:
					type = 114;
					break;
				// Codes not listed, such as 12 or 57 checked below, keep their value; 42..45 also
				// map to themselves, so 27 becomes 100 while 43 stays 43.
				default:
					break;
				}
				String tenantId = customJson.optString("tenant", "");
				String checkId = customJson.optString("checkid");
				String staffId = customJson.optString("staffid");
				String leaveId = customJson.optString("leaveid");
				String extWorkid = customJson.optString("extworkid");
				String attendanceId = customJson.optString("attendanceid");
				String locationId = customJson.optString("locationid");
				String msgNoticeId = customJson.optString("msgnoticeid");
				String applyId = customJson.optString("applyid");
				// These are static CAMApp fields, so each push overwrites the apply type and state
				// left by the one before.
				CAMApp.APPLY_TYPE = customJson.optInt("applytype", 0);
				CAMApp.APPLY_STATE = customJson.optInt("applystate", 0);

				String faceId = customJson.optString("faceid");
				String projectId = customJson.optString("projectid");
				String customerId = customJson.optString("customerid");
				String sysMsgId = customJson.optString("sysmsgid");
				String fillCheckId = customJson.optString("id");
				String changeShiftId = customJson.optString("id");
				avMeetId = customJson.optString("id");
				app.urgeTodoId = customJson.optString("id");
				//推送过来的id
				app.push_Id = customJson.optString("id");
				String customerAuditId = customJson.optString("cauditid");
				// A missing isfacecollect gives -1, while a missing facestate falls back to 0.
				int isFaceCollect = customJson.optInt("isfacecollect", -1);
				int faceState = customJson.optInt("facestate");
				// role and frole read the same key and both default to 0; role goes to CAMApp,
				// frole to the map and the extra.
				int role = customJson.optInt("role", 0);
				String busitravelid = customJson.optString("busitravelid");
				String worktaskid = customJson.optString("worktaskid");
				int frole = customJson.optInt("role");
				String todoId = customJson.optString("todoid");
				String formtypeid = customJson.optString("formtypeid");
				String title = customJson.optString("title");
				String staffname = customJson.optString("notification_title");
				long logdate = customJson.optLong("logdate");
				String patchCheckId = customJson.optString("patchcheckid");
				String meetingid = customJson.optString("meetingid");
				int msgNoticeType = customJson.optInt("msgnoticetype", 0);
				int visitstate = customJson.optInt("visitstate", 0);
				String newPatchCheckId = customJson.optString("newpatchcheckid");
				String evaStaffId = customJson.optString("id");
				String from = customJson.optString("from");
				String to = customJson.optString("to");
				long attendanceTime = customJson.optLong("attendancetime");
				app.setRole(role);
				app.setLogdate(logdate);
				app.setPushMeetingId(meetingid);
				app.setPushMissionId(worktaskid);
				app.setMsgNoticeType(msgNoticeType);
				app.setAttendDate(attendanceTime);
				app.setCustomerAuditId(customerAuditId);
				app.scheduleId = avMeetId;
				// Map keys mostly repeat the JSON names, but staffname comes from
				// notification_title, and fillcheckid and changeshiftid both hold the 'id' value.
				pushMap.put("checkid", checkId);
				pushMap.put("staffid", staffId);
				pushMap.put("leaveid", leaveId);
				pushMap.put("attendanceid", attendanceId);
				pushMap.put("locationid", locationId);
				pushMap.put("msgnoticeid", msgNoticeId);
				pushMap.put("staffname", staffname);
				pushMap.put("busitravelid", busitravelid);
				pushMap.put("role", frole);
				pushMap.put("extworkid", extWorkid);
				pushMap.put("applyid", applyId);
				pushMap.put("visitstate", visitstate);
				pushMap.put("projectid", projectId);
				pushMap.put("customerid", customerId);
				pushMap.put("todoid", todoId);
				pushMap.put("title", title);
				pushMap.put("formtypeid", formtypeid);
				pushMap.put("from", from);
				pushMap.put("to", to);
				pushMap.put("sysmsgid", sysMsgId);
				pushMap.put("fillcheckid", fillCheckId);
				pushMap.put("changeshiftid", changeShiftId);
				app.setPushId(pushMap);
				app.setPatcheckId(patchCheckId);
				app.setPatchClockId(newPatchCheckId);
				app.setEvaStaffId(evaStaffId);
				app.setAvmeetId(avMeetId);
				// announcement
				if (type == 12) {
					CommNotifyReceiver.mNewAnnounceNum = 0;
					PushAnnounceBean announceBean = new PushAnnounceBean(true,
							customJson.optString("id"),
							customJson.optLong("date", -1),
							customJson.optString("title"),
							customJson.optString("text"),
							customJson.optString("signature"), from);
					action.putExtra("push_announce_bean", announceBean);
					app.setPushAnnounceBean(announceBean);
				}
				// CAMActivity gets the remapped code under 'notification', not the raw payload
				// type.
				action.putExtra("notification", type);
				action.putExtra("leaveid", leaveId);
				action.putExtra("attendanceid", attendanceId);
				action.putExtra("checkid", checkId);
				action.putExtra("staffid", staffId);
				action.putExtra("locationid", locationId);
				// tenant_id is the only extra whose key differs from its JSON name, tenant; it
				// defaults to an empty string.
				action.putExtra("tenant_id", tenantId);
				action.putExtra("logdate", logdate);
				action.putExtra("extworkid", extWorkid);
				action.putExtra("applyid", applyId);
				action.putExtra("faceid", faceId);
				action.putExtra("isfacecollect", isFaceCollect);
				action.putExtra("facestate", faceState);
				action.putExtra("busitravelid", busitravelid);
				action.putExtra("role", frole);
				action.putExtra("patchcheckid", patchCheckId);
				action.putExtra("newpatchcheckid", newPatchCheckId);
				AppPreferences appPreferences = new AppPreferences(this);
				String uuid = appPreferences.getString("key_id", "");
				if (type == 57 && !StringUtil.isEmpty(avMeetId)) {
					avMeetId.equals(uuid);
				}
			} catch (JSONException e) {

				// A bad payload is only printed; the launch below still happens, with just the
				// extras already added.
				e.printStackTrace();
			}
		}
		// The broadcast goes out before CAMActivity starts, and finish() afterwards keeps this
		// bridge from staying behind CAMActivity.
		sendBroadcast(new Intent("click_notice"));
		startActivity(action);
		finish();
	}
}
