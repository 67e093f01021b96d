package com.cyvonia.cam.android.communication.util;

/**
 * 聊天文字中被点击的span(getObj为点击位置上的span数组)
 */
public class MessageSpan {

	private Object obj;

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
}
