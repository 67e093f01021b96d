package com.cyvonia.cam.android.projectstatistics.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

/**
 * 把整段文字中的某一段（如统计数字）标成指定颜色。
 */
public class StringFormatUtil {
	private String wholeStr;
	private String highlightStr;
	private int color;

	/**
	 * @param wholeStr 整段文字
	 * @param highlightStr 要变色的那一段
	 * @param color 颜色
	 */
	public StringFormatUtil(Context context, String wholeStr, String highlightStr, int color) {
		this.wholeStr = wholeStr;
		this.highlightStr = highlightStr;
		this.color = color;
	}

	/** 返回变色后的文字；找不到那一段时原样返回 */
	public SpannableStringBuilder getResult() {
		SpannableStringBuilder builder = new SpannableStringBuilder(wholeStr == null ? "" : wholeStr);
		if (wholeStr != null && highlightStr != null && highlightStr.length() > 0) {
			int start = wholeStr.indexOf(highlightStr);
			if (start >= 0) {
				builder.setSpan(new ForegroundColorSpan(color), start, start + highlightStr.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return builder;
	}
}
