/*
 * A centered dialog with cancel and confirm buttons and a checkbox. The constructor inflates the
 * layout, callers attach button listeners with setListener, call showDialog, and then read
 * isChecked. showDialog sets the content, sizes the window and the buttons, then shows the dialog.
 */
package com.cyvonia.cam.android.phone.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;

/**
 * 描述：同事位置对话框
 */
public class ColleagueLocDialog extends Dialog {
	private View mView;
	private Context mContext;
	private Button cancel;
	private Button sure;
	private CheckBox isRemind;
	private int screanH;
	
	public ColleagueLocDialog(Context context) {
		super(context, R.style.Dialog);
		this.mContext = context;

		setCanceledOnTouchOutside(true);
		initViews();
	}

	private void initDialogSize() {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		screanH = dm.heightPixels;
		
		Window w = getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		// The window width is 12/13 of the screen in integer math, so 1080 px gives 12960/13 =
		// 996.
		int width = (int) (dm.widthPixels * 12 / 13);
		lp.width = width;
		w.setAttributes(lp);
		getWindow().setGravity(Gravity.CENTER);
		
		LayoutProportion pro = CAMApp.getInstance().getProportion();
		// Each button is 43% of 90% of layoutW wide, with height in a 64:228 ratio. layoutW 1000
		// gives 387 wide and 387*64/228 = 108.6, truncated to 108 tall.
		cancel.getLayoutParams().width = (int) (pro.layoutW * 0.9 * 0.43);
		sure.getLayoutParams().width = (int) (pro.layoutW * 0.9 * 0.43);
		sure.getLayoutParams().height = (int) (pro.layoutW * 0.9 * 0.43 * 64 / 228);
		cancel.getLayoutParams().height = (int) (pro.layoutW * 0.9 * 0.43 * 64 / 228);
		
	}

	private void initViews() {
		mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_mates,
				null);
		cancel = ((Button) mView.findViewById(R.id.cancel_mates_dialog));
		sure = ((Button) mView.findViewById(R.id.sure_mates_dialog));
		isRemind = ((CheckBox) mView.findViewById(R.id.select_mates_dialog));
	}
	
	public boolean isChecked() {
		return isRemind.isChecked();
	}
	
	public void setListener(View.OnClickListener left, View.OnClickListener right) {
		cancel.setOnClickListener(left);
		sure.setOnClickListener(right);
	}

	public void showDialog() {
		setContentView(mView);
		initDialogSize();
		// Any Throwable from show() is caught and dropped, so a failed show leaves no dialog and
		// raises no error.
		try {
		show();
		} catch (Throwable e) {

		}
	}

}
