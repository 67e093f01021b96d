package com.cyvonia.cam.android.meeting.bean;

import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 会议（通知）：主题、时间、地点、召集人、参与人及附件
 */
public class MeetingBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String bookid;
	private int cancel;
	private MeetingCheck check;
	private String content;
	private String convener;
	private ArrayList<FileBean> delFileList;
	private ArrayList<PicInfo> delPicList;
	private int delete;
	private ArrayList<FileBean> fileList;
	private long finishtime;
	private String id;
	private int isread;
	private ArrayList<MeetMember> memebers;
	private String memo;
	private ArrayList<PicInfo> picList;
	private String place;
	private int priority;
	private String reason;
	private long remindtime;
	private long starttime;
	private String theme;
	private int type;
	private long updatetime;
	private long version;

	public String getBookid() {
		return bookid;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public int getCancel() {
		return cancel;
	}

	public void setCancel(int cancel) {
		this.cancel = cancel;
	}

	public MeetingCheck getCheck() {
		return check;
	}

	public void setCheck(MeetingCheck check) {
		this.check = check;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getConvener() {
		return convener;
	}

	public void setConvener(String convener) {
		this.convener = convener;
	}

	public ArrayList<FileBean> getDelFileList() {
		return delFileList;
	}

	public void setDelFileList(ArrayList<FileBean> delFileList) {
		this.delFileList = delFileList;
	}

	public ArrayList<PicInfo> getDelPicList() {
		return delPicList;
	}

	public void setDelPicList(ArrayList<PicInfo> delPicList) {
		this.delPicList = delPicList;
	}

	public int getDelete() {
		return delete;
	}

	public void setDelete(int delete) {
		this.delete = delete;
	}

	public ArrayList<FileBean> getFileList() {
		return fileList;
	}

	public void setFileList(ArrayList<FileBean> fileList) {
		this.fileList = fileList;
	}

	public long getFinishtime() {
		return finishtime;
	}

	public void setFinishtime(long finishtime) {
		this.finishtime = finishtime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public ArrayList<MeetMember> getMemebers() {
		return memebers;
	}

	public void setMemebers(ArrayList<MeetMember> memebers) {
		this.memebers = memebers;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public ArrayList<PicInfo> getPicList() {
		return picList;
	}

	public void setPicList(ArrayList<PicInfo> picList) {
		this.picList = picList;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public long getRemindtime() {
		return remindtime;
	}

	public void setRemindtime(long remindtime) {
		this.remindtime = remindtime;
	}

	public long getStarttime() {
		return starttime;
	}

	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

}
