package com.cyvonia.cam.android.phone.face.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 活体检测超时的对话框：重新采集或返回
 */
public class TimeoutDialog extends Dialog implements View.OnClickListener {

	public interface OnTimeoutDialogClickListener {
		void onRecollect();

		void onReturn();
	}

	private OnTimeoutDialogClickListener mListener;
	private final Button mRecollect;
	private final Button mReturn;

	public TimeoutDialog(Context context) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		TextView message = new TextView(context);
		message.setText("人脸采集超时");
		root.addView(message);
		mRecollect = new Button(context);
		mRecollect.setText("重新采集");
		mRecollect.setOnClickListener(this);
		root.addView(mRecollect);
		mReturn = new Button(context);
		mReturn.setText("返回");
		mReturn.setOnClickListener(this);
		root.addView(mReturn);
		setContentView(root);
	}

	public void setDialogListener(OnTimeoutDialogClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (mListener == null) {
			return;
		}
		if (v == mRecollect) {
			mListener.onRecollect();
		} else if (v == mReturn) {
			mListener.onReturn();
		}
	}
}
