package com.cyvonia.cam.android.phone.leave.model;

import java.io.Serializable;

/**
 * One auditor's step on a leave. The result holds one of the constants below, and NOAUDIT marks a
 * step that is still pending.
 */
public class LeaveApproved implements Serializable {

	private static final long serialVersionUID = -504192417372700842L;

	/** 同意 **/
	public static final int AGREE = 0;
	/** 驳回 **/
	public static final int REJECT = 1;
	/** 作废 **/
	public static final int ABOLISH = 2;
	/** 销假同意 **/
	public static final int RESUME_AGREE = 3;
	/** 销假驳回 **/
	public static final int RESUME_REJECT = 4;
	/** 待审批 **/
	public static final int NOAUDIT = -1;
	// 审批人id
	public String auditorid;
	// 审批人姓名
	public String auditorName;
	// 审批时间
	public long auditortime;
	// 审批结果编号 (-1未审核 0同意 1驳回 2作废 3销假同意 4销假驳回)
	public int result;
	// 审批结果描述
	public String resultStr;
	// 审批意见
	public String opinion;
	// 审批标记
	public String tag;
	public String auditorPhone;
}
