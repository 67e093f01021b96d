/*
 * Custom View that draws a vertical bar chart from a list of maps, one bar per row, using the
 * row's numeric value, its title and an optional colour. The caller passes the rows, a maximum
 * value, the view size and the slot width per bar through setValue, which derives the geometry and
 * triggers a redraw. onDraw then paints the x axis, the horizontal grid, the wrapped labels and
 * finally the bars with their value text. A press is mapped back to a slot, and the release
 * reports that slot to a ClickBarListener when its value is not zero.
 */
package com.cyvonia.cam.android.projectstatistics.tableview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import com.cyvonia.cam.android.phone.util.DensityUtil;

/**
 * 条形图的view
 * 
 */
public class BarChartView extends View {
    private Paint xLinePaint;
    private Paint hLinePaint;
    private Paint xLabelpaint;
    private Paint barPaint;
    private Paint yValuePaint;

    /**
     * Starts as an empty list in init, so drawing before setValue paints no bars or labels.
     */
    private ArrayList<HashMap<String, Object>> datas;
    /**
     * The value that maps to the full bar height yHeight; a value of 0 makes every bar flat.
     */
    private int maxValue;

    private float xAxisY;// x轴的y值
    private int xunit;// x轴每一个值占用的宽度(包括柱的间隔)
    private int barBetween;// 柱之间的间隔
    private float width;// view的宽度
    private float yHeight;// y轴的实际占用的像素值

    private Context context;

    private DecimalFormat df;
    private int currentShowValueIndex = -1;// 当前按下的柱的索引

    /**
     * Number of grid lines drawn above the x axis.
     */
    private int yAxisScaleCount = 4;

    private ClickBarListener clickBarListener;

    public BarChartView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * 初始化一些资源
     */
    private void init() {
        datas = new ArrayList<HashMap<String, Object>>();
        // Replaces the constructor argument with the View's own context, which every dp conversion
        // in this class uses.
        context = getContext();

        xLinePaint = new Paint();
        hLinePaint = new Paint();
        xLabelpaint = new Paint();
        barPaint = new Paint();
        yValuePaint = new Paint();

        xLinePaint.setColor(Color.parseColor("#DDDCDE"));
        hLinePaint.setColor(Color.parseColor("#DDDCDE"));
        xLabelpaint.setColor(Color.parseColor("#787878"));
        xLabelpaint.setTextSize(DensityUtil.dip2px(context, 12));
        xLabelpaint.setAntiAlias(true);
        // Entry 3 of the palette is the default bar colour, the same one drawBar falls back to.
        barPaint.setColor(BarChartConst.COLORS[3]);
        yValuePaint.setColor(Color.parseColor("#999999"));
        yValuePaint.setTextSize(DensityUtil.dip2px(context, 12));
        yValuePaint.setAntiAlias(true);
    }

    /**
     * Until this is called, width, xunit and xAxisY are 0. Each slot of xunit pixels leaves its
     * left third empty as the gap and uses the rest for the bar: with xunit 90, barBetween is 30
     * and bar 1 spans x 120 to 180.
     */
    public void setValue(ArrayList<HashMap<String, Object>> datas,
            DecimalFormat df, int maxValue, int measuredWidth,
            int measuredHeight, int xunit) {
        this.datas = datas;
        this.df = df;
        this.maxValue = maxValue;
        this.width = measuredWidth;
        this.xunit = xunit;
        this.barBetween = xunit / 3;

        // 底部留出x轴标签的空间
        this.yHeight = (measuredHeight - DensityUtil.dip2px(context, 60));
        this.xAxisY = (measuredHeight - DensityUtil.dip2px(context, 45));

        invalidate();

    }

    public void setClickBarListener(ClickBarListener clickBarListener) {
        this.clickBarListener = clickBarListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The bars are drawn last so they cover the grid lines behind them.
        drawXAxis(canvas); // 画x轴
        drawYScale(canvas); // 画y轴上的刻度
        drawXLabel(canvas); // 画x轴下面的label
        drawBar(canvas); // 画柱
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int touchX = (int) event.getX();
                // Reset first, so a press in a gap or beyond the last slot leaves no bar selected.
                currentShowValueIndex = -1;
                // x坐标对应的索引
                for (int i = 0; i < datas.size(); i++) {
                    // Uses the same slot geometry as drawBar: only the bar part of slot i counts
                    // as a hit, not the left-third gap.
                    int startX = xunit * i + barBetween;
                    int endX = xunit * i + xunit;
                    if (touchX <= endX && touchX >= startX) {
                        currentShowValueIndex = i;
                        break;
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                if (event.getAction() != MotionEvent.ACTION_CANCEL
                        && clickBarListener != null
                        && currentShowValueIndex >= 0
                        && currentShowValueIndex < datas.size()) {
                    HashMap<String, Object> data = datas
                            .get(currentShowValueIndex);
                    if (data != null) {
                        Object obj = data.get(BarChartConst.VALUE);
                        double value;
                        // VALUE may be any Number; a missing or non-numeric entry counts as zero.
                        value = obj instanceof Number ? ((Number) obj).doubleValue() : 0;
                        // Values within 0.001 of zero count as zero and fire no callback.
                        if (Math.abs(value) > 0.001) {
                            clickBarListener.onClickBar(currentShowValueIndex);
                        }
                    }
                }
                break;
        }
        // Returning true for every event keeps this view receiving the gesture, so ACTION_UP
        // arrives after ACTION_DOWN.
        return true;
    }

    private void drawXLabel(Canvas canvas) {

        float labelY = xAxisY + DensityUtil.dip2px(context, 5);

        int barWidth = xunit - barBetween;// 柱的实际宽度
        Paint.FontMetrics fm = xLabelpaint.getFontMetrics();
        float fontHeight = fm.bottom - fm.top;
        for (int i = 0; i < datas.size(); i++) {
            HashMap<String, Object> data = datas.get(i);
            String xLabel = (String) data.get(BarChartConst.TITLE);

            // 每个item的起始x值
            int startX = xunit * i + barBetween;

            // 获取文字的宽度，用于居中
            float xLabelWidth = xLabelpaint.measureText(xLabel);

            // This is the centre of the bar part of the slot, not of the whole slot.
            float labelX = startX + barWidth / 2;
            // 控制文字不超出item
            if (BarChartUtil.getStringWidth(xLabelpaint, xLabel) > xunit * 0.9) {
                String tempStr = "";
                int count = 0;// 绘制的行数
                for (int j = 0; j < xLabel.length(); j++) {
                    String temp = Character.toString(xLabel.toCharArray()[j]);
                    if (BarChartUtil.getStringWidth(xLabelpaint, tempStr + temp) <= xunit * 0.9) {

                        tempStr += temp;
                    } else {
                        if (count >= 1) {

                            tempStr = tempStr.substring(0, tempStr.length() - 2) + "..";
                            break;
                        }
                        // The line count moves each baseline down by one font height. Subtracting
                        // fm.top, which is negative, puts the top of the text at labelY.
                        canvas.drawText(tempStr, labelX
                                - BarChartUtil.getStringWidth(xLabelpaint,
                                        tempStr) / 2, labelY - fm.top
                                + (fontHeight) * count, xLabelpaint);
                        count++;

                        // The character that overflowed starts the next line.
                        tempStr = temp;
                    }

                }
                canvas.drawText(tempStr, labelX
                        - BarChartUtil.getStringWidth(xLabelpaint,
                                tempStr) / 2, labelY - fm.top
                        + (fontHeight) * count, xLabelpaint);
            } else {

                canvas.drawText(xLabel, labelX - xLabelWidth / 2, labelY - fm.top,
                        xLabelpaint);
            }
        }
    }

    private void drawBar(Canvas canvas) {
        int barWidth = xunit - barBetween;// 柱的实际宽度

        int defaultColor = BarChartConst.COLORS[3];

        // 只有有效数值的柱占用位置
        int barIndex = 0;
        for (int i = 0; i < datas.size(); i++) {
            HashMap<String, Object> data = datas.get(i);
            Object intValue = data.get(BarChartConst.VALUE);
            double xValue;
            if (intValue != null) {
                if (intValue instanceof Double) {
                    xValue = (Double) intValue;
                } else if (intValue instanceof Integer) {
                    xValue = (double) ((Integer) intValue * 1.0);
                } else if (intValue instanceof Float) {
                    xValue = (double) ((Float) intValue * 1.0);
                } else {
                    continue;
                }
                // defaultColor is not reset for each row, so once a row has a COLOR, later rows
                // without one keep that colour.
                if (data.containsKey(BarChartConst.COLOR)) {
                    defaultColor = (Integer) data.get(BarChartConst.COLOR);

                }

                barPaint.setColor(defaultColor);
                double tempMax = 0;
                // With maxValue 0 the ratio stays 0, so no division by zero happens and the bar is
                // flat.
                if (maxValue == 0) {
                    if (xValue == 0) {
                        tempMax = 0;
                    }
                } else {

                    // Fraction of yHeight to fill: a value of 6 with maxValue 8 and yHeight 400
                    // gives a bar 300 pixels tall.
                    tempMax = xValue / maxValue;
                }
                // 每个item的起始x值
                int startX = xunit * barIndex + barBetween;
                // 每个item的终止x值
                int endX = xunit * barIndex + xunit;
                float top = this.xAxisY - (float) (tempMax * yHeight);
                canvas.drawRect(startX // left
                        , top // top
                        , endX, this.xAxisY, barPaint);

                int centerX = startX + barWidth / 2;
                String valueStr = "";
                // Without a DecimalFormat, whole values print bare and others print with one
                // decimal.
                if (df == null) {
                    valueStr = BarChartUtil.formatDoubleValue(xValue);
                } else {
                    valueStr = BarChartUtil.formatDoubleValue(df, xValue);
                }
                // The baseline of the value text sits 10 pixels above the top of the bar.
                drawYValue(canvas, valueStr, yValuePaint, centerX, top - 10);
                barIndex++;
            }
        }

    }

    /**
     * Shortens value text wider than 90% of a slot. Characters are added while they fit, the first
     * one that does not fit is still added, and the next one ends the text with its last two
     * characters replaced by "..". So if 12345 fits and is followed by 6 and 7, the view draws
     * 1234.. instead. The text is centred on centerX with its baseline at top.
     */
    private void drawYValue(Canvas canvas, String valueStr, Paint paint,
            int centerX, float top) {
        float xValueWidth = paint.measureText(valueStr);

        // 控制文字不超出item
        if (BarChartUtil.getStringWidth(paint, valueStr) > xunit * 0.9) {
            String tempStr = "";
            int count = 0;// 超出宽度的次数
            for (int j = 0; j < valueStr.length(); j++) {
                String temp = Character.toString(valueStr.toCharArray()[j]);
                if (BarChartUtil.getStringWidth(paint, tempStr + temp) <= xunit * 0.9) {
                    tempStr += temp;
                } else {
                    if (count >= 1) {
                        tempStr = tempStr.substring(0, tempStr.length() - 2) + "..";
                        break;
                    }

                    count++;
                    tempStr += temp;
                }

            }

            canvas.drawText(tempStr, centerX - BarChartUtil.getStringWidth(paint,
                    tempStr) / 2, top, paint);

        } else {
            canvas.drawText(valueStr, centerX - xValueWidth / 2, top, paint);
        }
    }

    private void drawYScale(Canvas canvas) {
        int startX = 0;
        float endX = width;
        // Grid line i sits at 15dp plus i quarters of yHeight. Because the x axis sits at 15dp
        // plus yHeight, this gives five evenly spaced lines; with maxValue 8 they mark 8, 6, 4, 2
        // and 0.
        float yLinePerHeight = yHeight / (yAxisScaleCount);

        for (int i = 0; i < yAxisScaleCount; i++) {
            float startY = i * yLinePerHeight + DensityUtil.dip2px(context, 15);// 贯穿整个view
            canvas.drawLine(startX, startY, endX, startY, hLinePaint);
        }

    }

    /**
     * 画x轴
     * 
     * @param canvas
     */
    private void drawXAxis(Canvas canvas) {
        canvas.drawLine(0, xAxisY, width, xAxisY, xLinePaint);
    }

    /**
     * 点击柱形图的监听
     */
    public interface ClickBarListener {

        /**
         * 点击数值不为0的柱时回调
         * 
         * @param i 被点击柱的索引
         */
        void onClickBar(int i);
    }
}
