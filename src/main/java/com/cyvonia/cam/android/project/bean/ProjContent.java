package com.cyvonia.cam.android.project.bean;

import java.io.Serializable;

/**
 * 项目工作内容（可选的工作内容及最近使用时间）。
 */
public class ProjContent implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String content;
	private long time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
