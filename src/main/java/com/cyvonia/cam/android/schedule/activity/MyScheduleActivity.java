/*
 * Shows a calendar of schedule entries for the signed-in user or for a chosen staff member, with a
 * list (month view) or a day pager (week view) below it. Selecting a day sets selectTime and runs
 * QueryScheduleTask; queryHandler then reads that day's entries from the app-wide date-keyed maps
 * into sList for the adapter and the day pager. Month changes run QueryMarkTask, which fills the
 * shared markHashMap that markHandler hands to the calendar as dot marks. The staff list comes
 * through staffHandler, and in manager mode nothing is queried until a staff id is set from it.
 * Returning from add or detail screens, or receiving the "refresh_list_filter" broadcast, re-runs
 * both the day query and the mark query.
 */
package com.cyvonia.cam.android.schedule.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvonia.cam.android.calendarview.BaseCaleadarActivity;
import com.cyvonia.cam.android.calendarview.Calendar;
import com.cyvonia.cam.android.calendarview.CalendarLayout;
import com.cyvonia.cam.android.calendarview.CalendarView;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.schedule.adapter.ScheduleListAdapter;
import com.cyvonia.cam.android.schedule.bean.ScheduleBean;
import com.cyvonia.cam.android.schedule.datepicker.view.ScheduleDateDialog;
import com.cyvonia.cam.android.schedule.task.ModifyMangerTask;
import com.cyvonia.cam.android.schedule.task.QueryMangerTask;
import com.cyvonia.cam.android.schedule.task.QueryMarkTask;
import com.cyvonia.cam.android.schedule.task.QueryScheduleTask;
import com.cyvonia.cam.android.schedule.utils.ScheduleEventUtils;
import com.cyvonia.cam.android.schedule.utils.ScheduleUtils;
import com.cyvonia.cam.android.schedule.view.EventText;
import com.cyvonia.cam.android.schedule.view.ScheduleFilterPopupWindow;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.fallgamlet.dayview.DayViewPager;
import ru.fallgamlet.dayview.IEventHolder;

/**
 * Of the calendar and dialog callbacks implemented here, only day selection, month change and view
 * change do work; onGlobalLayout sizes the calendar, intercept always answers false, and the rest
 * are empty.
 */
public class MyScheduleActivity extends BaseCaleadarActivity implements CalendarView.OnCalendarSelectListener,
        CalendarView.OnCalendarLongClickListener, CalendarView.OnMonthChangeListener, CalendarView.OnYearChangeListener,
        CalendarView.OnWeekChangeListener, CalendarView.OnViewChangeListener,
        CalendarView.OnCalendarInterceptListener, DialogInterface.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    private RelativeLayout titleLay;
    private RelativeLayout backLay;
    private RelativeLayout calendarLayoutBody;
    private RelativeLayout bafflerLay;

    private CalendarLayout calendarLay;
    private CalendarView mCalendarView;

    private LinearLayout allDateLay;
    private RelativeLayout topDateLay;
    private LinearLayout allDateEventLay;
    private DayViewPager dayViewPager;
    private ScrollView scrollView;
    private ListView listView;

    private TextView title;
    private TextView backTv;
    private View topLine;
    private TextView dateTv;
    private TextView todayTv;

    private ImageView dateImg;
    private ImageView backImg;
    private ImageView accreditImg;
    private ImageView addImg;

    private String backStr;
    /**
     * Millisecond time of the selected day, written by onCalendarSelect and DateHander;
     * queryByDay, the add screen and getTimeStr all read it.
     */
    public long selectTime;
    /**
     * Drives the day pager; its isScrollTable flag tells onCalendarSelect whether a selection came
     * from the pager side.
     */
    private ScheduleEventUtils utils;
    private ScheduleListAdapter adapter;

    /**
     * True when the selected day has all-day entries; onViewChange uses it to decide whether the
     * all-day strip shows in week view.
     */
    private boolean showFlag;
    /**
     * From the "isManager" extra; in manager mode the staff list picks whose schedule is shown,
     * and day and mark queries wait for a staffId.
     */
    public boolean isManager;
    /**
     * Whose schedule is queried; set from the "staffid" extra or from staffHandler, and passed
     * unchanged (possibly null) to every query task.
     */
    public String staffId;

    /**
     * Set true on each calendar selection and cleared by DateHander after one scroll, so a date
     * sent back to DateHander moves the calendar at most once per selection.
     */
    public boolean isCanSetCalendar;

    private ScheduleDateDialog dateDialog;

    /**
     * Request codes for onActivityResult; MANAGE_STAFF is the staff picker, ADD_BACK the add
     * screen, DETAIL_BACK the detail screen.
     */
    public static final int ADD_BACK = 1;
    public static final int DETAIL_BACK = 2;
    private final int MANAGE_STAFF = 0;
    private ScheduleFilterPopupWindow popupWindow;

    /**
     * Backs the list adapter; when the day has all-day entries, its first element is a synthetic
     * bean holding them in fullList, followed by the timed entries.
     */
    private ArrayList<ScheduleBean> sList = new ArrayList<ScheduleBean>();
    private ArrayList<Staff> staffList = new ArrayList<Staff>();
    private boolean isMonthView = true;
    /**
     * False when opened with a "staffid" extra; passed to the pager helper, the adapter and each
     * EventText.
     */
    public boolean isEnable = true;

    /**
     * Filled by every QueryMarkTask, which receives this same map, so marks from earlier months
     * stay in it; markHandler pushes it to the calendar.
     */
    private HashMap<String, Calendar> markHashMap = new HashMap<>();
    private UpdateBroad updateBroad;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_schedule_activity;
    }

    /**
     * Binds views and reads the "back", "isManager" and "staffid" extras; a non-empty staffid
     * titles the screen from staffHashMap, makes the page read-only and hides the add and filter
     * buttons.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void initView() {
        setStatusBarDarkMode();
        titleLay = findViewById(R.id.my_schedule_title);
        backLay = findViewById(R.id.my_schedule_back_lay);
        calendarLayoutBody = findViewById(R.id.calendarLayout_body);
        bafflerLay = findViewById(R.id.my_schedule_baffle);
        calendarLay = findViewById(R.id.calendarLayout);
        mCalendarView = findViewById(R.id.my_schedule_calendarview);
        allDateLay = findViewById(R.id.my_schedule_all_date_lay);
        topDateLay = findViewById(R.id.my_schedule_date_lay);
        allDateEventLay = findViewById(R.id.my_schedule_all_date_event_lay);
        dayViewPager = findViewById(R.id.dayViewPager);
        scrollView = findViewById(R.id.my_schedule_scroll);
        listView = findViewById(R.id.my_schedule_listview);

        title = findViewById(R.id.my_schedule_title_text);
        backTv = findViewById(R.id.my_schedule_back_text);
        topLine = findViewById(R.id.top_line);
        dateTv = findViewById(R.id.date_tv);
        todayTv = findViewById(R.id.today_tv);

        dateImg = findViewById(R.id.date_img);
        backImg = findViewById(R.id.my_schedule_back_img);
        accreditImg = findViewById(R.id.my_schedule_right_filter_img);
        addImg = findViewById(R.id.my_schedule_right_add_img);

        backStr = getIntent().getStringExtra("back");
        if (!StringUtil.isEmpty(backStr)) {
            backTv.setText(backStr);
        }
        // Registers the refresh receiver here; onDestroy unregisters it.
        registBroad();
        // Loading overlay with a progress bar, added to bafflerLay; queries show bafflerLay and
        // queryHandler hides it when a result arrives.
        View view = LayoutInflater.from(this).inflate(R.layout.baffle_plate,
                null);
        ProgressBar progressBar = view.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progressBar);

        isManager = getIntent().getBooleanExtra("isManager", false);
        staffId = getIntent().getStringExtra("staffid");
        if (!StringUtil.isEmpty(staffId)) {
            Staff staff = staffHashMap.get(staffId);
            if (staff != null) {
                title.setText(staff.getName() + "的日程");
            }
            isEnable = false;
            addImg.setVisibility(View.GONE);
            accreditImg.setVisibility(View.GONE);
        }
        bafflerLay.addView(view);

        mCalendarView.setFixMode();
        initParam();
        // In manager mode the right icon opens the staff filter popup; otherwise it opens the
        // staff picker, shown only when CAMApp.isAccreditSchedule is on and no staffid was given.
        // The manager branch leaves visibility as it is, so it stays hidden if a staffid hid it
        // above.
        if (isManager) {
            Helper.setHeightAndWidth(accreditImg,
                    (int) (lp.screenH * 0.028387096f),
                    (int) (lp.screenH * 0.028387096f));
            accreditImg.setBackgroundResource(R.drawable.screen_logo);
        } else {
            Helper.setHeightAndWidth(accreditImg, (int) (lp.titleH * 0.7),
                    (int) (lp.titleH * 0.7));
            accreditImg.setBackgroundResource(
                    R.drawable.schedule_accredit_icon);
            // 先判断是否开启了授权功能
            if (CAMApp.isAccreditSchedule) {
                // 再判断进入的方式，如果是其他人授权进入，则隐藏设置授权按钮，不可设置授权，否则应该显示，可设置授权
                if (!StringUtil.isEmpty(staffId)) {
                    accreditImg.setVisibility(View.GONE);
                } else {
                    accreditImg.setVisibility(View.VISIBLE);
                }
            } else {
                // 直接隐藏，不可设置授权
                accreditImg.setVisibility(View.GONE);
            }

        }

        // The calendar's outer height is the title bar plus the date bar (itemH * 0.7, the same
        // value initParam gives topDateLay) plus the status bar.
        title.setMaxWidth((int) (lp.layoutW * 0.65));
        calendarLay.setOutheight((int) ((lp.titleH + (lp.itemH * 0.7))
                + ScheduleUtils.getStatusBarHeight(this)));
    }

    /**
     * utils must exist before the calendar listeners are set, since onCalendarSelect uses it, and
     * initFilter must run before queryStaff because staffHandler passes every staff list to
     * popupWindow.
     */
    @Override
    protected void initData() {
        utils = new ScheduleEventUtils(this, dayViewPager, DateHander,
                isEnable);
        initEvent();
        initCalendarView();
        initListView();
        initFilter();
        queryStaff();
    }

    private void initFilter() {
        popupWindow = new ScheduleFilterPopupWindow(this, staffList,
                staffHandler);
        popupWindow.setAnimationStyle(R.style.popviewRight);
        popupWindow.setStaffList(staffList);
    }

    /**
     * Manager mode calls queryStaffs, otherwise queryMangers; both report to staffHandler with
     * what 0.
     */
    private void queryStaff() {
        QueryMangerTask queryMangerTask = new QueryMangerTask(this,
                staffHandler, null);
        if (isManager) {
            queryMangerTask.queryStaffs();
        } else {
            queryMangerTask.queryMangers();
        }
    }

    /**
     * The adapter holds sList itself, so queryHandler refills that list and calls
     * notifyDataSetChanged instead of creating a new adapter.
     */
    private void initListView() {
        listView.setDivider(getResources().getDrawable(R.drawable.list_item_bottom));
        listView.setDividerHeight(1);
        adapter = new ScheduleListAdapter(this, sList, isEnable);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    // 按月查询数据
    private void queryByMonth() {
        long min = ScheduleUtils.getFirstDate(mCalendarView.getCurYear(),
                mCalendarView.getCurMonth());
        long max = ScheduleUtils.getEndDate(mCalendarView.getCurYear(),
                mCalendarView.getCurMonth());
        bafflerLay.setVisibility(View.VISIBLE);
        QueryScheduleTask task = new QueryScheduleTask(MyScheduleActivity.this,
                queryHandler, null);
        task.query(staffId, min, max);
    }

    /**
     * Queries only the day of selectTime, from its day start to its day end; queryHandler fills
     * the list and hides the overlay shown here.
     */
    private void queryByDay() {
        long startTime = ScheduleUtils.getDayStart(selectTime);
        long endTime = ScheduleUtils.getDayEnd(selectTime);
        bafflerLay.setVisibility(View.VISIBLE);
        QueryScheduleTask task = new QueryScheduleTask(this, queryHandler,
                null);
        task.query(staffId, startTime, endTime);
    }

    /**
     * Clears the all-day strip before adding one EventText per bean, so repeated results do not
     * stack.
     */
    private void addAllDayEnvent(ArrayList<ScheduleBean> list) {
        allDateEventLay.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            ScheduleBean bean = list.get(i);
            addEventText(bean);
        }
    }

    private void addEventText(ScheduleBean bean) {
        EventText text = new EventText(this, bean, isEnable);
        allDateEventLay.addView(text);
    }

    /**
     * Keeps the calendar view as tall as its body container at every layout pass.
     */
    @Override
    public void onGlobalLayout() {
        mCalendarView.getLayoutParams().height = calendarLayoutBody.getHeight();
    }

    /**
     * Sizes the title bar, back and add icons, the date arrow (15x9 dp) and the date bar from the
     * shared layout parameters.
     */
    private void initParam() {
        titleLay.getLayoutParams().height = lp.titleH;
        Helper.setHeightAndWidth(backImg, lp.title_backH, lp.title_backW);
        dateImg.getLayoutParams().width = DensityUtil.dip2px(this, 15);
        dateImg.getLayoutParams().height = DensityUtil.dip2px(this, 9);

        Helper.setHeightAndWidth(addImg, (int) (lp.screenH * 0.028387096f),
                (int) (lp.screenH * 0.028387096f));
        topDateLay.getLayoutParams().height = (int) (lp.itemH * 0.7);
    }

    private void initCalendarView() {
        mCalendarView.setOnYearChangeListener(this);
        mCalendarView.setOnCalendarSelectListener(this);
        mCalendarView.setOnMonthChangeListener(this);
        mCalendarView.setOnCalendarLongClickListener(this, true);
        mCalendarView.setOnWeekChangeListener(this);
        mCalendarView.setOnCalendarInterceptListener(this);
        mCalendarView.setOnViewChangeListener(this);
        setCalendarColor();
    }

    /**
     * Passes two colors (white and gray) to the calendar's week bar.
     */
    private void setCalendarColor() {
        mCalendarView.setWeeColor(Color.parseColor("#ffffff"),
                Color.parseColor("#6F6F6F"));
    }

    private void initEvent() {
        backLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });

        addImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The add screen receives the selected day; the staff id goes along only in
                // manager mode, so the entry is created for the viewed staff member.
                Intent intent = new Intent();
                intent.putExtra("time", selectTime);
                if (isManager) {
                    intent.putExtra("staffid", staffId);
                }
                intent.setClass(MyScheduleActivity.this,
                        AddScheduleActivity.class);
                startActivityForResult(intent, ADD_BACK);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
        // Asks the parents not to intercept touches, so the scroll view and the day pager keep
        // their own drags.
        scrollView.getParent().requestDisallowInterceptTouchEvent(true);
        dayViewPager.getParent().requestDisallowInterceptTouchEvent(true);

        dateTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showInDialog();
            }
        });
        // Flips the arrow up while the date dialog opens; DateHander sets it back down.
        dateImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dateImg.setBackgroundResource(R.drawable.arrow_up_2x);
                showInDialog();
            }
        });

        todayTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCalendarView.scrollToCurrent();
            }
        });

        // Manager mode toggles the staff popup under topLine, or shows a toast when the list is
        // empty; otherwise the current staffList goes to SelectStaffActivity and returns under
        // MANAGE_STAFF.
        accreditImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isManager) {
                    if (staffList.size() <= 0) {
                        T.show(MyScheduleActivity.this, "没有领导授权");
                        return;
                    }
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    } else {
                        popupWindow.setFocusable(true);
                        popupWindow.showAsDropDown(topLine);
                        popupWindow.update();
                        popupWindow.refreshView();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(MyScheduleActivity.this,
                            SelectStaffActivity.class);
                    intent.putExtra("newList", staffList);
                    startActivityForResult(intent, MANAGE_STAFF);
                }

            }
        });
    }

    /**
     * Callback type receiving an IEventHolder from the day view.
     */
    public interface OnClickListener {
        void onClick(IEventHolder holder);
    }

    /**
     * Creates the dialog once, sharing DateHander for its result, then toggles it; initCalendar
     * runs after show so the dialog opens on selectTime.
     */
    private void showInDialog() {
        if (dateDialog == null) {
            dateDialog = new ScheduleDateDialog(this, DateHander);
        }
        if (dateDialog.isShowing()) {
            dateDialog.dismiss();
        } else {
            dateDialog.setCancelable(true);
            dateDialog.setCanceledOnTouchOutside(true);
            dateDialog.show();
            dateDialog.initCalendar(selectTime);
        }
    }

    /**
     * Results other than RESULT_OK are ignored. After a staff pick the list is saved with
     * ModifyMangerTask, which gets no handler, so nothing reports back. After add or detail the
     * day is queried again and, when a day is selected, so are the month's marks; MONTH is
     * zero-based, so March gives 2 and then 3.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case MANAGE_STAFF:
                // 选择人员后的回调
                staffList = (ArrayList<Staff>) data
                        .getSerializableExtra("newList");
                if (staffList == null) {
                    staffList = new ArrayList<Staff>();
                }
                ModifyMangerTask modifyMangerTask = new ModifyMangerTask(
                        this, null, null);
                modifyMangerTask.query(staffList);
                break;
            case ADD_BACK:
                // 添加日程后的回调
                bafflerLay.setVisibility(View.VISIBLE);
                queryByDay();
                if (selectTime > 0) {
                    java.util.Calendar c = java.util.Calendar.getInstance();
                    c.setTimeInMillis(selectTime);
                    int year = c.get(java.util.Calendar.YEAR);
                    int month = c.get(java.util.Calendar.MONTH) + 1;
                    queryMark(year, month);
                }
                break;
            case DETAIL_BACK:
                // 从详情返回后的回调
                bafflerLay.setVisibility(View.VISIBLE);
                queryByDay();
                if (selectTime > 0) {
                    java.util.Calendar c = java.util.Calendar.getInstance();
                    c.setTimeInMillis(selectTime);
                    int year = c.get(java.util.Calendar.YEAR);
                    int month = c.get(java.util.Calendar.MONTH) + 1;
                    queryMark(year, month);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Converts millis to a one-based year, month and day for scrollToCalendar; 5 March gives 2,
     * plus 1, so month 3 and day 5.
     */
    private void setCalendarDay(long time) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(time);
        int year = c.get(java.util.Calendar.YEAR);
        int month = c.get(java.util.Calendar.MONTH) + 1;
        int day = c.get(java.util.Calendar.DAY_OF_MONTH);
        mCalendarView.scrollToCalendar(year, month, day);
    }

    /**
     * Builds fixed marks for 2017 to 2019, on days 1 and 2 of every month (72 entries), each keyed
     * by the toString of an equal Calendar, and replaces the calendar's marks with them.
     */
    private void setMark() {
        Map<String, Calendar> map = new HashMap<>();
        for (int year = 2017; year < 2020; year++) {
            for (int i = 1; i <= 12; i++) {
                map.put(getSchemeCalendar(year, i, 1, 0xFF40db25, "假")
                        .toString(),
                        getSchemeCalendar(year, i, 1, 0xFF40db25, "假"));
                map.put(getSchemeCalendar(year, i, 2, 0xFFe69138, "游")
                        .toString(),
                        getSchemeCalendar(year, i, 2, 0xFFe69138, "游"));

            }
        }
        mCalendarView.setSchemeDate(map);
    }

    /**
     * Returns a calendar cell with the given date, mark color and mark text, drawn as a dot.
     */
    private Calendar getSchemeCalendar(int year, int month, int day, int color,
            String text) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);
        calendar.setScheme(text);
        calendar.setShowDot(true);
        return calendar;
    }

    /**
     * Returning false lets every date be selected.
     */
    @Override
    public boolean onCalendarIntercept(Calendar calendar) {
        return false;
    }

    @Override
    public void onCalendarInterceptClick(Calendar calendar, boolean isClick) {

    }

    /**
     * Stores the month for staffHandler to use later; in manager mode marks wait until a staffId
     * is set.
     */
    @Override
    public void onMonthChange(int year, int momth) {
        this.year = year;
        this.momth = momth;
        if (isManager) {
            if (!StringUtil.isEmpty(staffId)) {
                queryMark(year, momth);
            }
        } else {
            queryMark(year, momth);
        }

    }

    /**
     * Last year and month given by onMonthChange, read when the staff changes; both stay 0 until
     * the first month change.
     */
    private int year;
    private int momth;

    /**
     * The range comes from the calendar's month grid rather than the calendar month, so the
     * visible days of the neighbouring months get marks too.
     */
    private void queryMark(int year, int month) {
        long dayStart = mCalendarView.getMonthViewFirstDay(year, month);
        long endDay = mCalendarView.getMonthViewEndDay(year, month);
        String firstDay = DateFormatUtil.FILENAME_FULL_FORMATE
                .format(new Date(dayStart));
        String endDay2 = DateFormatUtil.FILENAME_FULL_FORMATE
                .format(new Date(endDay));

        QueryMarkTask queryMarkTask = new QueryMarkTask(this, markHandler,
                null);
        // Sharing the map makes each task's results add to the same map that markHandler gives the
        // calendar.
        queryMarkTask.markHashMap = markHashMap;
        queryMarkTask.query(staffId, dayStart, endDay);
    }

    @Override
    public void onWeekChange(List<Calendar> weekCalendars) {

    }

    @Override
    public void onYearChange(int year) {
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    /**
     * Sets selectTime, shows year and month in the header and re-positions the day pager, unless
     * utils.isScrollTable is set; in that case the flag is only cleared, so it covers one
     * selection. The "today" button hides when today is selected, and the day query is skipped in
     * manager mode until a staffId exists.
     */
    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        selectTime = calendar.getTimeInMillis();
        String time = DateFormatUtil.SHORT_FORMATE_YEAER_MONTH
                .format(new Date(selectTime));
        dateTv.setText(time);
        if (!utils.isScrollTable) {
            utils.seScroll(selectTime);
            utils.setDate(new Date(selectTime), false);
        } else {
            utils.isScrollTable = false;
        }
        isCanSetCalendar = true;
        long currentTime = System.currentTimeMillis();
        boolean f = ScheduleUtils.isTody(selectTime, currentTime);
        if (f) {
            todayTv.setVisibility(View.GONE);
        } else {
            todayTv.setVisibility(View.VISIBLE);
        }
        if (isManager) {
            if (!StringUtil.isEmpty(staffId)) {
                queryByDay();
            }
        } else {
            queryByDay();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    @Override
    public void onCalendarLongClick(Calendar calendar) {

    }

    @Override
    public void onCalendarLongClickOutOfRange(Calendar calendar) {

    }

    /**
     * Builds the time label for an entry as seen on selectTime from three isTody checks taken in
     * order. If start and end pass, both times are formatted; if only start matches selectTime,
     * the label ends at "24:00"; if only end matches, it starts at "00:00"; otherwise it is
     * "00:00-24:00". With f false, s false and e true, the result is "00:00-" plus the formatted
     * end.
     */
    public String getTimeStr(long startTime, long endTime) {
        String shortTime = "";
        boolean f = ScheduleUtils.isTody(startTime, endTime);
        boolean s = ScheduleUtils.isTody(startTime, selectTime);
        boolean e = ScheduleUtils.isTody(endTime, selectTime);
        if (f) {
            shortTime = DateFormatUtil.LEAVE_TIME_FORMATE
                    .format(new Date(startTime))
                    + "-"
                    + DateFormatUtil.LEAVE_TIME_FORMATE
                            .format(new Date(endTime));
        } else if (s) {
            shortTime = DateFormatUtil.LEAVE_TIME_FORMATE
                    .format(new Date(startTime)) + "-24:00";
        } else if (e) {
            shortTime = "00:00-"
                    + DateFormatUtil.LEAVE_TIME_FORMATE
                            .format(new Date(endTime));
        } else {
            shortTime = "00:00-24:00";
        }

        return shortTime;
    }

    /**
     * what 0 carries the staff list from queryStaff, and what 2 a single Staff chosen in the
     * popup; both reset staffId, the title and the day and mark queries.
     */
    private Handler staffHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // msg.obj may be null. In that case staffList is replaced by an empty list before
                // it is passed on to the popup.
                staffList = (ArrayList<Staff>) msg.obj;
                if (staffList == null) {
                    staffList = new ArrayList<Staff>();
                }
                // In manager mode the first staff member becomes the viewed one, and their day and
                // the stored year and momth are queried; with an empty list only the generic title
                // is set.
                if (isManager) {
                    if (staffList != null && staffList.size() > 0) {
                        Staff staff = staffList.get(0);
                        staffId = staff.getId();
                        title.setText(staff.getName() + "的日程");
                        queryByDay();
                        queryMark(year, momth);
                    } else {
                        title.setText("日程");
                    }
                }
                popupWindow.setStaffList(staffList);
                break;
            // msg.obj must be a Staff; the overlay is shown before the two queries replace the
            // view.
            case 2:
                bafflerLay.setVisibility(View.VISIBLE);
                Staff staff = (Staff) msg.obj;
                staffId = staff.getId();

                title.setText(staff.getName() + "的日程");
                queryByDay();
                queryMark(year, momth);
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }

    };
    /**
     * 根据时间区间查询
     */
   private Handler queryHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // Entries are read by the calendar's selected day, formatted with
                // LEAVE_DATE_FORMATE, from app.getComMap() and app.getFuullDayMap() instead of
                // from the message.
                Calendar calendar = mCalendarView.getSelectedCalendar();
                long time = calendar.getTimeInMillis();
                String timeStr = DateFormatUtil.LEAVE_DATE_FORMATE
                        .format(new Date(time));
                sList.clear();
                ArrayList<ScheduleBean> list = app.getComMap().get(timeStr);
                ArrayList<ScheduleBean> allList = app.getFuullDayMap()
                        .get(timeStr);
                // All-day entries rebuild the strip and go into sList as one wrapper bean at the
                // front; the strip itself shows only in week view, and showFlag records it for
                // onViewChange.
                if (allList != null && allList.size() > 0) {
                    if (isMonthView) {
                        allDateLay.setVisibility(View.GONE);
                    } else {
                        allDateLay.setVisibility(View.VISIBLE);
                    }
                    showFlag = true;
                    addAllDayEnvent(allList);
                    ScheduleBean b = new ScheduleBean();
                    b.fullList = allList;
                    sList.add(b);
                } else {
                    allDateLay.setVisibility(View.GONE);
                    showFlag = false;
                }

                if (list != null && list.size() > 0) {
                    sList.addAll(list);
                }

                // Both the pager helper and the list adapter are told to redraw from the refilled
                // data.
                utils.notifyDataChanged();
                adapter.notifyDataSetChanged();
                break;
            case 1:
                T.show(MyScheduleActivity.this, (String) msg.obj);
                break;
            default:
                break;
            }
            bafflerLay.setVisibility(View.GONE);
            super.handleMessage(msg);
        }

    };

    /**
     * Receives a millisecond Long from the date dialog or the pager helper; a null obj would fail
     * on unboxing. selectTime always follows it, but the calendar scrolls only while
     * isCanSetCalendar is set, and the flag is cleared right after.
     */
    private Handler DateHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	dateImg.setBackgroundResource(R.drawable.arrow_down_2x);

            selectTime = (long) msg.obj;
            if (isCanSetCalendar) {
                setCalendarDay(selectTime);
                isCanSetCalendar = false;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Month view shows the list and hides the all-day strip; week view shows the day pager and the
     * strip only when showFlag says the day has all-day entries.
     */
    @Override
    public void onViewChange(boolean isMonth) {
        isMonthView = isMonth;
        if (isMonth) {
            listView.setVisibility(View.VISIBLE);
            dayViewPager.setVisibility(View.GONE);
            allDateLay.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            dayViewPager.setVisibility(View.VISIBLE);
            if (showFlag) {
                allDateLay.setVisibility(View.VISIBLE);
            } else {
                allDateLay.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Adding 0.5 before the int cast rounds to nearest: at density 2.75, 15 dp gives 41.25 + 0.5 =
     * 41.75, so 41.
     */
    static int dipToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    @Override
    protected void onDestroy() {
        unRegeistBroad();
        super.onDestroy();
    }

    /**
     * what 0 gives the calendar the filled markHashMap and redraws it; what 1 shows the error
     * text.
     */
    private Handler markHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 0:
                mCalendarView.setSchemeDate(markHashMap);
                mCalendarView.update();
                break;
            case 1:
                T.show(MyScheduleActivity.this, (String) msg.obj);
                break;
            default:
                break;
            }
            super.handleMessage(msg);

        }
    };

    /**
     * The null check keeps repeated calls from registering a second receiver for
     * "refresh_list_filter".
     */
    private void registBroad() {
        if (updateBroad == null) {
            updateBroad = new UpdateBroad();
            IntentFilter i = new IntentFilter("refresh_list_filter");
            registerReceiver(updateBroad, i);
        }
    }

    private void unRegeistBroad() {
        if (updateBroad != null) {
            unregisterReceiver(updateBroad);
        }
    }

    /**
     * Any matching broadcast refreshes like a return from the add screen: the day query runs, and
     * the month's marks are queried again when a day is selected.
     */
    class UpdateBroad extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            bafflerLay.setVisibility(View.VISIBLE);
            queryByDay();
            if (selectTime > 0) {
                java.util.Calendar c = java.util.Calendar.getInstance();
                c.setTimeInMillis(selectTime);
                int year = c.get(java.util.Calendar.YEAR);
                int month = c.get(java.util.Calendar.MONTH) + 1;
                queryMark(year, month);
            }
        }

    }

}
