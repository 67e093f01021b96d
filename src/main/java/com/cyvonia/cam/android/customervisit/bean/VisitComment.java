package com.cyvonia.cam.android.customervisit.bean;

import java.io.Serializable;

/**
 * VisitComment
 */
public class VisitComment implements Serializable {
	private static final long serialVersionUID = 1L;

	private long commenttime;
	private String content;
	private String id;
	private String memo;
	private String sender;
	private String to;
	private String visitid;

	public long getCommenttime() {
		return commenttime;
	}

	public void setCommenttime(long commenttime) {
		this.commenttime = commenttime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getVisitid() {
		return visitid;
	}

	public void setVisitid(String visitid) {
		this.visitid = visitid;
	}

}
