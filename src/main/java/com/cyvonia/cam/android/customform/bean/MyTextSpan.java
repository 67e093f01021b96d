/*
 * Foreground color span that also carries a user id and the text it shows. Both fields are public,
 * set directly and read through the getters.
 */
package com.cyvonia.cam.android.customform.bean;

import android.text.style.ForegroundColorSpan;

public class MyTextSpan extends ForegroundColorSpan{

	public String userId;
	public String showText;
	public MyTextSpan(int color) {
		super(color);
	}
	public String getShowText() {
		return showText;
	}
	public String getUserId() {
		return userId;
	}
}
