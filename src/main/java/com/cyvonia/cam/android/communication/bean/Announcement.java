package com.cyvonia.cam.android.communication.bean;

import java.io.Serializable;

/**
 * 公告
 */
public class Announcement implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private long createTime;
	private String from;
	private String sender;
	private String title;
	private String text;
	private String signature;
	private long date;
	private int state;
	private int isRead;
	private int isNew;
	private String fileStr; // 附件(json数组)
	private String memo;
	private int progress;
	private int readCount;
	private boolean feedBack;
	private RecipientsInfo recipientsInfo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	public String getFileStr() {
		return fileStr;
	}

	public void setFileStr(String fileStr) {
		this.fileStr = fileStr;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public boolean isFeedBack() {
		return feedBack;
	}

	public void setFeedBack(boolean feedBack) {
		this.feedBack = feedBack;
	}

	public RecipientsInfo getRecipientsInfo() {
		return recipientsInfo;
	}

	public void setRecipientsInfo(RecipientsInfo recipientsInfo) {
		this.recipientsInfo = recipientsInfo;
	}

	public Announcement() {
	}

	public Announcement(long createTime, String from, String title, String text, String signature, long date,
			int isRead, String fileStr, int state, boolean feedBack, RecipientsInfo recipientsInfo) {
		this.createTime = createTime;
		this.from = from;
		this.sender = from;
		this.title = title;
		this.text = text;
		this.signature = signature;
		this.date = date;
		this.isRead = isRead;
		this.fileStr = fileStr;
		this.state = state;
		this.feedBack = feedBack;
		this.recipientsInfo = recipientsInfo;
	}

}
