/*
 * Models one department node in a tree. The parent's id is kept as a string until DeptSet links
 * it, after which superior and the child list hold the live links.
 */
package com.cyvonia.cam.android.phonebook.model;

import java.util.ArrayList;

public class Department extends BaseModel {

	private String superId;
	private Department superior;
	private ArrayList<Department> subDept = new ArrayList<Department>();

	public static final int SUB = 0;
	public static final int SELF = 1;

	public Department(String id, String name, String superid) {
		this.id = id;
		this.name = name;
		superId = superid;
	}

	public String getSuperId() {
		return superId;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Also appends this department to the superior's child list so the two links stay in step.
	 * superior must be non-null, and each call adds another child entry.
	 */
	public void setSuperior(Department superior) {
		this.superior = superior;
		this.superior.addSubDept(this);
	}

	private void addSubDept(Department subDept) {
		this.subDept.add(subDept);
	}

	public Department getSuperior() {
		return superior;
	}

	public ArrayList<Department> getDirectSubDepts() {
		return subDept;
	}

	/**
	 * Replaces only id, name and parent id. Existing superior and child links stay as they were.
	 */
	public void reset(String id, String name, String superid) {
		this.id = null;
		this.name = null;
		superId = null;
		this.id = id;
		this.name = name;
		superId = superid;
	}
}
