package com.cyvonia.cam.android.phone.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一个文件的共享权限
 */
public class fileAcl implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fileId;
	private int type;
	private ArrayList<AclGroup> groups;

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public ArrayList<AclGroup> getGroups() {
		return groups;
	}

	public void setGroups(ArrayList<AclGroup> groups) {
		this.groups = groups;
	}
}
