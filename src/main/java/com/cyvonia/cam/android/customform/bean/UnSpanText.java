package com.cyvonia.cam.android.customform.bean;

/**
 * 一段待加 span 的文字：在输入框中的起止位置和显示的文字（如 "@张三"）。
 */
public class UnSpanText {

	public int start;

	public int end;

	public String returnText;

	public UnSpanText(int start, int end, String returnText) {
		this.start = start;
		this.end = end;
		this.returnText = returnText;
	}
}
