/*
 * Inflates a title bar with a back control, two tabs labelled daily and monthly, an optional
 * "mine" text and an optional right icon, and it only reports user actions to the caller's Handler
 * as Messages. The selected tab is kept in titleType, which starts from the constructor's
 * showType. A tab click changes titleType, restyles the tabs through switchTitle and then posts
 * MESSAGE_SWITCH_TITLE. With a null Handler, clicks post nothing and the tab state stays as it is.
 */
package com.cyvonia.cam.android.attendsts.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

public class AttendStsNavigationView extends RelativeLayout {
	
	/**
	 * Tab types, also sent in arg1 of MESSAGE_SWITCH_TITLE; they have the same values as
	 * DateItemView.DATE_TYPE_DAY and DATE_TYPE_MONTH.
	 */
	public static final int TITLE_TYPE_DAILY = 0;
	public static final int TITLE_TYPE_MONTHLY = 1;

	/**
	 * Message.what codes posted to the caller's Handler; only MESSAGE_SWITCH_TITLE carries data,
	 * the selected tab type in arg1.
	 */
	public static final int MESSAGE_GOBACK = 1;
	public static final int MESSAGE_SWITCH_TITLE = 2;
	public static final int MESSAGE_JUMP_MINE = 4;
	public static final int MESSAGE_TIP = 5;
	
	private final String TITLE_DAILY = "每日";
	private final String TITLE_MONTHLY = "每月";
	private final String MINE = "我的";
	
	private Context mContext;
	private Handler mHandler;
	
	TextView titleLeftTv,titleRightTv;
	View titleLeftLine,titleRightLine;
	/**
	 * Currently selected tab, one of the TITLE_TYPE constants; only the tab listeners change it
	 * after construction.
	 */
	private int titleType;
	
	ImageView rightIcon;

	public AttendStsNavigationView(Context context, Handler mHandler,
			String backName, boolean showMine, int showType) {
		super(context);
		mContext = getContext();
		this.mHandler = mHandler;
		this.titleType = showType;
		initView(backName, showMine);
	}

	private void initView(String backName, boolean showMine) {
		LayoutProportion proportion = CAMApp.getInstance().getProportion();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		RelativeLayout rootLayout = (RelativeLayout) inflater.inflate(
				R.layout.view_navigation_attend_statistics, null);
		this.addView(rootLayout);
		
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
		titleLeftTv = (TextView) findViewById(R.id.title_left);
		titleLeftLine = findViewById(R.id.title_left_underline);
		titleRightTv = (TextView) findViewById(R.id.title_right);
		titleRightLine = findViewById(R.id.title_right_underline);
		titleLeftTv.setText(TITLE_DAILY);
		titleRightTv.setText(TITLE_MONTHLY);
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
		ImageView backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
		TextView backText = (TextView) findViewById(R.id.navigation_back_text);
		// An empty backName leaves the layout's own back text in place.
		if(!StringUtil.isEmpty(backName)){
			backText.setText(backName);
		}
		LinearLayout rightLinanlayout=(LinearLayout)findViewById(R.id.navigation_right_layout);
		rightIcon = (ImageView)findViewById(R.id.navigation_right_create);
		TextView rightText = (TextView) findViewById(R.id.navigation_right_text);
		// The right container and the "mine" text are made visible only here; without showMine
		// they keep their layout visibility and get no click listener.
		if(showMine){
			rightLinanlayout.setVisibility(View.VISIBLE);
			rightText.setText(MINE);
			rightText.setVisibility(View.VISIBLE);
			rightText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mHandler != null){
						mHandler.sendEmptyMessage(MESSAGE_JUMP_MINE);
					}
				}
			});
		}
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
		
		RelativeLayout titleLeftLayout = (RelativeLayout) findViewById(R.id.title_left_layout);
		RelativeLayout titleRightLayout = (RelativeLayout) findViewById(R.id.title_right_layout);
		// This runs after the showMine block, so when the flag is set the "mine" text is hidden
		// even if showMine asked for it.
		if(CAMApp.isAttendBlockUpOpen){
			rightText.setVisibility(View.GONE);
		}
		titleLeftLayout.setOnClickListener(new TitleTabSwitchOnClickListener(true));
		titleRightLayout.setOnClickListener(new TitleTabSwitchOnClickListener(false));
		
	}
	
	public int getShowType(){
		return titleType;
	}
	
	private void switchTitle(){
		switch(titleType){
		case TITLE_TYPE_DAILY://每日
			swith2Daily();
			break;
		case TITLE_TYPE_MONTHLY://每月
			swith2Monthly();
			break;
		}
	}
	
	private void swith2Daily(){
		titleLeftTv.setTextColor(getResources().
				getColor(R.color.title_tab_highlight));
		titleLeftLine.setVisibility(View.VISIBLE);
		titleRightLine.setVisibility(View.INVISIBLE);
	}
	
	private void swith2Monthly(){
		titleLeftLine.setVisibility(View.INVISIBLE);
		titleRightTv.setTextColor(getResources().
				getColor(R.color.title_tab_highlight));
		titleRightLine.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shows the icon with resId as its background and attaches the listener that posts
	 * MESSAGE_TIP, so before the first call the icon has no listener. hideRightImg only hides it,
	 * so the listener remains for the next show.
	 */
	public void showRightImg(int resId){
		rightIcon.setVisibility(View.VISIBLE);
		rightIcon.setBackgroundResource(resId);
		rightIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mHandler != null){
					mHandler.sendEmptyMessage(MESSAGE_TIP);
				}
				
			}
		});
	}
	
	public void hideRightImg(){
		rightIcon.setVisibility(View.GONE);
	}
	
	private class TitleTabSwitchOnClickListener implements OnClickListener{
		private boolean switch2Left;
		
		public TitleTabSwitchOnClickListener(boolean switch2Left){
			this.switch2Left = switch2Left;
		}

		@Override
		public void onClick(View v) {
			if(mHandler == null){
				return;
			}

			// A click on the tab that is already selected posts nothing; for example, tapping the
			// left tab while titleType is 0 returns here.
			if((titleType == TITLE_TYPE_DAILY && switch2Left)
					|| (titleType == TITLE_TYPE_MONTHLY && !switch2Left)){
				return;
			}
			if(switch2Left){
				titleType = TITLE_TYPE_DAILY;
			}else{
				titleType = TITLE_TYPE_MONTHLY;
			}
			
			// Updates the highlight and underline for the new type, then posts it; choosing the
			// right tab sends arg1 = 1.
			switchTitle();
			
			Message msg = new Message();
			msg.what = MESSAGE_SWITCH_TITLE;
			msg.arg1 = titleType;
			mHandler.sendMessage(msg);
		}
		
	}

	
}
