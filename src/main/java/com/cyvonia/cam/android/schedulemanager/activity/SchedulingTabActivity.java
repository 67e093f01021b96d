/*
 * Shows one week of a chosen schedule as rows of shift cells under a collapsible week calendar,
 * with a title popup for switching schedules. onCreate starts a schedule-list request whose
 * handler picks the schedule to show: the id stored by SchedulingTabHelper if it is still in the
 * list, otherwise the first schedule. It then requests that schedule's week. The week handler
 * passes the returned dates and shifts through getAllShiftByDateAndShifts and draws one ShiftView
 * per resulting row. Picking a day in the calendar, picking a schedule in the popup, or a result
 * from the shift detail screen repeats the week request through the shared field scheduleId.
 */
package com.cyvonia.cam.android.schedulemanager.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.schedulemanager.View.ShiftView;
import com.cyvonia.cam.android.schedulemanager.adapter.SchedulingTabGridAdapter;
import com.cyvonia.cam.android.schedulemanager.adapter.SelectScheduleAdapter;
import com.cyvonia.cam.android.schedulemanager.model.Schedule;
import com.cyvonia.cam.android.schedulemanager.model.SchedulingDate;
import com.cyvonia.cam.android.schedulemanager.model.SchedulingShift;
import com.cyvonia.cam.android.schedulemanager.model.Shift;
import com.cyvonia.cam.android.schedulemanager.model.ShiftModel;
import com.cyvonia.cam.android.schedulemanager.model.WeekShiftModel;
import com.cyvonia.cam.android.schedulemanager.task.ScheduleListTask;
import com.cyvonia.cam.android.schedulemanager.task.SchedulingTabTask;
import com.cyvonia.cam.android.schedulemanager.utils.ScheduleUtil;
import com.cyvonia.cam.android.schedulemanager.utils.SchedulingTabHelper;
import com.cyvonia.cam.android.utils.calendar.CollapseCalendarView;
import com.cyvonia.cam.android.utils.calendar.LocalDate;
import com.cyvonia.cam.android.utils.calendar.manager.CalendarManager;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

/**
 * 排班表
 *
 */
public class SchedulingTabActivity extends BaseWatcherActivity {

    /**
     * Inflated content view of the schedule picker, not the window itself; it is reused as the
     * content of each PopupWindow built below.
     */
    private View popupWindow;

    /**
     * Title bar, loading overlay container and body container, looked up once in initView.
     */
    private RelativeLayout title_layout, baffle_layout, body_layout;
    /**
     * Holds the shift views; hidden when no schedules exist or the list request fails.
     */
    private LinearLayout shiftviewlist_layout;
    private RelativeLayout titleCenter_layout, goback_layout;
    /**
     * Receives one ShiftView per WeekShiftModel and is cleared before each redraw.
     */
    private LinearLayout body_shiftlayout;

    private TextView goback_text;
    private TextView title_text, right_text;
    private ImageView goback_icon, title_selecticon;

    /**
     * Window showing the picker; null until first opened, and set back to null by
     * closePopupWindow.
     */
    private PopupWindow mPopupWindow;

    /**
     * List inside the picker; its height is capped when there are more than five schedules.
     */
    private ListView selectSchedule_lv;

    /**
     * Built only after the schedule list arrives, and only when it is not empty.
     */
    private SelectScheduleAdapter selectScheduleAdapter;
    private SchedulingTabGridAdapter gridAdapter;

    /**
     * Week calendar; its date callback triggers week reloads once the first callback has been
     * skipped.
     */
    private CollapseCalendarView mCalendarView;
    /**
     * Holds the selected day that every week request and the row date labels are taken from.
     */
    private CalendarManager mCalendarManager;
    /**
     * Text from the "back" intent extra, shown next to the back icon.
     */
    private String backStr = null;
    /**
     * True until the calendar's first date callback, which is ignored instead of loading a week.
     */
    private boolean isFirst = true;

    private CAMApp app;
    private LayoutProportion lp;

    /**
     * Replaced by the list from the schedule-list response; searched by id for names and saved
     * selections.
     */
    private ArrayList<Schedule> schedules = new ArrayList<Schedule>();
    /**
     * Per-day entries from the last week response; each entry carries its date, its shifts and its
     * rest staff.
     */
    private ArrayList<SchedulingDate> schedulingDates = new ArrayList<SchedulingDate>();
    private ArrayList<SchedulingShift> schedulingShifts = new ArrayList<SchedulingShift>();
    /**
     * Rows built from the two lists above, one per shift plus a final rest row.
     */
    private ArrayList<WeekShiftModel> weekShiftModels = new ArrayList<WeekShiftModel>();

    /**
     * Id of the schedule on screen; stays null until the list response picks one, so week reloads
     * are skipped before then.
     */
    private String scheduleId;

    /**
     * Result code that makes onActivityResult reload the week; it shares the value 1 with
     * GOTOSHIFTDETAIL.
     */
    public static final int CHANGESHIFTED = 1;// 班次有排过班次
    public static final int NOCHANGESHIFT = 2;// 班次未排班
    /**
     * Request code checked in onActivityResult together with CHANGESHIFTED.
     */
    public static final int GOTOSHIFTDETAIL = 1;// 跳转到班次详情

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the system bar setup is in place before the base
        // activity and content view are created.
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedulingtab);
        backStr = this.getIntent().getStringExtra("back");
        // The picker content is inflated once here, so initView can look up its list view.
        popupWindow = LayoutInflater.from(this).inflate(R.layout.selectschedule_popupwindow, null);// 弹出的Window
        app = CAMApp.getInstance();
        lp = app.getProportion();
        initView();
        // Starts the first load; everything else on screen follows from the list response handled
        // in getScheduleListHandler.
        getSchedulingTabList();
    }

    private void initView() {
        // Loading overlay with a progress bar, placed into baffle_layout and toggled by
        // Helper.waitingOn and waitingOff.
        View baffleView = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
        Helper.setProgressFor6((ProgressBar) baffleView.findViewById(R.id.progressBar1));

        title_layout = (RelativeLayout) findViewById(R.id.schedulingtab_title_layout);
        titleCenter_layout = (RelativeLayout) findViewById(R.id.schedulingtab_title_centerlayout);
        goback_layout = (RelativeLayout) findViewById(R.id.schedulingtab_title_goback_layout);

        body_shiftlayout = (LinearLayout) findViewById(R.id.schedulingtab_body_shift);
        baffle_layout = (RelativeLayout) findViewById(R.id.schedulingtab_baffle);
        body_layout = (RelativeLayout) findViewById(R.id.schedulingtab_body);
        shiftviewlist_layout = (LinearLayout) findViewById(R.id.schedulingtab_body_shiftview);

        mCalendarView = (CollapseCalendarView) findViewById(R.id.schedulingtab_calendarview);

        mCalendarView.setRightLayoutVisible(false);
        mCalendarView.isSchedulingTab();

        // The calendar starts on today, so the first week loaded is the current week.
        LocalDate min = LocalDate.now();
        // Week mode, with a selectable range from year 100 to one hundred years from now. The
        // manager is only attached to the view after the schedule list arrives.
        mCalendarManager = new CalendarManager(min, CalendarManager.State.WEEK, LocalDate.now().withYear(100),
                LocalDate.now().plusYears(100));
        mCalendarManager.setIsChangeView(false);

        body_shiftlayout.setOrientation(LinearLayout.VERTICAL);

        goback_icon = (ImageView) findViewById(R.id.schedulingtab_title_goback_icon);
        title_selecticon = (ImageView) findViewById(R.id.schedulingtab_title_selecticon);
        goback_text = (TextView) findViewById(R.id.schedulingtab_title_goback_text);
        title_text = (TextView) findViewById(R.id.schedulingtab_title_text);
        right_text = (TextView) findViewById(R.id.schedulingtab_title_right_text);

        baffle_layout.addView(baffleView);

        selectSchedule_lv = (ListView) popupWindow.findViewById(R.id.selectschedule_lv);

        initProportion();
        setClickListener();
        // The link to the personal schedule screen is shown only when the app-wide flag is set.
        if (CAMApp.isMyScheduleOpen) {
            right_text.setVisibility(View.VISIBLE);
        } else {
            right_text.setVisibility(View.GONE);
        }
        goback_text.setText(backStr);
    }

    private void initProportion() {
        Helper.setHeightAndWidth(goback_icon, lp.title_backH, lp.title_backW);
    }

    private void setClickListener() {

        right_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SchedulingTabActivity.this, MySchedulingActivity.class);
                intent.putExtra("back", "排班表");
                startActivity(intent);
            }
        });

        // Every date after the first reloads the whole week that contains the picked date, using
        // ScheduleUtil's week start and end as millisecond bounds.
        mCalendarView.setDateSelectListener(new CollapseCalendarView.OnDateSelect() {
            @Override
            public void onDateSelected(LocalDate date) {
                if (!isFirst) {

                    // Before a schedule has been chosen there is nothing to load, so later date
                    // picks are ignored.
                    if (!StringUtil.isEmpty(scheduleId)) {
                        getSchedulingTab(scheduleId, ScheduleUtil.getWeekStartTime(date).getDate().getTime(), ScheduleUtil
                                .getWeekEndTime(date).getDate().getTime());
                    }

                } else {
                    isFirst = false;
                }
            }
        });

        goback_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });
    }

    /**
     * Shows the loading overlay; whichever handler case runs clears it again.
     */
    private void getSchedulingTabList() {
        Helper.waitingOn(baffle_layout);
        ScheduleListTask scheduleListTask = new ScheduleListTask(this, getScheduleListHandler, null);
        scheduleListTask.getScheduleList();
    }

    /**
     * dateL and date2 are the week's start and end in epoch milliseconds. The result arrives in
     * getSchedulingTabHandler, which also removes the overlay.
     */
    private void getSchedulingTab(String scheduleId, long dateL, long date2) {
        SchedulingTabTask schedulingTabTask = new SchedulingTabTask(this, getSchedulingTabHandler, null);
        schedulingTabTask.getSchedulingTab(scheduleId, dateL, date2);
        Helper.waitingOn(baffle_layout);
    }

    /**
     * Handles the schedule-list response: what 0 carries the list under "schedule" in the bundle,
     * and what 1 carries an error text in obj.
     */
    private Handler getScheduleListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Helper.waitingOff(baffle_layout);
            switch (msg.what) {
            case 0:
                Bundle bundle = msg.getData();
                schedules = (ArrayList<Schedule>) bundle.getSerializable("schedule");
                // With at least one schedule the picker arrow and adapter are set up; the adapter
                // reports picks to selectScheduleResultHandler.
                if (schedules.size() > 0) {
                    title_selecticon.setVisibility(View.VISIBLE);
                    selectScheduleAdapter = new SelectScheduleAdapter(SchedulingTabActivity.this,
                            selectScheduleResultHandler, schedules);
                    selectSchedule_lv.setAdapter(selectScheduleAdapter);
                }
                // The title opens the picker only when there is a real choice, meaning two or more
                // schedules. With exactly one, its name becomes the title and clicks are removed.
                // With none, a notice is shown.
                if (schedules.size() > 1) {
                    titleCenter_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.setBackgroundColor(Color.parseColor("#009FEC"));
                            // The first tap creates the window through getPopupWindowInstance,
                            // which also dims the screen.
                            if (mPopupWindow == null) {
                                getPopupWindowInstance();
                            }

                            // A second tap on an open picker closes it. Otherwise a fresh window
                            // is built with a dismiss listener that restores full brightness, the
                            // screen is dimmed to 0.7, and the picker is shown below the title
                            // bar.
                            if (mPopupWindow.isShowing()) {
                                mPopupWindow.dismiss();
                            } else {
                                mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                popupWindow.setBackgroundColor(Color.parseColor("#009FEC"));
                                mPopupWindow.setOnDismissListener(new poponDismissListener());
                                backgroundAlpha(0.7f);

                                DisplayMetrics dm = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getMetrics(dm);
                                int width = dm.widthPixels; // 屏幕宽
                                int height = dm.heightPixels; // 屏幕高

                                popupWindow.measure(1080, height);
                                mPopupWindow.setFocusable(true);
                                mPopupWindow.showAsDropDown(title_layout);
                                mPopupWindow.update();
                            }
                            // Caps the list at five rows of 50 dp each. For example, at a density
                            // where 50 dp converts to 150 px, the list becomes 750 px tall and the
                            // rest scroll.
                            if (schedules.size() > 5) {
                                ViewGroup.LayoutParams params = selectSchedule_lv.getLayoutParams();
                                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                params.height = DensityUtil.dip2px(SchedulingTabActivity.this, 50) * 5;
                                selectSchedule_lv.setLayoutParams(params);
                            }
                        }
                    });
                } else if (schedules.size() == 1) {
                    title_text.setText(schedules.get(0).getName());
                    title_selecticon.setVisibility(View.GONE);
                    titleCenter_layout.setOnClickListener(null);
                } else {
                    T.showShort(app, "没有排班表，请到web端添加");
                }

                // Reads the stored schedule id; it must be non-empty and still present in the new
                // list, otherwise the first schedule is used. The chosen id is saved back in both
                // cases.
                SchedulingTabHelper schedulingTabHelper = new SchedulingTabHelper(SchedulingTabActivity.this);
                scheduleId = schedulingTabHelper.get("");
                // The isEmpty check runs first, so scheduleIdInSchedules never runs with a null
                // id.
                if (!StringUtil.isEmpty(scheduleId) && scheduleIdInSchedules()) {
                    title_text.setText(scheduleId2ScheduleName(scheduleId));
                    getSchedulingTab(scheduleId,
                            ScheduleUtil.getWeekStartTime(mCalendarManager.getSelectedDay()).getDate().getTime(),
                            ScheduleUtil.getWeekEndTime(mCalendarManager.getSelectedDay()).getDate().getTime());
                    schedulingTabHelper.save(scheduleId);
                } else {
                    if (schedules.size() > 0) {
                        scheduleId = schedules.get(0).getId();
                        title_text.setText(scheduleId2ScheduleName(scheduleId));
                        getSchedulingTab(schedules.get(0).getId(), ScheduleUtil.getWeekStartTime(
                                mCalendarManager.getSelectedDay()).getDate().getTime(), ScheduleUtil.getWeekEndTime(
                                mCalendarManager.getSelectedDay()).getDate().getTime());
                        schedulingTabHelper.save(scheduleId);
                    }
                }

                // The manager is attached only now, after a schedule is chosen; the first date
                // callback this may cause is the one skipped through isFirst.
                mCalendarView.init(mCalendarManager);
                mCalendarView.populateLayout();

                if (schedules != null && schedules.size() != 0)
                    shiftviewlist_layout.setVisibility(View.VISIBLE);
                else
                    shiftviewlist_layout.setVisibility(View.GONE);

                break;
            case 1:
                shiftviewlist_layout.setVisibility(View.GONE);
                T.showShort(SchedulingTabActivity.this, (String) msg.obj);
                break;
            default:
                break;
            }
        };
    };

    /**
     * Handles the week response: what 0 carries "schedulingdate" and "schedulingshift" lists in
     * the bundle, and what 1 carries an error text in obj.
     */
    private Handler getSchedulingTabHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Helper.waitingOff(baffle_layout);
            switch (msg.what) {
            case 0:
                Bundle b = msg.getData();
                schedulingDates = (ArrayList<SchedulingDate>) b.getSerializable("schedulingdate");
                schedulingShifts = (ArrayList<SchedulingShift>) b.getSerializable("schedulingshift");
                body_shiftlayout.setVisibility(View.VISIBLE);

                // Monday to Sunday of the selected week. These are only the labels stored on each
                // row; the request range came from ScheduleUtil.
                LocalDate start = mCalendarManager.getSelectedDay().withDayOfWeek(1);
                LocalDate end = start.plusDays(6);

                weekShiftModels = getAllShiftByDateAndShifts(start, end, schedulingDates, schedulingShifts);

                // Old rows are removed before new ones are added, so a reload replaces the week
                // instead of appending to it.
                body_shiftlayout.removeAllViews();
                int shiftSize = weekShiftModels.size();
                for (int i = 0; i < shiftSize; i++) {
                    ShiftView view = new ShiftView(SchedulingTabActivity.this, weekShiftModels.get(i), 8);
                    body_shiftlayout.addView(view);
                }

                break;
            case 1:

                T.showLong(SchedulingTabActivity.this, (String) msg.obj);
                break;
            default:
                break;
            }
        };
    };

    /**
     * Receives picker choices: what 0 carries the chosen schedule id in obj. The picker is closed
     * and the week of the current selected day is reloaded for that schedule.
     */
    private Handler selectScheduleResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                scheduleId = (String) msg.obj;
                closePopupWindow();
                title_text.setText(scheduleId2ScheduleName(scheduleId));

                getSchedulingTab(scheduleId, ScheduleUtil.getWeekStartTime(mCalendarManager.getSelectedDay())
                        .getDate().getTime(), ScheduleUtil.getWeekEndTime(mCalendarManager.getSelectedDay()).getDate()
                        .getTime());

                break;
            case 1:
                T.showLong(SchedulingTabActivity.this, (String) msg.obj);
                break;
            default:
                break;
            }
        };
    };

    /**
     * Builds the rows for a week. It returns an empty list when there are no dates. With shifts,
     * it returns one row per shift followed by a rest row. With no shifts, it returns only the
     * rest row. Each row starts with a header model flagged by setShiftName(true), followed by
     * cells. For example, 2 shifts and 7 dates give 3 rows, and the rest row holds 1 header plus 7
     * cells.
     */
    private ArrayList<WeekShiftModel> getAllShiftByDateAndShifts(LocalDate start, LocalDate end,
            ArrayList<SchedulingDate> schedulingDates, ArrayList<SchedulingShift> schedulingShifts) {
        ArrayList<WeekShiftModel> weekShiftModels = new ArrayList<WeekShiftModel>();
        int shiftSize;
        ArrayList<ShiftModel> shiftModels;
        WeekShiftModel weekShiftModel;
        if (schedulingDates == null || schedulingDates.size() <= 0) {
            return weekShiftModels;
        }
        if (schedulingShifts != null && schedulingShifts.size() > 0) {
            int schedulingShiftSize = schedulingShifts.size();
            // The loop runs one step past the last shift; that extra step (k equal to the size)
            // builds the rest row.
            for (int k = 0; k < schedulingShiftSize + 1; k++) { // 从0开始
                weekShiftModel = new WeekShiftModel();
                weekShiftModel.setStartDate(start);
                weekShiftModel.setEndDate(end);
                if (k == schedulingShiftSize) { // 等于最后一条添加休息班次信息
                    // Rest row: one cell per date, holding that date's rest staff, so it always
                    // has exactly as many cells as there are dates.
                    shiftModels = new ArrayList<ShiftModel>();
                    shiftSize = schedulingDates.size();
                    ShiftModel model = new ShiftModel();
                    model.setShiftName(true);
                    model.setName("休息");
                    shiftModels.add(model);
                    for (int i = 0; i < shiftSize; i++) {
                        ArrayList<Shift> shifts = schedulingDates.get(i).getShifts();
                        model = new ShiftModel();
                        model.setShiftDate(schedulingDates.get(i).getDate());
                        model.setStaffList(schedulingDates.get(i).getRestStaffs());
                        shiftModels.add(model);
                    }
                    weekShiftModel.setShiftModels(shiftModels);
                    weekShiftModels.add(weekShiftModel);
                } else {
                    // The row's shift id is compared with each day's shift ids below, so it must
                    // be set before the date loop.
                    weekShiftModel.setShiftId(schedulingShifts.get(k).getId());
                    shiftModels = new ArrayList<ShiftModel>();
                    shiftSize = schedulingDates.size();
                    ShiftModel model = new ShiftModel();
                    model.setShiftName(true);
                    model.setId(schedulingShifts.get(k).getId());
                    model.setScheduleId(schedulingShifts.get(k).getScheduleId());
                    model.setName(schedulingShifts.get(k).getName());
                    model.setWorkTime(schedulingShifts.get(k).getWorkTime());
                    model.setWorkOffTime(schedulingShifts.get(k).getWorkOffTime());
                    shiftModels.add(model);
                    // expectedDay starts at the first entry's date and moves forward one day per
                    // entry. A cell is added only when the entry's month and day equal
                    // expectedDay; the year is not compared.
                    LocalDate expectedDay = new LocalDate(schedulingDates.get(0).getDate());
                    for (int i = 0; i < shiftSize; i++) {
                        ArrayList<Shift> shifts = schedulingDates.get(i).getShifts();
                        LocalDate currentDay = new LocalDate(schedulingDates.get(i).getDate());
                        // An entry without shifts (left null by the task) never reaches the
                        // j == size2 - 1 step, so expectedDay is advanced for it after the loop.
                        int size2 = shifts != null ? shifts.size() : 0;
                        for (int j = 0; j < size2; j++) {
                            // A matching id is not enough on its own; the entry's date must also
                            // equal expectedDay. For example, with consecutive dates Monday to
                            // Sunday, entry 2 is Wednesday and expectedDay is Wednesday after two
                            // steps, so the match is kept.
                            if (weekShiftModel.getShiftId().equals(shifts.get(j).getId())) {// 班次id和一周的班次拼接id一样
                                if (expectedDay.getMonthOfYear() == currentDay.getMonthOfYear()
                                        && expectedDay.getDayOfMonth() == currentDay.getDayOfMonth()) {
                                    Shift shift = shifts.get(j);
                                    model = new ShiftModel();
                                    model.setShiftDate(schedulingDates.get(i).getDate());
                                    model.setName(schedulingShifts.get(k).getName());
                                    model.setId(shift.getId());
                                    model.setScheduleId(schedulingShifts.get(k).getScheduleId());
                                    model.setStaffList(shift.getStaffList());
                                    shiftModels.add(model);
                                }
                            }
                            // The day advances once per entry, after that entry's last shift,
                            // whatever matched, so the entry's position stays in step with
                            // expectedDay.
                            if (j == size2 - 1) {
                                expectedDay = expectedDay.plusDays(1);
                            }
                        }
                        if (size2 == 0) {
                            expectedDay = expectedDay.plusDays(1);
                        }
                    }
                    weekShiftModel.setShiftModels(shiftModels);
                    weekShiftModels.add(weekShiftModel);
                }
            }
        } else {
            // With no shifts at all, the result is a single rest row built the same way as the
            // final row above.
            weekShiftModel = new WeekShiftModel();
            weekShiftModel.setStartDate(start);
            weekShiftModel.setEndDate(end);
            shiftModels = new ArrayList<ShiftModel>();
            shiftSize = schedulingDates.size();
            ShiftModel model = new ShiftModel();
            model.setShiftName(true);
            model.setName("休息");
            shiftModels.add(model);
            for (int i = 0; i < shiftSize; i++) {
                ArrayList<Shift> shifts = schedulingDates.get(i).getShifts();
                model = new ShiftModel();
                model.setShiftDate(schedulingDates.get(i).getDate());
                model.setStaffList(schedulingDates.get(i).getRestStaffs());
                shiftModels.add(model);
            }
            weekShiftModel.setShiftModels(shiftModels);
            weekShiftModels.add(weekShiftModel);
        }
        return weekShiftModels;
    }

    /**
     * 传递状态回来刷新当前界面
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A reload happens only for request GOTOSHIFTDETAIL with result CHANGESHIFTED; other
        // results leave the view as it is.
        super.onActivityResult(requestCode, resultCode, data);
        // 当返回请求编号为GOTOSHIFTDETAIL且返回结果码为CHANGESHIFTED时刷新当前界面
        if (requestCode == GOTOSHIFTDETAIL && resultCode == CHANGESHIFTED) {

            // Reloads the week currently selected in the calendar for the schedule on screen.
            getSchedulingTab(scheduleId, ScheduleUtil.getWeekStartTime(mCalendarManager.getSelectedDay()).getDate()
                    .getTime(), ScheduleUtil.getWeekEndTime(mCalendarManager.getSelectedDay()).getDate().getTime());
        }
    }

    /**
     * Restores full window brightness whenever the picker closes, whether by a tap outside, back,
     * or dismiss.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }

    }

    /**
     * Creates the window only when none exists and dims the screen to 0.7 as it does so. A
     * background drawable, together with outside-touchable, lets taps outside the picker close it.
     */
    public void getPopupWindowInstance() {
        if (null == mPopupWindow) {
            mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setOnDismissListener(new poponDismissListener());
            backgroundAlpha(0.7f);

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels; // 屏幕宽
            int height = dm.heightPixels; // 屏幕高

            popupWindow.measure(width, height);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setOutsideTouchable(true);

        }
    }

    /**
     * Sets the activity window's alpha: 0.7 while the picker is open, 1 after it closes.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0 - 1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Also drops the window reference, so the next title tap builds a new window through
     * getPopupWindowInstance.
     */
    private void closePopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;

            backgroundAlpha(1f);

        }
    }

    /**
     * Returns the name of the first schedule with this id, or an empty string if none matches. The
     * id must not be null, because equals is called on it.
     */
    private String scheduleId2ScheduleName(String scheduleId) {
        for (int i = 0; i < schedules.size(); i++) {
            if (scheduleId.equals(schedules.get(i).getId())) {
                return schedules.get(i).getName();
            }
        }
        return "";
    }

    /**
     * Checks the field scheduleId, not a parameter, against every loaded schedule; the caller
     * guarantees the id is non-empty.
     */
    private boolean scheduleIdInSchedules() {
        int size = schedules.size();
        for (int i = 0; i < size; i++) {
            if (scheduleId.equals(schedules.get(i).getId())) {
                return true;
            }
        }
        return false;

    }

    /**
     * Whenever the system font scale is not 1, the configuration is reset to defaults, which sets
     * fontScale to 1. Text therefore keeps its designed size whatever font size the user has
     * chosen.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res.getConfiguration().fontScale != 1) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults(); // 设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the default font scale through getResources before the base class handles the
        // new configuration.
        if (newConfig.fontScale != 1)
            getResources();
        super.onConfigurationChanged(newConfig);
    }
}
