package com.cyvonia.cam.android.phone.attend.managerlist;

import com.cyvonia.cam.android.communication.mates.bean.Location;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import java.io.Serializable;
import java.util.Date;

/**
 * 一条异常考勤：打卡时间（无则 -1）、结果、备注、补签单、人脸照片、位置
 */
public class AbnormalChecked implements Serializable {
	private String id;
	private long checkTime;
	private String result;
	private String memo;
	private String patcheckId;
	private String faceId;
	private long date;
	private Location location;
	public boolean isAudited;
	public boolean enableModify;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getCheckTime() {
		return checkTime;
	}

	public void setCheckTime(long checkTime) {
		this.checkTime = checkTime;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getPatcheckId() {
		return patcheckId;
	}

	public void setPatcheckId(String patcheckId) {
		this.patcheckId = patcheckId;
	}

	public String getFaceId() {
		return faceId;
	}

	public void setFaceId(String faceId) {
		this.faceId = faceId;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	/** 打卡时间，时:分 */
	public String getCheckDateString() {
		return DateFormatUtil.SHORT_TIME.format(new Date(checkTime));
	}
}
