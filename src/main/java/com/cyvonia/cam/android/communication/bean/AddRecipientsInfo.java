package com.cyvonia.cam.android.communication.bean;

import java.io.Serializable;

/**
 * 已选公告接收者(部门或人员)
 */
public class AddRecipientsInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private int type; // 0部门
	private AvatarImage face;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public AvatarImage getFace() {
		return face;
	}

	public void setFace(AvatarImage face) {
		this.face = face;
	}

}
