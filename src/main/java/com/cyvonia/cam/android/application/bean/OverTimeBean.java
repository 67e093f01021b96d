package com.cyvonia.cam.android.application.bean;

import com.cyvonia.cam.android.phone.leave.model.LeaveApproved;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import java.io.Serializable;


import java.util.ArrayList;

/**
 * OverTimeBean
 */
public class OverTimeBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String applyId;
	private String applyName;
	private String auditor;
	private ArrayList<String> ccs;
	private String checkExplain;
	private long checkinTime;
	private long checkoutTime;
	private long endTime;
	private double hours;
	private String id;
	private boolean read;
	private String reason;
	private String reject;
	private ArrayList<String> staffs;
	private long startTime;
	private int state;
	private int type;
	public ArrayList<ActionBean> actionBeans;
	public int applystate;
	public ArrayList<LeaveApproved> approveds;
	public boolean hourEditenable;
	public boolean isaddccs;
	public boolean iscanback;
	public boolean isspreadtrack;
	public ArrayList<String> nextAuditors;

	public String getApplyId() {
		return applyId;
	}

	public void setApplyId(String applyId) {
		this.applyId = applyId;
	}

	public String getApplyName() {
		return applyName;
	}

	public void setApplyName(String applyName) {
		this.applyName = applyName;
	}

	public String getAuditor() {
		return auditor;
	}

	public void setAuditor(String auditor) {
		this.auditor = auditor;
	}

	public ArrayList<String> getCcs() {
		return ccs;
	}

	public void setCcs(ArrayList<String> ccs) {
		this.ccs = ccs;
	}

	public String getCheckExplain() {
		return checkExplain;
	}

	public void setCheckExplain(String checkExplain) {
		this.checkExplain = checkExplain;
	}

	public long getCheckinTime() {
		return checkinTime;
	}

	public void setCheckinTime(long checkinTime) {
		this.checkinTime = checkinTime;
	}

	public long getCheckoutTime() {
		return checkoutTime;
	}

	public void setCheckoutTime(long checkoutTime) {
		this.checkoutTime = checkoutTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public double getHours() {
		return hours;
	}

	public void setHours(double hours) {
		this.hours = hours;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getReject() {
		return reject;
	}

	public void setReject(String reject) {
		this.reject = reject;
	}

	public ArrayList<String> getStaffs() {
		return staffs;
	}

	public void setStaffs(ArrayList<String> staffs) {
		this.staffs = staffs;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
