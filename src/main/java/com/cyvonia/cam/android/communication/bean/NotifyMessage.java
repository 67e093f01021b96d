package com.cyvonia.cam.android.communication.bean;

import org.json.JSONObject;

/**
 * 推送通知消息(kind: 1组织架构 2群组 3员工 4单聊)
 */
public class NotifyMessage {

	private int kind;
	private int type;
	private String from;
	private String to;
	private JSONObject body;

	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public JSONObject getBody() {
		return body;
	}

	public void setBody(JSONObject body) {
		this.body = body;
	}

	public NotifyMessage(int kind, int type, String from, String to, JSONObject body) {
		this.kind = kind;
		this.type = type;
		this.from = from;
		this.to = to;
		this.body = body;
	}

}
