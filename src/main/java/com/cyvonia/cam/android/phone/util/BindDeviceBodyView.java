/*
 * Builds a phone-number and verification-code form: it inflates a layout, sizes its spacer rows,
 * fields, buttons and text from a LayoutProportion, and adds the result as its only child. When
 * the constructor flag is true, the tips and the code button switch to alternate texts with
 * tighter spacing. Two text watchers show a toast as the user types. Callers read the trimmed
 * inputs, attach click handlers, relabel buttons, toggle clickability and move focus to the code
 * field.
 */
package com.cyvonia.cam.android.phone.util;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;

public class BindDeviceBodyView extends RelativeLayout
{

	private Context mContext;

	private View mView;

	private LayoutProportion layoutProportion;

	/**
	 * 各间隔布局
	 */
	private RelativeLayout topMargin, bottomMargin, abovePhoneBtnLayout,
			aboveVerifyBtnLayout, aboveVerifyTipLayout;
	private TextView phoneNumTextView, verifyTextView, phoneTipTextView,
			verifyTipTextView;

	private EditText phonenumEditText, verifycodeEditText;

	private Button sendPhonenumBtn, sendVerifycodeBtn;

	public static final int MSG_CHANGE_SENDPHONE_BTN_TEXT = 0;
	public static final int MSG_RESET_SENDPHONE_BTN_TEXT = 1;
	public static final int DISPLAY_BAFFLE = 2;
	public static final int FINISH_BAFFLE = 3;

	/**
	 * Only INPUT_ERR and VERIFY_ERR are shown from within this class; the other two are for
	 * callers of displayPhoneNumErrDialog.
	 */
	public static final String PHONE_NULL = "请先输入手机号获取验证码";
	public static final String VERIFY_NULL = "验证码不能为空";
	public static final String INPUT_ERR = "输入手机号码有误，请重新输入";
	public static final String VERIFY_ERR = "验证码为6位数字，请重新输入";

	public BindDeviceBodyView(Context context, LayoutProportion proportion,
			boolean isHavePhone)
	{
		super(context);
		mContext = context;
		layoutProportion = proportion;
		initBodyView(isHavePhone);
	}

	private void initBodyView(boolean isExperience)
	{
		// Inflated without a parent, so the layout's root does not get parent-dependent
		// attributes; addView at the end attaches it with this RelativeLayout's default params.
		mView = LayoutInflater.from(mContext).inflate(R.layout.bind_device_body,
				null);
		topMargin = (RelativeLayout) mView
				.findViewById(R.id.bind_body_top_margin);
		bottomMargin = (RelativeLayout) mView
				.findViewById(R.id.bind_body_bottom_margin);
		abovePhoneBtnLayout = (RelativeLayout) mView
				.findViewById(R.id.bind_device_dialogbody_abovephone_btn);
		aboveVerifyBtnLayout = (RelativeLayout) mView
				.findViewById(R.id.bind_device_dialogbody_aboveverify_btn);
		aboveVerifyTipLayout = (RelativeLayout) mView
				.findViewById(R.id.bind_device_dialogbody_aboveverify_tip);
		phoneNumTextView = (TextView) mView
				.findViewById(R.id.phonenum_textview);
		verifyTextView = (TextView) mView
				.findViewById(R.id.verifycode_textview);
		phoneTipTextView = (TextView) mView
				.findViewById(R.id.phonenum_tip_textview);
		verifyTipTextView = (TextView) mView
				.findViewById(R.id.verifycode_tip_textview);
		phonenumEditText = (EditText) mView
				.findViewById(R.id.bind_device_dialogbody_phone_edittext);
		verifycodeEditText = (EditText) mView
				.findViewById(R.id.bind_device_dialogbody_verifycode_edittext);
		sendPhonenumBtn = (Button) mView.findViewById(R.id.send_phonenum_btn);
		sendVerifycodeBtn = (Button) mView
				.findViewById(R.id.send_verifycode_btn);

		// Both outer spacers take the top-margin value. The spacers above the two buttons get 70%
		// of the row padding, so 40 px gives 28 px, and the spacer above the code tip gets the
		// full 40 px.
		topMargin.getLayoutParams().height = layoutProportion.bindDialogBodyTopMargin;
		bottomMargin.getLayoutParams().height = layoutProportion.bindDialogBodyTopMargin;
		abovePhoneBtnLayout.getLayoutParams().height = (int) (layoutProportion.bindDialogBodyRowPadding * 0.7);
		aboveVerifyBtnLayout.getLayoutParams().height = (int) (layoutProportion.bindDialogBodyRowPadding * 0.7);
		aboveVerifyTipLayout.getLayoutParams().height = layoutProportion.bindDialogBodyRowPadding;

		// The row padding in pixels is converted by px2dip before setTextSize, which reads its
		// argument as scaled pixels.
		phoneNumTextView
				.setTextSize(DensityUtil.px2dip(mContext,
						layoutProportion.bindDialogBodyRowPadding));
		verifyTextView.setTextSize(DensityUtil.px2dip(mContext,
				layoutProportion.bindDialogBodyRowPadding));
		phoneTipTextView.setTextSize(DensityUtil.px2dip(mContext,
				layoutProportion.bindDialogBodyRowPadding));
		verifyTipTextView.setTextSize(DensityUtil.px2dip(mContext,
				layoutProportion.bindDialogBodyRowPadding));

		// Adds the row padding in pixels between tip lines and keeps the normal line height.
		phoneTipTextView.setLineSpacing(
				layoutProportion.bindDialogBodyRowPadding, 1.0f);
		verifyTipTextView.setLineSpacing(
				layoutProportion.bindDialogBodyRowPadding, 1.0f);

		phonenumEditText.getLayoutParams().width = layoutProportion.bindBodyEditW;
		verifycodeEditText.getLayoutParams().width = layoutProportion.bindBodyEditW;
		phonenumEditText.getLayoutParams().height = layoutProportion.bindBodyEditH;
		verifycodeEditText.getLayoutParams().height = layoutProportion.bindBodyEditH;
		sendPhonenumBtn.getLayoutParams().width = layoutProportion.bindBodyBtnW;
		sendPhonenumBtn.getLayoutParams().height = layoutProportion.bindBodyBtnH;
		sendVerifycodeBtn.getLayoutParams().width = layoutProportion.bindBodyBtnW;
		sendVerifycodeBtn.getLayoutParams().height = layoutProportion.bindBodyBtnH;

		sendPhonenumBtn.setTextSize(DensityUtil.px2dip(mContext,
				layoutProportion.bindDialogBodyRowPadding));
		sendVerifycodeBtn.setTextSize(DensityUtil.px2dip(mContext,
				layoutProportion.bindDialogBodyRowPadding));

		// Must stay after the sizing above, because setTYContent overwrites several of those
		// heights and the line spacing.
		if (isExperience)
			setTYContent();

		// The phone field is capped at 11 characters and the code field at 6, which is the exact
		// length the code watcher checks.
		InputFilter[] filters =
		{ new InputFilter.LengthFilter(11) };
		InputFilter[] filters2 =
		{ new InputFilter.LengthFilter(6) };
		phonenumEditText.setFilters(filters);
		phonenumEditText.addTextChangedListener(new phoneEditWatcher());
		verifycodeEditText.setFilters(filters2);
		verifycodeEditText.addTextChangedListener(new verifyEditWatcher());

		addView(mView);
	}

	public String getPhoneNum()
	{
		// Trimmed, unlike the raw text the watchers inspect, so surrounding spaces never reach the
		// caller.
		return phonenumEditText.getText().toString().trim();
	}

	public String getVerifyCode()
	{
		return verifycodeEditText.getText().toString().trim();
	}

	public void setSendPhoneNumOnClickListener(OnClickListener onClickListener)
	{
		// Setting a listener makes a View clickable again, so call setSendPhoneBtnStatus after
		// this if the button must stay blocked.
		sendPhonenumBtn.setOnClickListener(onClickListener);
	}

	public void setSendVerifyCodeOnClickListener(
			OnClickListener sendVerifyListener)
	{
		sendVerifycodeBtn.setOnClickListener(sendVerifyListener);
	}

	public void clearPhoneEditText()
	{
		// This fires the phone watcher with empty text, which shows no message.
		phonenumEditText.setText("");
	}

	public void displayPhoneNumErrDialog(String errMsg)
	{
		// Shows the message as a short toast.
		Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
	}

	public void setTYContent()
	{
		String phoneTipString = getResources().getString(
				R.string.send_phonenum_tip_has);
		SpannableString ss = new SpannableString(phoneTipString);
		// The span covers characters 50 to 64 of the string resource, so that text must be at
		// least 64 characters long; editing it shifts which words become the link.
		ss.setSpan(new URLSpan("http://www.portal.example"), 50, 64,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		phoneTipTextView.setText(ss);
		// LinkMovementMethod makes the span react to taps.
		phoneTipTextView.setMovementMethod(LinkMovementMethod.getInstance());
		verifyTipTextView
				.setText(R.string.send_verifycode_tip_has);
		sendVerifycodeBtn.setText(R.string.start_experience);

		// For example, with 40 px row padding the button spacers become 20 px and the tip spacer
		// 28 px, and the outer spacers drop to 60% of the top margin.
		topMargin.getLayoutParams().height = (int) (layoutProportion.bindDialogBodyTopMargin * 0.6f);
		bottomMargin.getLayoutParams().height = (int) (layoutProportion.bindDialogBodyTopMargin * 0.6f);
		abovePhoneBtnLayout.getLayoutParams().height = (int) (layoutProportion.bindDialogBodyRowPadding * 0.5f);
		aboveVerifyBtnLayout.getLayoutParams().height = (int) (layoutProportion.bindDialogBodyRowPadding * 0.5f);
		aboveVerifyTipLayout.getLayoutParams().height = (int) (layoutProportion.bindDialogBodyRowPadding * 0.7f);

		// Keeps the added spacing but scales the base line height by 0.7.
		phoneTipTextView.setLineSpacing(
				layoutProportion.bindDialogBodyRowPadding, 0.7f);
		verifyTipTextView.setLineSpacing(
				layoutProportion.bindDialogBodyRowPadding, 0.7f);

	}

	public void setSendPhoneBtnStatus(boolean isEnable)
	{
		// Only clickability changes; the enabled state and the button's look stay as they are.
		sendPhonenumBtn.setClickable(isEnable);
	}

	public void setVerifyBtnStatus(boolean isEnable)
	{
		sendVerifycodeBtn.setClickable(isEnable);
	}

	public boolean getSendPhoneBtnStatus()
	{
		return sendPhonenumBtn.isClickable();
	}

	public boolean getSendVerifyStatus()
	{
		return sendVerifycodeBtn.isClickable();
	}

	public void setSendPhoneBtnText(String btnText)
	{
		sendPhonenumBtn.setText(btnText);
	}

	public void setSendVerifyBtnText(String btntext)
	{
		sendVerifycodeBtn.setText(btntext);
	}

	public void setPhoneEditText(String phoneEdittext)
	{
		phonenumEditText.setText(phoneEdittext);
	}

	public void setSendPhoneBtnLayoutParam(RelativeLayout.LayoutParams lp)
	{
		// The rules are added to the caller's own params object, because no copy is made.
		RelativeLayout.LayoutParams layoutParams = lp;

		layoutParams.addRule(RelativeLayout.BELOW,
				abovePhoneBtnLayout.getId());
		layoutParams.addRule(RelativeLayout.ALIGN_LEFT,
				phonenumEditText.getId());
		sendPhonenumBtn.setLayoutParams(layoutParams);
	}

	public void requestVerifyFocus()
	{
		verifycodeEditText.setFocusable(true);
		verifycodeEditText.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
		inputManager.showSoftInput(verifycodeEditText,
				InputMethodManager.SHOW_FORCED);
	}

	private class phoneEditWatcher implements TextWatcher
	{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			String phoneNum = phonenumEditText.getText().toString();
			// Only a one-character entry is checked: typing 2 first shows INPUT_ERR, while typing
			// 1, or pasting a longer string such as 23, shows nothing.
			if (phoneNum.length() == 1
					&& !"1".equals(phoneNum.substring(0, 1)))
			{
				displayPhoneNumErrDialog(INPUT_ERR);
			}
		}

	}

	private class verifyEditWatcher implements TextWatcher
	{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			String verifycode = verifycodeEditText.getText().toString();
			// Checked only once all 6 characters are present; a code that fails
			// VerifyPhoneNumUtil.isVerify then shows VERIFY_ERR.
			if (verifycode.length() == 6
					&& !VerifyPhoneNumUtil.isVerify(verifycode))
			{
				displayPhoneNumErrDialog(VERIFY_ERR);
			}
		}

	}

}
