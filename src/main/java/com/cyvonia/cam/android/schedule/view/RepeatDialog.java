/*
 * A dialog that asks whether an edit or delete applies to this schedule only or also to later
 * ones, and reports the choice to a Handler. The constructor inflates the body, labels the buttons
 * by type and only then sets the body as content. The two choice buttons post what 0 or 1 and
 * close the dialog, while cancel only closes it.
 */
package com.cyvonia.cam.android.schedule.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cyvonia.cam.android.phone.R;

public class RepeatDialog extends Dialog implements View.OnClickListener{

	private Handler chooseHandler;
	/**
	 * 0 selects the modify wording and any other value selects the delete wording; only the labels
	 * change, not the messages sent.
	 */
	private int type;
	public static final int CHOOSE_BTN_0 = 0;
	public static final int CHOOSE_BTN_1 = 1;
	public static final int CHOOSE_BTN_2 = 2;
	
	public RepeatDialog(Context context, int theme, Handler handler, int type) {
        super(context, theme);
        // Tapping outside closes the dialog without sending any message, as the cancel button
        // does.
        setCanceledOnTouchOutside(true);
        this.chooseHandler = handler;
        body = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.schedule_repeat_dialog, null);
        this.type = type;
        initBtn();
        setContentView(body);
    }
	
	private LinearLayout body = null;
	private Button btn0;
	/**
	 * Needs body to be inflated already, which the constructor does before calling this.
	 */
	private void initBtn() {
		btn0 = (Button) body.findViewById(R.id.btn_0);
		btn1 = (Button) body.findViewById(R.id.btn_1);
		
		if(type == 0) {
			btn0.setText("仅修改此日程");
			btn1.setText("修改此日程和将来日程");
		} else {
			btn0.setText("仅删除此日程");
			btn1.setText("删除此日程和将来日程");
		}
		
		btnCancel =(Button) body.findViewById(R.id.choose_cancel);
		btn0.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}
	
	private Button btn1;
	private Button btnCancel;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_0:
			// The receiver sees only the what code, so it must remember whether this dialog was
			// for modifying or deleting.
			chooseHandler.sendEmptyMessage(CHOOSE_BTN_0);
			dismiss();
			break;
		case R.id.btn_1:
			chooseHandler.sendEmptyMessage(CHOOSE_BTN_1);
			dismiss();
			break;
		case R.id.choose_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

}
