/*
 * Builds one text-field row of a custom form: a title plus either an editable box or a read-only
 * text. Which of the two shows is picked by a state code, first from the plugin item at
 * construction and again from the row data in setData. getSubmitResult reads the box back and
 * checks the required and minimum-length rules. It writes only the first error message into the
 * hosting activity's hasError field. When the box loses focus in a CustomFormDetailActivity on a
 * drive-enabled item, querDrive is called with the item.
 */
package com.cyvonia.cam.android.customform.view.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.customform.activity.CustomFormAuditActivity;
import com.cyvonia.cam.android.customform.activity.CustomFormDetailActivity;
import com.cyvonia.cam.android.customform.bean.CustfFormRowData;
import com.cyvonia.cam.android.customform.bean.CustfPluginItem;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.schedule.activity.AddScheduleActivity;

/**
 * 自定义插件 文本框
 */
public class FormTextView extends RelativeLayout
{
	private RelativeLayout item, body;

	private TextView tv_title, tv_review;
	private EditText edt_text;

	private CustfPluginItem param;

	private String itemId;

	private Context mContext;
	private CustfFormRowData data;
	private CAMApp app;

	private LayoutProportion lp;

	public FormTextView(Context context, CAMApp app, CustfPluginItem param)
	{
		super(context);
		this.mContext = context;
		this.app = app;
		this.param = param;
		this.itemId = param.itemId;
		this.lp = app.getProportion();
		initView();
		initEvent();
	}

	private void initEvent()
	{
		edt_text.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				// Fires only when focus leaves the box, so querDrive runs once per focus loss
				// rather than on each keystroke; other host activities get no drive call.
				if (!hasFocus && param.isDrive && mContext instanceof CustomFormDetailActivity)
				{
					// 驱动插件
					((CustomFormDetailActivity)mContext).querDrive(param);
				}
			}
		});
	}

	public void setData(CustfFormRowData data)
	{
		this.data = data;
		edt_text.setText(data.text);
		tv_review.setText(this.data.text);
		// State 0 shows the editable box, 1 shows the read-only text and 2 hides the whole row;
		// any other value keeps the visibilities initView set. No state here makes a hidden row
		// visible again.
		switch (data.state)
		{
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

	private void setState(int state)
	{
		switch (state)
		{
			case 2:
				setVisibility(View.GONE);
				break;
		}
	}

	public String getSubmitResult()
	{
		if (null != data)
		{
			// Rows in state 1 or 2 return null, so no value is submitted, unless isDriverValue is
			// set; when no data has been set yet, the box is read as usual.
			if (data.state > 0)
			{
				if (!data.isDriverValue)
				{
					return null;
				}
			}
		}
		String text = edt_text.getText().toString();
		int length = edt_text.getText().length();
		// Validation never changes the return value: a failure only sets the host's hasError, and
		// only while it is still empty, so the first failing field's message is kept.
		if (param.notNull)
		{
			if (StringUtil.isEmpty(text))
			{
				if (mContext instanceof CustomFormDetailActivity)
				{
					if (StringUtil.isEmpty(((CustomFormDetailActivity) mContext).hasError))
					{
						((CustomFormDetailActivity)mContext).hasError = "请填写" + param.name;
					}
				}
				else if (mContext instanceof CustomFormAuditActivity)
				{
					if (StringUtil.isEmpty(((CustomFormAuditActivity)mContext).hasError))
					{
						((CustomFormAuditActivity)mContext).hasError = "请填写" + param.name;
					}
				}
			}
			else if (param.minLength > 0 && length < param.minLength)
			{
				if (mContext instanceof CustomFormDetailActivity)
				{
					if (StringUtil.isEmpty(((CustomFormDetailActivity) mContext).hasError))
					{
						((CustomFormDetailActivity)mContext).hasError = param.name + "至少" + param.minLength + "位数";
					}
				}
				else if (mContext instanceof AddScheduleActivity)
				{
					if (StringUtil.isEmpty(((AddScheduleActivity) mContext).hasError))
					{
						((AddScheduleActivity)mContext).hasError = param.name + "至少" + param.minLength + "位数";
					}
				}
			}
		}
		return text == null ? "" : text;
	}

	private void initView()
	{
		// With a root passed, inflate attaches the layout to this view and returns that root, so
		// item is this widget itself.
		item = (RelativeLayout)LayoutInflater.from(mContext).inflate(
				R.layout.customform_plugin_text, this);
		body = (RelativeLayout)item.findViewById(R.id.rl_bg);
		tv_title = (TextView)item.findViewById(R.id.tv_title);
		tv_title.setText(param.name);
		edt_text = (EditText)item.findViewById(R.id.edt_text);
		tv_review = (TextView)item.findViewById(R.id.tv_review);
		body.setMinimumHeight(lp.tableRowH);
		// The space the title text leaves in a row of tableRowH is split evenly above and below.
		// With tableRowH 96 and a 48 px title: 96 - 67.9968 = 28.0032, halved and truncated gives
		// 14.
		int v = (int)((lp.tableRowH - tv_title.getTextSize() * 1.4166f) / 2);
		tv_title.setPadding(0, v, 0, v);
		tv_review.setPadding(0, v, 0, v);
		edt_text.setPadding(0, v, 0, v);

		if (param != null)
		{
			if (!TextUtils.isEmpty(param.hint))
			{
				edt_text.setHint(param.hint);
			}

			if (param.state == 0)
			{
				edt_text.setVisibility(View.VISIBLE);
				tv_review.setVisibility(View.GONE);
			}
			else if (param.state == 1)
			{
				tv_review.setVisibility(View.VISIBLE);
				edt_text.setVisibility(View.GONE);
			}
			if (param.maxLength > 0)
			{
				// setFilters replaces any filters the layout set; the length filter caps every
				// edit at maxLength characters, including the setText call in setData.
				edt_text.setFilters(new InputFilter[]
				{new InputFilter.LengthFilter(param.maxLength)});
			}
			if (!param.isMoreRows)
			{
				edt_text.setSingleLine();
			}
		}
	}
	
	public void hideInputMethod()
	{
		Helper.hideInputMethod(mContext, edt_text);
	}
}
