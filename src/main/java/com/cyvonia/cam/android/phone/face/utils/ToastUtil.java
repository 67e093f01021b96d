/*
 * Wraps one Toast that uses the toast_view layout, centred and long by default; show() puts text
 * in toast_tv and shows the same Toast each time.
 */
package com.cyvonia.cam.android.phone.face.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.R;

public class ToastUtil {
	LayoutInflater inflater;
	View layout;
	TextView message;
	Toast toast;

	public ToastUtil(Context context) {
		inflater = LayoutInflater.from(context);
		layout = inflater.inflate(R.layout.toast_view, null);
		message = (TextView) layout.findViewById(R.id.toast_tv);
		toast = new Toast(context.getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
	}

	/**
	 * time takes Toast.LENGTH_SHORT or Toast.LENGTH_LONG and applies to later show() calls.
	 */
	public void setDuration(int time) {
		toast.setDuration(time);
	}

	public void show(String str) {
		message.setText(str);
		toast.show();
	}
}
