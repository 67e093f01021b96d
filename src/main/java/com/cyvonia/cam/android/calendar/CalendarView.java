/*
 * Draws a six-week month calendar as one Android view and reports taps on day cells to a listener.
 * The view has a title strip with arrow images and a "year年month月" title, a weekday header row,
 * and 42 day cells. onSizeChanged runs calculateRects, which lays out the reused Rect arrays and
 * fits the font sizes. setCurrentMonth (also reached through next and prior) runs calculateDate,
 * which fills the per-cell arrays that onDraw paints from, then invalidates the view. The day text
 * arrays are filled only by calculateDate, so setCurrentMonth should run before the first draw or
 * tap. A touch down marks a cell as pressed, and a release in the same cell is mapped back to a
 * year, month and day.
 */
package com.cyvonia.cam.android.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.cyvonia.cam.android.phone.R;

import java.util.Calendar;
import java.util.Date;

public class CalendarView extends View {
    /**
     * calculateRects uses this ratio to set stateHeight to 1/14 of a day row's height, rounded,
     * with a minimum of 1.
     */
    private final static float STATEHEIGHT_RATIO = 1 / 14f;
    private final static float HORIZENTAL_MARGIN_RATIIO = 0.0140625f;
    //带状线颜色及笔刷
    private final static int H1_LINE_COLOR = Color.rgb(0xb7, 0xb7, 0xb7);
    private final static int H2_LINE_COLOR = Color.rgb(0xf5, 0xf5, 0xf5);
    /**
     * drawGrid uses this paint for both horizontal separator lines.
     */
    private Paint h1LinePaint;
    private Paint h2LinePaint;

    private final static int V1_LINE_COLOR = Color.rgb(0xb7, 0xb7, 0xb7);
    private final static int V2_LINE_COLOR = Color.rgb(0xf5, 0xf5, 0xf5);
    private Paint v1LinePaint;
    private Paint v2LinePaint;

    //日期，月份，周，天的文本颜色及笔刷
    private final static int MONTH_FONT_COLOR = Color.rgb(0xb0, 0xb0, 0xb0);
    private final static int WEEK_FONT_COLOR = Color.rgb(0x66, 0x66, 0x66);
    private final static int DAY_FONT_COLOR = Color.rgb(0x66, 0x66, 0x66);
    private final static int DAY_WEEKEN_FONT_COLOR = Color.rgb(0xc5, 0x37, 0x37);
    private final static int DAY_OTHER_FONT_COLOR = Color.rgb(0xb0, 0xb0, 0xb0);
    private final static int DAY_TODAY_FONT_COLOR = Color.rgb(0xff, 0xff, 0xff);
    private final static int DAY_FOCUSE_FONT_COLOR = Color.rgb(0xff, 0xff, 0xff);
    private Paint datePaint;
    private Paint weekPaint;
    private Paint dayPaint;
    private Paint monthPaint;

    /**
     * The grid has 6 rows of 7 columns. Every per-cell array is indexed by row * 7 + column, and
     * column 0 is Sunday, matching weekTexts.
     */
    private final static int MAX_DAY_CELL = 42;
    /**
     * Indexed by month - 1. getMonthDayCount replaces the February value with 29 in leap years.
     */
    private static final int[] MONTH_DAYS = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    /**
     * After calculateRects, vLines holds the right edges of the first six weekday columns and
     * hLines holds the bottoms of the first five day rows.
     */
    private int[] vLines = new int[6];
    private int[] hLines = new int[5];
    /**
     * The five title cells are 0 (a spacer of at most one pixel), 1 (left arrow), 2 (title), 3
     * (right arrow) and 4 (the rest, up to the right edge).
     */
    private Rect[] dateRects = new Rect[5];
    private Rect[] weekRects = new Rect[7];
    private Rect[] dayRects = new Rect[MAX_DAY_CELL];

    //上，左，右，下，间距
    private int topMargin = 0;
    /**
     * This many pixels are reserved below the day grid, both in calculateRects and in the hit test
     * in getCellIndex.
     */
    private int bottomMargin = 10;
    private int leftMargin;
    private int rightMargin;

    //周文本值
    private String[] weekTexts = {"日", "一", "二", "三", "四", "五", "六"};
    //日文本值
    private String[] dayTexts = new String[MAX_DAY_CELL];
    //月文本名称
    private String[] monthTexts = new String[MAX_DAY_CELL];
    //是否为当前月的日期
    private boolean[] currentMonthDays = new boolean[MAX_DAY_CELL];
    //状态
    private Bitmap[] stateBitmaps;
    //状态索引
    private int[] stateDrawableIndexes = new int[MAX_DAY_CELL];
    //状态高度
    private int stateHeight;
    //今天所在单元格索引
    private int todayCellIndex = -1;
    //开始触屏是按下的位置坐标
    private float touchDownX, touchDownY;
    //按下的单元格索引
    private int touchDownCellIndex = -1;
    //日期选择回调
    private DateSelectionListener dateSelectionlistener;
    //当前年月
    private int currentYear, currentMonth;

    /**
     * Decoded once here. dayBKImage fills ordinary day cells, focusDayImage the pressed cell and
     * todayImage today's cell, and the two arrows go in title cells 1 and 3.
     */
    private Bitmap weekBKImage, dayBKImage, focusDayImage, todayImage, arrowLef, arrowrigth;

    public CalendarView(Context context) {
        super(context);
        this.setBackgroundColor(Color.parseColor("#ffffff"));

        initPaint();
        // The Rect objects are created once here and later changed in place by calculateRects, so
        // a layout pass allocates nothing.
        initRects(dateRects);
        initRects(weekRects);
        initRects(dayRects);

        Resources resource = getResources();
        weekBKImage = BitmapFactory.decodeResource(resource, R.drawable.calendar_week_bk);
        dayBKImage = BitmapFactory.decodeResource(resource, R.drawable.calendar_day_bk);
        focusDayImage = BitmapFactory.decodeResource(resource, R.drawable.calendar_day_bk1);
        todayImage = BitmapFactory.decodeResource(resource, R.drawable.date_today_bg);

        arrowLef = BitmapFactory.decodeResource(resource, R.drawable.date_arrow_left_n);
        arrowrigth = BitmapFactory.decodeResource(resource, R.drawable.date_arrow_right_n);
    }

    private void initRects(Rect[] rects) {
        for (int i = 0; i < rects.length; i++) {
            rects[i] = new Rect();
        }
    }

    //设置网格线笔刷参数
    private void setLinePaint(Paint paint, int color) {
        // Grid lines are drawn one pixel wide without anti-aliasing, so they stay a single crisp
        // pixel.
        paint.setColor(color);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(false);
    }

    //初始化笔刷
    private void initPaint() {
        // datePaint draws the title strip, and drawDateCell switches its color between the cell
        // fill and the title text color.
        datePaint = new Paint();
        datePaint.setAntiAlias(true);
        datePaint.setTextAlign(Paint.Align.CENTER);
        datePaint.setColor(WEEK_FONT_COLOR);

        h1LinePaint = new Paint();
        setLinePaint(h1LinePaint, Color.parseColor("#C2E8F6"));
        h2LinePaint = new Paint();
        setLinePaint(h2LinePaint, H2_LINE_COLOR);

        v1LinePaint = new Paint();
        setLinePaint(v1LinePaint, V1_LINE_COLOR);
        v2LinePaint = new Paint();
        setLinePaint(v2LinePaint, V2_LINE_COLOR);

        weekPaint = new Paint();
        weekPaint.setAntiAlias(true);
        weekPaint.setTextAlign(Paint.Align.CENTER);
        weekPaint.setColor(WEEK_FONT_COLOR);

        dayPaint = new Paint();
        dayPaint.setAntiAlias(true);
        dayPaint.setTextAlign(Paint.Align.CENTER);
        dayPaint.setColor(DAY_FONT_COLOR);

        monthPaint = new Paint();
        monthPaint.setAntiAlias(true);
        monthPaint.setTextAlign(Paint.Align.LEFT);
        monthPaint.setColor(MONTH_FONT_COLOR);
    }

    /**
     * Steps the text size by 0.2 until the sample string's width crosses percent of the rect's
     * shorter side. The first loop grows the size while the text fits, and the second shrinks it
     * while the text overflows. The final setTextSize applies the size captured in the last loop
     * iteration that ran. Because it measures the rect, it must run after the rects are laid out.
     */
    private void calculatePaintFontSize(String ztr, Paint paint, float percent, Rect rect) {
        float v = percent * (rect.width() < rect.height() ? rect.width() : rect.height());
        float size = paint.getTextSize();
        while (paint.measureText(ztr) <= v) {
            size = paint.getTextSize();
            paint.setTextSize(size + 0.2f);
        }
        while (paint.measureText(ztr) > v) {
            size = paint.getTextSize();
            paint.setTextSize(size - 0.2f);
        }
        paint.setTextSize(size);
    }

    /**
     * Heights come from h after bottomMargin is removed: the title gets h/8, the weekday row h/10,
     * and each of the six day rows (h - h/10 - h/8)/6. For example, h = 490 leaves 480, which
     * gives 60, 48 and (432 - 60)/6 = 62. Width is w/7 per column, and the remainder wwc adds one
     * pixel to each of the leftmost columns. For example, w = 720 gives six columns of 103 and one
     * of 102.
     */
    private void calculateRects(int w, int h) {
        // vMargin is always 0, so title cell 0 is at most one pixel wide and cell 2 takes w - 2 *
        // ww.
        int vMargin = (int) (w * 0);
        h -= bottomMargin;
        int wh = h / 8;
        int wh1 = h / 10;
        int dh = h - wh1;
        // dhc is the leftover from dividing dh by 6. While it stays positive it adds one pixel to
        // the weekday row and then to successive day rows.
        int dhc = dh % 6;
        int dh1 = (dh - wh) / 6;

        int ww = w / 7;
        int wwc = w % 7;

        // For example, a 62 px day row gives 62/14 ≈ 4.43, which rounds to 4. The clamp keeps
        // stateHeight at least 1 on very small views.
        stateHeight = Math.round(dh1 * STATEHEIGHT_RATIO);
        if (stateHeight == 0) {
            stateHeight = 1;
        }
        // All five title cells share the same top and height. Cells 2 to 4 each start at the
        // previous cell's right edge, and cell 4 always ends at w.
        for (int i = 0; i < dateRects.length; i++) {
            Rect rect = dateRects[i];
            rect.top = topMargin;
            if (i == 0) {
                rect.left = leftMargin;
                rect.right = rect.left + vMargin + (wwc > 0 ? 1 : 0);
            } else if (i == 1) {
                rect.left = leftMargin;
                rect.right = rect.left + ww + (wwc > 0 ? 1 : 0);
            } else if (i == 2) {
                rect.left = dateRects[i - 1].right;
                rect.right = dateRects[i - 1].right + (w - ww * 2 - vMargin * 2) + (wwc > 0 ? 1 : 0);
            } else if (i == 3) {
                rect.left = dateRects[i - 1].right;
                rect.right = dateRects[i - 1].right + ww + (wwc > 0 ? 1 : 0);
            } else {
                rect.left = dateRects[i - 1].right;
                rect.right = w;
            }
            rect.bottom = rect.top + wh + (wwc > 0 ? 1 : 0);
        }

        // wwc is decremented per column, so only the first wwc columns get the extra pixel and the
        // columns add up to the full width.
        for (int i = 0; i < 7; i++) {
            Rect rect = weekRects[i];
            rect.top = dateRects[0].bottom;
            if (i == 0) {
                rect.left = leftMargin;
            } else {
                rect.left = weekRects[i - 1].right;
            }
            rect.bottom = rect.top + wh1 + (dhc > 0 ? 1 : 0);
            rect.right = rect.left + ww + (wwc > 0 ? 1 : 0);
            wwc--;
        }
        // This decrement happens after the weekday row, so the weekday row uses the first leftover
        // pixel before any day row does.
        dhc--;

        // Each day row reuses the left and right edges of the seven weekday columns, so day cells
        // line up with the header. Cells are filled row by row, which gives index row * 7 +
        // column.
        int cell = 0;
        int y1 = weekRects[0].bottom;
        for (int i = 1; i <= 6; i++) {
            int y2 = y1 + dh1 + (dhc > 0 ? 1 : 0);
            for (int j = 0; j < weekRects.length; j++) {
                dayRects[cell].set(weekRects[j].left, y1, weekRects[j].right, y2);
                cell++;
            }
            y1 = y2;
            dhc--;
        }

        for (int i = 0; i < vLines.length; i++) {
            vLines[i] = weekRects[i].right;
        }
        for (int i = 0; i < hLines.length; i++) {
            hLines[i] = dayRects[i * 7].bottom;
        }
        // Font sizes are fitted to "00": the weekday and day text to 40% of their cell's shorter
        // side, and the title to 50% of a day cell. The month label is half the day text size.
        calculatePaintFontSize("00", weekPaint, 0.4f, weekRects[0]);
        calculatePaintFontSize("00", dayPaint, 0.4f, dayRects[0]);
        calculatePaintFontSize("00", datePaint, 0.5f, dayRects[0]);
        monthPaint.setTextSize(dayPaint.getTextSize() / 2.0f);
    }

    //获取某年某月的天数
    private int getMonthDayCount(int year, int month) {
        // month is 1-based. Under the Gregorian leap rule, 2024 and 2000 give 29 while 1900 gives
        // 28.
        if (month != 2) {
            return MONTH_DAYS[month - 1];
        }
        if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
            return 29;
        }
        return 28;
    }

    //计算日历各单元格的数据
    private void calculateDate(int year, int month, int[] stateDrawables) {
        // Fills all 42 cells for the given month. startDay is the weekday of the 1st, from 0 for
        // Sunday to 6. Cells from startDay on hold this month's days and then the next month's.
        // Cells before startDay hold the previous month's last days, counting backward. For
        // example, if the 1st is a Wednesday (startDay 3), cells 0 to 2 get the previous month's
        // last three days and cell 3 gets "1". With 31 days, cell 34 gets "1" and a next-month
        // label.
        int dayCount = 0;
        boolean isCurrentMonth = true;
        // todayCellIndex and monthTexts are cleared so values from the previously shown month
        // don't remain. dayTexts and currentMonthDays are fully overwritten by the two loops
        // below.
        todayCellIndex = -1;
        for (int i = 0; i < MAX_DAY_CELL; i++) {
            monthTexts[i] = null;
        }

        // The deprecated Date constructor takes the year minus 1900 and a 0-based month. Only the
        // weekday of this date is read.
        Date date = new Date(year - 1900, month - 1, 1);
        // Today's date is read before cal is moved to the 1st of the viewed month.
        Calendar cal = Calendar.getInstance();
        int todayYear = cal.get(Calendar.YEAR);
        int todayMonth = cal.get(Calendar.MONTH) + 1;
        int todayDay = cal.get(Calendar.DATE);

        cal.setTime(date);
        // DAY_OF_WEEK is 1 for Sunday, so subtracting 1 maps it onto column 0 ("日").
        int startDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
        // -1 means no icon. An array of at least 42 entries is treated as one entry per cell,
        // starting at cell 0. A shorter array is one entry per day and is copied starting at
        // startDay, so entry 0 lands on the 1st. For example, with startDay 3 and 31 entries,
        // min(31, 42 - 3 - 1) = 31 entries go into cells 3 to 33.
        for (int i = 0; i < stateDrawableIndexes.length; i++) {
            stateDrawableIndexes[i] = -1;
        }
        if (stateDrawables != null) {
            if (stateDrawables.length >= MAX_DAY_CELL) {
                System.arraycopy(stateDrawables, 0, stateDrawableIndexes, 0, MAX_DAY_CELL);
            } else {
                System.arraycopy(stateDrawables, 0, stateDrawableIndexes, startDay, Math.min(
                        stateDrawables.length, MAX_DAY_CELL - startDay - 1));
            }
        }
        int monthDayCount = getMonthDayCount(year, month);
        /**
         * 设置日期和判断是否当天
         */
        for (int i = startDay; i < MAX_DAY_CELL; i++) {
            // dayCount is the 0-based day within the month being written. For cells after this
            // month, the first clause matches today in the following month of the same year. The
            // second clause applies only when the viewed month is 12 and the cell shows day 1.
            dayTexts[i] = Integer.toString(dayCount + 1);
            currentMonthDays[i] = isCurrentMonth;
            if (isCurrentMonth) {
                if ((dayCount + 1 == todayDay) && (month == todayMonth)
                        && (year == todayYear)) {
                    todayCellIndex = i;
                }
            } else {
                if (((dayCount + 1 == todayDay) && (month + 1 == todayMonth) && todayMonth <= 12 && year == todayYear)
                        || (todayMonth == 1 && (dayCount + 1 == 1) && year == (todayYear + 1) && month + 1 > 12)) {
                    todayCellIndex = i;
                }
            }
            //本月最后一天之后转入下月
            if (dayCount < monthDayCount - 1) {
                // After the last day of the month, the next cell gets the next month's label,
                // numbering restarts at 1, and every later cell is flagged as not in the current
                // month.
                dayCount++;
            } else {
                if (i < MAX_DAY_CELL) {
                    monthTexts[i + 1] = Integer.toString(month == 12 ? 1 : month + 1) + "月";
                }
                dayCount = 0;
                isCurrentMonth = false;
            }
        }

        // January looks back to December of the previous year. lastMonthDay starts 0-based at the
        // last day, so cell startDay - 1 shows that day. For example, March 2024 starts on a
        // Friday (startDay 5), so cells 4 to 0 get 29 down to 25 of February.
        if (startDay > 0) {
            int lastMonth, lastYear;
            if (month == 1) {
                lastMonth = 12;
                lastYear = year - 1;
            } else {
                lastMonth = month - 1;
                lastYear = year;
            }

            int lastMonthDay = getMonthDayCount(lastYear, lastMonth) - 1;
            monthTexts[startDay - 1] = Integer.toString(lastMonth) + "月";
            for (int i = startDay - 1; i >= 0; i--) {
                dayTexts[i] = Integer.toString(lastMonthDay + 1);
                currentMonthDays[i] = false;
                if ((lastMonthDay + 1 == todayDay)
                        && (lastMonth == todayMonth) && (lastYear == todayYear)) {
                    todayCellIndex = i;
                }
                lastMonthDay--;
            }
        }
    }

    //绘制网格
    private void drawGrid(Canvas canvas) {
        //横向
        int left = dateRects[0].left;
        // Draws one separator under the title strip and one under the weekday row. Each runs from
        // the left edge of the first cell to the right edge of the last cell.
        int top = dateRects[0].bottom;
        int right = dateRects[dateRects.length - 1].right;
        int bottom = top + 1;
        canvas.drawLine(left, top, right, bottom, h1LinePaint);

        left = weekRects[0].left;
        top = weekRects[0].bottom;
        right = weekRects[weekRects.length - 1].right;
        bottom = top + 1;
        canvas.drawLine(left, top, right, bottom, h1LinePaint);
    }

    //绘制日历标题栏
    public void drawDateCell(Canvas canvas) {
        // The title is centered vertically using weekPaint's font metrics. For a cell of height 60
        // with fm.top = -20 and fm.bottom = 5, the offset is 60 - (60 - 25)/2 - 5 = 37.5.
        Paint.FontMetrics fm = weekPaint.getFontMetrics();
        float cellHeight = fm.bottom - fm.top;
        Rect r = new Rect();

        // Each title cell is first filled with the light background. Cells 1 and 3 then get an
        // arrow image, and cell 2 gets the title text.
        for (int i = 0; i < 5; i++) {
            r.set(dateRects[i]);
            r.bottom = r.bottom;
            r.right = r.right;
            datePaint.setColor(Color.parseColor("#EAF8FF"));
            canvas.drawRect(r, datePaint);

            if (i == 1) {
                Bitmap b1 = arrowLef;

                // The arrow is drawn in a square centered in the cell, with half-side (int)(0.7 *
                // min(half height, half width)). For a 103 x 60 cell, min(30, 51) = 30 gives a 42
                // x 42 square.
                int hheight = (r.bottom - r.top)
                        / 2;
                int hwidth = (r.right - r.left)
                        / 2;
                int size = hheight >= hwidth ? hwidth
                        : hheight;
                Rect rect = new Rect();
                rect.left = r.left + hwidth - (int) (size * 0.7);
                rect.top = r.top + hheight - (int) (size * 0.7);
                rect.right = r.left + hwidth + (int) (size * 0.7);
                rect.bottom = r.top + hheight + (int) (size * 0.7);
                canvas.drawBitmap(b1, null, rect, datePaint);
            } else if (i == 2) {
                datePaint.setColor(Color.parseColor("#5EBEE4"));
                String title = currentYear + "年" + currentMonth + "月";
                float tileY = (r.height() - (r.height() - cellHeight) / 2.0f) - fm.bottom;
                canvas.drawText(title, r.left + r.width() / 2.0f, r.top + tileY,
                        datePaint);
            } else if (i == 3) {
                Bitmap b1 = arrowrigth;

                int hheight = (r.bottom - r.top)
                        / 2;
                int hwidth = (r.right - r.left)
                        / 2;
                int size = hheight >= hwidth ? hwidth
                        : hheight;
                Rect rect = new Rect();
                rect.left = r.left + hwidth - (int) (size * 0.7);
                rect.top = r.top + hheight - (int) (size * 0.7);
                rect.right = r.left + hwidth + (int) (size * 0.7);
                rect.bottom = r.top + hheight + (int) (size * 0.7);
                canvas.drawBitmap(b1, null, rect, datePaint);
            }
        }
    }

    //绘制星期标题
    private void drawWeekCell(Canvas canvas) {
        // Text is centered the same way as the title. Only columns 0 (Sunday) and 6 (Saturday)
        // satisfy the weekend test, and they get the red color.
        Paint.FontMetrics fm = weekPaint.getFontMetrics();
        float cellHeight = fm.bottom - fm.top;
        Rect r = new Rect();
        float tileY;
        for (int i = 0; i < 7; i++) {
            r.set(weekRects[i]);
            r.bottom = r.bottom;
            r.right = r.right;

            weekPaint.setColor(Color.parseColor("#EAF8FF"));
            canvas.drawRect(r, weekPaint);
            if ((i % 7 == 0) || ((i + 1) % 7 == 0)) {
                weekPaint.setColor(DAY_WEEKEN_FONT_COLOR);
            } else {
                weekPaint.setColor(DAY_FONT_COLOR);
            }
            tileY = (r.height() - (r.height() - cellHeight) / 2.0f) - fm.bottom;
            canvas.drawText(weekTexts[i], r.left + r.width() / 2.0f, r.top + tileY,
                    weekPaint);
        }
    }

    //绘制日期
    private void drawDayCell(Canvas canvas) {
        // The priority order is pressed cell, then today, then an ordinary cell. In an ordinary
        // cell, the weekend columns use the grey color whatever the month. Weekday columns are
        // dark for the current month and blue for spill-over days from the adjacent months.
        Rect r = new Rect();
        for (int i = 0; i < dayRects.length; i++) {
            r.set(dayRects[i]);
            r.bottom = r.bottom;
            r.right = r.right;
            Bitmap bImage;
            int fontColor;
            if (touchDownCellIndex == i) {
                bImage = focusDayImage;
                fontColor = DAY_FOCUSE_FONT_COLOR;
            } else {
                if (todayCellIndex == i) {
                    bImage = todayImage;
                    fontColor = Color.parseColor("#565656");
                } else {
                    bImage = dayBKImage;
                    if ((i % 7 == 0) || ((i + 1) % 7 == 0)) {
                        fontColor = DAY_OTHER_FONT_COLOR;
                    } else {
                        fontColor = currentMonthDays[i] ? DAY_FONT_COLOR : Color.parseColor("#459DBF");
                    }
                }
            }
            //绘制背景
            if (todayCellIndex == i) {
                // The background shape depends only on today: today's cell, even while pressed,
                // gets a centered square. The square's half-side is (int)(0.7 * half width) on
                // both axes. Other cells stretch the image over the whole cell.
                int hheight = (r.bottom - r.top)
                        / 2;
                int hwidth = (r.right - r.left)
                        / 2;
                Rect rect = new Rect();
                rect.left = r.left + hwidth - (int) (hwidth * 0.7);
                rect.top = r.top + hheight - (int) (hwidth * 0.7);
                rect.right = r.left + hwidth + (int) (hwidth * 0.7);
                rect.bottom = r.top + hheight + (int) (hwidth * 0.7);
                canvas.drawBitmap(bImage, null, rect, dayPaint);
            } else {
                canvas.drawBitmap(bImage, null, r, dayPaint);
            }

            //绘制状态图标
            if (stateBitmaps != null && stateDrawableIndexes[i] >= 0
                    && stateDrawableIndexes[i] < stateBitmaps.length) {
                // The index is range-checked against stateBitmaps, and null entries (from negative
                // resource ids) are skipped. The icon is drawn at its natural size, with its
                // top-left corner 30% of the cell width in from the right and bottom edges.
                Bitmap b = stateBitmaps[stateDrawableIndexes[i]];
                if (b != null) {
                    int x = (int) ((r.right - r.left) * 0.3d);
                    canvas.drawBitmap(b, r.right - x, r.bottom - x, dayPaint);
                }
            }

            //绘制日期值
            Paint.FontMetrics fm = dayPaint.getFontMetrics();
            // Font metrics are read after the text size is fitted, so the day number is centered
            // using the same method as the headers.
            float cellHeight = fm.bottom - fm.top;
            float tileY = (r.height() - (r.height() - cellHeight) / 2.0f) - fm.bottom;
            dayPaint.setColor(fontColor);
            canvas.drawText(dayTexts[i], r.left + r.width() / 2.0f, r.top + tileY,
                    dayPaint);
            //绘制月份
            if (monthTexts[i] != null) {
                // The month label is left-aligned at one third of the cell width, with its
                // baseline at 6/7 of the cell height, under the day number.
                canvas.drawText(monthTexts[i], r.left + r.width() / 3.0f, r.top + r.height() * 6 / 7.0f, monthPaint);
            }
        }
    }

    /**
     * The grid lines are drawn last so they appear on top of the cell backgrounds.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        System.currentTimeMillis();
        this.drawDateCell(canvas);
        this.drawWeekCell(canvas);
        this.drawDayCell(canvas);
        this.drawGrid(canvas);
    }

    /**
     * The layout depends only on the view size, so it is recomputed here rather than in onDraw.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        System.currentTimeMillis();
        this.calculateRects(w, h);
    }

    /**
     * Maps a touch point to a cell by dividing the width evenly into 7 and the day area into 6,
     * rather than testing dayRects. Points above the day area or outside the margins return -1.
     * Results past the last row or column are clamped. For example, with w = 720 and no margins
     * each column is 102 px, so x = 650 falls in column 6.
     */
    private int getCellIndex(float x, float y) {
        int w = getWidth();
        int h = getHeight();
        int wh1 = weekRects[0].height();
        int wh = dateRects[0].height();
        if (x < leftMargin || x > w - rightMargin || y < topMargin + wh1 + wh ||
                y > h - bottomMargin) {
            return -1;
        }
        int col = Math.round(x - leftMargin) / ((w - leftMargin - rightMargin) / 7);
        int row = Math.round(y - topMargin - wh1 - wh) /
                ((h - topMargin - bottomMargin - wh1 - wh) / 6);
        return (row > 5 ? 5 : row) * 7 + (col > 6 ? 6 : col);
    }


    /**
     * Turns a cell back into a date. The day comes from dayTexts. A grey cell below index 15
     * belongs to the previous month and any other grey cell to the next, with the year wrapping.
     * This works because leading grey cells occupy at most indexes 0 to 5 and trailing ones start
     * at index 28 or later.
     */
    private void doDateSelection(int touchDownCellIndex2) {
        if (dateSelectionlistener == null || touchDownCellIndex2 < 0 || touchDownCellIndex2 >= MAX_DAY_CELL) {
            return;
        }
        int da = Integer.parseInt(dayTexts[touchDownCellIndex2]);
        int m = currentMonth;
        int y = currentYear;
        if (!this.currentMonthDays[touchDownCellIndex2]) {
            if (touchDownCellIndex2 < 15) {
                m--;
                if (m == 0) {
                    m = 12;
                    y--;
                }
            } else {
                m++;
                if (m == 13) {
                    m = 1;
                    y++;
                }
            }
        }
        dateSelectionlistener.onDateSelection(this, y, m, da);
    }

    /**
     * getAction is compared without masking. On down, the pressed cell is recorded and only that
     * cell is invalidated, to show focusDayImage. On up, selection fires only if the release lands
     * in the same cell, and cancel never fires it. Either way the pressed state is cleared and
     * that cell redrawn. Returning true keeps the rest of the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                touchDownCellIndex = this.getCellIndex(event.getX(), event.getY());
                if (touchDownCellIndex >= 0) {
                    invalidate(dayRects[touchDownCellIndex]);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (action != MotionEvent.ACTION_CANCEL && touchDownCellIndex >= 0 &&
                        touchDownCellIndex == getCellIndex(event.getX(), event.getY())) {
                    this.doDateSelection(touchDownCellIndex);
                }
                if (touchDownCellIndex >= 0) {
                    int ti = touchDownCellIndex;
                    touchDownCellIndex = -1;
                    invalidate(dayRects[ti]);
                }
                break;
        }
        return true;
    }

    /**
     * Builds the lookup table that the indexes passed to setCurrentMonth point into, and a
     * negative resource id leaves an empty slot. A null argument keeps the previous table. The
     * method does not invalidate, so icons show on the next redraw.
     */
    public void setStateDrawableRes(int[] resIds) {
        if (resIds != null) {
            Resources resources = this.getResources();
            stateBitmaps = new Bitmap[resIds.length];
            for (int i = 0; i < resIds.length; i++) {
                if (resIds[i] >= 0) {
                    stateBitmaps[i] = BitmapFactory.decodeResource(resources, resIds[i]);
                } else {
                    stateBitmaps[i] = null;
                }
            }
        }
    }

    //设置当前月和状态
    public void setCurrentMonth(int year, int month, int[] stateDrawables) {
        // Months outside 1 to 12 and years before 1900 are ignored and the current state is kept.
        // calculateDate does not read currentYear or currentMonth, so updating them afterwards is
        // safe.
        if (month < 1 || month > 12 || year < 1900) {
            return;
        }
        this.calculateDate(year, month, stateDrawables);
        currentYear = year;
        currentMonth = month;

        invalidate();
    }

    public int getCurrentYear() {
        return currentYear;
    }

    public int getCurrentMonth() {
        return currentMonth;
    }

    /**
     * December rolls over to January of the next year. Before any setCurrentMonth, currentYear is
     * 0, so this asks for year 0, which setCurrentMonth rejects.
     */
    public void next(int[] stateDrawables) {
        int m = currentMonth;
        int y = currentYear;
        m++;
        if (m > 12) {
            m = 1;
            y++;
        }
        setCurrentMonth(y, m, stateDrawables);
    }

    /**
     * January rolls back to December of the previous year. The stateDrawables argument has the
     * same meaning as in setCurrentMonth.
     */
    public void prior(int[] stateDrawables) {
        int m = currentMonth;
        int y = currentYear;
        m--;
        if (m < 1) {
            m = 12;
            y--;
        }
        setCurrentMonth(y, m, stateDrawables);
    }

    public void setDateSelectionListener(DateSelectionListener dateSelectionlistener) {
        this.dateSelectionlistener = dateSelectionlistener;
    }

    public DateSelectionListener getDateSelectionListener() {
        return this.dateSelectionlistener;
    }

    /**
     * Called from the touch handler with the tapped cell's year, 1-based month and day. For grey
     * cells these are already moved into the adjacent month.
     */
    public interface DateSelectionListener {
        void onDateSelection(CalendarView calendarView, int currentYear, int currentMonth, int selectDay);
    }
}
