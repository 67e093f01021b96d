package com.cyvonia.cam.android.communication.bean;

import java.io.Serializable;

/**
 * 系统消息类型
 */
public class MsgType implements Serializable {

	private static final long serialVersionUID = 1L;
	private int type;
	private String name;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
