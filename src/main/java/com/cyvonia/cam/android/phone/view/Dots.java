/*
 * A single dot view: it inflates the dots layout into a child that is added to this view, and
 * setEnabled passes the state on to the dot image.
 */
package com.cyvonia.cam.android.phone.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;

/**
 *	圆点视图
 */
public class Dots extends RelativeLayout{
	private LayoutInflater inflater;
	private RelativeLayout body; 
	private CAMApp app; 
	private Context mContext; 
	private ImageView dotsImag;
	public Dots(Context context, CAMApp app) {
		super(context);
		this.mContext=context;
		this.app = app; 
		initView();
		addView(body);
	}

	public void initView() { 
		inflater = LayoutInflater.from(mContext);
		body = (RelativeLayout) inflater.inflate(R.layout.dots, null); 
		dotsImag=(ImageView) body.findViewById(R.id.dots);
	}
	
	@Override
	public void setEnabled(boolean able){
		dotsImag. setEnabled(able);
	}
}
