package com.cyvonia.cam.android.phone.util;

import com.cyvonia.cam.android.phone.CAMApp;

/**
 * 由功能开关得出的界面开关
 */
public class FunctionConfigUtil {

	/** 是否可查看下级的考勤（考勤审批开启的上级） */
	public static boolean isAttendSuperior() {
		return CAMApp.isAttendAuditOpen;
	}

	/** 是否显示审批入口：任一审批功能开启 */
	public static boolean isSPViewVisible() {
		return CAMApp.isLeaveAuditOpen || CAMApp.isOverWorkAuditOpen
				|| CAMApp.isBusinessAuditOpen || CAMApp.isWorkAuditOpen;
	}
}
