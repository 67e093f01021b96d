/*
 * Defines int codes for attendance modes, 0 to 4, and a separate pair, 1 and 2, named after two
 * activities; the sets share values, so each is read within its own group.
 */
package com.cyvonia.cam.android.phone.common;

public class AttendConst {
	/** 我的签到 */
	public static final int MY_CHECK_TODAY = 0;
	/** 我的下属 */
	public static final int MY_SUB_ATTEND = 1;

	public static final int MY_ATTEND = 3;

	public static final int ATTEND_AUDIT = 2;
	
	public static final int ATTEND_CHECK=4;

	public static final int ACTIVITY_CHECKLISTLOCTIONVIEWACTIVITY = 1;
	public static final int ACTIVITY_CHECKLISTACTIVITY =2;

}
