/*
 * Holds the int codes for audit states, 4, 8, 16 and 36, and for the two display modes, 0 and 1,
 * whose behaviour the comments above them describe.
 */
package com.cyvonia.cam.android.phone.common;

public class AuditConsts {

	/** 审核状态 */
	public static final int AuditState_unaudit = 4;
	/** 审核状态 */
	public static final int AuditState_agree = 8;

	/** 审核状态 */
	public static final int AuditState_disagree = 16;
	/** 审核状态 */
	public static final int AuditState_admin_interrupt = 36;

	// 遮盖式显示，审核前显示审核按钮，审核后显示审核信息，不可操作
	public static final int ShowBaffle = 0;
	// 非遮盖式显示，审核前显示审核按钮，但不可操作，审核后显示操作信息
	public static final int HiddenBaffle = 1;
}
