package com.cyvonia.cam.android.communication.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 系统消息
 */
public class Msgbean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String content;
	private String sender;
	private long time;
	private int function = -1; // 关联功能, -1为无
	private boolean hasRead;
	public ArrayList<ActionBean> actions = new ArrayList<ActionBean>();
	public ArrayList<LinkBillBean> linkBillBeans = new ArrayList<LinkBillBean>();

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

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getFunction() {
		return function;
	}

	public void setFunction(int function) {
		this.function = function;
	}

	public boolean isHasRead() {
		return hasRead;
	}

	public void setHasRead(boolean hasRead) {
		this.hasRead = hasRead;
	}

	public void addAction(ActionBean action) {
		actions.add(action);
	}

	public void addLinkBillBean(LinkBillBean linkBillBean) {
		linkBillBeans.add(linkBillBean);
	}

}
