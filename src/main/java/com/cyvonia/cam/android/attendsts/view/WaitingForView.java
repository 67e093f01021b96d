/*
 * Overlays a loading area, a progress bar with an optional message, sized to the screen height
 * minus the title bar so it fills the space below one. showWaiting and hideWaiting toggle that
 * area, and setWaitTip changes the message.
 */
package com.cyvonia.cam.android.attendsts.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;

public class WaitingForView extends RelativeLayout {
	
	private Context mContext;
	
	private RelativeLayout waitLay;
	private TextView waitTv;
	private String waitTip;

	public WaitingForView(Context context,String waitTip) {
		super(context);
		mContext = getContext();
		this.waitTip = waitTip;
		initView();
	}

	private void initView() {
		LayoutProportion proportion = CAMApp.getInstance().getProportion();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		RelativeLayout rootLayout = (RelativeLayout) inflater.inflate(
				R.layout.waiting_for_view, null);
		this.addView(rootLayout);
		
		ProgressBar progressBar=(ProgressBar) rootLayout.findViewById(R.id.progressbar);
		Helper.setProgressFor6(progressBar);
		waitLay = (RelativeLayout) rootLayout.findViewById(R.id.progressbar_layout);
		waitTv = (TextView) rootLayout.findViewById(R.id.progress_text);
		// For example, a screenH of 1920 and a titleH of 144 give an area 1776 px tall.
		waitLay.getLayoutParams().height = proportion.screenH - proportion.titleH;
		
		// An empty tip keeps the layout's default text here and in setWaitTip.
		if(!StringUtil.isEmpty(waitTip))
			waitTv.setText(waitTip);
		// consume clicks so they do not reach views underneath
		waitLay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * An empty tip is ignored, so this cannot clear the message to blank.
	 */
	public void setWaitTip(String waitTip) {
		if(StringUtil.isEmpty(waitTip))
			return ;
		waitTv.setText(waitTip);
	}

	public void showWaiting(){
		waitLay.setVisibility(View.VISIBLE);
	}
	
	public void hideWaiting(){
		// GONE rather than INVISIBLE, so the area takes no layout space and stops consuming
		// clicks.
		waitLay.setVisibility(View.GONE);
	}
	
	
}
