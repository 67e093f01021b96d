package com.cyvonia.cam.android.meetingroom.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 小数输入限制：小数位数不超过 decimals，整数位数不超过 integers
 */
public class DecimalWatcher implements TextWatcher {

	private EditText editText;
	private int decimals;
	private int integers;

	public DecimalWatcher(EditText editText, int decimals, int integers) {
		this.editText = editText;
		this.decimals = decimals;
		this.integers = integers;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String str = s.toString();
		int dot = str.indexOf('.');
		String fixed = str;
		if (dot == 0) {
			fixed = "0" + str;
		} else if (dot > 0 && str.length() - dot - 1 > decimals) {
			fixed = str.substring(0, dot + decimals + 1);
		}
		int intLen = fixed.indexOf('.') >= 0 ? fixed.indexOf('.') : fixed.length();
		if (intLen > integers) {
			fixed = fixed.substring(0, integers) + fixed.substring(intLen);
		}
		if (!fixed.equals(str)) {
			editText.setText(fixed);
			editText.setSelection(fixed.length());
		}
	}
}
