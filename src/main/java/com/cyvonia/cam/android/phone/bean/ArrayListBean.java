/*
 * Holds a list of FileBean entries behind a getter and setter; the list starts null.
 */
package com.cyvonia.cam.android.phone.bean;

import java.util.ArrayList;

public class ArrayListBean {
	private ArrayList<FileBean> list;

	public ArrayList<FileBean> getList() {
		return list;
	}

	public void setList(ArrayList<FileBean> list) {
		this.list = list;
	}

}
