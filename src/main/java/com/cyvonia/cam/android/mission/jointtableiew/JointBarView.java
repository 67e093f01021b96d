/*
 * Assembles the joint bar chart panel: it inflates a layout that holds an axis label strip and the
 * chart view, sizes both, and passes the data and geometry on to them. A labelW or labelH of -1 is
 * replaced by the screen width minus 30 dp or by half the screen height. Row height comes from the
 * app's title height. The chart grows taller than the given height when its rows do not fit. Both
 * the labels and the bars use a fixed maximum of 5.
 */
package com.cyvonia.cam.android.mission.jointtableiew;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.mission.bean.MissionStatistics;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class JointBarView extends RelativeLayout {

	private JointBarChartViewHo barChartView;
	private Context mContext;
	private int barCount=5;

	public JointBarView(Context context, ArrayList<MissionStatistics> datas,
			DecimalFormat df, int labelW, int labelH,
			JointBarChartViewHo.ClickBarListener l, float yLeftEdgeScale) {
		super(context);
		this.mContext = context;
		init(datas, df, labelW, labelH, yLeftEdgeScale);
		// Sets the listener after init, because the chart view only exists once the layout is
		// inflated.
		if (barChartView != null) {
			barChartView.setClickBarListener(l);
		}
	}

	public JointBarView(Context context, ArrayList<MissionStatistics> datas,
			DecimalFormat df, int labelW, int labelH,
			int barCount, JointBarChartViewHo.ClickBarListener l, float yLeftEdgeScale) {
		// Delegates to the constructor without a listener, then attaches the listener afterwards.
		this(context, datas, df, labelW, labelH,barCount, yLeftEdgeScale);
		if (barChartView != null) {
			barChartView.setClickBarListener(l);
		}

	}

	public JointBarView(Context context, ArrayList<MissionStatistics> datas,
			DecimalFormat df, int labelW, int labelH,
			int barCount, float yLeftEdgeScale) {
		super(context);
		this.mContext = context;
		this.barCount = barCount;
		init(datas, df, labelW, labelH, yLeftEdgeScale);
	}

	private void init(ArrayList<MissionStatistics> datas, DecimalFormat df,
			int labelW, int labelH, float yLeftEdgeScale) {
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.bar_view_mission_joint, this, true);
		if (labelH == -1) {
			labelH = DensityUtil.getScreenHeight(mContext) / 2;
		}

		if (labelW == -1) {
			labelW = DensityUtil.getScreenWidth(mContext)
					- DensityUtil.dip2px(mContext, 30);
		}
		Paint titlePaint = buildXLabelPaint();
		Paint.FontMetrics fm = titlePaint.getFontMetrics();
		float xLabelHeight = fm.bottom - fm.top; // 计算文字高度
		// Axis strip height is one line of label text plus 10 dp.
		int xHeight = (int) xLabelHeight + DensityUtil.dip2px(mContext, 10);
		JointXAxisLabel xAxisLabel = (JointXAxisLabel) view
				.findViewById(R.id.x_axis_label);
		xAxisLabel.getLayoutParams().height = xHeight;
		xAxisLabel.getLayoutParams().width = labelW;
		// Passes the same maximum of 5 that setValue later gives the chart.
		xAxisLabel.setValue(titlePaint, df, 5, xLabelHeight, labelW);
		CAMLog.e("barview", "x轴 xLabelHeight=" + xLabelHeight + "width=" + labelW);
		// barH
		int yunit = (int) (CAMApp.getInstance().getProportion().titleH * 0.8);
		CAMLog.e("barview", "yunit=" + yunit);
		int barBetween = yunit / 3;
		barChartView = (JointBarChartViewHo) view
				.findViewById(R.id.bar_chart_view);

		int realH = 0;
		// Compares the height the rows need with the room left after the axis strip and a 15 dp
		// margin. If the rows do not fit, the chart takes their height plus 15 dp; otherwise it
		// fills labelH minus the strip. For example, 20 rows of 48 px need 976 px, which exceeds
		// 700 px, so realH becomes 976 px plus 15 dp.
		if ((datas.size() * yunit + barBetween) > (labelH - (int) xLabelHeight
				- DensityUtil.dip2px(mContext, 10)- DensityUtil.dip2px(mContext, 15))) {
			realH = (datas.size() * yunit + barBetween + DensityUtil.dip2px(mContext, 15));
		} else{
			realH=labelH
					- (int) xLabelHeight
					- DensityUtil.dip2px(mContext, 10);
		}


		barChartView.getLayoutParams().width = labelW;
		barChartView.getLayoutParams().height = realH;

		barChartView.setValue(datas, df, 5, labelW, realH, yunit,
				yLeftEdgeScale);

	}



	/**
	 * Returns the paint for the axis tick labels; init also uses it to measure the strip's height.
	 */
	private Paint buildXLabelPaint() {
		Paint xPaint = new Paint();
		xPaint.setColor(Color.parseColor("#ff00ff"));
		xPaint.setTextAlign(Paint.Align.RIGHT);
		xPaint.setTextSize(DensityUtil.sp2px(mContext, 12));
		xPaint.setAntiAlias(true);
		xPaint.setStyle(Paint.Style.FILL);
		return xPaint;
	}


}
