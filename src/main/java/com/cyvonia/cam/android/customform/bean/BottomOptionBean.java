package com.cyvonia.cam.android.customform.bean;

/**
 * 底部选择框的一项：id（点击后交回调用方）和显示的文字。
 */
public class BottomOptionBean {

	private String id;

	private String text;

	public BottomOptionBean(String id, String text) {
		this.id = id;
		this.text = text;
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}
}
