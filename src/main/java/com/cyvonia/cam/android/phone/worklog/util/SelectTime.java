/*
 * A dialog with two cyclic wheels, hours 0 to 23 and minutes 00 to 59, for editing either the
 * start or the end of a silent period held as four ints: start hour, start minute, end hour, end
 * minute. setInitValus must be called before the wheels move or OK is pressed, because it supplies
 * that array. Each wheel change writes into the start or end pair according to isStart and
 * refreshes the title with the whole period. OK sends that same array, not a copy, to the caller's
 * Handler and closes the dialog.
 */
package com.cyvonia.cam.android.phone.worklog.util;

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

public class SelectTime extends Dialog implements View.OnClickListener {

	private Context mContext;

	private LinearLayout body = null;

	private WheelView hour;
	private WheelView minute;

	private Button btn_ok;

	/**
	 * The caller's own array, edited in place, so the caller sees wheel changes even without the
	 * OK message.
	 */
	private int[] silentValues = null;
	/**
	 * Holds the Message for the latest OK press; a fresh one is taken on each press, since a
	 * Message that has been sent cannot be sent again.
	 */
	private Message msg = new Message();

	/**
	 * Replaced in the constructor by Helper.getWheelFontSize.
	 */
	private int wheelFontSize = 30;

	private boolean isStart; // 指明是开始时间还是结束时间
	private TextView titleTextView;

	/**
	 * Only messages whose what equals 1001 update the values; any other message is ignored.
	 */
	private Handler timeChangeHandler = new Handler() { // 时间轮滑改变后发出该消息
		public static final int changeFlag = 1001;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case changeFlag:
				if (isStart) { // 开始时间

					silentValues[0] = hour.getCurrentItem();
					silentValues[1] = minute.getCurrentItem();

				} else { // 结束时间

					silentValues[2] = hour.getCurrentItem();
					silentValues[3] = minute.getCurrentItem();

				}
				// Shows both pairs, whichever pair is being edited.
				titleTextView.setText(BodySlientTime.getShowTime(silentValues[0], silentValues[1], silentValues[2],
						silentValues[3]));
				break;
			default:
				break;
			}
		}
	};

	private Handler timeHandler;

	/**
	 * The isStart given here is overwritten by setInitValus. The handler receives the OK message.
	 */
	public SelectTime(Context context, int theme, Handler handler, boolean isStart) {
		super(context, theme);
		mContext = context;
		this.timeHandler = handler;
		this.isStart = isStart;
		setCanceledOnTouchOutside(true);
		LayoutInflater inflater = LayoutInflater.from(context);
		body = (LinearLayout) inflater.inflate(R.layout.time_select, null);
		wheelFontSize = Helper.getWheelFontSize(context);
		initDateWheel();
		setContentView(body);
	}

	private void initDateWheel() {
		hour = (WheelView) body.findViewById(R.id.select_time_hour);
		minute = (WheelView) body.findViewById(R.id.select_time_minute);

		titleTextView = (TextView) body.findViewById(R.id.select_time_show);

		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

		// Each wheel gets three eighths of the screen width; 1080px gives 405px per wheel.
		hour.getLayoutParams().width = dm.widthPixels * 3 / 8;
		minute.getLayoutParams().width = dm.widthPixels * 3 / 8;

		btn_ok = (Button) body.findViewById(R.id.select_time_OkButton);
		btn_ok.setOnClickListener(this);

		// The range starts at 0, so an item index equals its value, and getCurrentItem can be
		// stored directly as an hour or minute. "%02d" shows 7 as 07.
		hour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		hour.setLabel("时");
		hour.TEXT_SIZE = wheelFontSize;

		hour.setChangeHandler(timeChangeHandler);
		minute.setChangeHandler(timeChangeHandler);

		minute.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		minute.setLabel("分");
		minute.TEXT_SIZE = wheelFontSize;
		minute.setCyclic(true);

		hour.setCyclic(true);
	}

	public void setInitValus(int[] initValues, boolean isStart) {
		silentValues = initValues;
		this.isStart = isStart;

		// Positions only the wheels for the pair being edited; the other pair in the array is left
		// as it is.
		if (isStart) {
			hour.setCurrentItem(initValues[0]);
			minute.setCurrentItem(initValues[1]);

		} else {

			hour.setCurrentItem(initValues[2]);
			minute.setCurrentItem(initValues[3]);

		}
		titleTextView.setText(BodySlientTime.getShowTime(initValues[0], initValues[1], initValues[2], initValues[3]));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_time_OkButton:

			msg = Message.obtain();
			msg.obj = silentValues;
			// what stays 0, so the caller can tell this message apart only by the Handler it
			// reaches and by its obj.
			timeHandler.sendMessage(msg);

			dismiss();

			break;

		default:
			break;
		}

	}

}
