package com.cyvonia.cam.android.patchclock.bean;

import com.cyvonia.cam.android.newmission.bean.MissionWork;
import com.cyvonia.cam.android.project.bean.ProjectWork;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * PatchClock
 */
public class PatchClock implements Serializable {
	private static final long serialVersionUID = 1L;

	private String applicant;
	private String auditor;
	private ArrayList<String> cc;
	private long checkDate;
	private CheckLoc checkLoc;
	private int checkType;
	private String id;
	private boolean read;
	private String reason;
	private int state;
	private String why;
	public CheckLoc currentLoc;// 当前定位
	public ArrayList<MissionWork> misionList;
	public ArrayList<ProjectWork> workList;

	public String getApplicant() {
		return applicant;
	}

	public void setApplicant(String applicant) {
		this.applicant = applicant;
	}

	public String getAuditor() {
		return auditor;
	}

	public void setAuditor(String auditor) {
		this.auditor = auditor;
	}

	public ArrayList<String> getCc() {
		return cc;
	}

	public void setCc(ArrayList<String> cc) {
		this.cc = cc;
	}

	public long getCheckDate() {
		return checkDate;
	}

	public void setCheckDate(long checkDate) {
		this.checkDate = checkDate;
	}

	public CheckLoc getCheckLoc() {
		return checkLoc;
	}

	public void setCheckLoc(CheckLoc checkLoc) {
		this.checkLoc = checkLoc;
	}

	public int getCheckType() {
		return checkType;
	}

	public void setCheckType(int checkType) {
		this.checkType = checkType;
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

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getWhy() {
		return why;
	}

	public void setWhy(String why) {
		this.why = why;
	}

}
