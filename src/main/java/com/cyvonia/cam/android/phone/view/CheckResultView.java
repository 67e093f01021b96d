/*
 * A result row that inflates view_checkresult at wrap-content size. setShowData fills the icon
 * with a color int and sets the text parsed as HTML.
 */
package com.cyvonia.cam.android.phone.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;

public class CheckResultView extends RelativeLayout{
	private Context mContext;
	private CAMApp app;
	private LayoutProportion lp;
	private ImageView icon_iv;
	private TextView text_tv;
	public CheckResultView(Context context) {
		super(context);
		this.mContext=context;
		LayoutInflater _LayoutInflater=LayoutInflater.from(context);
		inflate(mContext, R.layout.view_checkresult, this);
		setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		initView();
	}
	/**
	 * The attribute constructors skip inflation, so setShowData would hit null views on those
	 * instances.
	 */
	public CheckResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckResultView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	private void initView(){
		icon_iv=(ImageView)findViewById(R.id.checkresult_color);
		text_tv=(TextView) findViewById(R.id.checkresult_text);
	}
	public void setShowData(int color,String text){
		icon_iv.setBackgroundColor(color);
		// Html.fromHtml turns markup into styled spans, so tags render and a literal '<' must be
		// escaped.
		text_tv.setText(Html.fromHtml(text));
	}
}
