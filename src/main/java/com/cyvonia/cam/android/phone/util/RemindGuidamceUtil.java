package com.cyvonia.cam.android.phone.util;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.RemindGuidanceTask;

/**
 * 提醒（红点）已读：打开单据时告诉服务器该单据已读
 * 单据状态：1 待审批，2 已通过，3 已驳回，4 抄送我的，5 其它
 */
public class RemindGuidamceUtil {

	public static final int STATE_WAIT = 1;
	public static final int STATE_PASS = 2;
	public static final int STATE_REJECT = 3;
	public static final int STATE_CC = 4;
	public static final int STATE_OTHER = 5;

	/**
	 * 标记已读
	 * @param function 单据类型
	 * @param id 单据id
	 * @param state 单据状态（见类说明）
	 */
	public void setRead(int function, String id, int state) {
		new RemindGuidanceTask(CAMApp.getInstance(), null, null).exe(function, id, state);
	}

	/** 工作申请的审批状态（0 通过，1 驳回，2、3 待审批）转为提醒状态 */
	public static int getWorkApplyState(int auditState) {
		switch (auditState) {
		case 0:
			return STATE_PASS;
		case 1:
			return STATE_REJECT;
		case 2:
		case 3:
			return STATE_WAIT;
		default:
			return STATE_OTHER;
		}
	}

	/** 请假单状态（1 待审批，2 已通过，3 已驳回）转为提醒状态 */
	public static int getLeaveState(int leaveState) {
		switch (leaveState) {
		case 1:
			return STATE_WAIT;
		case 2:
			return STATE_PASS;
		case 3:
			return STATE_REJECT;
		default:
			return STATE_OTHER;
		}
	}
}
