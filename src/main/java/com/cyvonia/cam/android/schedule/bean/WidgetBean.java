package com.cyvonia.cam.android.schedule.bean;

import java.io.Serializable;

/**
 * 桌面小部件里的一条日程（或切换企业时的一个企业）。
 */
public class WidgetBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String time;
	public String linkId;// 关联的会议/任务
	public int linkType;// 关联类型
	public String cookie;// 企业的登录凭据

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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
