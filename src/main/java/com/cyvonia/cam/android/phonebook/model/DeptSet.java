/*
 * Keeps departments both in insertion order and keyed by id. Once all departments are added,
 * format links each child to its parent and moves the roots to the front, so the first getRootSize
 * entries are the roots.
 */
package com.cyvonia.cam.android.phonebook.model;

import java.util.ArrayList;
import java.util.HashMap;

public class DeptSet {

	private int rootSize = 0;
	private HashMap<String, Department> map = new HashMap<String, Department>();
	private ArrayList<Department> list = new ArrayList<Department>();

	public int size() {
		return list.size();
	}

	public void add(Department dept) {
		list.add(dept);
		// A duplicate id overwrites the map entry, so findById returns the last one added while
		// the list keeps both.
		map.put(dept.getId(), dept);
	}

	public Department get(int i) {
		return list.get(i);
	}

	/**
	 * The element at i is moved to the front, so the later elements keep their positions and none
	 * is skipped. For example, [A root, B child of A, C root] becomes [C, A, B] with rootSize 2.
	 */
	public void format() {
		Department dept;
		Department superDept;
		for (int i = 0; i < list.size(); i++) {
			dept = list.get(i);
			if (dept.getSuperId() == null || dept.getSuperId().equals("")) {
				//没有父部门，则为根部门
				rootSize++;

				list.remove(i);
				list.add(0, dept);
			} else {
				superDept = map.get(dept.getSuperId());
				if (superDept != null) {
					dept.setSuperior(superDept);
				}
			}
		}
	}

	/**
	 * Looks the department up by id in the map and returns null when the id is unknown.
	 */
	public Department findById(String id) {
		Object obj;
		return list == null ? null : ((obj = map.get(id)) == null) ? null
				: (Department) obj;
	}

	public int getRootSize() {
		return rootSize;
	}

	public ArrayList<Department> getAll() {
		return list;
	}
}
