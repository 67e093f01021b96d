/*
 * Shows a two-choice dialog and reports the tapped choice to the caller's Handler as an empty
 * message whose what is CHOOSE_SINGEL or CHOOSE_MERGE, then closes itself. Tapping outside also
 * closes it, but without sending any message.
 */
package com.cyvonia.cam.android.communication.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvonia.cam.android.phone.R;

public class TransmitTypeDialog extends Dialog implements View.OnClickListener {

	private LinearLayout body = null;
	private Handler chooseHandler;
	public static final int CHOOSE_SINGEL = 0;
	public static final int CHOOSE_MERGE = 1;

	public TransmitTypeDialog(Context context, int theme,Handler handler) {
		super(context, theme);
		this.setCanceledOnTouchOutside(true);
		chooseHandler = handler;
		body = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.dialog_transmit_type, null);
		body.findViewById(R.id.singleTv).setOnClickListener(this);
		body.findViewById(R.id.mergeBtn).setOnClickListener(this);
		this.setContentView(body);
	}

	@Override
	public void onClick(View view) {
		// The handler passed to the constructor must be non-null, since each branch sends to it;
		// the receiver tells the two choices apart by msg.what.
		switch (view.getId()) {
		case R.id.singleTv:
			chooseHandler.sendEmptyMessage(CHOOSE_SINGEL);
			dismiss();
			break;
		case R.id.mergeBtn:
			chooseHandler.sendEmptyMessage(CHOOSE_MERGE);
			dismiss();
			break;
		}
	}
}
