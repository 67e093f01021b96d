/*
 * Shows a date line and an HH:MM clock built from digit images, using CAMApp's server time. A
 * Timer fires every second and posts message 0 to timeHandler, whose handleMessage calls setImag
 * to redraw the digits on the handler's thread. The timer starts in initView, is cancelled on
 * detach and is recreated on the next attach. The date text and the time-of-day background are set
 * only once, in initView, so the timer does not refresh them.
 */
package com.cyvonia.cam.android.phone.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DatePeriodUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ClockView extends RelativeLayout {
	// 显示时间
	private LinearLayout.LayoutParams mParams;
	private RelativeLayout clockLay, body;
	private LinearLayout clockTimeLay;;
	private Context mContext;
	private Calendar calendar;
	private LayoutInflater inflater;
	private TextView clockDate;
	// 时钟图片
	private ImageView clockH1, clockH2, clockM1, clockM2, clockDevide;

	private CAMApp app;
	private LayoutProportion proportion;
	private Timer clockTimer;

	private int[] digitalClockImage = { R.drawable.time_0, R.drawable.time_1,
			R.drawable.time_2, R.drawable.time_3, R.drawable.time_4,
			R.drawable.time_5, R.drawable.time_6, R.drawable.time_7,
			R.drawable.time_8, R.drawable.time_9 };

	public ClockView(Context context, CAMApp app) {
		super(context);
		mContext = context;
		this.app = app;
		proportion = app.getProportion();
		// 根据屏幕适配
		int width = (int) (proportion.screenW * 0.7 * 0.2);
		// 图片尺寸
		int heigth = (int) (proportion.checkedMap_h * 0.3);
		// 时钟图片布局
		mParams = new LinearLayout.LayoutParams(width, heigth);
		// clockTask and timeHandler are field initializers that run before this constructor body,
		// so initView can already schedule and post with them.
		initView();
		addView(body);
	}

	private void initView() {
		inflater = LayoutInflater.from(mContext);
		body = (RelativeLayout) inflater.inflate(R.layout.clock_view, null);
		clockLay = (RelativeLayout) body.findViewById(R.id.clock_body);
		clockTimeLay = (LinearLayout) body.findViewById(R.id.clock_time);
		clockDate = (TextView) body.findViewById(R.id.clock_date);
		// The date is computed here only, so it stays unchanged across midnight until the view is
		// rebuilt.
		clockDate.setText(DateFormatUtil.SHORT_DATE_WITH_YEAR.format(CAMApp
				.getServerTime())
				+ " "
				+ DatePeriodUtil.getWeekDay(CAMApp.getServerTime()));

		clockH1 = (ImageView) body.findViewById(R.id.clock_time_h1);
		clockH2 = (ImageView) body.findViewById(R.id.clock_time_h2);
		clockM1 = (ImageView) body.findViewById(R.id.clock_time_m1);
		clockM2 = (ImageView) body.findViewById(R.id.clock_time_m2);
		clockDevide = (ImageView) body.findViewById(R.id.clock_time_devide);

		clockH1.setLayoutParams(mParams);
		clockH2.setLayoutParams(mParams);
		clockM1.setLayoutParams(mParams);
		clockM2.setLayoutParams(mParams);
		clockDevide.setLayoutParams(mParams);

		// 设置背景
		setBackground();
		// Digits are drawn at once rather than waiting for the first timer tick.
		setImag();
		clockTimer = new Timer();
		// Delay 0 and period 1000 ms: the first tick is immediate, then one tick per second on the
		// Timer's own thread.
		clockTimer.schedule(clockTask, 0, 1000);
	}

	/**
	 * 设置时钟图片
	 */
	public void setImag() {
		Date time = CAMApp.getServerTime();
		int hour = time.getHours();
		int min = time.getMinutes();
		int sec = time.getSeconds();
		// Hours 0..23 and minutes 0..59 keep every digit within 0..9; for example, 09:47 gives
		// images 0, 9, 4, 7.
		int H1 = hour / 10;// 时钟
		int H2 = hour % 10;

		int M1 = min / 10;// 分钟
		int M2 = min % 10;

		clockH1.setImageResource(digitalClockImage[H1]);
		clockH2.setImageResource(digitalClockImage[H2]);
		clockM1.setImageResource(digitalClockImage[M1]);
		clockM2.setImageResource(digitalClockImage[M2]);
	}

	/**
	 * Returns a new ImageView whose background (not its image) is the digit drawable for 0..9; any
	 * other value, such as -1 or 10, gives the colon.
	 */
	public ImageView GetImag(int bit) {
		ImageView image;
		switch (bit) {
		case 0:
			image = new ImageView(mContext);
			image.setBackgroundResource(R.drawable.time_0);
			image.setLayoutParams(mParams);
			break;
		case 1:
			image = new ImageView(mContext);
			image.setBackgroundResource(R.drawable.time_1);
			image.setLayoutParams(mParams);
			break;
		case 2:
			image = new ImageView(mContext);
			image.setBackgroundResource(R.drawable.time_2);
			image.setLayoutParams(mParams);
			break;
		case 3:
			image = new ImageView(mContext);
			image.setBackgroundResource(R.drawable.time_3);
			image.setLayoutParams(mParams);
			break;
		case 4:
			image = new ImageView(mContext);
			image.setBackgroundResource(R.drawable.time_4);
			image.setLayoutParams(mParams);
			break;
		case 5:
			image = new ImageView(mContext);
			image.setBackgroundResource(R.drawable.time_5);
			image.setLayoutParams(mParams);
			break;
		case 6:
			image = new ImageView(mContext);
			image.setBackgroundResource(R.drawable.time_6);
			image.setLayoutParams(mParams);
			break;
		case 7:
			image = new ImageView(mContext);
			image.setBackgroundResource(R.drawable.time_7);
			image.setLayoutParams(mParams);
			break;

		case 8:
			image = new ImageView(mContext);
			image.setBackgroundResource(R.drawable.time_8);
			image.setLayoutParams(mParams);
			break;
		case 9:
			image = new ImageView(mContext);
			image.setBackgroundResource(R.drawable.time_9);
			image.setLayoutParams(mParams);
			break;
		default:// 冒号
			image = new ImageView(mContext);
			image.setBackgroundResource(R.drawable.time_thecolon);
			image.setLayoutParams(mParams);
		}
		return image;
	}

	/**
	 * 时钟图片定时刷新
	 */
	TimerTask clockTask = new TimerTask() {

		@Override
		public void run() {
			// 想界面发送消息
			timeHandler.sendEmptyMessage(0);
		}
	};

	/**
	 * A no-argument Handler binds to the Looper of the thread constructing this view, and setImag
	 * runs on that thread.
	 */
	Handler timeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				setImag();
			}

		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// On the first attach the timer from initView still exists, so no second timer is started;
		// it is rebuilt only after a detach has nulled it.
		if (clockTimer == null) {
			clockTask = new TimerTask() {

				@Override
				public void run() {
					timeHandler.sendEmptyMessage(0);
				}
			};
			clockTimer = new Timer();
			clockTimer.schedule(clockTask, 0, 1000);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// A cancelled Timer cannot be rescheduled, so it is discarded and a fresh one is made on
		// re-attach.
		if (clockTimer != null) {
			clockTimer.cancel();
			clockTimer = null;
		}
		// Drops ticks already queued, so setImag does not run after detach.
		timeHandler.removeMessages(0);
		super.onDetachedFromWindow();
	}

	public void setBackground() {
		// 实例化日历类，得到当前时间和日期信息
		Calendar cd = Calendar.getInstance();
		// 取出小时信息
		int hour = cd.get(Calendar.HOUR_OF_DAY);

		// Uses the device's local hour, not server time; for example, 13:30 gives pic03, and 19:00
		// through 04:59 fall through to pic06.
		if (hour >= 5 && hour < 8) {
			clockLay.setBackgroundResource(R.drawable.time_pic01);
		} else if (hour >= 8 && hour < 11) {
			clockLay.setBackgroundResource(R.drawable.time_pic02);
		} else if (hour >= 11 && hour < 14) {
			clockLay.setBackgroundResource(R.drawable.time_pic03);
		} else if (hour >= 14 && hour < 17) {
			clockLay.setBackgroundResource(R.drawable.time_pic04);
		} else if (hour >= 17 && hour < 19) {
			clockLay.setBackgroundResource(R.drawable.time_pic05);
		} else {
			clockLay.setBackgroundResource(R.drawable.time_pic06);
		}
	}

}
