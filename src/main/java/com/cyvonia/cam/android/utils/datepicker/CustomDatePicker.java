package com.cyvonia.cam.android.utils.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.subview.wheelutil.ArrayWheelAdapter;
import com.cyvonia.cam.android.phone.subview.wheelutil.NumericWheelAdapter;
import com.cyvonia.cam.android.phone.subview.wheelutil.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间选择框（底部弹出）：年、月、日、时、分数轮，选择范围为构造时给的开始、结束时间。
 * 确定后以 "yyyy-MM-dd HH:mm" 回调 ResultHandler。
 */
public class CustomDatePicker {

	/** 选择结果，格式 "yyyy-MM-dd HH:mm" */
	public interface ResultHandler {
		void handle(String time);
	}

	private static final String FORMAT = "yyyy-MM-dd HH:mm";

	private final Context context;
	private final ResultHandler handler;
	private final Calendar startCalendar = Calendar.getInstance();
	private final Calendar endCalendar = Calendar.getInstance();
	private final Calendar selectedCalendar = Calendar.getInstance();
	private String title;

	private Dialog dialog;
	private WheelView yearView, monthView, dayView, hourView, minuteView;
	private boolean showDate = true;
	private boolean showTime = true;
	private boolean showDay = true;
	private boolean isLoop = false;
	/** 分钟的可选间隔 */
	private int timespace = 1;

	private final Handler changeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == WheelView.CHANGE_FLAG) {
				updateDays();
			}
		}
	};

	public CustomDatePicker(Context context, ResultHandler resultHandler, String startDate,
			String endDate) {
		this(context, resultHandler, startDate, endDate, null);
	}

	public CustomDatePicker(Context context, ResultHandler resultHandler, String startDate,
			String endDate, String title) {
		this.context = context;
		this.handler = resultHandler;
		this.title = title;
		Date start = parse(startDate);
		Date end = parse(endDate);
		startCalendar.setTime(start != null ? start : new Date(0));
		if (end != null) {
			endCalendar.setTime(end);
		} else {
			endCalendar.set(2100, 0, 1, 0, 0);
		}
	}

	/** 按 "yyyy-MM-dd HH:mm"、"yyyy-MM-dd"、"yyyy年M月d日" 依次尝试 */
	private static Date parse(String text) {
		if (text == null) {
			return null;
		}
		String[] patterns = { FORMAT, "yyyy-MM-dd", "yyyy年M月d日 HH:mm", "yyyy年M月d日" };
		for (String p : patterns) {
			try {
				return new SimpleDateFormat(p, Locale.CHINA).parse(text.trim());
			} catch (ParseException e) {
				// 试下一种
			}
		}
		return null;
	}

	/** 是否显示时、分 */
	public void showSpecificTime(boolean show) {
		showSpecificTime(true, show);
	}

	/** 是否显示年月日、是否显示时分（两者都不显示时只选年月日，如工作委托的日期） */
	public void showSpecificTime(boolean showDate, boolean showTime) {
		this.showDate = showDate || !showTime;
		this.showTime = showTime;
	}

	/** 只选年月 */
	public void hideDay() {
		showDay = false;
	}

	/** 数轮是否循环滚动 */
	public void setIsLoop(boolean isLoop) {
		this.isLoop = isLoop;
	}

	/** 分钟只按此间隔可选（如会议室按时间段预订） */
	public void setTimespace(int timespace) {
		this.timespace = timespace > 0 ? timespace : 1;
	}

	/** 弹出，初始选中 time（格式 "yyyy-MM-dd HH:mm"） */
	public void show(String time) {
		Date date = parse(time);
		selectedCalendar.setTime(date != null ? date : new Date());
		clamp(selectedCalendar);
		buildDialog();
		dialog.show();
	}

	private void clamp(Calendar c) {
		if (c.before(startCalendar)) {
			c.setTimeInMillis(startCalendar.getTimeInMillis());
		} else if (c.after(endCalendar)) {
			c.setTimeInMillis(endCalendar.getTimeInMillis());
		}
	}

	private int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
				context.getResources().getDisplayMetrics());
	}

	private WheelView addWheel(LinearLayout parent, int min, int max, String format, String label,
			int current, boolean visible) {
		WheelView wheel = new WheelView(context);
		wheel.TEXT_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				context.getResources().getDisplayMetrics());
		wheel.setAdapter(new NumericWheelAdapter(min, max, format));
		wheel.setLabel(label);
		wheel.setCyclic(isLoop);
		wheel.setWheelBgTrans();
		wheel.setCurrentItem(current - min);
		wheel.setChangeHandler(changeHandler);
		wheel.setVisibility(visible ? View.VISIBLE : View.GONE);
		parent.addView(wheel, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, label.equals("年") ? 1.4f : 1f));
		return wheel;
	}

	private void buildDialog() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		int pad = dp(14);
		TextView cancel = new TextView(context);
		cancel.setText("取消");
		cancel.setTextColor(Color.parseColor("#999999"));
		cancel.setPadding(pad, pad, pad, pad);
		bar.addView(cancel);
		TextView titleView = new TextView(context);
		titleView.setText(title == null ? "" : title);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(Color.parseColor("#333333"));
		bar.addView(titleView, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		TextView ok = new TextView(context);
		ok.setText("确定");
		ok.setTextColor(Color.parseColor("#1E90FF"));
		ok.setPadding(pad, pad, pad, pad);
		bar.addView(ok);
		root.addView(bar);

		LinearLayout wheels = new LinearLayout(context);
		wheels.setOrientation(LinearLayout.HORIZONTAL);
		wheels.setPadding(dp(8), 0, dp(8), dp(8));
		Calendar c = selectedCalendar;
		yearView = addWheel(wheels, startCalendar.get(Calendar.YEAR),
				endCalendar.get(Calendar.YEAR), null, "年", c.get(Calendar.YEAR), showDate);
		monthView = addWheel(wheels, 1, 12, "%02d", "月", c.get(Calendar.MONTH) + 1, showDate);
		dayView = addWheel(wheels, 1, c.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d", "日",
				c.get(Calendar.DAY_OF_MONTH), showDate && showDay);
		hourView = addWheel(wheels, 0, 23, "%02d", "时", c.get(Calendar.HOUR_OF_DAY), showTime);
		minuteView = addWheel(wheels, 0, 59, "%02d", "分", c.get(Calendar.MINUTE), showTime);
		if (timespace > 1) {
			String[] minutes = new String[(59 / timespace) + 1];
			for (int i = 0; i < minutes.length; i++) {
				minutes[i] = String.format(Locale.CHINA, "%02d", i * timespace);
			}
			minuteView.setAdapter(new ArrayWheelAdapter<String>(minutes));
			minuteView.setCurrentItem(c.get(Calendar.MINUTE) / timespace);
		}
		root.addView(wheels);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
		}
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar result = getSelected();
				clamp(result);
				if (handler != null) {
					handler.handle(new SimpleDateFormat(FORMAT, Locale.CHINA).format(result
							.getTime()));
				}
				dialog.dismiss();
			}
		});
	}

	/** 年或月变了，日的范围跟着变 */
	private void updateDays() {
		if (yearView == null || dayView == null) {
			return;
		}
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(startCalendar.get(Calendar.YEAR) + yearView.getCurrentItem(),
				monthView.getCurrentItem(), 1);
		int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		if (dayView.getAdapter().getItemsCount() != maxDay) {
			int day = Math.min(dayView.getCurrentItem(), maxDay - 1);
			dayView.setAdapter(new NumericWheelAdapter(1, maxDay, "%02d"));
			dayView.setCurrentItem(day);
		}
	}

	private Calendar getSelected() {
		Calendar c = Calendar.getInstance();
		c.clear();
		int year = startCalendar.get(Calendar.YEAR) + yearView.getCurrentItem();
		int month = monthView.getCurrentItem();
		int day = showDay ? dayView.getCurrentItem() + 1 : 1;
		c.set(year, month, day, hourView.getCurrentItem(), minuteView.getCurrentItem() * timespace, 0);
		if (!showTime) {
			// 不选时分时保留打开时的时分
			c.set(Calendar.HOUR_OF_DAY, selectedCalendar.get(Calendar.HOUR_OF_DAY));
			c.set(Calendar.MINUTE, selectedCalendar.get(Calendar.MINUTE));
		}
		return c;
	}
}
