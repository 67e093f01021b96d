package com.cyvonia.cam.android.phone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 打卡页的指针时钟：在表盘背景上按给定时区画时针、分针、秒针，
 * 圆心为 (centerX, centerY)，指针长度按屏幕比例 rate 缩放。每次 changeTime() 重画。
 */
public class QAnalogClock extends View {
	private final TimeZone timeZone;
	private final int centerX;
	private final int centerY;
	private final float rate;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int hour;
	private int minute;
	private int second;

	public QAnalogClock(Context context, String timeZoneId, int centerX,
			int centerY, float rate) {
		super(context);
		this.timeZone = TimeZone.getTimeZone(timeZoneId);
		this.centerX = centerX;
		this.centerY = centerY;
		this.rate = rate;
		paint.setStrokeCap(Paint.Cap.ROUND);
		readTime();
	}

	private void readTime() {
		Calendar c = Calendar.getInstance(timeZone);
		hour = c.get(Calendar.HOUR);
		minute = c.get(Calendar.MINUTE);
		second = c.get(Calendar.SECOND);
	}

	/** 取当前时间并重画指针 */
	public void changeTime() {
		readTime();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float secDeg = second * 6f;
		float minDeg = minute * 6f + second * 0.1f;
		float hourDeg = hour * 30f + minute * 0.5f;
		drawHand(canvas, hourDeg, 40 * rate, 6 * rate, Color.DKGRAY);
		drawHand(canvas, minDeg, 60 * rate, 4 * rate, Color.DKGRAY);
		drawHand(canvas, secDeg, 70 * rate, 2 * rate, Color.RED);
		paint.setColor(Color.DKGRAY);
		canvas.drawCircle(centerX, centerY, 5 * rate, paint);
	}

	private void drawHand(Canvas canvas, float degrees, float length,
			float width, int color) {
		paint.setColor(color);
		paint.setStrokeWidth(width);
		double rad = Math.toRadians(degrees);
		float x = (float) (centerX + length * Math.sin(rad));
		float y = (float) (centerY - length * Math.cos(rad));
		canvas.drawLine(centerX, centerY, x, y, paint);
	}
}
