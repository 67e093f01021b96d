/*
 * Serializable holder for one attendance chat entry: name, time, id, content, staffid and
 * description, all public strings.
 */
package com.cyvonia.cam.android.phone.bean;

import java.io.Serializable;

public class AttendanceChatBean implements Serializable{
	public String name;//人name
	public String time;
	public String id; //id
	public String content;
	public String staffid;//“负责人工作：Mystaffid”“WORKER”为普通员工
	public String description;
}
