/*
 * Draws six scale labels, from 0 to maxValue in equal steps, across the strip on a baseline of
 * xLabelHeight. setValue supplies the paint, maximum and width and must come before drawing, since
 * titlePaint is null until then.
 */
package com.cyvonia.cam.android.mission.tableview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;
import com.cyvonia.cam.android.phone.util.DensityUtil;

public class XAxisLabel extends View
{
    
    private float width;
    private float xLabelHeight;
    private Paint titlePaint;
    private int xAxisScaleCount = 5;
    private int maxValue;
    private DecimalFormat df;
    private Context context;
    
    public XAxisLabel(Context context)
    {
        super(context);
        this.context = context;
    }
    
    public XAxisLabel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }
    
    public void setValue(Paint paint,DecimalFormat df, int maxValue, float xLabelHeight, float width)
    {
        this.titlePaint = paint;
        this.maxValue = maxValue;
        this.width = width;
        this.xLabelHeight = xLabelHeight;
        this.df = df;
        this.invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The label span is width less 95dp, split into five steps that start 80sp in; with a
        // 720px width and 95dp at 190px, each step is 106px.
        float split_width = (width -DensityUtil.dip2px(context, 95))
                / xAxisScaleCount;
        // BarView passes 5, giving values 0 through 5 in steps of 1.
        float split_value = maxValue / (float)xAxisScaleCount;
        for (int i = 0; i < xAxisScaleCount +1; i++)
        {
            float scale_value = i * split_value;
            // Each label is shifted left by half of what the projectstatistics
            // BarChartUtil.getStringWidth returns for the unformatted float text.
            float x = (float)(i * split_width
                    + DensityUtil.sp2px(context,80)
                    - com.cyvonia.cam.android.projectstatistics.tableview.BarChartUtil.getStringWidth(titlePaint,
                            String.valueOf(scale_value)) / 2);
            String str = com.cyvonia.cam.android.projectstatistics.tableview.BarChartUtil.formatFloatValue(scale_value);
            canvas.drawText(str, x, xLabelHeight, titlePaint);
        }
    }
    
}
