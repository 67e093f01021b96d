/*
 * Stand-in for the day view library (ru.fallgamlet.dayview), which is not served here. The
 * smallest working views the callers need: a day as a vertical time line, an hour per
 * hourHeight, with hour labels on the left. Events (setData) are laid out side by side where
 * they overlap; full-width holders (setAllColumnHolders) lie over them. A tap on the line tells
 * the listener the minute (and the event tapped, if any).
 */
package ru.fallgamlet.dayview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TimeLineView extends ViewGroup {

    protected int hourMin = 0;
    protected int hourMax = 24;
    protected float hourHeight;
    protected float labelWidth;
    protected boolean showCurrentTime;
    protected final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint fillPaint = new Paint();
    private final List<IEventHolder> events = new ArrayList<>();
    private final List<IEventHolder> allColumnHolders = new ArrayList<>();
    private final List<MinuteInterval> disabledIntervals = new ArrayList<>();
    private final List<ColoredInterval> coloredIntervals = new ArrayList<>();
    private final GestureDetector gestures;
    private IOnTimeSelectListener timeSelectListener;

    public TimeLineView(Context context) {
        this(context, null);
    }

    public TimeLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        hourHeight = dp(60);
        labelWidth = dp(48);
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(dp(0.5f));
        textPaint.setColor(0xFF4E4E4E);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (timeSelectListener != null) {
                    timeSelectListener.onTimePress(eventAt(e.getY()), getMinutesByPositionY(e.getY()));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (timeSelectListener != null) {
                    timeSelectListener.onTimeLongPressed(eventAt(e.getY()), getMinutesByPositionY(e.getY()));
                }
            }
        });
    }

    protected float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setHourRange(int min, int max) {
        hourMin = Math.max(0, Math.min(min, 24));
        hourMax = Math.max(hourMin, Math.min(max, 24));
        requestLayout();
    }

    public int getHourMin() {
        return hourMin;
    }

    public int getHourMax() {
        return hourMax;
    }

    public void setHourHeight(float px) {
        hourHeight = px;
        requestLayout();
    }

    public void setOnTimeSelectListener(IOnTimeSelectListener listener) {
        this.timeSelectListener = listener;
    }

    public void showCurrentTimeLine(boolean show) {
        showCurrentTime = show;
        invalidate();
    }

    public void setData(List<? extends IEventHolder> holders) {
        for (IEventHolder h : events) {
            detach(h);
        }
        events.clear();
        if (holders != null) {
            events.addAll(holders);
        }
        attachAll();
    }

    public List<IEventHolder> getData() {
        return new ArrayList<>(events);
    }

    public void setAllColumnHolders(List<? extends IEventHolder> holders) {
        for (IEventHolder h : allColumnHolders) {
            detach(h);
        }
        allColumnHolders.clear();
        if (holders != null) {
            allColumnHolders.addAll(holders);
        }
        attachAll();
    }

    public void clearAllColumnHolders() {
        setAllColumnHolders(null);
    }

    public void setDisabledIntervals(List<MinuteInterval> intervals) {
        disabledIntervals.clear();
        if (intervals != null) {
            disabledIntervals.addAll(intervals);
        }
        invalidate();
    }

    public void setColoredIntervals(List<ColoredInterval> intervals) {
        coloredIntervals.clear();
        if (intervals != null) {
            coloredIntervals.addAll(intervals);
        }
        invalidate();
    }

    private void detach(IEventHolder h) {
        View v = h.getView();
        if (v != null && v.getParent() == this) {
            removeView(v);
        }
    }

    private void attachAll() {
        List<IEventHolder> all = new ArrayList<>(events);
        all.addAll(allColumnHolders);
        for (IEventHolder h : all) {
            View v = h.getView();
            if (v == null) {
                continue;
            }
            if (v.getParent() instanceof ViewGroup && v.getParent() != this) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            if (v.getParent() == null) {
                addView(v);
            }
        }
        requestLayout();
        invalidate();
    }

    public float getPositionYByMinutes(int minutes) {
        return getPaddingTop() + (minutes - hourMin * 60) * hourHeight / 60f;
    }

    public int getMinutesByPositionY(float y) {
        int m = (int) ((y - getPaddingTop()) * 60f / hourHeight) + hourMin * 60;
        return Math.max(hourMin * 60, Math.min(m, hourMax * 60));
    }

    private IEventHolder eventAt(float y) {
        int minute = getMinutesByPositionY(y);
        for (IEventHolder h : allColumnHolders) {
            if (h.getTimeInterval() != null && h.getTimeInterval().contains(minute)) {
                return h;
            }
        }
        for (IEventHolder h : events) {
            if (h.getTimeInterval() != null && h.getTimeInterval().contains(minute)) {
                return h;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) Math.ceil(getPositionYByMinutes(hourMax * 60) + getPaddingBottom() + textPaint.getTextSize());
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            c.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - (int) labelWidth), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = (int) labelWidth;
        int right = r - l - getPaddingRight();
        layoutColumns(events, left, right);
        for (IEventHolder h : allColumnHolders) {
            place(h, left, right);
        }
    }

    /** Overlapping events share the width in columns. */
    private void layoutColumns(List<IEventHolder> list, int left, int right) {
        List<List<IEventHolder>> columns = new ArrayList<>();
        for (IEventHolder h : list) {
            if (h.getView() == null || h.getTimeInterval() == null) {
                continue;
            }
            boolean placed = false;
            for (List<IEventHolder> col : columns) {
                IEventHolder last = col.get(col.size() - 1);
                if (!last.getTimeInterval().intersects(h.getTimeInterval())) {
                    col.add(h);
                    placed = true;
                    break;
                }
            }
            if (!placed) {
                List<IEventHolder> col = new ArrayList<>();
                col.add(h);
                columns.add(col);
            }
        }
        int n = Math.max(1, columns.size());
        int w = (right - left) / n;
        for (int i = 0; i < columns.size(); i++) {
            for (IEventHolder h : columns.get(i)) {
                place(h, left + i * w, left + (i + 1) * w);
            }
        }
    }

    private void place(IEventHolder h, int left, int right) {
        View v = h.getView();
        MinuteInterval in = h.getTimeInterval();
        if (v == null || in == null || v.getParent() != this) {
            return;
        }
        int top = (int) getPositionYByMinutes(in.getStart());
        int bottom = Math.max(top + 1, (int) getPositionYByMinutes(in.getEnd()));
        v.measure(MeasureSpec.makeMeasureSpec(Math.max(0, right - left), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
        v.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float right = getWidth() - getPaddingRight();
        for (ColoredInterval c : coloredIntervals) {
            fillPaint.setColor(c.getColor());
            canvas.drawRect(labelWidth, getPositionYByMinutes(c.getStart()), right, getPositionYByMinutes(c.getEnd()), fillPaint);
        }
        fillPaint.setColor(0x33555555);
        for (MinuteInterval d : disabledIntervals) {
            canvas.drawRect(labelWidth, getPositionYByMinutes(d.getStart()), right, getPositionYByMinutes(d.getEnd()), fillPaint);
        }
        drawLines(canvas, right);
        if (showCurrentTime) {
            Calendar now = Calendar.getInstance();
            float y = getPositionYByMinutes(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE));
            linePaint.setColor(Color.RED);
            canvas.drawLine(labelWidth, y, right, y, linePaint);
            linePaint.setColor(0xFFDDDDDD);
        }
    }

    /** Hour lines and labels; subclasses may add lines between. */
    protected void drawLines(Canvas canvas, float right) {
        for (int h = hourMin; h <= hourMax; h++) {
            float y = getPositionYByMinutes(h * 60);
            canvas.drawLine(labelWidth, y, right, y, linePaint);
            canvas.drawText(String.format(Locale.US, "%02d:00", h), dp(4), y + textPaint.getTextSize() / 3, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
