/*
 * Draws a one-row timeline: a grey line across the middle, and for each map in the list a weekday
 * label at the top, a date label at the bottom and, by its type code, a coloured dot on the line.
 * setValue must be called before the view draws, since drawChart reads the list and proportions it
 * sets.
 */
package com.cyvonia.cam.android.newlog.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class LoglinearGraph extends View {
	private float height;
	private float width;
	private Paint paint;
	private int size;
	private LayoutProportion proportion;
	private CAMApp app;
	private Context mContext;
	/**
	 * Each entry needs a String under week, an Integer under type and any value under date; a
	 * missing type fails the Integer unboxing.
	 */
	ArrayList<HashMap<String, Object>> list;
	String[] blanknames;
	public LoglinearGraph(Context context) {
		super(context);
		mContext = context;
		initPaint();
	}

	public LoglinearGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = getContext();
		initPaint();

	}

	private void initPaint() {
		paint = new Paint();
		paint.setStrokeWidth(3);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawChart(canvas);

	}

	public void setValue(ArrayList<HashMap<String, Object>> value, CAMApp cam) {

		list = value;
		app = cam;
		proportion = app.getProportion();
		initPaint();
		height = proportion.lineChartHeight;
		size = value.size();
		// Drawn width grows with the entry count: seven entries span seven x units.
		width=proportion.lineChart_x_unit*size;
		invalidate();
	}

	private static float getStringWidth(Paint p, String word) {
		return p.measureText(word);
	}

	private void drawChart(Canvas canvas) {
		float x;
		paint.setColor(Color.parseColor("#D1D1D1"));
		canvas.drawLine(0, height / 2, width, height / 2, paint);
		for (int i = 0; i < size; i++) {
			HashMap<String,Object> map=list.get(i);
			String dayname=(String) map.get("week");
			int type=(Integer)map.get("type");
			String dayno=map.get("date")+"";
			//#868686
			x=proportion.lineChart_x_unit*i+proportion.barChartBetweenMargin;
			paint.setColor(Color.parseColor("#868686"));
			paint.setTextSize(DensityUtil.dip2px(mContext, 16));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			float dayname_length=getStringWidth(paint,dayname);
			float dayno_length=getStringWidth(paint,dayno);
			canvas.drawText(dayname,x-dayname_length/2,proportion.paddingHeight,paint);
			canvas.drawText(dayno, x-dayno_length/2
					, height-proportion.paddingHeight, paint);
			// Types other than 1, 2 or 3 draw labels but no dot.
			if (type == 1) {
				paint.setColor(Color.parseColor("#27AA00"));
				canvas.drawCircle(x, height / 2, proportion.circleRate, paint);
			} else if (type == 2) {
				paint.setColor(Color.parseColor("#EF4372"));
				canvas.drawCircle(x, height / 2, proportion.circleRate, paint);
			} else if (type == 3) {
				paint.setColor(Color.parseColor("#949494"));
				canvas.drawCircle(x, height / 2, proportion.circleRate, paint);
			}

		}

	}

}
