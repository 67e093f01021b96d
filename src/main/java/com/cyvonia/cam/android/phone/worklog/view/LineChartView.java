/*
 * A custom view built from a summary map: the constructor takes the filled-day, blank-day and
 * total-day int arrays and the staff name array out of the map under fixed keys. onDraw draws
 * nothing, and drawAxis only sets the paint's colour and stroke width, so the view shows no
 * content of its own.
 */
package com.cyvonia.cam.android.phone.worklog.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.cyvonia.cam.android.phone.worklog.util.Chart;

import java.util.HashMap;

/**
 * Line采用挂件,采用手动化的方式加载view，这样重写的方式来自定义视图吧。
 * */

public class LineChartView extends View {
	private HashMap<String,Object> summary;
	private Paint paint;
	private final int margin = 30;
	private Chart chart;
	private int flag;
	
	private int[] filledday;
	private int[] blankday;
	private int[] data_total;
	private String[] blanknames;
	/**
	 * Each key must hold the exact array type it is cast to, or a ClassCastException follows; a
	 * missing key leaves the field null.
	 */
	public LineChartView(Context context,HashMap<String,Object> summary) {
		super(context);
		this.summary = summary;
		this.flag = flag;
		chart = new Chart();
		
		//获取日志已填写的数据
		filledday = (int[]) summary.get("filledday");
		
		//获取未填写的数据
		blankday = (int[]) summary.get("blankday");
		
		data_total = (int[]) summary.get("totaldate");
		
		blanknames = (String[])summary.get("staffname");
		
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	public void drawAxis(Canvas canvas) {		
		//设置坐标轴画笔
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(2);
	}

	/**
	 * onDraw is empty and does not call drawAxis, so nothing is drawn.
	 */
	@Override
	public void onDraw(Canvas canvas) {
	}

	
	  
}
