/*
 * Draws a two-item color legend centered on a given width: the first label sits left of center
 * with its colored square before it, and the second sits right of center, square first. setData
 * supplies the labels and the width and triggers a redraw, and onDraw lays both items out from
 * width/2.
 */
package com.cyvonia.cam.android.customerinfo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.projectstatistics.tableview.BarChartUtil;

import java.util.ArrayList;

public class LabelView extends View{

	private Paint mTextPaint;
	private Paint mColumnPaint;
	private int graphWidth; 
	private ArrayList<String> data;
	/**
	 * Index 0 colors the first label's square and index 1 the second's.
	 */
	private int[] colors	= new int[]{Color.parseColor("#71EAD0"),Color.parseColor("#FFE582")};


	public LabelView(Context context) {
		super(context);
		initPaint();
		if (data == null)
		{
			data	= new ArrayList<String>();
		}
	}

	public LabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
		if (data == null)
		{
			data	= new ArrayList<String>();
		}
	}

	/**
	 * The 15sp size in pixels is used again in onDraw as the square's side and as the text
	 * baseline, so the squares line up with the text height.
	 */
	private void initPaint() {
		mTextPaint	= new Paint();
		mTextPaint.setTextSize(DensityUtil.sp2px(this.getContext(), 15));
		mTextPaint.setColor(Color.parseColor("#888888"));
		mTextPaint.setAntiAlias(true);
		mColumnPaint = new Paint();
	}

	/**
	 * The list is stored as given, not copied. The width sets the center line (width/2) that both
	 * items are placed against.
	 */
	public void setData(ArrayList<String> data,int width) {
		this.data	= data;
		graphWidth = width;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Only entries 0 and 1 are drawn, so later entries are measured and skipped. An empty list
		// draws nothing.
		for (int i = 0; i < data.size(); i++)
		{
			float len = BarChartUtil.getStringWidth(mTextPaint, data.get(i));
			if(i==0){
				mColumnPaint.setColor(colors[0]);
				
				// The square and text are placed so the text ends 10px left of center. For
				// example, with width 400, text width 60 and square side s, the square spans 120-s
				// to 120 and the text starts at 130 and ends at 190.
				canvas.drawRect(graphWidth/2-len - 20 - DensityUtil.sp2px(this.getContext(), 15), 5, graphWidth/2-len -20,
						5 + DensityUtil.sp2px(this.getContext(), 15), mColumnPaint); 
				canvas.drawText(data.get(0),graphWidth/2-len - 10,
						DensityUtil.sp2px(this.getContext(), 15), mTextPaint);
				
			}else if(i==1){
				mColumnPaint.setColor(colors[1]);
				
				canvas.drawRect(graphWidth/2+20 , 5, graphWidth/2+20 +
						DensityUtil.sp2px(this.getContext(), 15), 5 + DensityUtil.sp2px(this.getContext(), 15), mColumnPaint);  
				canvas.drawText(data.get(1), graphWidth/2 + 20 + DensityUtil.sp2px(this.getContext(), 15) +10,
						DensityUtil.sp2px(this.getContext(), 15), mTextPaint);
			}
			
		}

	}
}
