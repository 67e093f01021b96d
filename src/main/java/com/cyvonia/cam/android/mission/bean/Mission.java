package com.cyvonia.cam.android.mission.bean;

import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 任务：标题、内容、起止时间、参与人、抄送人、进度、状态、附件和日志概要。
 */
public class Mission implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String content;
	private String creator;
	private long create;
	private long start;
	private long end;
	private long finish;
	private long rend;
	private long remind;
	private int status;
	private double progress;
	private String memo;
	private ArrayList<String> mate;
	private ArrayList<String> cc;
	private boolean isCc;
	private boolean focus;
	private boolean important;
	private boolean read;
	private boolean logUnread;
	private long logVision;
	private String log1;
	private String log2;
	private ArrayList<FileBean> file;
	private ArrayList<PicInfo> pic;
	private ArrayList<EstimateDone> estDone;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public long getCreate() {
		return create;
	}

	public void setCreate(long create) {
		this.create = create;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public long getFinish() {
		return finish;
	}

	public void setFinish(long finish) {
		this.finish = finish;
	}

	public long getRend() {
		return rend;
	}

	public void setRend(long rend) {
		this.rend = rend;
	}

	public long getRemind() {
		return remind;
	}

	public void setRemind(long remind) {
		this.remind = remind;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public double getProgress() {
		return progress;
	}

	public void setProgress(double progress) {
		this.progress = progress;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public ArrayList<String> getMate() {
		return mate;
	}

	public void setMate(ArrayList<String> mate) {
		this.mate = mate;
	}

	public ArrayList<String> getCc() {
		return cc;
	}

	public void setCc(ArrayList<String> cc) {
		this.cc = cc;
	}

	public boolean isCc() {
		return isCc;
	}

	public void setCc(boolean isCc) {
		this.isCc = isCc;
	}

	public boolean isFocus() {
		return focus;
	}

	public void setFocus(boolean focus) {
		this.focus = focus;
	}

	public boolean isImportant() {
		return important;
	}

	public void setImportant(boolean important) {
		this.important = important;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isLogUnread() {
		return logUnread;
	}

	public void setLogUnread(boolean logUnread) {
		this.logUnread = logUnread;
	}

	public long getLogVision() {
		return logVision;
	}

	public void setLogVision(long logVision) {
		this.logVision = logVision;
	}

	public String getLog1() {
		return log1;
	}

	public void setLog1(String log1) {
		this.log1 = log1;
	}

	public String getLog2() {
		return log2;
	}

	public void setLog2(String log2) {
		this.log2 = log2;
	}

	public ArrayList<FileBean> getFile() {
		return file;
	}

	public void setFile(ArrayList<FileBean> file) {
		this.file = file;
	}

	public ArrayList<PicInfo> getPic() {
		return pic;
	}

	public void setPic(ArrayList<PicInfo> pic) {
		this.pic = pic;
	}

	public ArrayList<EstimateDone> getEstDone() {
		return estDone;
	}

	public void setEstDone(ArrayList<EstimateDone> estDone) {
		this.estDone = estDone;
	}
}
