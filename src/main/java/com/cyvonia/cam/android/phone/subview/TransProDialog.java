package com.cyvonia.cam.android.phone.subview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * 透明背景的等待框：只有一个转圈的进度条，提交过程中挡住界面。
 */
public class TransProDialog extends Dialog {

	public TransProDialog(Context context, int theme) {
		super(context, theme);
		LinearLayout body = new LinearLayout(context);
		body.setGravity(Gravity.CENTER);
		body.addView(new ProgressBar(context));
		setContentView(body, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
}
