/*
 * A two-line title view. The constructor inflates the title_pull_view layout, keeps its two text
 * rows and adds the layout to this RelativeLayout with Helper.fillparent params. Callers then set
 * each row's text, color and click listener, which all require the constructor to have run.
 */
package com.cyvonia.cam.android.ghworkLog.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.Helper;

/**
 * title栏上拉后标题布局
 */
public class TitlePullView extends RelativeLayout {
	private Context mContext;
	private LinearLayout body;
	private TextView row0, row1;

	public TitlePullView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	private void initView() {
		// Inflated without a parent, so the layout params passed to addView below decide its size.
		body = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.title_pull_view, null);
		row0 = (TextView) body.findViewById(R.id.title_pull_row0);
		row1 = (TextView) body.findViewById(R.id.title_pull_row1);
		addView(body, Helper.fillparent);
	}

	public void setRow0(String text){
		row0.setText(text);
	}

	public void setRow1(String text) {
		row1.setText(text);
	}
	public void setRow0Color(String color){
		// Color.parseColor accepts strings such as "#FF0000" and throws IllegalArgumentException
		// for unknown ones.
		row0.setTextColor(Color.parseColor(color));
	}
	public void setRow1Color(String color){
		row1.setTextColor(Color.parseColor(color));
	}
	
	public void setRow0Listener(View.OnClickListener listener){
		row0.setOnClickListener(listener);
	}
	public void setRow1Listener(View.OnClickListener listener){
		row1.setOnClickListener(listener);
	}
	
}
