/*
 * Shows a dialog with cyclic hour (00–23) and minute (00–59) wheels for editing one time inside a
 * four-slot array of start hour, start minute, end hour and end minute. setInitValus or initValus
 * keeps the caller's array and edits a clone. Each wheel change writes both wheel positions into
 * the start or end pair of the clone, chosen by isStart, and refreshes the title with either the
 * single start time or the whole range. Only OK copies the clone back into the caller's array and
 * sends that array to the Handler; closing any other way leaves it untouched. One init method must
 * run before the wheels move, because the change handler indexes the working array.
 */
package com.cyvonia.cam.android.phone.subview;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.subview.wheelutil.NumericWheelAdapter;
import com.cyvonia.cam.android.phone.subview.wheelutil.WheelView;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.view.BodySlientTime;

import java.util.Calendar;

public class TimeSelect extends Dialog implements View.OnClickListener {
	private Context mContext;
	private LinearLayout body = null;
	private Handler timeHandler;
	private WheelView hour;
	private WheelView minute;
	private Button btn_ok,btn_cancel;
	/**
	 * Pads wheel labels to two digits, e.g. 7 shows as 07.
	 */
	private final String FORMAT2 = "%02d";
	private boolean isStart;
	private int[] silentValues = null;
	private int[] callerValues = null;
	/**
	 * This message never gets a what, so the caller receives the result with what 0.
	 */
	private Message msg = new Message();
	private int wheelFontSize = 30;
	private TextView titleTextView;
	private boolean isLogSelectTime = false;// 为 true 时标题只显示单个时间
	
	private Handler timeChangeHandler = new Handler(){
		public static final int changeFlag = 1001;

		@Override
		public void handleMessage(Message msg) {
			 if(msg.what == changeFlag) {
				 // Writes into a working copy; the caller's array is updated only when OK is
				 // pressed.
				 if(isStart){
					 silentValues[0] = hour.getCurrentItem();
					 silentValues[1] = minute.getCurrentItem();
				 } else {
					 // The end pair lives in slots 2 and 3; the start pair in slots 0 and 1 keeps
					 // its values.
					 silentValues[2] = hour.getCurrentItem();
					 silentValues[3] = minute.getCurrentItem();
				 }
				 // Single-time mode shows only the start pair from slots 0 and 1.
				 if(isLogSelectTime){
					 titleTextView.setText(BodySlientTime.showTime((silentValues[0]),
								(silentValues[1])));
				 }else{
					 titleTextView.setText(BodySlientTime.getShowTime((silentValues[0]),
								(silentValues[1]), (silentValues[2]), (silentValues[3])));
				 }
			 }
		}
	};

	// isStart 是否是获取开始时间
	public TimeSelect(Context context, int theme, Handler h, boolean isStart,boolean isLogSelectTime) {
		super(context, theme);
		mContext = context;
		timeHandler = h;
		this.isStart = isStart;
		this.setCanceledOnTouchOutside(true);
		this.isLogSelectTime = isLogSelectTime;
		body = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.time_select, null);
		wheelFontSize = Helper.getWheelFontSize(context);
		initDateWheel();
		setContentView(body);
	}

	private void initDateWheel() {
		hour = (WheelView) this.body.findViewById(R.id.select_time_hour);
		minute = (WheelView) this.body.findViewById(R.id.select_time_minute);
		titleTextView = (TextView) this.body.findViewById(R.id.select_time_show);
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// Each wheel takes three eighths of the screen width: 1080 px gives 405 px per wheel.
		hour.getLayoutParams().width = dm.widthPixels*3/8;
		minute.getLayoutParams().width =dm.widthPixels*3/8;
		btn_ok = (Button) body.findViewById(R.id.select_time_OkButton);
		btn_ok.setOnClickListener(this);
		Calendar.getInstance();
		hour.setAdapter(new NumericWheelAdapter(0, 23,FORMAT2));
		hour.setLabel("时");
		hour.TEXT_SIZE = wheelFontSize;
		hour.setChangeHandler(timeChangeHandler);
		minute.setChangeHandler(timeChangeHandler);
		minute.setAdapter(new NumericWheelAdapter(0, 59,FORMAT2));
		minute.setLabel("分");
		minute.TEXT_SIZE = wheelFontSize;
		minute.setCyclic(true);
		hour.setCyclic(true);
	}

	/**
	 * The array needs at least four slots, and isStart here replaces the constructor's value for
	 * later wheel changes; e.g. {22,0,7,30} with isStart false puts the wheels on 07:30 and shows
	 * the full range.
	 */
	public void setInitValus(int[] silentValues, boolean isStart){
		this.callerValues = silentValues;
		this.silentValues = silentValues.clone();
		this.isStart = isStart;
		if(isStart){
			hour.setCurrentItem(silentValues[0]);
			minute.setCurrentItem(silentValues[1]);
		} else {
			hour.setCurrentItem(silentValues[2]);
			minute.setCurrentItem(silentValues[3]);
		}
		titleTextView.setText(BodySlientTime.getShowTime((silentValues[0]),
				(silentValues[1]), (silentValues[2]), (silentValues[3])));
	}
	
	/**
	 * Only slots 0 and 1 go into the wheels and the title; the wheels still edit the pair chosen
	 * by the constructor's isStart.
	 */
	public void initValus(int[] silentValues){
		this.callerValues = silentValues;
		this.silentValues = silentValues.clone();
		this.isStart = isStart;
		hour.setCurrentItem(silentValues[0]);
		minute.setCurrentItem(silentValues[1]);
		titleTextView.setText(BodySlientTime.showTime((silentValues[0]),(silentValues[1])));
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.select_time_OkButton) {
			// arraycopy writes into the caller's own array, so the caller sees the new values even
			// without reading msg.obj; with no init call, callerValues is null and obj is sent as
			// null.
			if (callerValues != null) {
				System.arraycopy(silentValues, 0, callerValues, 0, silentValues.length);
			}
			msg.obj = callerValues;
			timeHandler.sendMessage(msg);
			this.dismiss();
		}

	}
}
