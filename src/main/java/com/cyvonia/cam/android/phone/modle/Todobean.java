/*
 * Serializable holder for one to-do entry: a function id, a title, a string id, an arbitrary
 * payload object and a list of parameter maps. Its accessors only read and write fields, with no
 * checks.
 */
package com.cyvonia.cam.android.phone.modle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class Todobean implements Serializable {

	/**
	 * Serializing an instance succeeds only when the payload object and every map value are
	 * themselves serializable.
	 */
	private static final long serialVersionUID = -1770871328489192209L;
	/** 功能ID */
	private int function;
	/** 功能对象 */
	private Object object;
	/** 功能title */
	private String title;
	/** 参数集合 */
	private ArrayList<Map<String, Object>> auditTypeList;
	private String id;

	public int getFunction() {
		return function;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Object getObject() {
		return object;
	}

	public void setFunction(int function) {
		this.function = function;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public ArrayList<Map<String, Object>> getAuditTypeList() {
		return auditTypeList;
	}

	public void setAuditTypeList(ArrayList<Map<String, Object>> auditTypeList) {
		this.auditTypeList = auditTypeList;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
