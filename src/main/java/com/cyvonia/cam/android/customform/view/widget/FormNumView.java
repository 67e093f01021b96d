/*
 * Provides a form row for entering a number: the constructor inflates the row layout and
 * configures it from the plugin item, then attaches a focus listener. setData loads a row value
 * into both the editable field and a read-only text and picks which one shows by state.
 * getSubmitResult parses the typed text and writes any validation message into the hasError field
 * of the hosting activity. It returns the number, or -1.0 or -2.0 when none is submitted. The min
 * and max messages overwrite hasError, while the required-field message only fills it when it is
 * still empty.
 */
package com.cyvonia.cam.android.customform.view.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.customform.activity.CustomFormAuditActivity;
import com.cyvonia.cam.android.customform.activity.CustomFormDetailActivity;
import com.cyvonia.cam.android.customform.bean.CustfFormRowData;
import com.cyvonia.cam.android.customform.bean.CustfPluginItem;
import com.cyvonia.cam.android.customform.util.CustfHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.schedule.activity.AddScheduleActivity;

public class FormNumView extends RelativeLayout{
	private RelativeLayout item;
	private RelativeLayout body;
	private EditText edt_text;
	private TextView tv_unit, tv_title, tv_review;
	private String itemId;
	private CAMApp app;
	private LayoutProportion lp;
	private Context mContext;
	public CustfFormRowData data;
	private CustfPluginItem param;

	public FormNumView(Context context, CAMApp mapp, CustfPluginItem number) {
		super(context);
		mContext = context;
		app = mapp;
		param = number;
		itemId = number.itemId;
		lp = app.getProportion();
		// initView must run first, because it assigns edt_text, which initEvent uses, and it reads
		// param, which is set just above.
		initView();
		initEvent();
	}

	private void initEvent() {
		edt_text.setOnFocusChangeListener(new OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When the field loses focus and the item drives other fields, the detail activity
				// is asked to run its query for this item.
				if(!hasFocus && param.isDrive && mContext instanceof CustomFormDetailActivity){
					((CustomFormDetailActivity)mContext).querDrive(param);
				}
			}
			
		});
	}

	public void setData(CustfFormRowData d) {
		data = d;
		// A number of -1 means no value, so both views are left blank.
		if (data.number != -1.0f) {
			edt_text.setText(CustfHelper.formatDouble(data.number,param.maxDecimal));
		} else {
			edt_text.setText("");
		}
		if (data.number != -1.0f) {
			tv_review.setText(CustfHelper.formatDouble(data.number ,param.maxDecimal));
		} else {
			tv_review.setText("");
		}
		// State 0 shows the editable field, 1 shows the read-only text, and 2 hides the whole row;
		// any other value keeps the visibility that initView set.
		switch (data.state) {
		case 0:
			edt_text.setVisibility(View.VISIBLE);
			tv_review.setVisibility(View.GONE);
			break;
		case 1:
			edt_text.setVisibility(View.GONE);
			tv_review.setVisibility(View.VISIBLE);
			break;
		case 2:
			setVisibility(View.GONE);
			break;
		}
	}

	public Double getSubmitResult() {
		// A row that is not editable (state above 0) reports -1.0 unless its value came from a
		// driving field.
		if(data!=null&&data.state>0&&!data.isDriverValue){
			return -1.0;
		}
		try {
			String str = edt_text.getText().toString();
			// A parse failure is caught below, so the method returns -2.0.
			if (!StringUtil.isEmpty(str)) {
				double num = Double.parseDouble(str);
				// For example, with minValueDouble 10 and input 5, hasError becomes the name plus
				// "不能小于10.0", yet 5 is still returned, so callers must check hasError.
				if (param.checkMinValue) {// 检验最小值
					if (num < param.minValueDouble) {
						if (mContext instanceof CustomFormDetailActivity) {
							((CustomFormDetailActivity) mContext).hasError = param.name
									+ "不能小于" + param.minValueDouble;
						} else if (mContext instanceof AddScheduleActivity) {
							((AddScheduleActivity) mContext).hasError = param.name
									+ "不能小于" + param.minValueDouble;
						}
					}
				}
				if (param.checkMaxValue) {// 检验最大值
					if (num > param.maxValueDouble) {
						if (mContext instanceof CustomFormDetailActivity) {
							((CustomFormDetailActivity) mContext).hasError = param.name
									+ "不能大于" + param.maxValueDouble;
						} else if (mContext instanceof AddScheduleActivity) {
							((AddScheduleActivity) mContext).hasError = param.name
									+ "不能大于" + param.maxValueDouble;
						}
					}
				}
				return num;
			} else {
				// The message is only set when hasError is empty, so the first missing required
				// field's message is kept.
				if (param.notNull) {// 不能为空
					if (mContext instanceof CustomFormDetailActivity) {
						if (StringUtil.isEmpty(((CustomFormDetailActivity) mContext).hasError))
							((CustomFormDetailActivity) mContext).hasError = "请填写"
									+ param.name;
					} else if (mContext instanceof CustomFormAuditActivity) {
						if (StringUtil.isEmpty(((CustomFormAuditActivity) mContext).hasError))
							((CustomFormAuditActivity) mContext).hasError = "请填写"
									+ param.name;
					} else if (mContext instanceof AddScheduleActivity) {
						if (StringUtil.isEmpty(((AddScheduleActivity) mContext).hasError))
							((AddScheduleActivity) mContext).hasError = "请填写"
									+ param.name;
					}
				}
			}
		} catch (Exception e) {

		}
		// This value is reached for empty text that is not required, for a missing required value,
		// or for unparsable input.
		return -2.0d;

	}

	private void initView() {
		item = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.customform_plugin_num, this);
		// The row height is forced to the shared table row height from the layout proportions.
		body = (RelativeLayout)item.findViewById(R.id.rl_bg);
		tv_title = (TextView) item.findViewById(R.id.tv_title);
		tv_title.setText(param.name);
		edt_text = (EditText) item.findViewById(R.id.edt_text);
		tv_review = (TextView) item.findViewById(R.id.tv_review);
		tv_unit = (TextView) item.findViewById(R.id.tv_unit);
		/**
		 * 设置高度
		 */ 
		body.getLayoutParams().height = lp.tableRowH;
		if (null != param) {
			if (!TextUtils.isEmpty(param.hint))
				edt_text.setHint(param.hint);
			if (param.state == 0) {
				edt_text.setVisibility(View.VISIBLE);
				tv_review.setVisibility(View.GONE);
			} else if (param.state == 1) {
				tv_review.setVisibility(View.VISIBLE);
				edt_text.setVisibility(View.GONE);
			}
			// The length limit counts every character, including the decimal point.
			if (param.maxLength > 0)
				edt_text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						param.maxLength) });
			// A decimal keyboard and the decimal watcher are used only when decimals are allowed;
			// otherwise only whole numbers can be typed.
			if (param.maxDecimal > 0) {
				edt_text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				edt_text.addTextChangedListener(new EditChangeListener(
						edt_text, param.maxDecimal));
			} else {
				edt_text.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			if (!TextUtils.isEmpty(param.numbericalUnit)) {
				tv_unit.setText(param.numbericalUnit);
				tv_unit.setVisibility(View.VISIBLE);
			} else {
				tv_unit.setVisibility(View.GONE);
			}
		}

	}

	private class EditChangeListener implements TextWatcher {
		private EditText edt;
		private int maxDecimal;

		public EditChangeListener(EditText e, int decimal) {
			edt = e;
			maxDecimal = decimal;
		}

		@Override
		public void afterTextChanged(Editable arg0) {

		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// For example, with maxDecimal 2, "3.145" has point index 1 and 5-1-1=3 decimals, so
			// it is cut to subSequence(0, 4), "3.14". setText fires this watcher again, but that
			// pass finds no excess digits.
			if (s.toString().contains(".")) {
				if (s.length() - 1 - s.toString().indexOf(".") > maxDecimal) {
					s = s.toString().subSequence(0,
							s.toString().indexOf(".") + maxDecimal + 1);
					edt.setText(s);
					// The cursor is moved to the end, because setText would otherwise reset it.
					edt.setSelection(s.length());
				}

			}
			// A lone point becomes "0.".
			if (s.toString().trim().equals(".")) {

				s = "0" + s;
				edt.setText(s);
				edt.setSelection(s.length());
			}
			// A leading zero followed by anything but a point, such as "05", is cut back to "0".
			// The return skips any further checks.
			if (s.toString().startsWith("0")
					&& s.toString().trim().length() > 1) {
				if (!s.toString().substring(1, 2).equals(".")) {
					edt.setText(s.subSequence(0, 1));
					edt.setSelection(1);
					return;
				}
			}

		}
	}

	/**
	 * Hides the soft keyboard for this row's input field.
	 */
	public void hideInputMethod(){
		Helper.hideInputMethod(mContext, edt_text);
	}
}
