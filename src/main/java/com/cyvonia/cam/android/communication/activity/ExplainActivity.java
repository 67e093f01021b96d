/*
 * Shows the plain text from the intent's "tip" extra in the body of NavigationBaseActivity, under
 * a title built from the "name" extra.
 */
package com.cyvonia.cam.android.communication.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;

public class ExplainActivity extends NavigationBaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		iniTitle();
		initView();
	}

	private void initView() {
	
		TextView tv = new TextView(this);
		// body, title and backText come from NavigationBaseActivity and are usable only after
		// super.onCreate.
		body.addView(tv, Helper.fillparent);
		body.setBackgroundColor(Color.parseColor("#ffffff"));
		tv.setTextSize(16);
		tv.setTextColor(Color.parseColor("#666666"));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// 10dp margins on the left, top and right, converted to pixels; the bottom gets none.
		lp.setMargins(DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 10),
				DensityUtil.dip2px(this, 10), 0);
		tv.setLayoutParams(lp);
		tv.setText(getIntent().getStringExtra("tip"));
	}
	
	private void iniTitle(){
		backText.setText("返回");
		String name=getIntent().getStringExtra("name");
		// The title is name followed by "说明" when name is non-empty, otherwise "说明" alone.
		if (!StringUtil.isEmpty(name)) {
			title.setText(name+"说明");
		}else{
			title.setText("说明");
		}
	}
}
