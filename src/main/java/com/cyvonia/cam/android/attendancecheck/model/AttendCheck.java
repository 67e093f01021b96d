package com.cyvonia.cam.android.attendancecheck.model;

import com.cyvonia.cam.android.attendsts.bean.DailyAttend;
import java.io.Serializable;

/**
 * 考勤检查列表的一项。itemType：0 日期分组头，1 人员，2 含当天上下班打卡明细的人员
 */
public class AttendCheck implements Serializable {
	private long date;
	private String staffid;
	private String staffName;
	private String deptName;
	private long checkin;
	private long checkout;
	private String principal;
	private String additional;
	private boolean isnormal;
	private boolean hideText;
	public int itemType;
	public DailyAttend dailyAttend;

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getStaffid() {
		return staffid;
	}

	public void setStaffid(String staffid) {
		this.staffid = staffid;
	}

	public String getStaffName() {
		return staffName;
	}

	public void setStaffName(String staffName) {
		this.staffName = staffName;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public long getCheckin() {
		return checkin;
	}

	public void setCheckin(long checkin) {
		this.checkin = checkin;
	}

	public long getCheckout() {
		return checkout;
	}

	public void setCheckout(long checkout) {
		this.checkout = checkout;
	}

	public String getPrincipal() {
		return principal;
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	public String getAdditional() {
		return additional;
	}

	public void setAdditional(String additional) {
		this.additional = additional;
	}

	public boolean isIsnormal() {
		return isnormal;
	}

	public void setIsnormal(boolean isnormal) {
		this.isnormal = isnormal;
	}

	public boolean isHideText() {
		return hideText;
	}

	public void setHideText(boolean hideText) {
		this.hideText = hideText;
	}
}
