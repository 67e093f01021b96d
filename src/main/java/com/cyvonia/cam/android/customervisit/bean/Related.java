package com.cyvonia.cam.android.customervisit.bean;

import java.io.Serializable;

/**
 * Related
 */
public class Related implements Serializable {
	private static final long serialVersionUID = 1L;

	private String content;
	private long createTime;
	private String id;
	private String sender;
	private int type;
	private String visitid;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getVisitid() {
		return visitid;
	}

	public void setVisitid(String visitid) {
		this.visitid = visitid;
	}

}
