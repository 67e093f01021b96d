/*
 * Stand-in for the day view library (ru.fallgamlet.dayview), which is not served here. The
 * smallest working views the callers need: the time line with a fainter line at each half hour.
 */
package ru.fallgamlet.dayview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class TimeLineViewHalfHour extends TimeLineView {

    private final Paint halfPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TimeLineViewHalfHour(Context context) {
        this(context, null);
    }

    public TimeLineViewHalfHour(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLineViewHalfHour(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        halfPaint.setColor(0xFFEEEEEE);
        halfPaint.setStrokeWidth(dp(0.5f));
    }

    @Override
    protected void drawLines(Canvas canvas, float right) {
        for (int h = hourMin; h < hourMax; h++) {
            float y = getPositionYByMinutes(h * 60 + 30);
            canvas.drawLine(labelWidth, y, right, y, halfPaint);
        }
        super.drawLines(canvas, right);
    }
}
