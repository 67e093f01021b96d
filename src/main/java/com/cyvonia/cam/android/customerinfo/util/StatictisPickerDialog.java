/*
 * Date picker dialog whose title shows the chosen year and month; the title is set at construction
 * and refreshed on every date change.
 */
package com.cyvonia.cam.android.customerinfo.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

//月历选择器
@SuppressWarnings("deprecation")
public class StatictisPickerDialog extends DatePickerDialog {
	
	public StatictisPickerDialog(Context context,
			OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth) {

		super(context, callBack, year, monthOfYear, dayOfMonth);
		// Month values are zero-based, so monthOfYear 0 is shown as 1月.
		setTitle(year + "年" + (monthOfYear+1) + "月");
	}
	
	@Override 
	public void onDateChanged(DatePicker view, int year, int month,
			int day) { 
		setTitle(year+"年"+(month+1)+"月");
	}
	
	/**
	 * Overridden with an empty body, so the superclass onStop behaviour does not run.
	 */
	@Override 
	protected void onStop() {
	}
}
