package com.cyvonia.cam.android.communication.bean;

import java.io.Serializable;

/**
 * 语音消息内容
 */
public class VoiceBody implements Serializable {

	private static final long serialVersionUID = 1L;
	private String voice; // 语音文件名
	private long uploadTime;
	private int length; // 时长(秒)
	private String fileId;
	private String staffId;
	private String recordId;

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public long getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(long uploadTime) {
		this.uploadTime = uploadTime;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getStaffId() {
		return staffId;
	}

	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

}
