/*
 * Lets the user pick one of three visibility options for a schedule, numbered 0, 1 and 2 in row
 * order. The incoming "publicconfig" PublicConfig, or a new one, seeds method. Each row selects
 * its option, or clears it back to -1 when tapped again, and setView shows the check mark for the
 * current value. Confirm writes method into the bean and returns it under the same "publicconfig"
 * key with RESULT_OK, but shows a prompt instead while nothing is selected.
 */
package com.cyvonia.cam.android.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.schedule.bean.PublicConfig;

/**
 * 公开 Activity
 */
public class MSOpenActivity extends NavigationBaseActivity {
	private LinearLayout view;

	private RelativeLayout onlySelfLay;
	private RelativeLayout appointLay;
	private RelativeLayout allLay;

	private ImageView onlySelfImg;
	private ImageView appointImg;
	private ImageView allImg;

	/**
	 * -1 means no option chosen; 0, 1 and 2 match the onlySelf, appoint and all rows.
	 */
	private int method = -1;

	private CAMApp app;
	private LayoutProportion lp;
	private PublicConfig bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = CAMApp.getInstance();
		lp = app.getProportion();
		bean = (PublicConfig) getIntent().getSerializableExtra("publicconfig");
		if (bean == null) {
			bean = new PublicConfig();
		}
		initTitle();
		initView();
		initValue();
		initEvent();
	}

	private void initValue() {
		// bean cannot be null here because onCreate replaces a missing one, so method always
		// starts from bean.config.
		if (bean != null) {
			method = bean.config;
			setView();
		}
	}

	private void initEvent() {
		onlySelfLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A second tap on the selected row clears the selection to -1; the other two rows
				// work the same way.
				if (method == 0) {
					method = -1;
				} else {
					method = 0;
				}
				setView();
			}
		});
		appointLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (method == 1) {
					method = -1;
				} else {
					method = 1;
				}
				setView();
			}
		});
		allLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (method == 2) {
					method = -1;
				} else {
					method = 2;
				}
				setView();
			}
		});

		topRigthBtnLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The bean is updated before the check, so a -1 choice still overwrites config in
				// memory, but that bean is not returned.
				bean.config = method;
				if (bean.config != -1) {
					Intent intent = new Intent();
					intent.putExtra("publicconfig", bean);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					T.show(MSOpenActivity.this, "未选择公开方式");
				}
			}
		});
	}

	private void setView() {
		// Any value other than 0, 1 or 2, including -1 or an unexpected stored config, hides all
		// three marks.
		switch (method) {
		case 0:
			onlySelfImg.setVisibility(View.VISIBLE);
			appointImg.setVisibility(View.GONE);
			allImg.setVisibility(View.GONE);
			break;
		case 1:
			onlySelfImg.setVisibility(View.GONE);
			appointImg.setVisibility(View.VISIBLE);
			allImg.setVisibility(View.GONE);
			break;
		case 2:
			onlySelfImg.setVisibility(View.GONE);
			appointImg.setVisibility(View.GONE);
			allImg.setVisibility(View.VISIBLE);
			break;
		default:
			onlySelfImg.setVisibility(View.GONE);
			appointImg.setVisibility(View.GONE);
			allImg.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		title.setText("公开");
		topRigthBtnText.setText("确定");
		topRigthBtnLay.setVisibility(View.VISIBLE);
	}

	private void initView() {
		view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.activity_schedule_open, null);
		body.addView(view, Helper.fillparent);
		onlySelfLay = (RelativeLayout) view
				.findViewById(R.id.schedule_open_onlyself_lay);
		appointLay = (RelativeLayout) view
				.findViewById(R.id.schedule_open_appoint_lay);
		allLay = (RelativeLayout) view.findViewById(R.id.schedule_open_all_lay);
		onlySelfImg = (ImageView) view
				.findViewById(R.id.schedule_open_onlyself_img);
		appointImg = (ImageView) view.findViewById(R.id.schedule_open_appoint_img);
		allImg = (ImageView) view.findViewById(R.id.schedule_open_all_img);
		// Each check mark is sized to 15 by 10 dp, converted to pixels for the screen density.
		onlySelfImg.getLayoutParams().width = DensityUtil.dip2px(this, 15);
		onlySelfImg.getLayoutParams().height = DensityUtil.dip2px(this, 10);
		appointImg.getLayoutParams().width = DensityUtil.dip2px(this, 15);
		appointImg.getLayoutParams().height = DensityUtil.dip2px(this, 10);
		allImg.getLayoutParams().width = DensityUtil.dip2px(this, 15);
		allImg.getLayoutParams().height = DensityUtil.dip2px(this, 10);
	}
}
