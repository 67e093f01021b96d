package com.cyvonia.cam.android.schedule.bean;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cyvonia.cam.android.schedule.activity.MyScheduleActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ru.fallgamlet.dayview.IEventHolder;
import ru.fallgamlet.dayview.MinuteInterval;

/**
 * 日视图上的一个日程事件：单个日程（schedule），或多列放不下时合并的事件（schedules）。
 */
public class MyEventHolder implements IEventHolder, View.OnClickListener {

	public ScheduleBean schedule;
	private ArrayList<ScheduleBean> schedules;
	private final TextView view;
	private final MinuteInterval interval;
	private MyScheduleActivity.OnClickListener listener;

	public MyEventHolder(Context context, ScheduleBean schedule) {
		this(context, schedule.title, new Date(schedule.showStartTime), new Date(schedule.showEndTime));
		this.schedule = schedule;
	}

	public MyEventHolder(Context context, String title, Date start, Date end) {
		view = new TextView(context);
		view.setText(title);
		view.setSingleLine(false);
		view.setEllipsize(TextUtils.TruncateAt.END);
		view.setGravity(Gravity.TOP | Gravity.LEFT);
		view.setTextSize(12);
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(0xff5b9bf2);
		view.setOnClickListener(this);
		interval = new MinuteInterval(minuteOfDay(start, false), minuteOfDay(end, true));
	}

	/** 一天中的分钟数；结束时间在第二天零点时记为 24:00 */
	private static int minuteOfDay(Date date, boolean isEnd) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int minute = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		if (isEnd && minute == 0) {
			minute = 24 * 60;
		}
		return minute;
	}

	public void setListener(MyScheduleActivity.OnClickListener listener) {
		this.listener = listener;
	}

	public ArrayList<ScheduleBean> getSchedules() {
		return schedules;
	}

	public void setSchedules(ArrayList<ScheduleBean> schedules) {
		this.schedules = schedules;
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public MinuteInterval getTimeInterval() {
		return interval;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onClick(this);
		}
	}
}
