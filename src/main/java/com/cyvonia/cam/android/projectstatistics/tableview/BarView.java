/*
 * Builds a bar chart from a list of value maps by inflating a layout with a Y-axis label column
 * and a bar chart view, sizing both from the data maximum and the given width, and passing the
 * values on. Context and bar count must be stored before init runs, because init reads both. A
 * click listener is set only after init, because the chart view comes from the inflated layout.
 */
package com.cyvonia.cam.android.projectstatistics.tableview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.phone.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import com.cyvonia.cam.android.phone.util.DensityUtil;

public class BarView extends RelativeLayout{
    private Context mContext;
    /**
     * Number of bars that fit in the visible width; the constructor that takes only a listener
     * leaves it at 5.
     */
    private int barCount = 5;
    private BarChartView barChartView;

    public BarView(Context context, ArrayList<HashMap<String, Object>> list, DecimalFormat decimalFormat,
                   int maxWidth, int lineLen, int barCount) {
        super(context);
        this.mContext = context;
        this.barCount = barCount;
        init(list, decimalFormat, maxWidth, lineLen);
    }
    
    public BarView(Context context, ArrayList<HashMap<String, Object>> list, DecimalFormat decimalFormat,
            int maxWidth, int lineLen, BarChartView.ClickBarListener listener) {
        super(context);
        this.mContext = context;
        init(list, decimalFormat, maxWidth, lineLen);
        if(barChartView != null){
            barChartView.setClickBarListener(listener);
        }
    }
    
    public BarView(Context context, ArrayList<HashMap<String, Object>> list, DecimalFormat decimalFormat,
            int maxWidth, int lineLen, int barCount, BarChartView.ClickBarListener listener) {
        this(context, list, decimalFormat, maxWidth, lineLen, barCount);
        if(barChartView != null){
            barChartView.setClickBarListener(listener);
        }
    }

    private void init(ArrayList<HashMap<String, Object>> list, DecimalFormat decimalFormat, int maxWidth,
                      int lineLen) {
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                                                                                                                             R.layout.bar_view, this, true);
        Paint titlePaint = buildYLabelPaint();
        int maxValue = BarChartUtil.getMaxValue(list);
        float wid = 0;
        boolean is5More = false;
        // A maximum not divisible by 4 gives fractional quarter steps on the axis.
        if(maxValue % 4 != 0){
            is5More = true;
        }
        // The string is only measured, for the label column width. With a format it gets a ".5"
        // suffix in the fractional case; with no format "%.1f" always adds one decimal, e.g. 10
        // gives "10.0".
        String maxValueStr = decimalFormat == null ? String.format("%.1f", (float) maxValue)
                : (is5More ? decimalFormat.format((float) maxValue) + ".5" : decimalFormat.format((float) maxValue));
        wid = BarChartUtil.getStringWidth(titlePaint, maxValueStr);
        int screen_height = DensityUtil.getScreenHeight(mContext);
        int leftWidth = maxWidth - (int) wid;
        // The free width less 20dp holds barCount bars plus a third of a bar as margin, e.g.
        // leftWidth 700px with 20dp = 40px and 5 bars gives 660 / 5.3333 = 123px bars and a 41px
        // margin.
        int barWidth = (int) ((leftWidth - DensityUtil.dip2px(mContext, 20)) / (barCount + 0.3333));
        int margin = barWidth / 3;
        // A lineLen of -1 means a third of the screen height.
        if (lineLen == -1) {
            lineLen = screen_height / 3;
        }

        // y坐标轴值
        YAxisLabel label = (YAxisLabel) view.findViewById(R.id.y_axis_label);
        label.getLayoutParams().width = (int) wid + DensityUtil.dip2px(mContext, 10);
        label.getLayoutParams().height = lineLen;
        label.setValue(titlePaint, decimalFormat, maxValue, wid, lineLen);

        // 柱状图
        barChartView = (BarChartView) view.findViewById(R.id.bar_chart_view);
        int chartWidth;
        // If all bars plus one margin exceed the free width less 10dp, the chart grows to fit
        // them, e.g. 8 bars of 123px plus 41px gives 1025px; otherwise it takes the free width
        // less 30dp.
        if (list.size() * barWidth + margin > leftWidth - DensityUtil.dip2px(mContext, 10)) {
            chartWidth = list.size() * barWidth + margin;
        } else {
            chartWidth = leftWidth - DensityUtil.dip2px(mContext, 30);
        }
        barChartView.getLayoutParams().width = chartWidth;
        barChartView.getLayoutParams().height = lineLen;
        barChartView.setValue(list, decimalFormat, maxValue, chartWidth, lineLen, barWidth);
    }

    // Y轴数值的画笔
    private Paint buildYLabelPaint() {
        Paint titlePaint = new Paint();
        titlePaint.setColor(Color.parseColor("#999999"));
        // Right alignment makes the x passed to drawText the text's right edge, so YAxisLabel can
        // draw its labels ending at the measured width.
        titlePaint.setTextAlign(Paint.Align.RIGHT);
        titlePaint.setTextSize(DensityUtil.sp2px(mContext, 12));
        titlePaint.setAntiAlias(true); // 抗锯齿
        titlePaint.setStyle(Paint.Style.FILL);
        return titlePaint;
    }
}
