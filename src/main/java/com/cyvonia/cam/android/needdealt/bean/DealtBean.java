package com.cyvonia.cam.android.needdealt.bean;

/**
 * One row of the to-do list: either the header of a function group (function, count of its
 * items, type id and name) or one item of it (function and the item itself).
 */
public class DealtBean {

	private int function;

	private int count;

	private Object object;

	public String typeid;

	public String typename;

	public DealtBean(int function, int count, String typeid, String typename) {
		this.function = function;
		this.count = count;
		this.typeid = typeid;
		this.typename = typename;
	}

	public DealtBean(int function, Object object) {
		this.function = function;
		this.object = object;
	}

	public int getFunction() {
		return function;
	}

	public int getCount() {
		return count;
	}

	public Object getObject() {
		return object;
	}
}
