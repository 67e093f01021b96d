/*
 * Composite chart view. On setData it inflates the bar chart layout into itself, sizes the y-axis
 * label to the widest value text, and computes column sizes and a total graph width before passing
 * them to BarChartView. graphWidth can exceed the width passed in.
 */
package com.cyvonia.cam.android.customerinfo.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.customerinfo.bean.CusStatictis;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.projectstatistics.tableview.BarChartUtil;

import java.util.ArrayList;

public class BarChart extends RelativeLayout{
	private Context context;
	private Paint mYValuePaint;
	public BarChart(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
	}

	public BarChart(Context context) {
		super(context);
		this.context = context;
		// Only this constructor calls initLabel; the attribute constructor used by layout
		// inflation does not.
		initLabel();
	}
	
	public void setData(ArrayList<CusStatictis> beans,int width,int height) {
		mYValuePaint = new Paint();
		mYValuePaint.setColor(Color.parseColor("#797979"));
		RelativeLayout ll = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.barchart_view, this, true);
		HorizontalScrollView horizontalView = (HorizontalScrollView)ll.findViewById(R.id.horizontal_view);
		
		BarChartView barChartView = (BarChartView) ll.findViewById(R.id.bar_chart_view);
		
		
		
		YAxisLabel yLabel = (YAxisLabel) ll.findViewById(R.id.y_axis_label);
		yLabel.getLayoutParams().height = height;
		yLabel.setValue(beans, height);
		
		int yvalue = barChartView.getMaxYValues(beans);
		float yValueWidth  = BarChartUtil.getStringWidth(buildYLabelPaint(),String.valueOf(yvalue));//文字宽度
		
		// The label width is the pixel width of the largest times value in 12sp text, plus 10dp of
		// padding.
		int ylabelwidth = (int) (yValueWidth+DensityUtil.dip2px(context, 10));
		yLabel.getLayoutParams().width = ylabelwidth;
		
		
		
		
		// Twenty-one margins fill the space left after the label and 24 px: four pairs of bars,
		// each bar two margins wide, take 16 margins, and the five gaps take 5. With width 1000
		// and label width 76, columnMargin is 900/21 = 42 and columnWidth is 84.
		int columnMargin = (width-ylabelwidth-24)/21;
		int columnWidth = columnMargin * 2;
		
		int graphWidth = 0;
		// Up to four entries always get the four-pair width, which is 84*8+24+42*5 = 906 in the
		// example. Beyond four, each entry takes two bars, a 6 px gap and one margin, so six
		// entries need 6*216+42 = 1338.
		if (beans.size()<=4) {
			graphWidth = columnWidth*4*2+24+columnMargin*5;
		} else {
			
			graphWidth = beans.size()*(columnWidth*2+6+columnMargin)+columnMargin;
		}
		barChartView.getLayoutParams().width = graphWidth;
		barChartView.getLayoutParams().height = height;
		barChartView.setData(beans,graphWidth,height,columnMargin,columnWidth);
		invalidate();
	}
	
	private Paint buildYLabelPaint() {
		Paint p = new Paint();
		// 主颜色
		p.setColor(Color.parseColor("#999999"));
		// 对齐方式
		p.setTextAlign(Paint.Align.RIGHT);
		// 字体大小
		p.setTextSize(DensityUtil.sp2px(context, 12));
		p.setAntiAlias(true);
		// 样式
		p.setStyle(Paint.Style.FILL);
		return p;
	}
	
	private void initLabel() {
	}
}
