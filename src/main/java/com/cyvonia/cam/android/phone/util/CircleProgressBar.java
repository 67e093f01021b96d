package com.cyvonia.cam.android.phone.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形进度（上传、下载），进度 0~100，中间显示百分比。
 */
public class CircleProgressBar extends View {

	private static final int MAX = 100;

	private int mProgress = 0;
	private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public CircleProgressBar(Context context) {
		super(context);
		init();
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		mBgPaint.setStyle(Paint.Style.STROKE);
		mBgPaint.setStrokeWidth(3 * density);
		mBgPaint.setColor(Color.parseColor("#55FFFFFF"));
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeWidth(3 * density);
		mProgressPaint.setColor(Color.WHITE);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = mBgPaint.getStrokeWidth();
		float size = Math.min(getWidth(), getHeight());
		float left = (getWidth() - size) / 2f + stroke / 2f;
		float top = (getHeight() - size) / 2f + stroke / 2f;
		mOval.set(left, top, left + size - stroke, top + size - stroke);
		canvas.drawArc(mOval, 0, 360, false, mBgPaint);
		canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mProgressPaint);
		float baseline = getHeight() / 2f - (mTextPaint.ascent() + mTextPaint.descent()) / 2f;
		canvas.drawText(mProgress + "%", getWidth() / 2f, baseline, mTextPaint);
	}
}
