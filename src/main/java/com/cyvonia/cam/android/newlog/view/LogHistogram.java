/*
 * Custom view that draws a bar chart with one column per staff member: a red bar for total days, a
 * blue bar for days with filled logs drawn over it, each name below its column, and an x-axis
 * line. setValue must run before the first draw; it reads four parallel arrays from a map and
 * sizes the hit-test arrays. onDraw draws the axis, then the bars, then the names, recording each
 * bar's and name's rectangle. onTouchEvent uses those rectangles to turn a tap into a column index
 * and, inside ManagerLogListActivity, opens StaffLogListActivity for that staff member.
 */
package com.cyvonia.cam.android.newlog.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyvonia.cam.android.newlog.activity.ManagerLogListActivity;
import com.cyvonia.cam.android.newlog.activity.StaffLogListActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.DensityUtil;

import java.util.HashMap;

public class LogHistogram extends View {

    /**
     * Parallel per-staff arrays filled by setValue; index i is the same column in every one, so
     * they must share a length.
     */
    private int[] filledday;
    private int[] data_total;
    private String[] blanknames;
    private String[] staffIds;
    private Paint filleddayPaint;
    private Paint totalPaint;
    private Paint namePaint;
    private Paint XPaint;
    private LayoutProportion proportion;
    private float width;
    private float height;

    private Rect[] rects;// 存放图表每列Bar的位置（长方形）
    private Rect[] nameRects;// 存放图表名字位置（矩形）
    /**
     * -1 means no column was hit.
     */
    private int touchDownCellIndex = -1;

    private Context mContext;
    private float mLastMotionX;
    private float mLastMotionY;
    private CAMApp app;

    public LogHistogram(Context context) {
        super(context);
        mContext = context;
        initPaint();
    }

    public LogHistogram(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = getContext();
        initPaint();
    }

    private void initPaint() {
        filleddayPaint = new Paint();
        filleddayPaint.setColor(Color.parseColor("#06A6D4"));// 浅兰色
        totalPaint = new Paint();
        totalPaint.setColor(Color.parseColor("#EF4372"));// 红色

        namePaint = new Paint();
        namePaint.setColor(Color.BLACK);
        namePaint.setStrokeWidth(3);

        XPaint = new Paint();
        XPaint.setColor(Color.BLACK);
        XPaint.setStrokeWidth(3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawX(canvas);
        drawChart(canvas);
        drawName(canvas);
    }

    /**
     * Expects int[] under "filledday" and "totaldate" and String[] under "staffname" and
     * "staffid". The axis is at least five columns long. For example, x_unit 100 with 3 staff
     * gives 5*100+30 = 530, and with 7 staff gives 730. height is the axis y, 30 px above the
     * chart bottom.
     */
    public void setValue(HashMap<String, Object> map, CAMApp app) {
        this.app = app;
        proportion = app.getProportion();
        // Recreating the paints resets any text size set by an earlier drawName.
        initPaint();
        filledday = (int[]) map.get("filledday");// 已填日志数
        data_total = (int[]) map.get("totaldate");// 总天数
        blanknames = (String[]) map.get("staffname");
        staffIds = (String[]) map.get("staffid");
        if (filledday.length > 4) {
            width = proportion.x_unit * filledday.length + 30;
        } else {
            width = proportion.x_unit * 5 + 30;
        }
        rects = new Rect[filledday.length];
        nameRects = new Rect[filledday.length];
        height = proportion.chartHeight - 30;
        invalidate();
    }

    /**
     * Names start at the bars' baseline, centred under each bar. A name wider than
     * barChartStaffName_input_width is split character by character. When the first line fills, it
     * is drawn and the overflowing character starts line two. If line two also overflows, its last
     * two characters become ".." and the rest is dropped.
     */
    private void drawName(Canvas canvas) {
        int i = 0;
        float length = 0;
        int start = proportion.chartHeight - 30;
        // 字到两边有间
        int chartWidth = proportion.x_unit - proportion.barChartBetweenMargin;

        namePaint
                .setTextSize(DensityUtil.dip2px(mContext, 11));
        Paint.FontMetrics fontmetrics = namePaint.getFontMetrics();
        float fontHeight = fontmetrics.bottom - fontmetrics.top;

        for (i = 0; i < blanknames.length; i++) {
            String currentName = "";
            Rect rect = new Rect();
            int fontwidth = proportion.x_unit * i
                    + proportion.barChartBetweenMargin; // 字对齐chart
            length = namePaint.measureText(blanknames[i]);// 字宽度
            // Centre of the bar. For example, x_unit 100, margin 20 and i=1 give fontwidth 120 and
            // chartWidth 80, so startx is 160, the middle of the bar spanning 120..200.
            float startx = fontwidth + chartWidth / 2; // 字中线X轴坐标
            int count = 0;

            float nameWidth = getStringWidth(namePaint, blanknames[i]);
            if (nameWidth > proportion.barChartStaffName_input_width) {

                for (int j = 0; j < blanknames[i].length(); j++) {
                    char chattr = blanknames[i].charAt(j);
                    String word = Character.toString(chattr);
                    String tempName = currentName + word;
                    float tempWidth = getStringWidth(namePaint, tempName);
                    if (tempWidth <= proportion.barChartStaffName_input_width) {
                        currentName += word;
                    } else {
                        if (count < 1) {// 换第二行
                            float pianyiliang = startx
                                    - getStringWidth(namePaint, currentName)
                                    / 2.0F;
                            // Subtracting fontmetrics.top, which is negative, puts the glyph tops
                            // at localY, so line count sits one font height below the previous
                            // line.
                            float localY = start + count * fontHeight;
                            canvas.drawText(currentName, pianyiliang, localY
                                    - fontmetrics.top, namePaint);

                            count++;
                            currentName = word;
                        } else {// 大于两行的处理
                            currentName = currentName.substring(0,
                                    currentName.length() - 2)
                                    + "..";
                            break;
                        }
                    }
                }

                float pianyiliang = startx
                        - getStringWidth(namePaint, currentName) / 2.0F;
                float localY = start + count * fontHeight;
                canvas.drawText(currentName, pianyiliang, localY
                        - fontmetrics.top, namePaint);

                // The hit rectangle runs from the first line's top to the last line's bottom, but
                // its width comes only from the final line drawn.
                rect.left = (int) pianyiliang;
                rect.top = start;
                rect.bottom = (int) (localY - fontmetrics.top);
                rect.right = (int) (startx + getStringWidth(namePaint,
                        currentName) / 2.0F);
                nameRects[i] = rect;
            } else {
                canvas.drawText(blanknames[i], startx - length / 2, start
                        - fontmetrics.top, namePaint);
                // Short names get a fixed-width hit rectangle, input_width wide and centred on the
                // bar, reaching down to the chart bottom.
                rect.left = (int) (startx - proportion.barChartStaffName_input_width / 2.0F);
                rect.top = start;
                rect.bottom = proportion.chartHeight;
                rect.right = (int) (startx + proportion.barChartStaffName_input_width / 2.0F);
                nameRects[i] = rect;
            }
        }
    }

    private static float getStringWidth(Paint mPaint, String word) {
        return mPaint.measureText(word);
    }

    private void drawX(Canvas canvas) {
        canvas.drawLine(0, height, width, height, XPaint);// 画坐标轴
    }

    private void drawChart(Canvas canvas) {

        int start = proportion.chartHeight - 30;
        // One day is (chartHeight - chartNameMargin)/30 pixels, so 30 days fill that span. For
        // example, chartHeight 600 and margin 90 give 17 px; 22 total days put the top at 570 -
        // 374 = 196.
        int unitHeight = (proportion.chartHeight - proportion.chartNameMargin) / 30;

        // 总日志数-红色
        int d = data_total.length;
        Rect rect;
        totalPaint.setColor(Color.parseColor("#EF4372")); // 红色
        for (int i = 0; i < d; i++) {
            int left = proportion.x_unit * i
                    + proportion.barChartBetweenMargin;// 每个列相间的距离
            int right = proportion.x_unit * i + proportion.x_unit;
            int top = start - data_total[i] * unitHeight;
            rect = new Rect();
            rect.left = left;
            rect.right = right;
            rect.bottom = start;
            rect.top = top;
            // Only the red total bars are recorded for hit-testing; the blue bars reuse the same
            // columns.
            rects[i] = rect;
            // 画长方形
            canvas.drawRect(left, top, right, start, totalPaint);// 画柱状
        }

        // 已填日志数-蓝色
        for (int j = 0; j < filledday.length; j++) {
            int left = proportion.x_unit * j
                    + proportion.barChartBetweenMargin;
            int right = proportion.x_unit * j + proportion.x_unit;
            canvas.drawRect(left, start - filledday[j] * unitHeight, right,
                    start, filleddayPaint);// 画柱状
        }
    }

    /**
     * Checks bar rectangles first, then name rectangles, returning the first match or -1.
     * nameRects entries are read without a null check, so drawName must already have filled them.
     */
    private int getCellIndex(float x, float y) {
        int cellIndex = -1;
        int _x;
        int _y;
        int _w;
        int _h;
        if (rects.length > 0) {
            for (int i = 0; i < rects.length; i++) {
                if (rects[i] != null) {
                    _x = rects[i].left;
                    _w = rects[i].right;
                    _y = rects[i].top;
                    _h = rects[i].bottom;
                    if (x >= _x && x <= _w && y >= _y && y <= _h) {
                        cellIndex = i;
                        break;
                    }
                }
            }
        }
        if (cellIndex == -1) {
            for (int i = 0; i < nameRects.length; i++) {
                _x = nameRects[i].left;
                _w = nameRects[i].right;
                _y = nameRects[i].top;
                _h = nameRects[i].bottom;
                // 点周围图样区
                if (x >= _x && x <= _w && y >= _y && y <= _h) {
                    cellIndex = i;
                    break;
                }
            }
        }
        return cellIndex;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true so the view keeps receiving the later events of a gesture after
        // ACTION_DOWN.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = event.getX();
                mLastMotionY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            // CANCEL is treated like UP. A move under 20 px on both axes counts as a tap on the
            // column under the finger.
            case MotionEvent.ACTION_CANCEL:
                float upX = event.getX();
                float upY = event.getY();
                if (Math.abs(upX - mLastMotionX) < 20
                        && Math.abs(upY - mLastMotionY) < 20) {
                    // click
                    touchDownCellIndex = getCellIndex(event.getX(), event.getY());
                    if (touchDownCellIndex != -1) {
                        // 响应
                        Intent intent = new Intent();
                        intent.setClass(mContext, StaffLogListActivity.class);
                        intent.putExtra("staffId",
                                staffIds[touchDownCellIndex]);
                        intent.putExtra("staffName",
                                blanknames[touchDownCellIndex]);

                		// Only a ManagerLogListActivity host launches the list, with request code
                		// 10 and a slide-left transition; in any other context the tap has no
                		// effect.
                		if(mContext instanceof ManagerLogListActivity) {
                    		((ManagerLogListActivity)mContext).startActivityForResult(
                    				intent, 10);
                    		((ManagerLogListActivity)mContext).overridePendingTransition(
                    				R.anim.push_left_in, R.anim.push_left_out);   			
                    	}
                    }
                }

                break;
        }
        return true;
    }

}
