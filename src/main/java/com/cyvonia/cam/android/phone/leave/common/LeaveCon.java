/*
 * Shared constants for the leave screens: intent extra keys, default back-button labels, and text
 * pieces for prompts about leave requests awaiting approval.
 */
package com.cyvonia.cam.android.phone.leave.common;

public class LeaveCon {
	// 假别
	public static final String LEAVE_TYPE = "name";
	/**
	 * INTENT_BACK and INTENT_BACK_STR are extra keys; the BACK_ constants below are label texts,
	 * not keys.
	 */
	public static final String INTENT_BACK = "back";
	public static final String INTENT_BACK_STR = "backstr";
	public static final String INTENT_LEAVE_TYPE = "leaveType";
	public static final String LEAVE_TIP = "leaveexplains";
	public static final String BACK_DEFAULT = "返回";
	public static final String BACK_LEAVE_FORM = "请假单";
	public static final String BACK_LEAVE_TYPE = "假别";
	public static final String ROUTELEAVES = "routeleaves";
	public static final String ATTENDANCE_IDS = "attendanceids";
	public static final String EXTRARINFOS = "extrainfos";
	public static final String LEAVE_ID_LIST = "leaveidlist";

	public static final String INTENT_LEAVE_ID = "leavebillid";

	// 考勤是否开启请假管理
	public static final String ATTENDANCE_LEAVE_OPEN = "attendance_leave";
	// 未审批考勤相关
	// 有
	public static final String LEAVE_UNAUDIT_BEGIN = "有";
	// 项考勤记录有待审批请假单，请等待请假单审批完成再核对
	public static final String LEAVE_UNAUDIT_END = "项考勤记录有待审批请假单，请等待请假单审批完成再核对";
	// 该考勤记录有待审批请假单，请先审批假单
	public static final String LEAVE_UNAUDIT_TOAST = "该考勤记录有待审批请假单，请先审批假单";
	// 您有
	public static final String LEAVE_UNAUDIT_NOTIFY_STR_BEGIN = "您有";
	// 张待审批请假单，请及时审批！点击审批
	public static final String LEAVE_UNAUDIT_NOTIFY_STR_END = "张待审批请假单，请及时审批！点击审批";
	// 没有可核对的考勤
	public static final String LEAVE_UNAUDIT_ALL = "没有可核对的考勤";
	// intent传入是否为催审通知,是:true
	public static final String INTENT_IS_FROM_UNAUDIT_NOTIFY = "isfromnotify";
}
