/*
 * Compound tag widget that inflates a layout holding one TextView and sends background, text and
 * color calls to the inflated child rather than to this LinearLayout.
 */
package com.cyvonia.cam.android.needdealt.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;

public class TagView extends LinearLayout{
	private View mView;
	private TextView tv_text;
	
	public TagView(Context context,String text) {
		super(context);
		mView=LayoutInflater.from(context).inflate(R.layout.needdealttag_view, null);
		tv_text=(TextView) mView.findViewById(R.id.tv_text);
		tv_text.setText(text);
		addView(mView);
	}
	
	/**
	 * Redirected to the inflated child, so this wrapper's own background stays unchanged.
	 */
	@Override
	public void setBackgroundResource(int resid){
		mView.setBackgroundResource(resid);
	}
	
	@Override
	public void setBackgroundColor(int color){
		mView.setBackgroundColor(color);
	}
	
	public void setText(String text){
		tv_text.setText(text);
	}
	
	public void setTextColor(int color){
		tv_text.setTextColor(color);
	}
	
	public void setTextColors(ColorStateList color){
		tv_text.setTextColor(color);
	}
	
	/**
	 * Trims the text, so leading or trailing spaces passed to setText are not returned.
	 */
	public String getText(){
		return tv_text.getText().toString().trim();
	}
}
