package com.cyvonia.cam.android.staffmanage.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * 输入过滤
 */
public class FilterUtil {

	/**
	 * 员工编号过滤器：只能输入字母和数字
	 */
	public static void setFilters(EditText editText) {
		editText.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder sb = new StringBuilder();
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
						sb.append(c);
					}
				}
				return sb.length() == end - start ? null : sb.toString();
			}
		} });
	}
}
