package com.cyvonia.cam.android.mission.bean;

import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 任务日志（汇报、评论）。
 */
public class Missionlog implements Serializable {
	private static final long serialVersionUID = 1L;

	private String logid;
	private String missionid;
	private int type;
	private String content;
	private String memo;
	private double progress;
	private long sendTime;
	private String senderId;
	private String senderName;
	private int isCome;
	private int isRead;
	private int isSend;
	private ArrayList<PicInfo> pics;

	public String getLogid() {
		return logid;
	}

	public void setLogid(String logid) {
		this.logid = logid;
	}

	public String getMissionid() {
		return missionid;
	}

	public void setMissionid(String missionid) {
		this.missionid = missionid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public double getProgress() {
		return progress;
	}

	public void setProgress(double progress) {
		this.progress = progress;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public int getIsCome() {
		return isCome;
	}

	public void setIsCome(int isCome) {
		this.isCome = isCome;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getIsSend() {
		return isSend;
	}

	public void setIsSend(int isSend) {
		this.isSend = isSend;
	}

	public ArrayList<PicInfo> getPics() {
		return pics;
	}

	public void setPics(ArrayList<PicInfo> pics) {
		this.pics = pics;
	}
}
