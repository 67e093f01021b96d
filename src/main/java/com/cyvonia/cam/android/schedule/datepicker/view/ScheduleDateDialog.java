/*
 * Shows a full-width dialog pinned to the screen bottom around a GregorianLunarCalendarView, with
 * two tabs that switch the view between Gregorian and lunar mode, a text line for the picked date,
 * and confirm and cancel buttons. onCreate runs on the first show() and looks up every view, so
 * initCalendar must only be called after the dialog has been shown. Date changes from the view
 * arrive in onDateChanged, where currentIndex picks setGCalendarTv or setLCalendarTv. Mode
 * switches and initCalendar refresh the text 500 ms later instead. Confirm posts the selected time
 * in milliseconds to the handler given at construction and then dismisses.
 */
package com.cyvonia.cam.android.schedule.datepicker.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.schedule.activity.MyScheduleActivity;

import java.util.Calendar;

public class ScheduleDateDialog extends Dialog implements View.OnClickListener,
        GregorianLunarCalendarView.OnDateChangedListener {
    private GregorianLunarCalendarView mGLCView;
    private RelativeLayout gCalendar, lCalendar;
    private TextView gCalendarTv, lCalendarTv;
    private View gCalendarLine, lCalendarLine;
    private TextView timeTv;
    private Button confirmBtn, cancelBtn;
    /**
     * Indexed with Calendar.DAY_OF_WEEK - 1: SUNDAY is 1 in java.util.Calendar, so it reads entry
     * 0, and SATURDAY (7) reads entry 6.
     */
    public static String weekArry[] = new String[] { "周日", "周一", "周二", "周三",
            "周四", "周五", "周六" };

    /**
     * Holds 0 while the Gregorian tab is selected and 1 after the lunar tab is tapped;
     * onDateChanged uses it to choose the text formatter.
     */
    private int currentIndex = 0;
    /**
     * Receives the confirm result. It stays null with the one-argument constructor, and then
     * confirm only dismisses.
     */
    private Handler mHandler;// Handler reference
    /**
     * Gives the screen width, and in the delayed refreshes gives runOnUiThread when it is a
     * MyScheduleActivity.
     */
    private Context mContext;

    /**
     * Indexed with month - 1, so only month values 1 to 12 are valid; any other value throws
     * ArrayIndexOutOfBoundsException in setGCalendarTv.
     */
    public static final String[] lunarMonths = { "一月", "二月", "三月", "四月",
            "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月" };

    /**
     * Holds 31 entries read with day - 1; a day value of 0 or above 31 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final String[] lunarDays = new String[] { "初一", "初二",
            "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十", "十一", "十二", "十三",
            "十四", "十五", "十六", "十七", "十八", "十九", "廿十", "廿一", "廿二", "廿三", "廿四",
            "廿五", "廿六", "廿七", "廿八", "廿九", "三十", "三十一" };

    /**
     * With no handler, confirm only closes the dialog and reports nothing.
     */
    public ScheduleDateDialog(Context context) {
        super(context, R.style.date_dialog);
        mContext = context;
    }

    public ScheduleDateDialog(Context context, Handler handler) {
        super(context, R.style.date_dialog);
        mContext = context;
        //获取Handler对象，可以与外部通信
        mHandler = handler;
        
    }

    /**
     * Window sizing runs after setContentView so that it applies to the inflated layout. The click
     * and date listeners all route back to this dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_glc);

        initWindow();
        mGLCView = (GregorianLunarCalendarView) findViewById(R.id.calendar_view);
        gCalendar = (RelativeLayout) findViewById(R.id.gregorian_calendar);
        lCalendar = (RelativeLayout) findViewById(R.id.lunar_calendar);
        gCalendarTv = (TextView) findViewById(R.id.gregorian_calendar_text);
        lCalendarTv = (TextView) findViewById(R.id.lunar_calendar_text);
        gCalendarLine = findViewById(R.id.gregorian_calendar_line);
        lCalendarLine = findViewById(R.id.lunar_calendar_line);
        timeTv = (TextView) findViewById(R.id.time_tv);
        confirmBtn = (Button) findViewById(R.id.button_confirm);
        cancelBtn = (Button) findViewById(R.id.button_cancel);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        gCalendar.setOnClickListener(this);
        lCalendar.setOnClickListener(this);
        mGLCView.setOnDateChangedListener(this);
    }

    /**
     * Applies the Gregorian tab styling, then loads the view. Any value of 0 or less, such as -1,
     * calls the view's no-argument init; other values give a Calendar set to that instant.
     * setDefault restyles the tabs only and leaves currentIndex as it was.
     */
    public void initCalendar(final long dateInMillis) {

        setDefault();

        if (dateInMillis <= 0) {
            mGLCView.init();
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dateInMillis);
            mGLCView.init(calendar);
        }

        // The text line is written 500 ms later from the view's current data via setGCalendarTv;
        // when mContext is not a MyScheduleActivity, nothing is written. new Handler() binds to
        // the calling thread's Looper, so this method must run on a thread that has one.
        Handler handler = new Handler();
        Runnable updateThread = new Runnable() {
            public void run() {
                if(mContext instanceof MyScheduleActivity)
                ((MyScheduleActivity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Calendar calendarData = mGLCView.getCalendarData()
                                .getCalendar();
                        setGCalendarTv(calendarData);
                    }
                });
            }
        };
        handler.postDelayed(updateThread, 500);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // setDefault restyles the tabs before the view is switched and its delayed text
            // refresh is queued.
            case R.id.gregorian_calendar:
                setDefault();
                currentIndex = 0;
                toGregorianMode();
                break;
            // Does the inverse of setDefault: the lunar tab gets the highlight colour and
            // underline, and the Gregorian underline is hidden.
            case R.id.lunar_calendar:

                currentIndex = 1;
                gCalendarTv.setTextColor(Color.parseColor("#7A7A7A"));
                gCalendarLine.setVisibility(View.GONE);
                lCalendarTv.setTextColor(Color.parseColor("#36BAF0"));
                lCalendarLine.setVisibility(View.VISIBLE);
                toLunarMode();
                break;
            case R.id.button_confirm:
                Calendar calendarData = mGLCView.getCalendarData().getCalendar();
                // fields 801/802/803 are the lunar year/month/day of the view's calendar
                String display = "Gregorian : " + calendarData.get(Calendar.YEAR)
                        + "-" + (calendarData.get(Calendar.MONTH) + 1) + "-"
                        + calendarData.get(Calendar.DAY_OF_MONTH) + "\n"
                        + "Lunar     : " + calendarData.get(801)
                        + "-" + calendarData.get(802) + "-"
                        + calendarData.get(803);
        		// msg.obj carries a boxed Long of the selected instant in milliseconds, with what
        		// 0, so the receiving handler must cast it to Long.
        		if(mHandler != null){
		        Message msg =new Message();
		        msg.obj=calendarData.getTimeInMillis();
		        msg.what=0;
		        mHandler.sendMessage(msg);
        		}
                ScheduleDateDialog.this.dismiss();
                break;
            case R.id.button_cancel:
                ScheduleDateDialog.this.dismiss();
                break;

            default:
                break;
        }

    }

    /**
     * Highlights the Gregorian tab and hides the lunar underline. It is used both on a Gregorian
     * tab tap and in initCalendar.
     */
    private void setDefault() {
        gCalendarTv.setTextColor(Color.parseColor("#36BAF0"));
        gCalendarLine.setBackgroundColor(Color.parseColor("#36BAF0"));
        gCalendarLine.setVisibility(View.VISIBLE);

        lCalendarTv.setTextColor(Color.parseColor("#7A7A7A"));
        lCalendarLine.setVisibility(View.GONE);
    }

    /**
     * Switches the view, then refreshes the text line with setGCalendarTv after 500 ms, under the
     * same MyScheduleActivity condition as initCalendar.
     */
    private void toGregorianMode() {
        mGLCView.toGregorianMode();
        Handler handler = new Handler();
        Runnable updateThread = new Runnable() {
            public void run() {
                if(mContext instanceof MyScheduleActivity)
                ((MyScheduleActivity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Calendar calendarData = mGLCView.getCalendarData()
                                .getCalendar();
                        setGCalendarTv(calendarData);
                    }
                });
            }
        };
        handler.postDelayed(updateThread, 500);
    }

    /**
     * Works like toGregorianMode, but the delayed refresh uses setLCalendarTv.
     */
    private void toLunarMode() {
        mGLCView.toLunarMode();
        Handler handler = new Handler();
        Runnable updateThread = new Runnable() {
            public void run() {
                if(mContext instanceof MyScheduleActivity)
                ((MyScheduleActivity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Calendar calendarData = mGLCView.getCalendarData()
                                .getCalendar();
                        setLCalendarTv(calendarData);
                    }
                });
            }
        };
        handler.postDelayed(updateThread, 500);
    }

    /**
     * Clearing the decor view padding lets the window span the full pixel width set below, and
     * gravity BOTTOM pins the dialog to the screen bottom. setAttributes must be called for the
     * changed params to take effect.
     */
    private void initWindow() {
        Window window = getWindow();

        // remove default padding
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();

        // width
        lp.width = getScreenWidth(mContext);

        //设置位于底部
        lp.gravity = Gravity.BOTTOM;

        // refresh
        window.setAttributes(lp);
    }

    /**
     * Returns the default display width in pixels, which becomes the dialog window's width.
     */
    private int getScreenWidth(Context ctx) {
        WindowManager wm = (WindowManager) ctx
                .getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    private int dp2px(Context ctx, float dpValue) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The view calls this on each date change. currentIndex 0 formats with setGCalendarTv; any
     * other value formats with setLCalendarTv.
     */
    @Override
    public void onDateChanged(GregorianLunarCalendarView.CalendarData data) {
        Calendar calendarData = data.getCalendar();
        if (currentIndex == 0) {
            setGCalendarTv(calendarData);
        } else {
            setLCalendarTv(calendarData);
        }
    }

    /**
     * Builds the year followed by 年, then the month and day names from the lookup tables, then the
     * weekday in brackets, all from calendar fields 801 to 803 and DAY_OF_WEEK. Example: month and
     * day values 12 and 30 read lunarMonths[11] (十二月) and lunarDays[29] (三十), and DAY_OF_WEEK 1
     * adds (周日).
     */
    private void setGCalendarTv(Calendar calendar) {
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        // lunar year, month and day fields of the view's calendar
        int year = calendar.get(801);
        int month = calendar.get(802);
        int dayOfMonth = calendar.get(803);
        StringBuilder builder = new StringBuilder();
        builder.append(year + "年")
                .append(lunarMonths[month - 1])
                .append(lunarDays[dayOfMonth - 1])
                .append("(" + weekArry[week - 1] + ")");
        timeTv.setText(builder.toString());
    }

    /**
     * Formats the standard YEAR, MONTH and DAY_OF_MONTH fields as year 年, month 月, day 日, plus the
     * weekday. MONTH is zero-based, so January (0) prints as 1月.
     */
    private void setLCalendarTv(Calendar calendar) {
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        StringBuilder builder = new StringBuilder();
        builder.append(year + "年").append(month + "月").append(dayOfMonth + "日")
                .append("(" + weekArry[week - 1] + ")");
        timeTv.setText(builder.toString());
    }

}
