/*
 * Shows a yes/no choice dialog. The yes and no buttons each send an empty message to the caller's
 * Handler, with what set to CHOOSE_YES or CHOOSE_NO, and then dismiss the dialog. The cancel
 * button and touches outside close it without sending anything.
 */
package com.cyvonia.cam.android.customervisit.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;

public class ItemChooseDialog extends Dialog implements View.OnClickListener {

	private LinearLayout body;
	/**
	 * These are the only what codes the caller receives, so it tells the two choices apart by them
	 * alone.
	 */
	public static final int CHOOSE_YES = 0, CHOOSE_NO = 1;
	private Handler chooseHandler;

	/**
	 * The handler must be non-null, because yes and no clicks send to it without a check.
	 */
	public ItemChooseDialog(Context context, int theme, Handler handler) {
		super(context, theme);
		this.setCanceledOnTouchOutside(true);
		this.chooseHandler = handler;
		body = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.custom_dialog_choose, null);
		initBtns();
		this.setContentView(body);
	}

	private void initBtns() {
		TextView yes = (TextView) body.findViewById(R.id.tv_yes);
		TextView no = (TextView) body.findViewById(R.id.tv_no);
		Button cancel = (Button) body.findViewById(cn.bertsir.zbar.R.id.btn_cancel);
		yes.setOnClickListener(this);
		no.setOnClickListener(this);
		cancel.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_yes:
			chooseHandler.sendEmptyMessage(CHOOSE_YES);
			this.dismiss();
			break;
		case R.id.tv_no:
			chooseHandler.sendEmptyMessage(CHOOSE_NO);
			this.dismiss();
			break;
		case cn.bertsir.zbar.R.id.btn_cancel:
			this.dismiss();
			break;
		default:
			break;
		}

	}
}
