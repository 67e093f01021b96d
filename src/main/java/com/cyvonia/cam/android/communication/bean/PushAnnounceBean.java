package com.cyvonia.cam.android.communication.bean;

import java.io.Serializable;

/**
 * 推送来的公告：点击通知后随启动页一路带到主界面。
 */
public class PushAnnounceBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean fromPush;
	private String id;
	private long date;
	private String title;
	private String text;
	private String signature;
	private String from;

	public PushAnnounceBean(boolean fromPush, String id, long date, String title, String text,
			String signature, String from) {
		this.fromPush = fromPush;
		this.id = id;
		this.date = date;
		this.title = title;
		this.text = text;
		this.signature = signature;
		this.from = from;
	}

	public boolean isFromPush() {
		return fromPush;
	}

	public String getId() {
		return id;
	}

	public long getDate() {
		return date;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getSignature() {
		return signature;
	}

	public String getFrom() {
		return from;
	}
}
