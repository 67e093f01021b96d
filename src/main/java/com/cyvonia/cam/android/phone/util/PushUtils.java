/*
 * Turns a received push notification into a screen. Each static method reads the integer extra
 * "pushType" from the incoming intent and picks a target activity in one switch. It then fills the
 * extras that screen expects and starts it from the given context. setPush opens a screen for the
 * pushed item, pulling record ids from fields and getters on the CAMApp instance, so those must be
 * set before it runs. setOfficePush opens the matching list or section, with a back label from
 * R.string.work. Static CAMApp flags choose between screens in several branches, and many branches
 * cast the context to Activity for the slide transition.
 */
package com.cyvonia.cam.android.phone.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.cyvonia.cam.android.application.activity.BuyApplyActivity;
import com.cyvonia.cam.android.application.activity.GeneralApplyActivity;
import com.cyvonia.cam.android.application.activity.ManagerAuditorList;
import com.cyvonia.cam.android.application.activity.OverTimeAuditList;
import com.cyvonia.cam.android.application.activity.OvertimeActivity;
import com.cyvonia.cam.android.application.activity.OvertimeFilterActivity;
import com.cyvonia.cam.android.application.activity.PayApplyActivity;
import com.cyvonia.cam.android.application.activity.SalesApplyActivity;
import com.cyvonia.cam.android.application.activity.WifiPickActivity;
import com.cyvonia.cam.android.attendancecheck.activity.AttendanceCheckActivity;
import com.cyvonia.cam.android.business.activity.BusinessActivity;
import com.cyvonia.cam.android.business.activity.BusinessAuditListActivity;
import com.cyvonia.cam.android.business.activity.BusinessFormActivity;
import com.cyvonia.cam.android.communication.activity.MsgDetailActivity;
import com.cyvonia.cam.android.customeraudit.activity.CApplyFragmentActivity;
import com.cyvonia.cam.android.customeraudit.activity.CAuditDetailActivity;
import com.cyvonia.cam.android.customeraudit.activity.CAuditFragmentActivity;
import com.cyvonia.cam.android.customerinfo.activity.CustomerManageActivity;
import com.cyvonia.cam.android.customervisit.activity.CustomerVisitActivity;
import com.cyvonia.cam.android.customform.activity.CustomFormDetailActivity;
import com.cyvonia.cam.android.evaluatestaff.activity.EvaMeActivity;
import com.cyvonia.cam.android.expensemanage.activity.BaoXiaoActivty;
import com.cyvonia.cam.android.meeting.activity.AuditMeetingDetailActivity;
import com.cyvonia.cam.android.meeting.activity.MyMeetingListActivity;
import com.cyvonia.cam.android.meeting.activity.NewMeetingDetailActivity;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtDetailActivity;
import com.cyvonia.cam.android.needdealt.activity.PhoneApprovalDetailActivity;
import com.cyvonia.cam.android.newlog.activity.ManagerLogListActivity;
import com.cyvonia.cam.android.newlog.activity.StaffLogListActivity;
import com.cyvonia.cam.android.newmission.activity.NewMissionActivity;
import com.cyvonia.cam.android.nvwa.activity.NvwaWebActivity;
import com.cyvonia.cam.android.patchcheck.activity.PatcheckAuditListActivity;
import com.cyvonia.cam.android.patchclock.activity.PatchClockAuditFormActivity;
import com.cyvonia.cam.android.patchclock.activity.PatchClockFormActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.AttAuditActivity;
import com.cyvonia.cam.android.phone.activity.AttendanceCalendarActivity;
import com.cyvonia.cam.android.phone.activity.AttendanceChatListActivity;
import com.cyvonia.cam.android.phone.activity.AuditActivity;
import com.cyvonia.cam.android.phone.activity.CAMMapActivity;
import com.cyvonia.cam.android.phone.activity.CheckedActivity;
import com.cyvonia.cam.android.phone.activity.LocationPickActivity;
import com.cyvonia.cam.android.phone.activity.leave.AuditDetailActivity;
import com.cyvonia.cam.android.phone.activity.leave.LeaveFilterActivity;
import com.cyvonia.cam.android.phone.checklist.CheckListActivity;
import com.cyvonia.cam.android.phone.leave.HistoryLeaveBill;
import com.cyvonia.cam.android.project.activity.FillCheckDetaillActivity;
import com.cyvonia.cam.android.project.activity.ProjectFillCheckAuditList;
import com.cyvonia.cam.android.project.activity.ProjectFillCheckList;
import com.cyvonia.cam.android.project.activity.ProjectNewCalendarActivity;
import com.cyvonia.cam.android.project.activity.ProjectWorkDetailActivity;
import com.cyvonia.cam.android.project.activity.ProjectWorkListActiviy;
import com.cyvonia.cam.android.rulechange.activity.RuleChangeActivity;
import com.cyvonia.cam.android.schedule.activity.AddScheduleActivity;
import com.cyvonia.cam.android.schedulemanager.activity.AddChangeShiftActivity;
import com.cyvonia.cam.android.supervise.activity.SuperviseActivity;
import com.cyvonia.cam.android.videomeeting.activity.VideoMeetingListActivity;
import com.cyvonia.cam.android.videomeeting.activity.VideoMeetingPushAcceptActivity;
import com.cyvonia.cam.android.videomeeting.activity.VideoMeetingPushDetailActivity;

import java.util.HashMap;

/**
 * Holds no state of its own. Both methods are static and read everything from the incoming intent,
 * the CAMApp argument, the CAMApp singleton and its static flags.
 */
public class PushUtils {
	
	// 获取推送消息
	public static void setPush(Intent intent, Context context, CAMApp app) {
		// A missing extra reads as 0, which falls in the no-op group below, so an intent without
		// pushType opens nothing.
		int pushType = intent.getIntExtra("pushType", 0);
		CAMLog.e("evaluatestaff", "setPush pushType=" + pushType);
		switch (pushType) {
		// These types are received but open no screen here; the method returns without starting
		// anything.
		case 0:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
			break;

		case 1:
			// Type 1 opens the check list with no extras; type 5 reaches the same screen but with
			// staff and check ids attached.
			Intent intentCheck = new Intent();
			intentCheck.setClass(context, CheckListActivity.class);
			context.startActivity(intentCheck);
			break;

		case 2:
			// The leave audit detail opens only while this static switch is on; otherwise the push
			// is dropped with no notice. Case 16 opens the same screen without this check and
			// without is_from_push.
			if (CAMApp.isLeaveAuditOpen) {
				Intent intentLeave = new Intent();
				intentLeave.setClass(context, AuditDetailActivity.class);
				intentLeave.putExtra("is_from_push", true);
				intentLeave.putExtra("back_text", context.getResources()
						.getString(R.string.usualuse));
				intentLeave.putExtra("pushType", pushType);
				context.startActivity(intentLeave);
			}
			break;

		case 3:
			Intent intentToHis = new Intent();
			intentToHis.setClass(context, HistoryLeaveBill.class);
			intentToHis.putExtra("back_text", context.getResources()
					.getString(R.string.usualuse));
			intentToHis.putExtra("pushType", pushType);
			context.startActivity(intentToHis);
			break;

		case 4:
			Intent intentAudit = new Intent();
			intentAudit.setClass(context, AttAuditActivity.class);
			intentAudit.putExtra("pushType", pushType);

			// This screen takes its back label under the key "back", while cases 2, 3 and 16 use
			// "back_text", so the key must match what each target reads.
			intentAudit.putExtra("back", context.getResources().getString(R.string.usualuse));
			context.startActivity(intentAudit);
			break;

		case 5:
			Intent intentState = new Intent();
			intentState.setClass(context, CheckListActivity.class);

			String staffName = app.getStaffName();
			intentState.putExtra("staffname", staffName);
			// The stored push id for type 5 holds two fields joined by ';'. For "81;7" the split
			// gives ["81","7"], so checkid is 81 and staffid is 7. With no ';' the array has one
			// element, no ids are added, and the list still opens.
			String idAndName = app.getPushid(5, true);
			String[] split = idAndName.split(";");
			if (split != null && split.length > 1) {
				intentState.putExtra("checkid", split[0]);
				intentState.putExtra("staffid", split[1]);
				CAMLog.v("pushid", "checkid:" + split[0] + "  staffname" + staffName);
			}
			context.startActivity(intentState);
			break;

		case 6:
			// 打开地图页面
			int signType = intent.getIntExtra("args", 0);
			// Only the value -1 in the "args" extra opens the map. A missing extra reads as 0, and
			// then this branch does nothing.
			if (signType == -1) {
				String pushid = app.getPushid(6, true);
				Intent intentMap = new Intent();
				intentMap.setClass(context, CAMMapActivity.class);
				intentMap.putExtra("locationid", pushid);
				intentMap.putExtra("is_from_needdealt", true);
				intentMap.putExtra("isfrompush", true);
				context.startActivity(intentMap);
			}
			break;
			
		case 13:
			// The intent is built by CAMApp and started as it is, with no extras added here.
			Intent intentannounc = app.getAnnouncIntent();
			context.startActivity(intentannounc);
			break;
		case 14:
			Intent meetingintent = new Intent(context,
					NewMeetingDetailActivity.class);
			// The meeting id comes from the shared push_Id field, so it must hold this push's id
			// before setPush runs. Cases 52, 53 and 61 to 65 read the same field.
			meetingintent.putExtra("extra_push_meetid", app.push_Id);
			context.startActivity(meetingintent);
			break;

		case 16:
			Intent intentLeaveAudit = new Intent();
			intentLeaveAudit.setClass(context, AuditDetailActivity.class);
			intentLeaveAudit.putExtra("pushType", pushType);
			intentLeaveAudit.putExtra("back_text", context.getResources()
					.getString(R.string.usualuse));
			context.startActivity(intentLeaveAudit);
			break;

		case 17:// 出差单停用
			Intent intent2 = new Intent();
			// Cases 17, 18 and 19 all open the business travel form and differ only by the "from"
			// code (8, 9, 10); only 18 also passes the business role.
			intent2.setClass(context, BusinessFormActivity.class);
			intent2.putExtra("from", 8);
			intent2.putExtra("back", "首页");
			// The form id is fetched here and fetched again for the log line, so the logged value
			// comes from a second call to getPushid.
			intent2.putExtra("busitravelid", app.getPushid(
					pushType, true));
			Log.e("push", "1FORM_ID="
					+ app.getPushid(pushType, true));
			context.startActivity(intent2);
			break;
		case 18:// 分享
			Intent intent3 = new Intent();
			intent3.setClass(context, BusinessFormActivity.class);
			intent3.putExtra("from", 9);
			intent3.putExtra("back", "首页");
			intent3.putExtra("busitravelid", app.getPushid(
					pushType, true));
			intent3.putExtra("role", app.getBusinessRole());
			Log.e("push",
					"2FORM_ID=" + app.getPushid(pushType, true));
			context.startActivity(intent3);
			break;
		case 19:// 出差单被退回
			Intent intent4 = new Intent();
			intent4.setClass(context, BusinessFormActivity.class);
			intent4.putExtra("from", 10);
			intent4.putExtra("back", "首页");
			intent4.putExtra("busitravelid", app.getPushid(
					pushType, true));
			Log.e("push",
					"FORM_ID=" + app.getPushid(pushType, true));
			context.startActivity(intent4);
			break;
		case 20: // 加班单通过
			Intent intent5 = new Intent();
			// Cases 20 to 22 open the same overtime screen in view mode (isAdd false); only 20
			// marks the viewer as auditor.
			intent5.setClass(context, OvertimeActivity.class);
			intent5.putExtra("pushType", pushType);
			intent5.putExtra("isAdd", false);
			intent5.putExtra("isAuditor", true);
			intent5.putExtra("isPush", true);

			context.startActivity(intent5);
			break;

		case 21: // 加班单不通过
			Intent intent6 = new Intent();
			intent6.setClass(context, OvertimeActivity.class);
			intent6.putExtra("pushType", pushType);
			intent6.putExtra("isAuditor", false);
			intent6.putExtra("isPush", true);
			intent6.putExtra("isAdd", false);
			context.startActivity(intent6);
			break;

		case 22: // 批复时间
			Intent intent7 = new Intent();
			intent7.putExtra("pushType", pushType);
			intent7.putExtra("isAuditor", false);
			intent7.putExtra("isPush", true);
			intent7.putExtra("isAdd", false);
			intent7.setClass(context, OvertimeActivity.class);
			context.startActivity(intent7);
			break;
		case 23:
			Intent intent8 = new Intent();
			// The mission id is passed both as its own extra and inside a one-entry map under
			// "id", so the target can read either.
			HashMap<String, Object> map = new HashMap<String, Object>();
			String missionId = app.getPushMissionId();
			map.put("id", missionId);
			intent8.setClass(context, NewMissionActivity.class);
			intent8.addCategory(Intent.CATEGORY_DEFAULT);
			intent8.addCategory("com.moon.android.intent.category.WEEX");
			intent8.putExtra("from_push", true);
			intent8.putExtra("page", 14);
			intent8.putExtra("missionid", missionId);
			intent8.putExtra("map", map);
			// The default script path is set first. When missionMode is 1, the second putExtra
			// with the same key replaces it.
			intent8.putExtra("url", "file://assest/mission/AddCompleteMissionView.js");
			if (CAMApp.missionMode == 1) {
				intent8.putExtra("url", "file://assest/mission/ProjectMissionViewDetail.js");
			}
			context.startActivity(intent8);
			break;
		case 25:

			// APPLY_STATE 0 opens the application in auditor mode with isPush. Any other state
			// opens it as the applicant, with a back label and no isAuditor or isPush extras.
			if (CAMApp.APPLY_STATE == 0) {
				Intent applyIntent = new Intent();
				applyIntent.putExtra("isAdd", false);
				applyIntent.putExtra("isAuditor", true);
				applyIntent.putExtra("pushType", pushType);
				applyIntent.putExtra("isPush", true);
				// APPLY_TYPE picks the form class. For example, state 0 with type 2 opens
				// BuyApplyActivity with isAuditor true and isPush true.
				switch (CAMApp.APPLY_TYPE) {
				case 0:// 付款申请
					applyIntent.setClass(context, PayApplyActivity.class);
					break;
				case 1:// 销售申请
					applyIntent.setClass(context, SalesApplyActivity.class);
					break;
				case 2:// 采购申请
					applyIntent.setClass(context, BuyApplyActivity.class);
					break;
				case 3:// 综合申请
					applyIntent.setClass(context, GeneralApplyActivity.class);
					break;
				default:
					break;
				}
				context.startActivity(applyIntent);
			} else {
				Intent applyIntent = new Intent();
				applyIntent.putExtra("isAdd", false);
				applyIntent.putExtra("pushType", pushType);
				applyIntent.putExtra("back", context.getResources()
						.getString(R.string.usualuse));
				// Same type-to-class mapping as the auditor branch; only the extras set above
				// differ.
				switch (CAMApp.APPLY_TYPE) {
				case 0:// 付款申请
					applyIntent.setClass(context, PayApplyActivity.class);
					break;
				case 1:// 销售申请
					applyIntent.setClass(context, SalesApplyActivity.class);
					break;
				case 2:// 采购申请
					applyIntent.setClass(context, BuyApplyActivity.class);
					break;
				case 3:// 综合申请
					applyIntent.setClass(context, GeneralApplyActivity.class);
					break;
				default:
					break;
				}
				context.startActivity(applyIntent);
			}
			
			break;

		// Received but ignored, like the 0 group at the top.
		case 28:
		case 29:
		case 30:
			break;
			
		case 103:
			// Type 103's stored id is passed on as the message detail's pushId, with the usual
			// back label.
			String pushId = app.getPushid(103, true);
			Intent intent9 = new Intent();
			intent9.setClass(context, MsgDetailActivity.class);
			intent9.putExtra("pushId", pushId);
			intent9.putExtra("back", context.getResources()
					.getString(R.string.usualuse));
			context.startActivity(intent9);
			break;
		case 54:// 客户转让
			// A null or empty customer audit id opens the audit list. A set id opens that audit's
			// detail with extra_isaudit true. Case 55 mirrors this with the apply list and
			// extra_isaudit false.
			if (TextUtils.isEmpty(app.getCustomerAuditId())) {
				Intent intent10 = new Intent();
				intent10.putExtra("back", "返回");
				intent10.setClass(context, CAuditFragmentActivity.class);
				// The transition call needs an Activity. A context that is not one fails the cast
				// after the screen has already been started.
				context.startActivity(intent10);
				((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				Intent intentCustomer = new Intent();
				intentCustomer.setClass(context, CAuditDetailActivity.class);
				intentCustomer.putExtra("back", "返回");
				intentCustomer.putExtra("extra_isaudit", true);
				intentCustomer.putExtra("auditid", app.getCustomerAuditId());
				context.startActivity(intentCustomer);
				((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			
			break;
		case 55:// 客户申请
			if (TextUtils.isEmpty(app.getCustomerAuditId())) {
				Intent intent11 = new Intent();
				intent11.putExtra("back", "返回");
				intent11.setClass(context, CApplyFragmentActivity.class);
				context.startActivity(intent11);
				((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				Intent intentCustomer = new Intent();
				intentCustomer.setClass(context, CAuditDetailActivity.class);
				intentCustomer.putExtra("back", "返回");
				intentCustomer.putExtra("extra_isaudit", false);
				intentCustomer.putExtra("auditid", app.getCustomerAuditId());
				context.startActivity(intentCustomer);
				((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
			
		case 57:
			Intent intentInGroup = new Intent();
			intentInGroup.putExtra("back", "返回");
			// Sound and vibration are turned off for the accept screen. Tenant and meeting ids are
			// read from the singleton rather than from the app argument.
			intentInGroup.putExtra("extra_is_sound", false);
			intentInGroup.putExtra("extra_is_vibrator", false);
			intentInGroup.putExtra("tenantid", CAMApp.getInstance().getTenant());
			intentInGroup.putExtra("id", CAMApp.getInstance().getAvmeetId());
			intentInGroup.setClass(context, VideoMeetingPushAcceptActivity.class);
			context.startActivity(intentInGroup);
			((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case 58:
			// isNewEip chooses the configurable form detail, which also receives the title;
			// otherwise the approval detail gets only id and typeid. Unlike case 34, there is no
			// isNvwa branch here.
			if (CAMApp.isNewEip) {
				Intent approvalIntent = new Intent();
				approvalIntent.setClass(context, CustomFormDetailActivity.class);
				approvalIntent.putExtra("detailtype", 0);
				approvalIntent.putExtra("id", app.getTodoid());
				approvalIntent.putExtra("typeid", app.typeid);
				approvalIntent.putExtra("title", app.title);
				context.startActivity(approvalIntent);
			} else {
				Intent approvalIntent = new Intent(context,
						PhoneApprovalDetailActivity.class);
				approvalIntent.putExtra("id", app.getTodoid());
				approvalIntent.putExtra("typeid", app.typeid);
				context.startActivity(approvalIntent);
			}
			break;
		case 101://待填报
			// Cases 101 and 102 open the same work detail with pushType; 102 adds from 2.
			Intent fillcheckintent = new Intent();
			fillcheckintent.setClass(context, ProjectWorkDetailActivity.class);
			fillcheckintent.putExtra("pushType", pushType);
			context.startActivity(fillcheckintent);
			break;
		case 102://填报不通过
			Intent fillreject = new Intent();
			fillreject.setClass(context, ProjectWorkDetailActivity.class);
			fillreject.putExtra("pushType", pushType);
			fillreject.putExtra("from", 2);
			context.startActivity(fillreject);
			break;
		case 104:
			Intent fillCheckAudit = new Intent();
			// 104 opens the fill-check detail with from 2, and 105 opens it without from; both
			// pass pushType and the back label.
			fillCheckAudit.setClass(context, FillCheckDetaillActivity.class);
			fillCheckAudit.putExtra("pushType", pushType);
			fillCheckAudit.putExtra("back", context.getResources().getString(R.string.usualuse));
			fillCheckAudit.putExtra("from", 2);
			context.startActivity(fillCheckAudit);
			break;
		case 105:
			Intent fillCheckDetail = new Intent();
			fillCheckDetail.setClass(context, FillCheckDetaillActivity.class);
			fillCheckDetail.putExtra("back", context.getResources().getString(R.string.usualuse));
			fillCheckDetail.putExtra("pushType", pushType);
			context.startActivity(fillCheckDetail);
			break;
		case 106://补卡消息推送
			Intent intent13 = new Intent();
			// The patch clock id comes from getPatchClockId. Case 107 passes the same id to the
			// audit form instead of the fill form.
			intent13.setClass(context,PatchClockFormActivity.class);
			intent13.putExtra("back", context.getResources().getString(R.string.usualuse));
			intent13.putExtra("id", app.getPatchClockId());
			context.startActivity(intent13);
			CAMLog.i("patchClockTag", "PushUtils pushid="+app.getPatchClockId());
			break;
		case 109:
			CAMLog.i("evaluatestaff", "-----pushutil------");
			Intent intent14 = new Intent();
			intent14.setClass(context,EvaMeActivity.class);
			intent14.putExtra("back", context.getResources().getString(R.string.usualuse));
			// The evaluation screen is keyed by getEvaStaffId.
			intent14.putExtra("id", app.getEvaStaffId());
			context.startActivity(intent14);
			CAMLog.i("patchClockTag", "PushUtils pushid="+app.getPatchClockId());
			break;
		case 107:
			Intent intent15 = new Intent();
			intent15.setClass(context,PatchClockAuditFormActivity.class);
			intent15.putExtra("back", context.getResources().getString(R.string.usualuse));
			intent15.putExtra("id", app.getPatchClockId());
			context.startActivity(intent15);
			CAMLog.i("patchClockTag", "PushUtils pushid="+app.getPatchClockId());
			break;
		// Type 9797 is handled as a no-op, while 9798 opens the video meeting push detail without
		// any extras.
		case 9797:
			break;
		case 9798:
			Intent intent16 = new Intent();
			intent16.setClass(context, VideoMeetingPushDetailActivity.class);
			context.startActivity(intent16);
			((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case 52:
			Intent intent17 = new Intent();
			intent17.putExtra("back", "返回");
			// 52 opens the meeting audit detail and 53 the meeting detail, both keyed by push_Id.
			// 53 reaches the same screen as 14, but with a back label and the slide transition.
			intent17.setClass(context, AuditMeetingDetailActivity.class);
			intent17.putExtra("extra_push_meetid", app.push_Id);
			context.startActivity(intent17);
			((Activity) context).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case 53:
			Intent intent18 = new Intent();
			intent18.putExtra("back", "返回");
			intent18.setClass(context, NewMeetingDetailActivity.class);
			intent18.putExtra("extra_push_meetid", app.push_Id);
			context.startActivity(intent18);
			((Activity) context).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case 37:
			Intent intent20 = new Intent();
			intent20.setClass(context, WifiPickActivity.class);
			intent20.putExtra("back", context.getResources().getString(R.string.usualuse));
			intent20.putExtra("isfrompush", true);
			context.startActivity(intent20);
			break;
		case 34:
			if (CAMApp.isNvwa) {
				Intent taskintent = new Intent();
				taskintent.setClass(context, NvwaWebActivity.class);
				taskintent.putExtra("type", 0);
				taskintent.putExtra("typeid", app.typeid);
				taskintent.putExtra("taskid", app.getTodoid());
				context.startActivity(taskintent);
			} else if (CAMApp.isNewEip) {
				Intent taskintent = new Intent();
				taskintent.setClass(context, CustomFormDetailActivity.class);
				taskintent.putExtra("detailtype", 0);
				taskintent.putExtra("id", app.getTodoid());
				taskintent.putExtra("typeid", app.typeid);
				taskintent.putExtra("title", app.title);
				context.startActivity(taskintent);
			} else {
				Intent taskintent = new Intent(context,
						NeedDealtDetailActivity.class);
				taskintent.putExtra("id", app.getTodoid());
				taskintent.putExtra("typeid", app.typeid);
				context.startActivity(taskintent);
			}
			break;
			
		case 42:
			Intent intent23 = new Intent();
			intent23.putExtra("from", 4);
			intent23.putExtra("isaudit", false);
			intent23.putExtra("back", "返回");
			intent23.putExtra("pushstate", 42);
			// Cases 42 to 45 all read the shift id stored under type 45, not under their own type.
			// Only the pushstate value and, for 44, isaudit true differ between them.
			intent23.putExtra("shiftid", app.getPushid(45, true));
			intent23.setClass(context, AddChangeShiftActivity.class);
			context.startActivity(intent23);
			((Activity) context).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
			
		case 43:
			Intent intent24 = new Intent();
			intent24.putExtra("from", 4);
			intent24.putExtra("isaudit", false);
			intent24.putExtra("back", "返回");
			intent24.putExtra("pushstate", 43);
			intent24.putExtra("shiftid", app.getPushid(45, true));
			intent24.setClass(context, AddChangeShiftActivity.class);
			context.startActivity(intent24);
			((Activity) context).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
			
		case 44:
			Intent intent25 = new Intent();
			intent25.putExtra("from", 4);
			intent25.putExtra("isaudit", true);
			intent25.putExtra("back", "返回");
			intent25.putExtra("pushstate", 44);
			intent25.putExtra("shiftid", app.getPushid(45, true));
			intent25.setClass(context, AddChangeShiftActivity.class);
			context.startActivity(intent25);
			((Activity) context).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
			
		case 45:
			Intent intent26 = new Intent();
			intent26.putExtra("from", 4);
			intent26.putExtra("isaudit", false);
			intent26.putExtra("back", "返回");
			intent26.putExtra("pushstate", 45);
			intent26.putExtra("shiftid", app.getPushid(45, true));
			intent26.setClass(context, AddChangeShiftActivity.class);
			context.startActivity(intent26);
			((Activity) context).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
			
		case 59:
			Intent intent28 = new Intent();
			intent28.setClass(context, SuperviseActivity.class);
			intent28.addCategory(Intent.CATEGORY_DEFAULT);
			intent28.addCategory("com.moon.android.intent.category.WEEX");
			intent28.putExtra("push", CAMApp.getInstance().urgeTodoId);
			intent28.putExtra("page", 8);
			intent28.putExtra("url", "file://assest/supervise/AddUrgeTodoView.js");
			context.startActivity(intent28);
			((Activity) context).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case 60:
			Intent intent29 = new Intent();
			intent29.setClass(context, AddScheduleActivity.class);
			// The schedule id comes from the app's scheduleId field, and enable true is passed to
			// the schedule screen.
			intent29.putExtra("id",app.scheduleId);
			intent29.putExtra("enable", true);
			context.startActivity(intent29);
			((Activity) context).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case 61:
			Intent bxintentadd = new Intent();
			bxintentadd.setClass(context, BaoXiaoActivty.class);
			// The push id is wrapped in a one-entry map passed as bxdetail and is also sent
			// plainly as id. 61 loads the audit detail script and 62 loads the apply detail
			// script.
			HashMap<String, Object> bxadd = new HashMap<String, Object>();
			bxadd.put("id", app.push_Id);
			bxintentadd.addCategory(Intent.CATEGORY_DEFAULT);
			
			bxintentadd.putExtra("id", app.push_Id);
			bxintentadd.putExtra("pushType", 61);
			bxintentadd.putExtra("bxdetail", bxadd);
			bxintentadd.addCategory("com.moon.android.intent.category.WEEX");
			bxintentadd.putExtra("url", "file://assest/expensemanage/BXAuditDetailView.js");
			
			context.startActivity(bxintentadd);
			break;
		case 62:
			Intent bxintent = new Intent();
			bxintent.setClass(context, BaoXiaoActivty.class);
			HashMap<String, Object> bx = new HashMap<String, Object>();
			bx.put("id", app.push_Id);
			bxintent.putExtra("pushType", 62);
			bxintent.addCategory(Intent.CATEGORY_DEFAULT);
			bxintent.putExtra("id", app.push_Id);
			bxintent.putExtra("bxdetail", bx);
			bxintent.addCategory("com.moon.android.intent.category.WEEX");
			bxintent.putExtra("url", "file://assest/expensemanage/BXApplyDetailView.js");
			
			context.startActivity(bxintent);
			break;
		case 63:
		case 64:
			// Both rule change types open the same screen with function 2; the type itself is not
			// passed along.
			Intent ruleChangeAgree = new Intent();
			ruleChangeAgree.setClass(context, RuleChangeActivity.class);
			ruleChangeAgree.putExtra("function", 2);
			ruleChangeAgree.putExtra("id", app.push_Id);
			ruleChangeAgree.putExtra("back",context.getResources().getString(R.string.usualuse));
			context.startActivity(ruleChangeAgree);
			break;
		case 65:
			Intent checkMsgIntent = new Intent();
			checkMsgIntent.setClass(context, AttendanceChatListActivity.class);
			// The attendance chat is keyed by push_Id and titled with a fixed label.
			checkMsgIntent.putExtra("id", app.push_Id);
			checkMsgIntent.putExtra("title", "考勤沟通");
			checkMsgIntent.putExtra("back", context.getResources().getString(R.string.usualuse));
			context.startActivity(checkMsgIntent);
			break;
		// setPush opens nothing for types 100 and 108; setOfficePush handles 100 with its own
		// branch.
		case 100:
		case 108:
			break;
		case 114:
			// Only a running CheckedActivity reacts to type 114, by calling its pushCheck. From
			// any other context this push does nothing and no screen is started.
			if (context instanceof CheckedActivity) {
				((CheckedActivity) context).pushCheck();
			}
			break;

		default:
			// Any type with no case, such as 15, 24, 26 or 27, ends here, and the user sees a
			// notice that this version cannot show the item.
			T.showLong(context,"当前版本暂不支持查看该信息，请下载新版本");
			break;
		}
	}
	
	/**
	 * Opens the list or section screen for a push type instead of a single record, except 52 and
	 * 53. Unknown types, and a missing pushType read as 0, do nothing. One intent is created up
	 * front and filled by whichever case runs; cases 9 and 100 build their own instead.
	 */
	public static void setOfficePush(Intent intent,Context context,CAMApp app){
		 int pushType = intent.getIntExtra("pushType", 0);
		 Intent intentToFront = new Intent();
		 switch (pushType) {
		case 2: 
			//工作->审批
			intentToFront.setClass(context, AuditActivity.class);
			// Only this branch passes its label under "backstr"; every other branch here that sets
			// a label uses "back".
			intentToFront.putExtra("backstr", context.getResources().getString(R.string.work));
			context.startActivity(intentToFront);
			((Activity) context).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case 3:
			//工作->请假单
			intentToFront.setClass(context, LeaveFilterActivity.class);
			intentToFront.putExtra("back", context.getResources().getString(R.string.work));
			context.startActivity(intentToFront);
			((Activity) context).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case 4: //工作->考勤
			// isAttendAuditOpen picks the attendance calendar over the attendance check screen;
			// case 112 repeats this choice exactly.
			if(CAMApp.isAttendAuditOpen){
				intentToFront.setClass(context, AttendanceCalendarActivity.class);
				intentToFront.putExtra("myAttend", false);
			}else{
				intentToFront.setClass(context, AttendanceCheckActivity.class);
				intentToFront.putExtra("myAttend", false);
			}
			intentToFront.putExtra("back", context.getResources().getString(R.string.work));
			context.startActivity(intentToFront);
			((Activity) context).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case 6://工作->地图
			intentToFront.setClass(context, LocationPickActivity.class);
			intentToFront.putExtra("back", context.getResources().getString(R.string.work));
			context.startActivity(intentToFront);
			((Activity) context).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case 9: //工作-> 工作日志
			Intent intentWork = new Intent();
			intentWork.putExtra("pushType", pushType);
			// A staff count above 0 opens ManagerLogListActivity, and 0 or less opens
			// StaffLogListActivity. For example, a count of 3 gives the manager list. Neither path
			// gets a back label.
			if(app.getStaffcount() > 0){
				intentWork.setClass(context, ManagerLogListActivity.class);
			}else{
				intentWork.setClass(context, StaffLogListActivity.class);
			}
			context.startActivity(intentWork);
			((Activity) context).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case 14: //工作-> 会议
			intentToFront.setClass(context, MyMeetingListActivity.class);
			intentToFront.putExtra("back", context.getResources().getString(R.string.work));
			context.startActivity(intentToFront);
			((Activity) context).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case 16:
			// Types 3 and 16 lead to the same leave filter list.
			intentToFront.setClass(context, LeaveFilterActivity.class);
			intentToFront.putExtra("back", context.getResources().getString(R.string.work));
			context.startActivity(intentToFront);
			((Activity) context).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case 17:
			
			intentToFront.setClass(context,BusinessAuditListActivity.class);
			intentToFront.putExtra("back",context.getResources().getString(R.string.work));
			context.startActivity(intentToFront);
			((Activity) context).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case 18:
			// Types 18 and 19 open the same business list, while 17 opens the business audit list.
			intentToFront.setClass(context,BusinessActivity.class);
			intentToFront.putExtra("back",context.getResources().getString(R.string.work));
			context.startActivity(intentToFront);
			((Activity) context).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;	
		case 19:
			intentToFront.setClass(context,BusinessActivity.class);
			intentToFront.putExtra("back",context.getResources().getString(R.string.work));
			context.startActivity(intentToFront);
			((Activity) context).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case 20:
			intentToFront.setClass(context,OverTimeAuditList.class);
			// action 4 is passed only to the overtime audit list; 21 and 22 open the overtime
			// filter list instead.
			intentToFront.putExtra("action",4);
			intentToFront.putExtra("back",context.getResources().getString(R.string.work));
			context.startActivity(intentToFront);
			((Activity) context).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case 21:
			intentToFront.setClass(context,OvertimeFilterActivity.class);
			intentToFront.putExtra("back",context.getResources().getString(R.string.work));
			context.startActivity(intentToFront);
			((Activity) context).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case 22:
			intentToFront.setClass(context,OvertimeFilterActivity.class);
			intentToFront.putExtra("back",context.getResources().getString(R.string.work));
			context.startActivity(intentToFront);
			((Activity) context).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case 23:
			// Same mission setup and missionMode switch as setPush case 23, plus the work back
			// label.
			HashMap<String, Object> map = new HashMap<String, Object>();
			String missionId = app.getPushMissionId();
			map.put("id", missionId);
			intentToFront.setClass(context, NewMissionActivity.class);
			intentToFront.addCategory(Intent.CATEGORY_DEFAULT);
			intentToFront.addCategory("com.moon.android.intent.category.WEEX");
			intentToFront.putExtra("page", 14);
			intentToFront.putExtra("from_push", true);
			intentToFront.putExtra("missionid", missionId);
			intentToFront.putExtra("map", map);
			intentToFront.putExtra("url", "file://assest/mission/AddCompleteMissionView.js");
			if (CAMApp.missionMode == 1) {
				intentToFront.putExtra("url", "file://assest/mission/ProjectMissionViewDetail.js");
			}
			intentToFront.putExtra("back",context.getResources().getString(R.string.work));
			context.startActivity(intentToFront);
			((Activity) context).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
			
		case 25: //我的审批->审批
			intentToFront.setClass(context,ManagerAuditorList.class);
			intentToFront.putExtra("back",context.getResources().getString(R.string.work));
			context.startActivity(intentToFront);
			((Activity) context).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case 52:
			// Unlike the other branches here, 52 and 53 open a single meeting keyed by push_Id, as
			// setPush does, but with the work back label.
			intentToFront.setClass(context,AuditMeetingDetailActivity.class);
			intentToFront.putExtra("back",context.getResources().getString(R.string.work));
			intentToFront.putExtra("extra_push_meetid", app.push_Id);
			context.startActivity(intentToFront);
			((Activity) context).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case 53:
			intentToFront.setClass(context,NewMeetingDetailActivity.class);
			intentToFront.putExtra("back",context.getResources().getString(R.string.work));
			intentToFront.putExtra("extra_push_meetid", app.push_Id);
			context.startActivity(intentToFront);
			((Activity) context).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case 100:
			// Visit state 0 opens customer management and any other state opens customer visits;
			// both receive pushType and no back label.
			if (CAMApp.getInstance().getVisitState() == 0) {
				Intent customerIntent = new Intent();
				customerIntent.putExtra("pushType", pushType);
				customerIntent.setClass(context, CustomerManageActivity.class);
				context.startActivity(customerIntent);
				((Activity) context).overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}else{
				Intent visitIntent = new Intent();
				visitIntent.putExtra("pushType", pushType);
				visitIntent.setClass(context, CustomerVisitActivity.class);
				context.startActivity(visitIntent);
				((Activity) context).overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			
			break;
		case 101://待填报
			intentToFront.setClass(context, ProjectWorkListActiviy.class);
			// filter 0 is the only extra besides the back label for the pending fill list.
			intentToFront.putExtra("filter", 0);
			intentToFront.putExtra("back", context.getResources()
					.getString(R.string.work));
			context.startActivity(intentToFront);
			((Activity) context).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case 102://待补填
			intentToFront.setClass(context, ProjectNewCalendarActivity.class);
			intentToFront.putExtra("back", context.getResources()
					.getString(R.string.work));
			context.startActivity(intentToFront);
			((Activity) context).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case 104://待审核
			intentToFront.setClass(context, ProjectFillCheckAuditList.class);
			intentToFront.putExtra("back",context.getResources().getString(R.string.work));
			context.startActivity(intentToFront);
			((Activity) context).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case 105://已填报
			intentToFront.setClass(context, ProjectFillCheckList.class);
			intentToFront.putExtra("back", context.getResources()
					.getString(R.string.work));
			context.startActivity(intentToFront);
			((Activity) context).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case 112:
			if(CAMApp.isAttendAuditOpen){
				intentToFront.setClass(context, AttendanceCalendarActivity.class);
				intentToFront.putExtra("myAttend", false);
			}else{
				intentToFront.setClass(context, AttendanceCheckActivity.class);
				intentToFront.putExtra("myAttend", false);
			}
			intentToFront.putExtra("back", context.getResources().getString(R.string.work));
			context.startActivity(intentToFront);
			((Activity) context).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case 113:
			intentToFront.setClass(context, PatcheckAuditListActivity.class);
			intentToFront.putExtra("back",context.getResources().getString(R.string.work));
			context.startActivity(intentToFront);
			((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case 57:
		case 9798:
			// Types 57 and 9798 share the video meeting list.
			intentToFront.setClass(context,VideoMeetingListActivity.class);
			intentToFront.putExtra("back",context.getResources().getString(R.string.work));
			context.startActivity(intentToFront);
			((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		// Unknown types are ignored silently here, unlike setPush, which shows a notice.
		default:
			break;
		}
	}
}
