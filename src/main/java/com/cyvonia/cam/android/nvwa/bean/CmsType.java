package com.cyvonia.cam.android.nvwa.bean;

/**
 * 资讯栏目：编码（查询列表时作 categoryid）和名称（页签标题）。
 */
public class CmsType {

	private String code;

	private String name;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
