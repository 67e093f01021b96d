/*
 * Combines an optional department set and staff set into one view, counting and listing both as
 * BaseModel items. Either set may be null and then counts as empty.
 */
package com.cyvonia.cam.android.phonebook.model;

import java.util.ArrayList;

public class BaseModelSet {

	private DeptSet depts;
	private StaffSet staffs;

	public DeptSet getDepts() {
		return depts;
	}

	public StaffSet getStaffs() {
		return staffs;
	}

	public BaseModelSet(DeptSet depts, StaffSet staffs) {
		this.depts = depts;
		this.staffs = staffs;
	}

	public int size() {
		return (depts == null ? 0 : depts.size())
				+ (staffs == null ? 0 : staffs.size());
	}

	/**
	 * Departments come before staff. The list is new, but the items in it are shared with both
	 * sets.
	 */
	public ArrayList<BaseModel> getAll() {
		ArrayList<BaseModel> list = new ArrayList<BaseModel>();
		if (depts != null) {
			list.addAll(depts.getAll());
		}
		if (staffs != null) {
			list.addAll(staffs.getALL());
		}
		return list;
	}

	public BaseModelSet() {
	}

}
