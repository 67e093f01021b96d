package com.cyvonia.cam.android.business.bean;

import com.cyvonia.cam.android.phone.leave.model.LeaveApproved;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import java.io.Serializable;


import java.util.ArrayList;

/**
 * Business
 */
public class Business implements Serializable {
	private static final long serialVersionUID = 1L;

	private String applicant;
	private String applicantName;
	private String auditor;
	private ArrayList<String> cc;
	private String city;
	private int days;
	private long end;
	private boolean hideHour;
	private double hours;
	private String id;
	private ArrayList<String> mates;
	private ArrayList<PlaceTimeBean> placeTimeBeans = new ArrayList<PlaceTimeBean>();
	private boolean read;
	private String reason;
	private String reject;
	private long start;
	private int state;
	public ArrayList<ActionBean> actionBeans;
	public int applystate;
	public ArrayList<LeaveApproved> approveds;
	public boolean isResumework;
	public boolean isaddccs;
	public boolean iscanback;
	public boolean isspreadtrack;
	public ArrayList<String> nextAuditors;

	public String getApplicant() {
		return applicant;
	}

	public void setApplicant(String applicant) {
		this.applicant = applicant;
	}

	public String getApplicantName() {
		return applicantName;
	}

	public void setApplicantName(String applicantName) {
		this.applicantName = applicantName;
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

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public boolean isHideHour() {
		return hideHour;
	}

	public void setHideHour(boolean hideHour) {
		this.hideHour = hideHour;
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

	public ArrayList<String> getMates() {
		return mates;
	}

	public void setMates(ArrayList<String> mates) {
		this.mates = mates;
	}

	public ArrayList<PlaceTimeBean> getPlaceTimeBeans() {
		return placeTimeBeans;
	}

	public void setPlaceTimeBeans(ArrayList<PlaceTimeBean> placeTimeBeans) {
		this.placeTimeBeans = placeTimeBeans;
	}

	public void addPlaceTimeBeans(PlaceTimeBean placeTimeBean) {
		placeTimeBeans.add(placeTimeBean);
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

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

}
