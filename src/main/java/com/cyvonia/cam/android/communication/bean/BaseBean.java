package com.cyvonia.cam.android.communication.bean;

import java.io.Serializable;

/**
 * Common part of the organization beans (staff, department, discussion group): id, name and the
 * phonetic spelling of the name used for sorting and searching.
 */
public class BaseBean implements Serializable {

	private static final long serialVersionUID = 3021483327496913513L;

	protected String id;
	protected String name;
	protected String phonetic;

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
	}

	public String getPhonetic() {
		return phonetic;
	}

	public void setPhonetic(String phonetic) {
		this.phonetic = phonetic;
	}
}
