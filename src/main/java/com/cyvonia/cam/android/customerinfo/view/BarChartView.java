/*
 * Draws a grouped bar chart: for each CusStatictis entry, two adjacent bars (count in the first
 * color, times in the second) over five horizontal grid lines, with the name centered under each
 * pair. BarChart.setData supplies the entries and sizes, and onDraw then draws the x labels, the
 * grid lines and the bars in that order. Drawing before setData is called uses an empty list and
 * zero sizes.
 */
package com.cyvonia.cam.android.customerinfo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cyvonia.cam.android.customerinfo.bean.CusStatictis;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.projectstatistics.tableview.BarChartUtil;

import java.util.ArrayList;

public class BarChartView extends View {
	
	private Paint mColumnPaint;
	private Paint mXPaint;
	private Paint mXValuePaint;
	private Paint mDotPaint;
	
	private int[] colors = {Color.parseColor("#71EAD0"),Color.parseColor("#FFE582")};
	private int graphWidth;
	private int graphHeight;
	private int columnWidth;
	private int columnMargins;
	private int xValueHeight;
	/**
	 * Pixel height of one of the four grid bands.
	 */
	private int yunit;//每单位长度值
	/**
	 * Pixels drawn per unit of value, derived in drawBar from the largest times value.
	 */
	private float yValueUnit;
	private ArrayList<CusStatictis> beans;
	public BarChartView(Context context) {
		super(context);
		initPaint();
		initData();
	}

	public BarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
		initData();
	}
	
	private void initData() {
		if (beans==null) {
			beans = new ArrayList<CusStatictis>();
		}
	}
	
	private void initPaint() {
		mXPaint = new Paint();
		mXPaint.setColor(Color.parseColor("#999999"));
		mXValuePaint = new Paint();
		mXValuePaint.setColor(Color.parseColor("#888888"));
		mXValuePaint.setTextSize(DensityUtil.sp2px(getContext(), 15));
		mXValuePaint.setAntiAlias(true);
		mDotPaint = new Paint();
		mDotPaint.setColor(Color.parseColor("#aaaaaa"));
		mColumnPaint = new Paint();
	}
	
	public void setData(ArrayList<CusStatictis> beans,int graphWidth,int graphHeight,int columnMargins,int columnWidth) {
		this.beans = beans;
		this.graphHeight = graphHeight;
		xValueHeight = (int) DensityUtil.sp2px(getContext(), 15);
		// The band height leaves room for the labels below. With graphHeight 400 and xValueHeight
		// 45, yunit is (400-67-15)/4 = 79.
		yunit = (int)((graphHeight-(int)(xValueHeight*1.5)-15)/4);
		this.columnMargins = columnMargins;
		this.columnWidth = columnWidth;
		this.graphWidth = graphWidth;
		
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawXLine(canvas);//画X轴
		drawXValue(canvas,beans);//画X轴标签
		drawYDotLine(canvas,beans);//画Y轴虚线
		drawBar(canvas,beans);//画柱子
	}

	private void drawXLine(Canvas canvas) {
	}
	
	private void drawYDotLine(Canvas canvas,ArrayList<CusStatictis> beans) {
		for (int i = 0; i < 5; i++) {
			// Line i sits 4-i bands above the baseline at graphHeight-xValueHeight-10. The example
			// gives lines at y 29, 108, 187, 266 and 345, and the last one is where the bars
			// start.
			canvas.drawLine(0, graphHeight-xValueHeight-yunit*(4-i)-10, graphWidth, graphHeight-xValueHeight-yunit*(4-i)-10, mDotPaint);
		}
	}
	
	/**
	 * 画柱子 
	 */
	private void drawBar(Canvas canvas,ArrayList<CusStatictis> beans) {
		if (beans!=null) {
			int maxY = getMaxYValues(beans);
			// A maximum of 2 or less, including the -1 of an empty list, gives two bands per unit.
			// Otherwise each band covers ceil(maxY/4) units: with yunit 79, maxY 10 gives 79/3 =
			// 26 px per unit and maxY 8 gives 39. Count bars share this scale but are not part of
			// maxY.
			if (maxY<=2) {
				yValueUnit = yunit*2;
			} else if (maxY%4!=0) {
				double p = Math.ceil(maxY / 4d);
				yValueUnit = (int) (yunit / p);
			} else {
				yValueUnit = (int) (yunit/(maxY/4));
			}
			
			
			// With fewer than four entries the margin is recomputed to spread the pairs evenly.
			// For example, graphWidth 906, columnWidth 84 and two entries give (906-336-12)/3 =
			// 186.
			if (beans.size()<4) {
				columnMargins = (graphWidth-columnWidth*beans.size()*2-6*beans.size())/(beans.size()+1);
			} 
			for (int i = 0; i < beans.size(); i++) {
				for (int j = 0; j < 2; j++) {
					if (j==0) {
						Rect planRect = new Rect();
						planRect.bottom = (graphHeight-xValueHeight-10);
						planRect.top = (int) (graphHeight-xValueHeight-yValueUnit*beans.get(i).getCount())-10;
						// The second bar starts columnWidth plus 6 px after the first, so each
						// pair is two columns with a 6 px gap.
						planRect.left = i*2*columnWidth+(i+1)*columnMargins+i*6;
						planRect.right = planRect.left+columnWidth;
						mColumnPaint.setColor(colors[0]);
						canvas.drawRect(planRect, mColumnPaint);
					} else if (j==1){
						Rect actualRect = new Rect();
						actualRect.bottom = (graphHeight-xValueHeight-10);
						actualRect.top = (int) (graphHeight-xValueHeight-yValueUnit*beans.get(i).getTimes())-10;
						actualRect.left = i*2*columnWidth+(i+1)*columnMargins+(i+1)*6+columnWidth;
						actualRect.right = actualRect.left+columnWidth;
						mColumnPaint.setColor(colors[1]);
						canvas.drawRect(actualRect, mColumnPaint);
					}
				}
			}
		}
	}
	
	public int getMaxYValues(ArrayList<CusStatictis> statictises) {
		// Returns -1 for a null or empty list; otherwise returns the largest getTimes value.
		// getCount is not considered.
		int maxY = -1;
		if (statictises!=null) {
			if (statictises.size()>0) {
				for (int i = 0; i < statictises.size(); i++) {
					if (i>0) {
						if (statictises.get(i).getTimes()>maxY) {
							maxY = statictises.get(i).getTimes();
						}
					} else {
						maxY = statictises.get(0).getTimes();
					}
				}
				return maxY;
			} 
		}
		return maxY;
	}
	
	private void drawXValue(Canvas canvas,ArrayList<CusStatictis> beans) {
		
		
		if (beans.size()<4) {
			columnMargins = (graphWidth-columnWidth*beans.size()*2-6*beans.size())/(beans.size()+1);
		}
		for (int i = 0; i < beans.size(); i++) {
			String text = "";
			// Names longer than three characters are cut to three characters plus "..". Names must
			// be non-null.
			if (beans.get(i).getName().length()>3) {
				text = beans.get(i).getName().substring(0, 3)+"..";
			} else {
				text = beans.get(i).getName();
			}
			float d = BarChartUtil.getStringWidth(mXValuePaint,text);
			// The x position centers the text on the middle of the 6 px gap between the two bars
			// of entry i.
			canvas.drawText(text,columnMargins*(i+1)+(2*i+1)*columnWidth+i*6+3-d/2,graphHeight-10, mXValuePaint);
		}
	}



}
