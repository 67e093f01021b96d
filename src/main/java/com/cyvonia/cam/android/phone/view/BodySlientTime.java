/*
 * Lets the user choose a daily silent period with hour and minute wheels, editing either the start
 * or the stop time. The four-int array given to setInitValues (start hour, start minute, stop
 * hour, stop minute) is kept by reference. TimeHandler updates it in place as the wheels change,
 * and getSilentValue returns that same array. Clicking the start or stop row picks which pair the
 * wheels edit and highlights that row. setInitValues must run before any click or wheel change,
 * since both index the array. The static helpers format times and describe a period, marking one
 * that crosses midnight.
 */
package com.cyvonia.cam.android.phone.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.subview.wheelutil.NumericWheelAdapter;
import com.cyvonia.cam.android.phone.subview.wheelutil.WheelView;

public class BodySlientTime extends BodyBase {
	
	private TextView silentStartTime;
	private TextView silentStopTime;
	private WheelView silentSetHour;
	private WheelView silentSetMinute;
	private LinearLayout startShowLayout;
	private LinearLayout stopShowLayout;
	private LinearLayout silentTimeSetLayout;
	private LinearLayout topMarginLayout;
	private int[] silentTimeSetValue;
	
	private Context mContext;
	private CAMApp app;
	
	/**
	 * Chooses whether wheel changes write indices 0–1 (start) or 2–3 (stop) of the array.
	 */
	private boolean isStartSet = true; //是否处于设置开始时间状态
	
	public BodySlientTime(Context context,CAMApp application) {
		super(context);
		mContext=context;
		app=application;
		
		RelativeLayout timeSetLayout = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.silent_time_setting, null);
		initView(timeSetLayout);
		
		addView(timeSetLayout);
	}
	
	/**
	 * Needs at least four values; hours 0–23 and minutes 0–59 are used directly as wheel indices.
	 * It always returns to editing the start time.
	 */
	public void setInitValues(int[] setValues){
		silentTimeSetValue=setValues;
		isStartSet = true;
		
		silentStartTime.setText(getStartTime(setValues[0], setValues[1]));
		silentStopTime.setText(getStopTime(setValues[2], setValues[3]));
		
		silentSetHour.setCurrentItem(setValues[0]);
		silentSetMinute.setCurrentItem(setValues[1]);
		
		startShowLayout.setBackgroundResource(R.drawable.blue_top_corner);
		stopShowLayout.setBackgroundResource(R.drawable.set_nocorner_bg);
	}
	
	public int[] getSilentValue(){
		return silentTimeSetValue;
	}
	
	private void initView(RelativeLayout timeSetLayout){
		
		silentStartTime=(TextView) timeSetLayout.findViewById(R.id.silent_time_start_content);
		silentStopTime=(TextView) timeSetLayout.findViewById(R.id.silent_time_stop_content);
		silentSetHour=(WheelView) timeSetLayout.findViewById(R.id.silent_time_set_hour);
		silentSetMinute=(WheelView) timeSetLayout.findViewById(R.id.silent_time_set_minute);
		startShowLayout=(LinearLayout) timeSetLayout.findViewById(R.id.start_silent_time_show);
		stopShowLayout=(LinearLayout) timeSetLayout.findViewById(R.id.stop_silent_time_show);
		silentTimeSetLayout=(LinearLayout) timeSetLayout.findViewById(R.id.silent_time_set_layout);
		topMarginLayout=(LinearLayout) timeSetLayout.findViewById(R.id.silent_top_margin_layout);
		
		//设置点击监听
		startShowLayout.setOnClickListener(new StartSetOnclickListener());
		stopShowLayout.setOnClickListener(new StopSetOnclickListener());
		
		//构造滑轮响应handler监听
		TimeHandler handler = new TimeHandler();
		// One handler serves both wheels, so any change re-reads both wheels and writes the hour
		// and minute together.
		silentSetHour.setChangeHandler(handler);
		silentSetMinute.setChangeHandler(handler);
		
		//构建时间Wheel滑轮适配器
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(0, 23,"%02d");
		silentSetHour.setAdapter(hourAdapter);
		silentSetHour.setLabel("时");
		silentSetHour.TEXT_SIZE = 35;
		// Cyclic wheels wrap, so scrolling past 23 returns to 00.
		silentSetHour.setCyclic(true);
		
		NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(0, 59,"%02d");
		silentSetMinute.setAdapter(minuteAdapter);
		silentSetMinute.setLabel("分");
		silentSetMinute.TEXT_SIZE = 35;
		silentSetMinute.setCyclic(true);
		
		//设定Wheel滑轮大小
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		// For example, a 1280 px screen with a 50 px status bar and a 90 px title gives 1140.
		// Integer division then makes the wheel area 456, each time row 114, and the top margin
		// 228.
		int layoutHeight = metrics.heightPixels - app.getStatusHeight()-app.getProportion().titleH;
		silentTimeSetLayout.getLayoutParams().height = 2*layoutHeight/5;
		startShowLayout.getLayoutParams().height = stopShowLayout.getLayoutParams().height = layoutHeight * 1 / 10;
		
		topMarginLayout.getLayoutParams().height=layoutHeight * 1 / 5;
	}
	
	private class StartSetOnclickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			isStartSet = true;
			startShowLayout.setBackgroundResource(R.drawable.blue_top_corner);
			stopShowLayout.setBackgroundResource(R.drawable.set_nocorner_bg);
			// Loads the stored start pair into the wheels so editing continues from the saved
			// value.
			silentSetHour.setCurrentItem(silentTimeSetValue[0]);
			silentSetMinute.setCurrentItem(silentTimeSetValue[1]);
		}
	}
	
	
	private class StopSetOnclickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			isStartSet = false;
			startShowLayout.setBackgroundResource(R.drawable.set_nocorner_bg);
			stopShowLayout.setBackgroundResource(R.drawable.blue_bottom_corner);
			silentSetHour.setCurrentItem(silentTimeSetValue[2]);
			silentSetMinute.setCurrentItem(silentTimeSetValue[3]);
		}
	}
		
	//时间变化滑轮Handler
	private class TimeHandler extends Handler{
		/**
		 * Only messages with this what value update the times; others are ignored.
		 */
		public static final int changeFlag=1001;
		@Override
		public void handleMessage(Message msg){
			if(msg.what == changeFlag){
				if(isStartSet){
					silentTimeSetValue[0]=silentSetHour.getCurrentItem();
					silentTimeSetValue[1]=silentSetMinute.getCurrentItem();
				}
				else {
					silentTimeSetValue[2]=silentSetHour.getCurrentItem();
					silentTimeSetValue[3]=silentSetMinute.getCurrentItem();
				}
				
				// Both labels are refreshed on every change, whichever pair was edited.
				silentStartTime.setText(getStartTime(silentTimeSetValue[0], silentTimeSetValue[1]));
				
				silentStopTime.setText(getStopTime(silentTimeSetValue[2], silentTimeSetValue[3]));
			}
		}	
	}
	
	/**
	 * Pads both parts to two digits, for example (7, 5) gives "07:05"; getStopTime formats the
	 * same way.
	 */
	public static String getStartTime(int hour, int minute) {
		String String_minute = String.format("%02d", hour) + ":"	+ String.format("%02d", minute);
		return String_minute;
	}

	public static String getStopTime(int hour, int minute) {
		String String_minute = String.format("%02d", hour) + ":"+ String.format("%02d", minute);
		return String_minute;
	}

	/**
	 * Compares hours first, then minutes. An earlier start gives a same-day range, a later start
	 * adds 次日 (next day) before the stop time, and equal times mean no period. For example, (22,
	 * 0, 7, 30) gives "每日22:00-次日07:30".
	 */
	public static String getShowTime(int std_hour, int std_minute,
			int end_hour, int end_minute) {
		String tip;
		if (std_hour < end_hour) {
			tip = "每日" + getStartTime(std_hour, std_minute) + "-" + getStopTime(end_hour, end_minute);
		} else if (std_hour > end_hour) {
			tip = "每日" + getStartTime(std_hour, std_minute) + "-次日" + getStopTime(end_hour, end_minute);
		} else if (std_minute < end_minute) {
			tip = "每日" + getStartTime(std_hour, std_minute) + "-" + getStopTime(end_hour, end_minute);
		} else if (std_minute > end_minute) {
			tip = "每日" + getStartTime(std_hour, std_minute) + "-次日" + getStopTime(end_hour, end_minute);
		} else {
			tip = "免打扰时段：无";
		}
		return tip;
	}
	
	/**
	 * For example, (8, 0) gives "每日提醒:08:00".
	 */
	public static String showTime(int hour,int minute){
		String  tip = "每日提醒:" + getStartTime(hour, minute);
		return tip;
	}


	@Override
	public void doAsyncTask() {
		
	}
	
}
