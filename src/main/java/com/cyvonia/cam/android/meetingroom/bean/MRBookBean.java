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
 * 会议室预定（及其会议）：会议室、起止时间、预定/审批状态及会议内容
 */
public class MRBookBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int auditstate;
	private String bookid;
	private int bookstate;
	private long endTime;
	private String groupName;
	private String location;
	private String meetingid;
	private int notifystate;
	private String opentime;
	private String reason;
	private String roomName;
	private String roomid;
	private String staffId;
	private long startTime;
	private int state;
	private String topic;
	public ArrayList<FileBean> adddocuments;
	public ArrayList<PicInfo> addpictures;
	public ArrayList<Staff> attdsChoiced;
	public ArrayList<LeaveApproved> auditrecordlist;
	public ArrayList<Staff> ccsChoiced;
	public MeetingCheck check;
	public String content;
	public String convener;
	public String convenername;
	public ArrayList<String> deletedocuments;
	public ArrayList<String> deletepictures;
	public ArrayList<FileBean> documents;
	public ArrayList<Staff> externallist;
	public boolean isCancel;
	public double meetingfees;
	public ArrayList<MeetMember> members;
	public int membersCount;
	public ArrayList<CompensatesBean> paidservices;
	public ArrayList<PicInfo> pictures;
	public Staff presenter;
	public boolean publicmeeting;
	public long realEndTime;
	public long realStartTime;
	public int remindspaceMinute;
	public long remindspaceTime;
	public ArrayList<Integer> remindtime;
	public int remindtype = -1;
	public RepeatBean repeattype;
	public double servicefees;
	public String summaryid;
	public long time;
	public boolean videomeeting;
	public String videonumber;

	public int getAuditstate() {
		return auditstate;
	}

	public void setAuditstate(int auditstate) {
		this.auditstate = auditstate;
	}

	public String getBookid() {
		return bookid;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public int getBookstate() {
		return bookstate;
	}

	public void setBookstate(int bookstate) {
		this.bookstate = bookstate;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getMeetingid() {
		return meetingid;
	}

	public void setMeetingid(String meetingid) {
		this.meetingid = meetingid;
	}

	public int getNotifystate() {
		return notifystate;
	}

	public void setNotifystate(int notifystate) {
		this.notifystate = notifystate;
	}

	public String getOpentime() {
		return opentime;
	}

	public void setOpentime(String opentime) {
		this.opentime = opentime;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getRoomid() {
		return roomid;
	}

	public void setRoomid(String roomid) {
		this.roomid = roomid;
	}

	public String getStaffId() {
		return staffId;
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

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

}
