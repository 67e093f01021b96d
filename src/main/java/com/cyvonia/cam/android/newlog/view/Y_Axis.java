/*
 * Draws a chart's vertical axis: a unit label, labels 0 to 30 in steps of 5 with tick marks, and
 * the axis line. All positions come from the app's LayoutProportion. setValue must supply it
 * before the first draw, because onDraw reads it.
 */
package com.cyvonia.cam.android.newlog.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.util.DensityUtil;

public class Y_Axis extends View {
	private Paint paint;

	private Context mContext;

	private LayoutProportion proportion;

	private CAMApp app;


	public Y_Axis(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = getContext();
		initPaint();
	}

	/**
	 * mContext is taken from the view in this constructor, as in the two-argument one.
	 */
	public Y_Axis(Context context) {
		super(context);
		mContext = getContext();
		initPaint();
	}
	private void initPaint(){
		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(DensityUtil.dip2px(mContext, 9));
		paint.setStrokeWidth(3);

	}
	public void setValue(CAMApp app){
		this.app=app;
		proportion = app.getProportion();
		invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawY(canvas);
	}

	private void drawY(Canvas canvas) {
		// The zero baseline sits 30 pixels above the chart bottom, and yMargin is the integer
		// pixel height of one unit. With chartHeight 330 and chartNameMargin 30, yMargin is 10,
		// and the labels land at y = 300, 250, down to 0.
		float y = proportion.chartHeight - 30;
		int yMargin = (proportion.chartHeight - proportion.chartNameMargin)
				/ 30;
		Paint.FontMetrics fm = paint.getFontMetrics();
		float fontHeight = fm.bottom - fm.top;
		float padding = proportion.chartPadding;
		float lineleft = proportion.chartPadding - proportion.lineLeft;
		// 画坐标
		String text = "天";

		float txtWidth = paint.measureText(text);
		float unitX = (padding - txtWidth) / 2;
		// The unit label sits unitHeight above the top tick, which is at 30 units.
		float unitY = y - yMargin * 30 - proportion.unitHeight;
		// Labels are centered within the padding and shifted left by the gap between chartPadding
		// and lineLeft.
		canvas.drawText(text, unitX-lineleft, unitY, paint);
		for (int i = 0; i < 7; i++) {
			String s = Integer.toString(5 * i);
			float textY = y - yMargin * 5 * i;
			txtWidth = paint.measureText(s);
			float textX = (padding - txtWidth) / 2;
			// Subtracting half the font height and fm.top, which is negative, centers each label
			// vertically on its tick line.
			canvas.drawText(
					s,
					textX-lineleft,
					textY - fontHeight / 2 - fm.top, paint);
			// 绘制刻度线
			canvas.drawLine(proportion.lineLeft, textY,
					proportion.chartPadding, textY, paint);
		}
		// 二维坐标系 Y轴
		// 直线的起始点的X，Y坐标
		canvas.drawLine(proportion.chartPadding, y - yMargin * 30 - 10,
				proportion.chartPadding, y + 8,
				paint);

	}
}
