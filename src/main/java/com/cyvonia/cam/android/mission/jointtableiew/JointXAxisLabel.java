/*
 * Draws the value labels of the horizontal axis above the chart. setValue stores the paint, the
 * maximum and the width, then asks for a redraw. onDraw places xAxisScaleCount + 1 labels at equal
 * steps from 0 up to the maximum, starting at the middle of the view.
 */
package com.cyvonia.cam.android.mission.jointtableiew;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cyvonia.cam.android.projectstatistics.tableview.BarChartUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;

import java.text.DecimalFormat;

public class JointXAxisLabel extends View {

	private Paint titlePaint;

	private int maxValue;
	private float width;

	private float xLabelHeight;
	private int xAxisScaleCount = 5;
	private float yLeftEdge = 0;
	private DecimalFormat df;
	private Context context;

	public JointXAxisLabel(Context context) {
		super(context);
		this.context = context;
	}

	public JointXAxisLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setValue(Paint tPaint, DecimalFormat df, int max, float dy,
			float width) {
		this.titlePaint = tPaint;
		this.maxValue = max;
		this.width = width;
		this.xLabelHeight = dy;
		this.df = df;
		// The labels start at half the view width.
		this.yLeftEdge = width / 2;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// yLeftEdge is already a pixel value and is used as is; only the 15 dp margin is converted.
		float xUnit = (width-yLeftEdge-DensityUtil.dip2px(context, 15)) / (xAxisScaleCount);
		float hFactor;
		float TextLableLength ;
		// Step in value per tick; a maximum of 5 with 5 steps gives labels 0 through 5.
		float vFactor = (float) maxValue / (xAxisScaleCount);
		for (int i = 0; i < xAxisScaleCount + 1; i++) {
			float xValue = i * vFactor;
			// For example, width 1000 and a 45 px margin give xUnit = (1000 - 500 - 45) / 5 = 91,
			// which puts ticks at 500, 591, 682 and so on.
			hFactor = i * xUnit+yLeftEdge;
			TextLableLength = BarChartUtil.getStringWidth(titlePaint, String.valueOf(xValue));// 获取文字长度
			// Moves the start of the text left by half its measured width.
			float tx=hFactor- TextLableLength / 2;
			canvas.drawText(
					BarChartUtil.formatFloatValue(xValue),
					tx,
					xLabelHeight, titlePaint);

		}
	}

}
