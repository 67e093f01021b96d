package com.cyvonia.cam.android.phone.face.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 人脸检测得分的进度条：按 currentCount/maxCount 画出圆角进度
 */
public class SpringProgressView extends View {
	private float maxCount = 100f;
	private float currentCount;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SpringProgressView(Context context) {
		super(context);
	}

	public SpringProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxCount(float maxCount) {
		this.maxCount = maxCount;
		invalidate();
	}

	public void setCurrentCount(float currentCount) {
		this.currentCount = currentCount > maxCount ? maxCount : currentCount;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float round = getHeight() / 2f;
		mPaint.setColor(Color.LTGRAY);
		canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), round, round, mPaint);
		if (maxCount > 0 && currentCount > 0) {
			mPaint.setColor(Color.rgb(0x33, 0x99, 0xff));
			canvas.drawRoundRect(new RectF(0, 0, getWidth() * currentCount / maxCount, getHeight()), round, round, mPaint);
		}
	}
}
