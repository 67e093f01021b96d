package com.cyvonia.cam.android.phonenumber.bean;

import java.io.Serializable;

/**
 * PhoneNO
 */
public class PhoneNO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String auditor;
	private String deptName;
	private String id;
	private String old;
	private String reason;
	private boolean select;
	private String staffId;
	private String staffName;
	private int status;
	private long time;
	private String young;

	public String getAuditor() {
		return auditor;
	}

	public void setAuditor(String auditor) {
		this.auditor = auditor;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOld() {
		return old;
	}

	public void setOld(String old) {
		this.old = old;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getYoung() {
		return young;
	}

	public void setYoung(String young) {
		this.young = young;
	}

}
