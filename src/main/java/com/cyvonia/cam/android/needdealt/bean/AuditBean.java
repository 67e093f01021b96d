package com.cyvonia.cam.android.needdealt.bean;

/**
 * One entry of a to-do's audit track: who (staff id, name, phone), what (action, text) and when;
 * hasAudit is false for an auditor still waiting.
 */
public class AuditBean {

	private String staffId;

	private String staffName;

	private String phone;

	private String action;

	private String text;

	private long time;

	private boolean hasAudit;

	/** 标签 */
	public String tag;

	/** 意见标题 */
	public String reasonTitle;

	/** 左侧圆点：0 不显示，1 第一条，2 其他 */
	public int showLeftDot;

	public String getStaffId() {
		return staffId;
	}

	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}

	public String getStaffName() {
		return staffName;
	}

	public void setStaffName(String staffName) {
		this.staffName = staffName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean isHasAudit() {
		return hasAudit;
	}

	public void setHasAudit(boolean hasAudit) {
		this.hasAudit = hasAudit;
	}
}
