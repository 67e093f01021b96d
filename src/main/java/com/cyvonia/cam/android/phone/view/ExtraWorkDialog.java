/*
 * Lets the user confirm overtime hours and a reason from an ExtraWorkInfoBean. The hours field is
 * an editable box or fixed text depending on bean.houreditenable. The reason field is a box or a
 * fixed label depending on CAMApp.isOvertimeNonsupportWriteReason, and it starts with the first
 * reason in the list. The constructor only builds the views, so callers attach button listeners
 * through the two setters and then call showDialog. showDialog sets the content view and sizes the
 * window, and a TextWatcher limits the typed hours.
 */
package com.cyvonia.cam.android.phone.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.bean.ExtraWorkInfoBean;
import com.cyvonia.cam.android.phone.util.CAMLog;

public class ExtraWorkDialog extends Dialog {
	private Context mContext;
	private View mView;
	private EditText timeEdt;
	private TextView timeTv;
	private TextView reasonTv;
	private EditText reasonEdt;
	private Button noBtn;
	private Button submitBtn;
	private ImageView arrowImg;
	private ExtraWorkInfoBean bean;
	/**
	 * Bounds for typed hours; setting either one to -1 turns clamping off in onTextChanged.
	 */
	private float max = 99.9f;
	private float min = 0.0f;
	private RelativeLayout reasonLay;
	public ExtraWorkDialog(Context context, ExtraWorkInfoBean bean) {
		super(context, R.style.Dialog);
		mContext = context;
		setCanceledOnTouchOutside(false);
		this.bean = bean;
		initViews();
	}

	private void initDialogSize() {
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		int w = metrics.widthPixels;
		// Width is 12/13 of the screen; for example, 1080 px gives 996 px.
		params.width = w * 12 / 13;
		getWindow().setAttributes(params);
		getWindow().setGravity(Gravity.CENTER);
	}

	public void showDialog() {
		// The content view is set here and not in the constructor, and the window is sized after
		// it, right before showing.
		this.setContentView(mView);
		initDialogSize();
		try {
			this.show();
		} catch (Throwable e) {
		}
	}

	private void initViews() {
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_extrawork, null);
		timeTv = (TextView) mView.findViewById(R.id.timeTv);
		timeEdt = (EditText) mView.findViewById(R.id.timeEdt);
		reasonTv = (TextView) mView.findViewById(R.id.reasonTv);
		reasonEdt = (EditText) mView.findViewById(R.id.reasonEdt);
		noBtn = (Button) mView.findViewById(R.id.noBtn);
		submitBtn = (Button) mView.findViewById(R.id.submitBtn);
		arrowImg = (ImageView)mView.findViewById(R.id.arrowImg);
		reasonLay = (RelativeLayout)mView.findViewById(R.id.reasonLay);
		if (bean.houreditenable) {
			timeEdt.setText(String.valueOf(bean.hours));
			timeTv.setVisibility(View.GONE);
		} else {
			timeTv.setText(String.valueOf(bean.hours));
			timeEdt.setVisibility(View.GONE);
		}
		// With a null or empty reason list, the reason starts blank.
		String defaultReason = "";
		if(bean.reasonlist!=null && bean.reasonlist.size()>0){
			defaultReason = bean.reasonlist.get(0);
		}
		if(CAMApp.isOvertimeNonsupportWriteReason){
			reasonTv.setText(defaultReason);
			reasonEdt.setVisibility(View.GONE);
			// An empty listener makes the reason row clickable, so taps are consumed and do
			// nothing.
			reasonLay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}else{
			reasonEdt.setText(defaultReason);
			reasonTv.setVisibility(View.GONE);
			arrowImg.setVisibility(View.GONE);
		}
		timeEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (start < 0 || min == -1f || max == -1f) {
					return;
				}
				try {
					// Parsed as an integer, so text with a decimal point throws, is only logged
					// and is never clamped. For example, "120" becomes "99.9", while "120.5" is
					// left as typed.
					float f = Integer.parseInt(s.toString());
					// only reset the text when it was clamped, otherwise setText re-enters this callback endlessly
					if (f > max) {
						s = String.valueOf(max);
						timeEdt.setText(s.toString());
					} else if (f < min) {
						s = String.valueOf(min);
						timeEdt.setText(s.toString());
					}
				} catch (NumberFormatException e) {
					CAMLog.e("ontextchanged", "==" + e.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String string = s.toString();
				int idx = string.indexOf(".");
				// No dot, or a dot in first position, means nothing is trimmed.
				if (idx <= 0) {
					return;
				}
				// Keeps one digit after the dot. For example, "12.34" has two, so delete(4, 5)
				// drops the '4' to give "12.3". Editing the Editable here calls this method again,
				// so longer tails are cut one character per pass.
				if (string.length() - idx - 1 > 1) {
					s.delete(idx + 2, idx + 3);
				}
			}
		});
	}

	public void setNoBtnClick(View.OnClickListener listener) {
		noBtn.setOnClickListener(listener);
	}

	public void setSubmitBtnClick(View.OnClickListener listener) {
		submitBtn.setOnClickListener(listener);
	}
}
