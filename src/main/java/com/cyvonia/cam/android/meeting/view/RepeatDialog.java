/*
 * A dialog offering two choices and a cancel button. Tapping either choice posts CHOOSE_REPEAT (0)
 * or CHOOSE_REPEATALL (1) as an empty message to the Handler given to the constructor, then closes
 * the dialog. Cancel closes it without sending anything. When isCancel is true, the two choices
 * show the cancel-this and cancel-all texts, but they still send the same codes.
 */
package com.cyvonia.cam.android.meeting.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cyvonia.cam.android.phone.R;

public class RepeatDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private LinearLayout body;
	private Handler chooseHandler;
	private Button repeatBtn;
	private boolean isCancel;
	public static final int CHOOSE_REPEAT = 0;
	public static final int CHOOSE_REPEATALL = 1;

	public RepeatDialog(Context context, int theme, Handler handler,
			boolean isCancel) {
		super(context, theme);
		setCanceledOnTouchOutside(true);
		chooseHandler = handler;
		this.isCancel = isCancel;
		mContext = context;
		body = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.choose_meetrepeat, null);
		// initBtns reads isCancel and mContext, so both must be assigned before this call.
		initBtns();
		this.setContentView(body);
	}

	private void initBtns() {
		repeatBtn = (Button) body.findViewById(R.id.repeatBtn);
		Button repeatAllBtn = (Button) body.findViewById(R.id.repeatAllBtn);
		Button cancelBtn = (Button) body.findViewById(R.id.choose_cancel);
		repeatBtn.setOnClickListener(this);
		repeatAllBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		if (isCancel) {
			repeatBtn.setText(mContext.getResources().getText(
					R.string.cancel_4_thismeet));
			repeatAllBtn.setText(mContext.getResources().getText(
					R.string.cancel_4_allmeet));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.repeatBtn:
			chooseHandler.sendEmptyMessage(CHOOSE_REPEAT);
			this.dismiss();
			break;
		case R.id.repeatAllBtn:
			chooseHandler.sendEmptyMessage(CHOOSE_REPEATALL);
			this.dismiss();
			break;
		case R.id.choose_cancel:
			this.dismiss();
			break;
		default:
			break;
		}

	}

	/**
	 * With isModify true, the single-item button is removed from the layout (GONE), leaving only
	 * the all-items choice; false shows it again.
	 */
	public void hide4ThisBtn(boolean isModify) {
		if (isModify)
			repeatBtn.setVisibility(View.GONE);
		else
			repeatBtn.setVisibility(View.VISIBLE);
	}

}
