package com.cyvonia.cam.android.phone.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 文件共享权限中的一组对象：type为对象类别（0 全部人员），ids为该类别下的id
 */
public class AclGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private int type;
	private ArrayList<String> ids;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public ArrayList<String> getIds() {
		return ids;
	}

	public void setIds(ArrayList<String> ids) {
		this.ids = ids;
	}
}
