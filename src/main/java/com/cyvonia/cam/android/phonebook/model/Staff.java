package com.cyvonia.cam.android.phonebook.model;

import com.cyvonia.cam.android.communication.index.PinYin;

/**
 * 通讯录人员; 拼音(音节以";"分隔)随姓名生成
 */
public class Staff extends BaseModel {

	String phonetic = "";
	private String phone;
	private String deptid;
	private Department dept;
	private boolean selected;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		this.phonetic = PinYin.transform(name);
	}

	public String getPhonetic() {
		return phonetic;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDeptid() {
		return dept != null ? dept.getId() : deptid;
	}

	public void setDeptid(String deptid) {
		this.deptid = deptid;
	}

	public Department getDept() {
		return dept;
	}

	public void setDept(Department dept) {
		this.dept = dept;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
