/*
 * Serializable data holder for one message setting: a text, an on/off value, an explanation and an
 * optional list of staff ids.
 */
package com.cyvonia.cam.android.communication.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SysMsgSettingBean implements Serializable {
	// 说明id,名称,指定人员<String>,启用,说明

	public String id;// id
	public String name;// 消息屏蔽文本
	public ArrayList<String> staffids;// 指定人员
	public boolean needassignstaff;// 是否需要指定人员
	public boolean value;// 是否屏蔽（为true时不收）
	public String explain;// 说明

}
