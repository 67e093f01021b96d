/*
 * Inflates a general title bar with a back control, an optional title and an optional right-side
 * text or image. Clicks on the back and right areas go to the caller's Handler as MESSAGE_GOBACK
 * and MESSAGE_RIGHT, with no data. The right area gets its listener at construction, and
 * showRightTv or showRightImg make it visible later.
 */
package com.cyvonia.cam.android.attendsts.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

public class NavigationViewCommon extends RelativeLayout {

	public static final int MESSAGE_GOBACK = 1;
	public static final int MESSAGE_RIGHT = 2;
	
	private Context mContext;
	private RelativeLayout rightLay;
	private ImageView rightImg;
	private TextView rightTv;
	
	private Handler mHandler;

	public NavigationViewCommon(Context context, Handler mHandler,
			String backName, String titleStr) {
		super(context);
		mContext = getContext();
		this.mHandler = mHandler;
		initView(backName, titleStr);
	}

	private void initView(String backName, String titleStr) {
		LayoutProportion proportion = CAMApp.getInstance().getProportion();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		RelativeLayout rootLayout = (RelativeLayout) inflater.inflate(
				R.layout.view_navigation_common, null);
		this.addView(rootLayout);
		
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
		TextView titleTv = (TextView) findViewById(androidx.media.R.id.title);
		// A non-empty title is set and given a width of 45% of the screen, so 1080 px gives 486.
		// An empty title keeps the layout's text and width.
		if(!StringUtil.isEmpty(titleStr)){
			titleTv.setText(titleStr);
			titleTv.getLayoutParams().width = (int) (proportion.screenW * 0.45);
		}
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
		ImageView backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
		TextView backText = (TextView) findViewById(R.id.navigation_back_text);
		if(!StringUtil.isEmpty(backName)){
			backText.setText(backName);
		}
		
		rightLay = (RelativeLayout) findViewById(R.id.navigation_right_layout);
		rightImg = (ImageView)findViewById(R.id.navigation_right_create);
		rightTv = (TextView)findViewById(R.id.navigation_right_text);
		
		titleLayout.getLayoutParams().height = proportion.titleH;
			
		backIcon.getLayoutParams().height = proportion.title_backH;
		backIcon.getLayoutParams().width = proportion.title_backW;
		backLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mHandler != null){
					mHandler.sendEmptyMessage(MESSAGE_GOBACK);
				}
			}
		});
		
		// The same code is sent whether the right area shows text or an image, so the message
		// alone does not say which one was configured.
		rightLay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mHandler != null){
					mHandler.sendEmptyMessage(MESSAGE_RIGHT);
				}
			}
		});
	}

	/**
	 * Makes the right container visible and sets its text; the text view's own visibility is left
	 * as the layout declares it.
	 */
	public void showRightTv(String strTv){
		rightLay.setVisibility(View.VISIBLE);
		rightTv.setText(strTv);
	}

	/**
	 * Unlike showRightTv, this also makes the image view visible, and it applies resId as the
	 * background rather than the image source.
	 */
	public void showRightImg(int resId){
		rightLay.setVisibility(View.VISIBLE);
		rightImg.setVisibility(View.VISIBLE);
		rightImg.setBackgroundResource(resId);
	}

	
}
