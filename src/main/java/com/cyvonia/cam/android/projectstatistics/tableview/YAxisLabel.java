/*
 * Draws the Y-axis values of the bar chart as five right-aligned labels: the maximum and three
 * lower quarter steps from the top, then 0 at the origin. setValue stores the paint, format,
 * maximum and size and requests a redraw. onDraw works only from those stored values.
 */
package com.cyvonia.cam.android.projectstatistics.tableview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;
import com.cyvonia.cam.android.phone.util.DensityUtil;

public class YAxisLabel extends View {
    private Paint titlePaint;
    private float width;
    private float height;
    private DecimalFormat df;
    private Context context;
    private int maxValue;
    private int yAxisScaleCount = 4;

    public YAxisLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    public YAxisLabel(Context context) {
        super(context);
        this.context = context;
    }

    public void setValue(Paint titlePaint, DecimalFormat df, int max, float width, float height) {
        this.titlePaint = titlePaint;
        this.maxValue = max;
        this.width = width;
        this.height = height;
        this.df = df;

        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Four steps share the height less 60dp, and label i sits 15dp plus i steps plus 6sp down,
        // e.g. a height of 600px at density 2 gives 120px steps and baselines at 42, 162, 282 and
        // 402, while 0 sits at 522.
        float yAxisTop = height - DensityUtil.dip2px(context, 60);
        float yOrigin = height - DensityUtil.dip2px(context, 45);
        float yAxisScaleSpace = yAxisTop / yAxisScaleCount;
        // Float division keeps fractional steps, so a maximum of 10 labels 10, 7.5, 5 and 2.5
        // before formatting.
        float yAxisValueSpace = (float) maxValue / (float) yAxisScaleCount;
        // With a zero maximum every computed step would be 0; this branch labels them 4, 3, 2 and
        // 1 instead.
        if (maxValue == 0) {
            for (int i = 0; i < 4; i++) {
                float yAxisScaleValue = (DensityUtil.dip2px(context,15f))+ yAxisScaleSpace * i
                        + DensityUtil.sp2px(context, 6);
                    canvas.drawText(BarChartUtil.formatFloatValue(4 - i), width,
                            yAxisScaleValue, titlePaint);
            }
        } else {
            for (int i = 0; i < 4; i++) {
                float yAxisScaleValue = (DensityUtil.dip2px(context,15f))+ yAxisScaleSpace * i
                        + DensityUtil.sp2px(context, 6);
                
                    canvas.drawText(BarChartUtil.formatFloatValue(maxValue
                            - yAxisValueSpace * i), width, yAxisScaleValue, titlePaint);
            }
        }
        canvas.drawText(BarChartUtil.formatFloatValue(0), width, yOrigin + DensityUtil.sp2px(context, 6), titlePaint);
    }
}
