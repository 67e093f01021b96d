/*
 * Shows the full list of staff who have not filled in a log, in a scrollable text area under a
 * title bar sized from the app's screen proportions. onCreate sets the layout and reads the
 * proportion object, then initView finds the views, sizes them, fills the text from the
 * "blankname" extra and makes the back area close the screen.
 */
package com.cyvonia.cam.android.phone.worklog.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.Helper;

public class BlankDetailActivity extends Activity{
	/** 视图 */
	private TextView blankNames;
	private RelativeLayout backBn;
	private ImageView backImg;
	private ScrollView blankDetailLay;
	
	/** 标题栏 */
	private RelativeLayout title;
	private CAMApp app;
	/** 屏幕分配比例 */
	private LayoutProportion proportion;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worklog_blanks_detail);
		// The proportion must be read before initView runs, because every size set there comes
		// from it.
		app = (CAMApp) getApplication();
		proportion = app.getProportion();
		initView();
	}
	

	public void initView() {
		
		title = (RelativeLayout)findViewById(R.id.blank_staff_title);
		backImg = (ImageView)findViewById(R.id.out_blankview_img);
		blankDetailLay = (ScrollView)findViewById(R.id.blank_staff_text_Lay);
		blankNames = (TextView)findViewById(R.id.blank_staff_name);
		backBn = (RelativeLayout)findViewById(R.id.out_blankview);
		
		title.getLayoutParams().height = proportion.titleH;
		// The back icon is sized from the title height, e.g. titleH 88 gives 88*7/11 = 56 and
		// 88*15/44 = 30, with integer division.
		Helper.setHeightAndWidth(backImg, proportion.titleH * 7 / 11,
				proportion.titleH * 15 / 44);
		// The text area takes 90% of the screen width and half its height; the casts truncate,
		// e.g. screenW 1080 gives 972.
		blankDetailLay.getLayoutParams().width = (int)(proportion.screenW*0.9);		
		blankDetailLay.getLayoutParams().height = (int)(proportion.screenH*0.5);		
		Intent in = getIntent();
		// The extra is filled by BlankStaffView's click handler with the full name list, not the
		// shortened row text.
		blankNames.setText(in.getStringExtra("blankname"));
		backBn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
