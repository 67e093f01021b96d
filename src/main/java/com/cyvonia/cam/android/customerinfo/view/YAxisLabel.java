/*
 * Draws the numeric labels of a chart's vertical axis from a list of statistics, scaled to the
 * largest getTimes() value. setValue stores the data and the pixel height, derives the label
 * spacing yunit, then forces a redraw. onDraw relies on both values, so before setValue runs it
 * draws with height and yunit at zero.
 */
package com.cyvonia.cam.android.customerinfo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cyvonia.cam.android.customerinfo.bean.CusStatictis;
import com.cyvonia.cam.android.phone.util.DensityUtil;

import java.util.ArrayList;

public class YAxisLabel extends View {

	private Context context;
	private Paint titlePaint;
	private int maxValue;

	ArrayList<CusStatictis> beans;
	int height;
	private int yAxisScaleCount = 4;
	
	public YAxisLabel(Context context) {
		super(context);
		this.context = context;
		initData();
	}

	public YAxisLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initData();
	}

	private void initData() {

		titlePaint = new Paint();
		titlePaint.setColor(Color.parseColor("#898989"));
		titlePaint.setTextSize(DensityUtil.sp2px(context, 15));
		titlePaint.setAntiAlias(true);
		if(beans==null){
			beans = new ArrayList<CusStatictis>();
		}
	}
	
	public void setValue(ArrayList<CusStatictis> beans, int height){
		this.beans = beans;
		this.height = height;
		double h = DensityUtil.sp2px(context, 15);
		double h3 = h * 1.5;
		// Takes the height minus one and a half text heights and 15 px, then splits it into four
		// bands; for example, height 400 with a 30 px text size gives (400 - 45 - 15) / 4 = 85.
		yunit = ((int) height - (int)h3-15)/4;
		invalidate();
	}
	int yunit;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int maxValue = getMaxYValues(beans);

		// For small maxima, each integer from 0 to maxValue+1 gets a label, two bands apart; an
		// empty list gives -1 here, so only 0 is drawn.
		if (maxValue<=2) {
			for (int i = 0; i <= maxValue+1; i++) {
				canvas.drawText("" + i, 0, height - i*2*yunit-30, titlePaint);
			}
		} else {
			// Otherwise five labels step by ceil(maxValue/4); for example, maxValue 9 gives step 3
			// and labels 0, 3, 6, 9, 12. Values above 10 start at x 0, and smaller ones are
			// shifted to x 13.
			int num = 0;
			if (maxValue % 4 != 0) {
				double n = maxValue / ((double) 4);
				num = (int) Math.ceil(n);
			} else {
				num = maxValue / 4;
			}
			for (int i = 0; i < 5; i++) {
				int axis = num * i;
				if (axis > 10) {
					canvas.drawText("" + axis, 0, height
							- DensityUtil.sp2px(context, 15) - yunit
							* i, titlePaint);
				} else {
					canvas.drawText("" + axis, 13, height
							- DensityUtil.sp2px(context, 15) - yunit
							* i, titlePaint);
				}
			}
		}
		
	}
	
	/**
	 * Returns the largest getTimes() in the list, or -1 when the list is null or empty; the first
	 * element seeds the maximum, so negative counts are handled as well.
	 */
	public int getMaxYValues(ArrayList<CusStatictis> beans) {
		int maxValue = -1;
		if (beans != null && beans.size() > 0) {
			for (int i = 0; i < beans.size(); i++) {
				if (i > 0) {
					int value = beans.get(i).getTimes();
					if (value > maxValue) {
						maxValue = value;
					}
				} else {
					maxValue = beans.get(i).getTimes();
				}
			}
		}
		return maxValue;
	}
}
