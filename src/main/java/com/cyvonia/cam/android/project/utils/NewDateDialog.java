package com.cyvonia.cam.android.project.utils;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * 选择工作日期的对话框。
 */
public class NewDateDialog extends DatePickerDialog {

	public NewDateDialog(Context context, OnDateSetListener listener, int year, int monthOfYear,
			int dayOfMonth) {
		super(context, listener, year, monthOfYear, dayOfMonth);
	}
}
