/*
 * A dialog that reuses the date-time wheel layout to pick a duration in half-hour steps: the first
 * wheel holds whole hours 0 to 24, the second "0" or "0.5", and the third only the fixed unit
 * label. Scrolling refreshes the top text through mDateHandler, and OK turns the wheel positions
 * into "N" or "N.5", refuses 24.5, and otherwise sends that string to the caller's handler and
 * closes. Positions rather than labels carry the values, so the first wheel's index is the hour
 * count.
 */
package com.cyvonia.cam.android.phone.subview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.subview.wheelutil.ArrayWheelAdapter;
import com.cyvonia.cam.android.phone.subview.wheelutil.WheelView;
import com.cyvonia.cam.android.phone.util.Helper;

public class HoursSelect extends Dialog implements View.OnClickListener {

	private LinearLayout body = null;
	private TextView showDateTime;
	private WheelView monthAndDay;
	private WheelView hour;
	private WheelView minute;
	private Button btn_ok;
	private String[] monthAndDays;
	private Handler dateHandler;
	private Context mContext;
	private final String FORMAT2 = "%02d";
	private int currentYearCount;
	private int nextYearCount;
	private int currentDayIndex;
	/**
	 * 根据屏幕密度来计算的wheel字体大小
	 */
	private int fontSize = 30;
	/**
	 * Index 0 means a whole hour and index 1 a half hour; getHours and the change handler read the
	 * index, not this text.
	 */
	private String[] hours = new String[] { "0", "0.5" };
	private  String[] unit = new String[] { "小时" };

	public HoursSelect(Context context, int theme, Handler dateHandler) {
		super(context, theme);
		mContext = context;
		this.dateHandler = dateHandler;
		this.setCanceledOnTouchOutside(true);
		body = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.leavebill_dataselect, null);
		// Here this returns the whole-hour labels "0" to "24", not calendar days.
		monthAndDays = getMonthAndDays();
		fontSize=Helper.getWheelFontSize(this.mContext);
		initDateWheel();
		setContentView(body);
	}

	private void initDateWheel() {

		showDateTime = (TextView) body
				.findViewById(R.id.leavebill_date_time_show);
		monthAndDay = (WheelView) body
				.findViewById(R.id.leavebill_monthandday);
		hour = (WheelView) body.findViewById(R.id.leavebill_hour);
		minute = (WheelView) body.findViewById(R.id.leavebill_minute);

		DisplayMetrics metric = mContext.getResources().getDisplayMetrics();
		int width = metric.widthPixels; // 屏幕宽度（像素）

		monthAndDay.getLayoutParams().width =width * 12 * 11 / 260;

		hour.getLayoutParams().width = width * 12 * 9 / 520;
		minute.getLayoutParams().width = width * 12 * 9 / 520;

		btn_ok = (Button) body
				.findViewById(R.id.leavebill_date_time_OkButton);
		btn_ok.setOnClickListener(this);

		// Matches the wheels' starting positions of 0 and 0.
		showDateTime.setText("0.0小时");

		monthAndDay.setChangeHandler(mDateHandler);
		monthAndDay.setAdapter(new ArrayWheelAdapter<String>(monthAndDays));
		// currentDayIndex is never assigned in this class, so the first wheel starts at 0 hours.
		monthAndDay.setCurrentItem(currentDayIndex);
		monthAndDay.TEXT_SIZE = fontSize;

		hour.setChangeHandler(mDateHandler);
		hour.setAdapter(new ArrayWheelAdapter<String>(hours));
		hour.TEXT_SIZE = fontSize;

		minute.setChangeHandler(mDateHandler);
		minute.setAdapter(new ArrayWheelAdapter<String>(unit));
		minute.TEXT_SIZE = fontSize;

		hour.setCurrentItem(0);
		minute.setCurrentItem(0);

		// 对wheelview的滚轮背景设置透明色
		monthAndDay.setWheelBgTrans();
		hour.setWheelBgTrans();
		minute.setWheelBgTrans();

	}

	/**
	 * 设置上一次设定过的时长
	 * 
	 * @param date
	 *            上次设定的形如 3.5 的时长
	 */
	public void setLastSetDateTime(String date) {
		// Expects digits on both sides of a dot, e.g. "3.5" puts the first wheel at 3 and the
		// second at half; any non-zero fraction such as "2.25" also selects half, and input
		// without a dot has no second part.
		String[] tmp = date.split("\\.");
		int c = Integer.parseInt(tmp[0]);
		int h = Integer.parseInt(tmp[1]);
		monthAndDay.setCurrentItem(c);
		if (h == 0) {
			hour.setCurrentItem(0);
		} else {
			hour.setCurrentItem(1);
		}
		minute.setCurrentItem(0);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leavebill_date_time_OkButton:
			String hour = getHours();
			// 24 whole hours is accepted; only the half step beyond it is refused.
			if (hour.equals("24.5")) {
				Toast.makeText(mContext, "时长必须小于24小时", Toast.LENGTH_LONG).show();
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("hour", hour);
				Message msg = new Message();
				msg.obj = bundle;
				// The what code is always 0, so callers cannot tell several duration dialogs apart
				// by it.
				msg.what = 0;
				dateHandler.sendMessage(msg);
				dismiss();

			}
			break;
		default:
			break;
		}

	}

	private String getHours() {
		// Positions 3 and 1 give "3.5"; positions 3 and 0 give "3", without the ".0" the top text
		// shows.
		if (this.hour.getCurrentItem() == 0) {
			return this.monthAndDay.getCurrentItem() + "";
		} else {
			return this.monthAndDay.getCurrentItem() + ".5";
		}
	}

	private Handler mDateHandler = new Handler() {
		public static final int changeFlag = 1001;

		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case changeFlag:
				String text = null;
				if (hour.getCurrentItem() == 0) {
					// The second wheel's index is 0 here, so this yields e.g. "3.0小时".
					text = monthAndDay.getCurrentItem() + "."+ hour.getCurrentItem()+"小时";
				}else {
					text = monthAndDay.getCurrentItem()+".5小时";
				}
				showDateTime.setText(text);
				break;
			default:
				break;
			}

		};

	};

	private String[] getMonthAndDays() {
		// 25 entries, so both 0 and 24 hours are selectable.
		String[] hours = new String[25];
		for (int i = 0; i < hours.length; i++) {
			hours[i] = i + "";
		}
		return hours;
	}
}
