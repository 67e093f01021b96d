/*
 * Serializable staff record of an id, a name and a director flag; the flag is false when the
 * no-argument constructor is used.
 */
package com.cyvonia.cam.android.customerinfo.bean;

import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.io.Serializable;

public class StaffBaseInfo implements Serializable {

	private static final long serialVersionUID = -5683027537392642085L;
	private String id;
	private String name;
	private boolean director = false;

	public StaffBaseInfo() {
	}

	public StaffBaseInfo(String id, String name, boolean director) {
		this.id = id;
		this.name = name;
		this.director = director;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isDirector() {
		return director;
	}

	public void setDirector(boolean director) {
		this.director = director;
	}

	@Override
	public String toString() {
		// Builds JSON-like text from the fields, skipping an empty id or name, then swaps the
		// final comma for a closing brace. For example, id "7", an empty name and director false
		// give {"id":"7","director":false}.
		StringBuffer sb = new StringBuffer();
		if (!StringUtil.isEmpty(id)) {
			sb.append('{');
			sb.append("\"id\":\"" + id + "\",");
		}
		if (!StringUtil.isEmpty(name)) {
			sb.append("\"name\":\"" + name + "\",");
		}
		sb.append("\"director\":" + director + ",");
		String result = sb.toString();
		if (StringUtil.isEmpty(result)) {
			return "";
		}

		if (result.endsWith(",")) {
			result = result.substring(0, result.lastIndexOf(","));
			result += "}";
		}
		return result;
	}

}
