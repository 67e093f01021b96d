package com.cyvonia.cam.android.meetingroom.bean;

import java.io.Serializable;
import java.util.ArrayList;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.meeting.bean.MeetMember;
import com.cyvonia.cam.android.meeting.bean.MeetingCheck;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.leave.model.LeaveApproved;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

/**
 * 会议室预定审批：审批单、申请人、会议室、起止时间及会议内容
 */
public class MRAuditBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String auditid;
	private long endTime;
	private String group;
	private String name;
	private String reason;
	private String remark;
	private String staffName;
	private String staffid;
	private long startTime;
	private int state;
	private String title;
	public String applyName;
	public ArrayList<Staff> attdsChoiced;
	public ArrayList<LeaveApproved> auditrecordlist;
	public String bookid;
	public ArrayList<Staff> ccsChoiced;
	public MeetingCheck check;
	public String code;
	public String content;
	public String dept;
	public ArrayList<FileBean> documents;
	public ArrayList<Staff> externallist;
	public double meetingfees;
	public ArrayList<MeetMember> members;
	public int membersCount;
	public ArrayList<CompensatesBean> paidservices;
	public ArrayList<PicInfo> pictures;
	public String place;
	public Staff presenter;
	public boolean publicmeeting;
	public int remindspaceMinute;
	public long remindspaceTime;
	public ArrayList<Integer> remindtime;
	public int remindtype;
	public RepeatBean repeattype;
	public String roomid;
	public double servicefees;
	public long time;
	public boolean videomeeting;

	public String getAuditid() {
		return auditid;
	}

	public void setAuditid(String auditid) {
		this.auditid = auditid;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getStaffName() {
		return staffName;
	}

	public void setStaffName(String staffName) {
		this.staffName = staffName;
	}

	public String getStaffid() {
		return staffid;
	}

	public void setStaffid(String staffid) {
		this.staffid = staffid;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
