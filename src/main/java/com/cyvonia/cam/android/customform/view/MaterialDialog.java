package com.cyvonia.cam.android.customform.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示框：标题、内容、取消和确定两个按钮；cancelable 为 false 时返回键和框外点击都不关闭，
 * 只能点按钮。
 */
public class MaterialDialog {

	private Dialog dialog;
	private TextView titleTv;
	private TextView messageTv;
	private Button cancelBtn;
	private Button confirmBtn;

	public MaterialDialog(Context context, boolean cancelable) {
		dialog = new Dialog(context);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		titleTv = new TextView(context);
		titleTv.setTextSize(18);
		messageTv = new TextView(context);
		messageTv.setPadding(0, pad, 0, pad);
		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.RIGHT);
		cancelBtn = new Button(context);
		cancelBtn.setText("取消");
		confirmBtn = new Button(context);
		confirmBtn.setText("确定");
		buttons.addView(cancelBtn);
		buttons.addView(confirmBtn);
		root.addView(titleTv);
		root.addView(messageTv);
		root.addView(buttons);
		dialog.setContentView(root);
		OnClickListener dismiss = new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		cancelBtn.setOnClickListener(dismiss);
		confirmBtn.setOnClickListener(dismiss);
	}

	public void setTitle(String title) {
		titleTv.setText(title);
	}

	public void setMessage(String message) {
		messageTv.setText(message);
	}

	public void setConfirmBtnText(String text) {
		confirmBtn.setText(text);
	}

	public void setConfirmListener(OnClickListener listener) {
		confirmBtn.setOnClickListener(listener);
	}

	public void setCancelListener(OnClickListener listener) {
		cancelBtn.setOnClickListener(listener);
	}

	public void showDialog() {
		dialog.show();
	}

	public void dismiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
