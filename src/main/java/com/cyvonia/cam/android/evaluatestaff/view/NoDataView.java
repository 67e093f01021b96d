package com.cyvonia.cam.android.evaluatestaff.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;

/**
 * 没有数据时显示的提示：type 为 1 时上面有图标，下面是提示文字（默认“暂无数据”）。
 */
public class NoDataView extends RelativeLayout {

	private TextView noDataTv;

	public NoDataView(Context context, int type) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout body = new LinearLayout(context);
		body.setOrientation(LinearLayout.VERTICAL);
		body.setGravity(Gravity.CENTER_HORIZONTAL);
		if (type == 1) {
			ImageView icon = new ImageView(context);
			icon.setImageResource(R.drawable.no_data);
			int size = (int) (80 * density);
			body.addView(icon, new LinearLayout.LayoutParams(size, size));
		}
		noDataTv = new TextView(context);
		noDataTv.setText("暂无数据");
		noDataTv.setTextColor(Color.parseColor("#999999"));
		noDataTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		noDataTv.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvLp.topMargin = (int) (10 * density);
		body.addView(noDataTv, tvLp);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		addView(body, lp);
		// 挡住下面的视图
		setClickable(true);
	}

	public void setNoDataTvText(String text) {
		noDataTv.setText(text);
	}

	public void showNoData() {
		setVisibility(View.VISIBLE);
	}
}
