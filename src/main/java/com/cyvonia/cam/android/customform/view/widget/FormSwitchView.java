/*
 * Shows a yes/no field as a checkbox image that flips on tap. A tap flips the local check flag,
 * redraws the image, copies the value into the row data when it is present, and lets driving
 * fields re-query dependent fields. setData loads the initial value and state, and getAuditResult
 * reports the current value unless the field is hidden or read-only.
 */
package com.cyvonia.cam.android.customform.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.customform.activity.CustomFormDetailActivity;
import com.cyvonia.cam.android.customform.bean.CustfFormRowData;
import com.cyvonia.cam.android.customform.bean.CustfPluginItem;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;

public class FormSwitchView extends RelativeLayout {

	private Context mContext;
	private CAMApp app;
	private CustfPluginItem param;
	private String itemId;
	private LayoutProportion lp;
	private RelativeLayout itemLay, body;
	private ImageView slipBtn;
	private TextView tv_title;
	private boolean check = false;
	private CustfFormRowData data;

	public FormSwitchView(Context context, CAMApp app, CustfPluginItem param) {
		super(context);
		this.mContext = context;
		this.app = app;
		this.param = param;
		this.itemId = param.itemId;
		lp = app.getProportion();
		initView();
		initEvent();
	}

	private void initEvent() {
		slipBtn.setOnClickListener(new OnClickListener() {

			// Taps are ignored unless the row state is 0, or, before setData, when the
			// definition's state is 1.
			@Override
			public void onClick(View v) {
				if (data != null) {
					if (data.state != 0)
						return;
				} else if (param.state == 1)
					return;
				if (check) {
					check = false;
				} else {
					check = true;
				}
				setslipBtn();
				if (data != null)
					data.on = check;
				
				if(param.isDrive
						&&mContext instanceof CustomFormDetailActivity){
					((CustomFormDetailActivity) mContext).querDrive(param);
				}
			}
		});
	}

	public void setData(CustfFormRowData data) {
		this.data = data;
		// The image is drawn from data.on before the state is applied, so a hidden or disabled
		// field still holds the right value.
		check = data.on;
		setslipBtn();
		switch (data.state) {
		case 0:
			slipBtn.setEnabled(true);
			break;
		case 1:
			slipBtn.setEnabled(false);
			break;
		case 2:
			setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	private void setslipBtn() {
		if (check) {
			slipBtn.setBackgroundResource(R.drawable.check_box_a_2x);
		} else {
			slipBtn.setBackgroundResource(R.drawable.check_box_n_2x);
		}
	}

	/**
	 * Returns null when the field is hidden or read-only and the value is not driver-supplied;
	 * otherwise returns the current check flag.
	 */
	public Boolean getAuditResult() {
		if (data != null && data.state > 0
				&& !data.isDriverValue) {// 隐藏或禁用
			return null;
		}
		return check;
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		body = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.customform_plugin_switch, this);
		itemLay = (RelativeLayout) body.findViewById(R.id.rl_bg);
		tv_title = (TextView) body.findViewById(R.id.tv_title);
		slipBtn = (ImageView) body.findViewById(R.id.slip_btn);
		// The checkbox is a square sized from the proportions; an itemH of 100 gives 40 by 40
		// pixels.
		slipBtn.getLayoutParams().height = (int) (lp.itemH * 0.4);
		slipBtn.getLayoutParams().width = (int) (lp.itemH * 0.4);
		itemLay.setMinimumHeight(lp.tableRowH);
		if (param != null) {
			tv_title.setText(param.name);
			// Applies the definition's state until setData supplies the row state.
			if (param.state == 1) {
				slipBtn.setEnabled(false);
			}
			if (param.state == 2) {
				setVisibility(View.GONE);
			}
		}

	}
}
