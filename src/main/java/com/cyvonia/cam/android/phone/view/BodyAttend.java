/*
 * Builds the body of the attendance screen in one of two modes chosen in the constructor. Staff
 * mode shows the user's own attendance list with an abnormal/all switch. Manager mode stacks a
 * sliding three-month calendar, an audit list with a batch bar, an audit bill with type and memo
 * pages, a batch-audit page and a drawer listing managed staff. In manager mode the visible page
 * is kept in whichView and moved by innerViewSwitch, which the title buttons, callKeyBack and the
 * ActivityMethodCallBridge callbacks all funnel into. Calendar day states are cached per
 * year-and-month key with the time they were requested, and are fetched again once that request is
 * a minute old. Fields of the mode not chosen stay null, so several shared methods check them
 * before use.
 */
package com.cyvonia.cam.android.phone.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.cyvonia.cam.android.calendar.CalendarView;
import com.cyvonia.cam.android.calendar.SlideViewGroup;
import com.cyvonia.cam.android.patchcheck.activity.PatcheckActivity;
import com.cyvonia.cam.android.patchcheck.task.PatcheckRemindTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.AttendActivity;
import com.cyvonia.cam.android.phone.attend.managerlist.AttAuditListAdapter;
import com.cyvonia.cam.android.phone.attend.managerlist.AttAuditStaffMemo;
import com.cyvonia.cam.android.phone.attend.managerlist.AttAuditView;
import com.cyvonia.cam.android.phone.attend.managerlist.AttMngListView;
import com.cyvonia.cam.android.phone.attend.managerlist.AuditSuspensionBar;
import com.cyvonia.cam.android.phone.attend.managerlist.BatchAllAudit;
import com.cyvonia.cam.android.phone.attend.managerlist.DataAttend;
import com.cyvonia.cam.android.phone.attend.managerlist.DataAttend4Aud;
import com.cyvonia.cam.android.phone.checklist.ChecklistIntent;
import com.cyvonia.cam.android.phone.remind.BadgeView;
import com.cyvonia.cam.android.phone.service.UpLoadCheckOutPicService;
import com.cyvonia.cam.android.phone.subview.Combobox;
import com.cyvonia.cam.android.phone.subview.KeyValue;
import com.cyvonia.cam.android.phone.uploadphoto.util.ServiceUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.ActivityMethodCallBridge;
import com.cyvonia.cam.android.phone.util.AttendListAdapter;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.FunctionConfigUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.Period;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.FailUploadConfig;
import com.cyvonia.cam.android.phone.view.attend.listener.BatchAuditListener;
import com.cyvonia.cam.android.phone.view.attend.listener.BatchCancelListener;
import com.cyvonia.cam.android.phone.view.attend.listener.BatchSelectListener;
import com.cyvonia.cam.android.phone.view.attend.listener.GotoAuditTypeListener;
import com.cyvonia.cam.android.phone.view.attend.listener.GotoStaffMemoListener;
import com.cyvonia.cam.android.phone.view.attend.listener.StaffTitleClick;
import com.cyvonia.cam.android.phone.view.attend.model.AttendData;
import com.cyvonia.cam.android.phone.view.attend.model.AuditData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class BodyAttend extends BodyBase implements ActivityMethodCallBridge.OnMethodCallback {
    /**
     * Three calendar pages for the previous, browsed and next month. Swiping shifts all three by
     * one month and snaps back to the middle page, which keeps the browsed month in the middle
     * view.
     */
    private CalendarView prevCalendarView;
    private CalendarView currentCalendarView;
    private CalendarView nextCalendarView;
    private LinearLayout calendarInfo;
    private RelativeLayout viewpager;
    private RelativeLayout rCalendar = null;
    private RelativeLayout goBackAttend;
    private TextView goBackAttendTv;
    private ImageView goBackAttendImg;
    public ImageView gobackCalendarImg;
    private ImageView gobackBbatchImg;
    private ImageView gobackTypelistImg;
    private ImageView gobackStaffattendImg;
    private Button auditSubmit = null;
    private RelativeLayout currentMonth = null;
    private RelativeLayout backFromBatch;
    private RelativeLayout goBatchFromTypelList;
    private RelativeLayout gobackStaffAttend = null;
    private RelativeLayout patcheckLayout = null;
    private ImageView patcheckRemind = null;
    /**
     * Current manager page: 0 calendar, 1 audit list, 2 audit bill, 3 type list opened from the
     * bill, 4 batch audit, 5 reason memo, 6 type list opened from batch audit. callKeyBack and the
     * title back button pick their innerViewSwitch code from it, and showWaitPhotoBadge shows the
     * badge only on page 0.
     */
    private int whichView = 0;
    private BatchAllAudit batchAuditView;
    private AttAuditView attAuditView = null;
    private AttAuditStaffMemo memoView = null;
    /**
     * day4list, queryYear and queryMonth hold the date tapped on the calendar, while year and
     * month hold the month being browsed. innerViewSwitch case 1 builds the audit period from
     * both.
     */
    int day4list;
    int year;
    int month;
    /**
     * year_now and month_now are set to the month at manager setup, and the current-month button
     * jumps back to them.
     */
    int year_now;
    int month_now;
    private int queryYear;
    int queryMonth;

    private RelativeLayout gotoCalendar = null;

    private SlidingDrawer slider;
    private RelativeLayout sliderWaiting;
    private RelativeLayout sliderContent;
    private AttMngListView mngListView;
    private Combobox auditListFilter;
    private Combobox mngAttListFilter;
    private AuditSuspensionBar bar;
    private TransBaffleView transBaffleView;
    private RelativeLayout combotton1r;
    private RelativeLayout combotton2r;
    private TextView gobackTextView = null;// 返回的文字
    private SimpleDateFormat df_date = new SimpleDateFormat("M月d日");
    private Period attendPeriod = null;
    private AttendActivity pActivity = null;
    private Context mContext = null;
    private RequestURL requestUrl = null;
    private CAMApp app = null;
    private RelativeLayout title = null;
    private TextView comboboxButton1 = null; // 异常考勤
    private TextView comboboxButton2 = null; // 全部考勤
    private TextView titletext = null;
    private ImageView titleImage = null;
    private RelativeLayout auditSwitchLayout = null;
    private RelativeLayout tab3Combobox = null;// 考勤切换下拉窗
    private RelativeLayout goStaffCheckList = null;
    private RelativeLayout uploadFailPhoto = null;
    private BadgeView waitPhotoBadge = null;
    private UploadFailPhotoOnClickListener listener = new UploadFailPhotoOnClickListener();
    private ListView auditTypeView;
    /**
     * One minute in milliseconds, 1 * 60 * 1000 = 60000. Calendar indexes and the staff list are
     * fetched again only when their last request is at least this old.
     */
    private static final int outOfTimeCalendarIdnex = 1 * 60 * 1000;
    private LayoutProportion proportion;
    private AuditData auditData = null;
    private AttendData attendData = null;
    /**
     * AUDIT_ALL is passed as the final argument of every audit list and managed-staff list query
     * in this class.
     */
    public static final int AUDIT_ALL = 0;
    public static final int AUDIT_UNAUDIT = 1;
    public static final int AUDIT_AUDITED = 2;

    /**
     * These labels serve both as filter entries and as title text, so the title reads the same as
     * the entry that was chosen.
     */
    public static final String UNAUDIT_STRING = "未核对";
    public static final String AUDITED_STRING = "已核对";

    public static int AtdAuditListLimit = -1;

    /**
     * Passed to the suspension bar as the id of its batch button group. init4Manager anchors the
     * audit list above the group through the id the bar reports back.
     */
    private final int BATCHBTNGROUPID = 676767;

    /**
     * Drawable table handed to all three calendar views through setStateDrawableRes. Entries 1 and
     * 2 are the not-audited and audited markers.
     */
    private int[] stateDrawables = new int[] { -1, R.drawable.date_shenhe_no,
            R.drawable.date_shenhe_yes };
    /**
     * One-element day-state array given to the calendar views when they are built, moved or reset
     * to the current month. callBackSetCurrentMonth draws real month data from its own argument
     * and does not replace this field.
     */
    private int[] indexes = new int[] { 0 };

    public RelativeLayout getGotoCalendar() {
        return gotoCalendar;
    }

    /**
     * Shared bridge instance on which the constructor registers this view, so the interface
     * callbacks near the end of the class are delivered here.
     */
    private ActivityMethodCallBridge mBridge;
    private AttendActivity mActivity;

    public Period getP() {
        return attendPeriod;
    }

    public void setP(Period attendPeriod) {
        this.attendPeriod = attendPeriod;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getQueryMonth() {
        return queryMonth;
    }

    public void setQueryMonth(int queryMonth) {
        this.queryMonth = queryMonth;
    }

    /**
     * Casts the context to AttendActivity, so the view must be created from that activity. Sizes
     * the title controls from the app's LayoutProportion, starts the patch-check reminder request,
     * then builds exactly one of the two modes. All title lookups run before init4staff or
     * init4Manager because both use titletext, titleImage and the title layouts.
     */
    public BodyAttend(Context context, RequestURL request, CAMApp cApp,
            RelativeLayout title, boolean my) {
        super(context);
        requestUrl = request;
        this.title = title;
        mContext = context;
        mActivity = (AttendActivity) context;
        app = cApp;
        setLayoutParams(Helper.fillparent);

        // 注册为回调，供页面调用本视图的方法
        mBridge = ActivityMethodCallBridge.getInstance();
        mBridge.setOnMethodCallback(BodyAttend.this);

        proportion = app.getProportion();
        titletext = (TextView) this.title.findViewById(R.id.title_tab4_text);
        titleImage = (ImageView) this.title.findViewById(R.id.title_tab4_image);
        // Square title arrow whose side is 4/11 of the title height: a titleH of 110 gives 110 * 4
        // / 11 = 40 pixels. Multiplying before dividing keeps the integer truncation to the last
        // step.
        Helper.setHeightAndWidth(titleImage, proportion.titleH * 4 / 11,
                proportion.titleH * 4 / 11);
        initGoBackImg();
        auditSwitchLayout = (RelativeLayout) this.title
                .findViewById(R.id.audit_switch_layout);
        patcheckLayout = (RelativeLayout) this.title
                .findViewById(R.id.titleaudit_right_patcheck);
        ViewGroup.LayoutParams para = patcheckLayout.getLayoutParams();
        // The patch-check entry takes 28.5% of the layout width, cut to an int: a layoutW of 1080
        // gives 307.
        para.width = (int) (proportion.layoutW * 0.285);
        patcheckRemind = (ImageView) this.title
                .findViewById(R.id.titleaudit_right_patcheck_remind);
        // The request answers through BadgeHandler, which shows or hides the reminder dot looked
        // up just above, so patcheckRemind has to be set before this call.
        queryPatcheckRemind();
        pActivity = (AttendActivity) mContext;
        pActivity.setAttendTitle(titletext);

        myAtend = my;
        // A superior with my true, and any non-superior, get the staff list. Only a superior with
        // my false gets the manager calendar and audit pages.
        if (FunctionConfigUtil.isAttendSuperior()) {// 上级or下级
            if (my) {// 我的考勤
                init4staff();// 下级
            } else {

                init4Manager();// 上级
            }
        } else {
            init4staff();
        }
    }

    /**
     * Looks up the back-arrow images in the title bar and sizes them all alike. It also makes the
     * main back area close the activity with a slide-right animation.
     */
    public void initGoBackImg() {
        goBackAttend = (RelativeLayout) title.findViewById(R.id.goback_attend);
        goBackAttendImg = (ImageView) title
                .findViewById(R.id.goback_attend_img);
        gobackCalendarImg = (ImageView) title
                .findViewById(R.id.goback_calendar_img);
        gobackBbatchImg = (ImageView) title.findViewById(R.id.goback_batch_img);
        gobackTypelistImg = (ImageView) title
                .findViewById(R.id.goback_typelist_img);
        gobackStaffattendImg = (ImageView) title
                .findViewById(R.id.goback_staffattend_img);
        goBackAttendTv = (TextView) title.findViewById(R.id.goback_attend_tv);
        // A back label supplied by the activity replaces the default text only when it is
        // non-empty.
        if (!StringUtil.isEmpty(mActivity.getBackStr())) {
            goBackAttendTv.setText(mActivity.getBackStr());
        }
        // Each arrow gets titleH * 7 / 11 and titleH * 15 / 44 as its two sides: a titleH of 44
        // gives 28 and 15 pixels.
        Helper.setHeightAndWidth(goBackAttendImg, proportion.titleH * 7 / 11,
                proportion.titleH * 15 / 44);
        Helper.setHeightAndWidth(gobackCalendarImg,
                proportion.titleH * 7 / 11, proportion.titleH * 15 / 44);
        Helper.setHeightAndWidth(gobackBbatchImg, proportion.titleH * 7 / 11,
                proportion.titleH * 15 / 44);
        Helper.setHeightAndWidth(gobackTypelistImg,
                proportion.titleH * 7 / 11, proportion.titleH * 15 / 44);
        Helper.setHeightAndWidth(gobackStaffattendImg,
                proportion.titleH * 7 / 11, proportion.titleH * 15 / 44);
        goBackAttend.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pActivity.finish();
                pActivity.overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }

        });
    }

    /** 考勤人员界面初始化 */
    private void init4staff() {
        // Staff mode. The attendance list from AttendData fills the body, and a two-row dropdown
        // under the title switches it between abnormal records (ListType 0) and all records
        // (ListType 1). A transparent baffle added below the dropdown catches taps outside it.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        attendData = new AttendData(mContext, requestUrl, this);
        addView(attendData.getAttendListView(), Helper.fillparent);

        tab3Combobox = (RelativeLayout) inflater.inflate(R.layout.tab3combobox,
                null);
        RelativeLayout.LayoutParams comboboxPara = new RelativeLayout.LayoutParams(proportion.comboboxW,
                proportion.comboboxH2);
        comboboxPara.addRule(RelativeLayout.CENTER_HORIZONTAL);
        transBaffleView = new TransBaffleView(mContext);
        transBaffleView.setVisibility(View.GONE);
        addView(transBaffleView);
        // Tapping the baffle closes the dropdown without changing the list and points the title
        // arrow down again.
        transBaffleView.findViewById(R.id.trans_baffle_button)
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        transBaffleView.setVisibility(View.GONE);
                        tab3Combobox.setVisibility(View.GONE);
                        titleImage.setImageResource(R.drawable.top_arrowd_a);
                    }
                });
        // Added after the baffle so the dropdown is drawn above it, because later children of a
        // RelativeLayout draw on top.
        addView(tab3Combobox, comboboxPara);
        combotton1r = (RelativeLayout) tab3Combobox
                .findViewById(R.id.tab3_unnormal_r);
        combotton2r = (RelativeLayout) tab3Combobox
                .findViewById(R.id.tab3_total_r);
        // Each row takes half the dropdown height, and its text 80% of that row: a comboboxH2 of
        // 200 gives rows of 100 and text of 80.
        combotton1r.getLayoutParams().height = proportion.comboboxH2 / 2;
        combotton2r.getLayoutParams().height = proportion.comboboxH2 / 2;
        comboboxButton1 = (TextView) tab3Combobox
                .findViewById(R.id.tab3_unnormal);
        comboboxButton2 = (TextView) tab3Combobox
                .findViewById(R.id.tab3_total);
        comboboxButton1.getLayoutParams().height = (int) ((proportion.comboboxH2 / 2) * 0.8);
        comboboxButton2.getLayoutParams().height = (int) ((proportion.comboboxH2 / 2) * 0.8);

        // Sets ListType to 0 before reloading, so doAsyncTask later restores the abnormal list and
        // title. The highlight moves to this row, and the other row's background becomes fully
        // transparent.
        combotton1r.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                transBaffleView.setVisibility(View.GONE);
                titletext.setText("异常考勤");
                attendData.ListType = 0;
                attendData.getAttendData(true, 0, false, false);
                comboboxButton1
                        .setBackgroundResource(R.drawable.combobox_light_blue_bg);
                comboboxButton2.setBackgroundColor(Color.parseColor("#00000000"));
                tab3Combobox.setVisibility(View.GONE);
                titleImage.setImageResource(R.drawable.top_arrowd_a);
            }
        });
        // Same steps as the first row with ListType 1, which restores the full list.
        combotton2r.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                transBaffleView.setVisibility(View.GONE);
                titletext.setText("全部考勤");
                attendData.ListType = 1;
                attendData.getAttendData(true, 1, false, false);
                comboboxButton2
                        .setBackgroundResource(R.drawable.combobox_light_blue_bg);
                comboboxButton1.setBackgroundColor(Color.parseColor("#00000000"));
                tab3Combobox.setVisibility(View.GONE);
                titleImage.setImageResource(R.drawable.top_arrowd_a);
            }
        });
        // The title tap toggles the dropdown through StaffTitleClick, which receives the dropdown,
        // arrow and baffle it has to change.
        auditSwitchLayout.setOnClickListener(new StaffTitleClick(tab3Combobox,
                titleImage, transBaffleView));
        // Hooks up the failed-photo upload button in the title bar; init4title does the same for
        // manager mode.
        initUploadFailBtn();
    }

    /**
     * Any gesture with a second pointer down is taken from the child views, so multi-touch never
     * reaches the calendar or the lists. Single-pointer events follow the normal interception.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getPointerCount() > 1) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Back-key handling for manager mode. An open batch bar is closed first, which re-enables
     * redirects on the audit adapter and ends the call. Otherwise the page in whichView picks the
     * innerViewSwitch code, and an open staff drawer is then closed as well.
     */
    public void callKeyBack() {
        int wv = whichView;

        if (bar != null && bar.isVisiable()) {
            bar.setVisible(false);
            auditData.getAuditAdapter().setAllowRedirect(true);
            return;
        }

        // Pages 4, 5 and 6 need explicit codes because the general rule below gives wv * 2 + (wv -
        // 1) = 3 * wv - 1. For 5 that is 14, which would open the batch page instead of going from
        // the memo back to the bill (12). For 4 it is 11 and for 6 it is 17, and no case handles
        // either.
        if (5 == wv) {
            innerViewSwitch(2, 5);
        } else if (4 == wv) {
            innerViewSwitch(13);
        } else if (6 == wv) {
            innerViewSwitch(14);
        } else {
            CAMLog.v("respone", "whichView=" + wv);
            pActivity.setBack(true);
            innerViewSwitch(wv - 1, wv);
        }

        // The drawer sits above the calendar, so closing it also clears the title filter, restores
        // the calendar title and hands the back key back to the activity.
        if (slider.isOpened()) {
            slider.animateClose();

            showAuditFilterInTitle(false, false);
            setTitleText("考勤核对");
            pActivity.setIsOnBackKeyDown(false);
        }
    }

    /**
     * Closes the staff-mode dropdown while audit mode is off; quit posts to it. Running on a
     * Handler applies the change on the looper thread the handler was created on.
     */
    private Handler hiddenCombobox = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!CAMApp.isAttendAuditOpen) {
                if (tab3Combobox.getVisibility() == View.VISIBLE) {
                    tab3Combobox.setVisibility(View.GONE);
                    titleImage.setImageResource(R.drawable.top_arrowd_a);
                }
            }
        }
    };

    public Handler getHiddenCombobox() {
        return hiddenCombobox;
    }

    /**
     * True when the constructor was asked for the user's own attendance. doAsyncTask then takes
     * the staff path even when audit mode is on.
     */
    private boolean myAtend = false;
    /** 重定向到考勤人员工作联系单 */
    public boolean isGoAttAuditView = false;

    /**
     * Refresh entry point. With audit mode on and not showing the user's own attendance, it either
     * opens the single record set by setRedirectViewMark or returns to the calendar page and
     * refreshes its month if stale. Otherwise it restores the staff title, arrow and patch-check
     * entry, and reloads the list only when the last load is a minute or more old.
     */
    @Override
    public void doAsyncTask() {
        Helper.hideNoData(pActivity.noData);
        if (CAMApp.isAttendAuditOpen && !myAtend) {
            /** 重定向 */
            if (isGoAttAuditView) {
                // Redirect: the calendar and month controls are hidden, the waiting overlay is
                // shown and the record is fetched by attendenceID. isGoAttAuditView stays set
                // until case 5 of innerViewSwitch clears it.
                hideAuditFilter();
                showAuditFilterInTitle(false, true);
                viewpager.setVisibility(View.GONE);
                Helper.waitingOn(pActivity.bafflePlate);
                currentMonth.setVisibility(View.GONE);
                goBackAttend.setVisibility(View.GONE);
                auditData.queryAuditByID(attendenceID, gotoCalendar);

                gotoCalendar.setVisibility(View.VISIBLE);
            } else {
                // Normal start: back to page 0 with the calendar and drawer brought in front of
                // the other pages. The title shows the drawer's text when the drawer is open.
                whichView = 0;
                pActivity.setIsOnBackKeyDown(false);
                gotoCalendar.setVisibility(View.GONE);
                viewpager.setVisibility(View.VISIBLE);
                bringCalendarFront();
                if (slider.isOpened()) {
                    titletext.setText("我的考勤");
                } else {
                    setTitleText("考勤核对");
                }

                if (null != titleImage) {
                    titleImage.setImageResource(R.drawable.top_arrowd_a);
                }
                ToWhethereShowCurrentMonth();

                // A refresh time of 0 means the month was never requested, so the first visit
                // always queries. Later visits query again once 60000 ms have passed since the
                // last request.
                long refreshTime = this.getRefreshTime();
                if (refreshTime == 0
                        || System.currentTimeMillis() - refreshTime >= outOfTimeCalendarIdnex) {
                    queryCalendarIndex();
                    this.setRefreshTime();
                }
            }
        } else {
            // Staff path: the title follows the ListType kept from the last dropdown choice.
            showStaffTitle(attendData.ListType);
            titleImage.setVisibility(View.VISIBLE);
            if (isPatcheckVisible()) {
                patcheckLayout.setVisibility(View.VISIBLE);
            }
            // Rebinding restores the staff dropdown on the title tap; each call installs a new
            // StaffTitleClick.
            auditSwitchLayout.setOnClickListener(new StaffTitleClick(
                    tab3Combobox, titleImage, transBaffleView));
            // lastFreshCalendar is stamped when the request is sent, so a second call within a
            // minute keeps the existing list. resetLastRefreshStaffAttTime sets it to 0 to force
            // the next call to load.
            if (lastFreshCalendar == 0
                    || System.currentTimeMillis() - lastFreshCalendar >= outOfTimeCalendarIdnex) {
                queryStaffAttList(attendData.ListType);
                lastFreshCalendar = System.currentTimeMillis();
                if (isPatcheckVisible()) {
                    patcheckLayout.setVisibility(View.VISIBLE);
                }
                // The patch-check entry opens PatcheckActivity with a slide-left animation. The
                // listener is set only on a refresh that actually loads the list.
                patcheckLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, PatcheckActivity.class);
                        mContext.startActivity(intent);
                        ((AttendActivity) mContext).overridePendingTransition(
                                R.anim.push_left_in, R.anim.push_left_out);
                    }
                });
            }
        }
    }

    /**
     * Maps ListType 0 to the abnormal list and any other value to the full list.
     */
    private void queryStaffAttList(int ListType) {
        if (ListType == 0) {
            attendData.getAttendData(true, 0, false, false);
        } else {
            attendData.getAttendData(true, 1, false, false);
        }
    }

    /**
     * ListType 0 is titled as abnormal attendance, and every other value as all attendance.
     */
    private void showStaffTitle(int ListType) {
        switch (ListType) {
            case 0:
                titletext.setText("异常考勤");
                break;

            default:
                titletext.setText("全部考勤");
                break;
        }

    }

    /**
     * Audit list filter used when the server has no audit status: false lists only unaudited
     * records, true lists all of them. innerViewSwitch case 1 resets it to false.
     */
    private boolean isAllInList = false;

    /**
     * Managed-staff drawer filter: true for all attendance, false for abnormal only. It picks the
     * title whenever the drawer's filter is shown in the title.
     */
    private boolean isAllMngAttList = true;

    /**
     * Manager mode setup. Children are added in this order: batch page, calendar pager, audit list
     * with batch bar, type list, memo, audit bill, staff drawer, baffle and the two filter
     * dropdowns. Later children draw on top, and bringToFront lifts a page above that order when
     * needed. The calendar starts on the current month, and the title starts as the audit title
     * with the arrow and patch-check entry hidden.
     */
    private void init4Manager() {
        setBackgroundResource(R.color.list_bg);

        auditData = new AuditData(mContext, requestUrl, this, app);
        // Hiding the batch page returns to the audit list (page 1). The adapter is redrawn with
        // whichever filter value matches the server's audit-status support.
        batchAuditView = new BatchAllAudit(mContext, proportion,
                new BatchAuditHideListener() {

                    @Override
                    public void hide() {
                        whichView = 1;
                        gotoCalendar.setVisibility(View.VISIBLE);
                        backFromBatch.setVisibility(View.GONE);
                        if (CAMApp.isServerHasAuditStatus) {
                            auditData.getAuditAdapter()
                                    .notifyDataSetChanged(atdAuditStatus);
                        } else {
                            auditData.getAuditAdapter().notifyDataSetChanged(isAllInList);
                        }

                        showAuditFilterInTitle(true, true);
                    }
                }, new BatchPickAttendTypeListener() {

                    // Picking a type from the batch page shows the type list over it as page 6,
                    // and the item click below then returns to page 4.
                    @Override
                    public void pick() {
                        whichView = 6;
                        goBatchFromTypelList.setVisibility(View.VISIBLE);
                        auditTypeView.bringToFront();
                        auditTypeView.setAdapter(auditData.getLvTypeAdapter());
                        auditTypeView.setVisibility(View.VISIBLE);
                        backFromBatch.setVisibility(View.GONE);
                        titletext.setVisibility(View.VISIBLE);
                        titletext.setText("考勤类型");
                    }
                }, requestUrl);
        batchAuditView.setLayoutParams(Helper.fillparent);
        addView(batchAuditView);

        // When isMX3 returns true, the calendar is made 48 dp shorter, converted to pixels by
        // DensityUtil.
        int calendarH = isMX3() ? proportion.calendarH
                - DensityUtil.dip2px(mContext, 48.0F) : proportion.calendarH;
        // 创建月历布局参数
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(proportion.screenW, calendarH);

        rCalendar = new RelativeLayout(mContext);
        rCalendar.setLayoutParams(params);

        init4title();
        Calendar calendar = Calendar.getInstance();
        setTitleText("考勤核对");
        titleImage.setVisibility(View.GONE);
        patcheckLayout.setVisibility(View.GONE);
        long s = System.currentTimeMillis();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        viewpager = (RelativeLayout) inflater.inflate(R.layout.viewpager, null);
        viewpager.addView(rCalendar);
        addView(viewpager);

        calendarInfo = (LinearLayout) viewpager
                .findViewById(R.id.calendar_info);
        calendarInfo.getLayoutParams().height = proportion.calendarInfoH;

        // Calendar.MONTH is zero-based, hence the + 1. year_now and month_now keep this month for
        // the current-month button.
        calendar.setTimeInMillis(s);
        year = calendar.get(Calendar.YEAR);
        year_now = year;
        month = calendar.get(Calendar.MONTH) + 1;
        queryMonth = calendar.get(Calendar.MONTH) + 1;
        month_now = month;
        initCalendarView(year, month);

        RelativeLayout bottomLayout = new RelativeLayout(mContext);
        // The batch bar starts hidden. BatchAuditListener receives the batch page, the bar and
        // both title buttons it switches between.
        bar = new AuditSuspensionBar(mContext, proportion, BATCHBTNGROUPID);

        bar.setListener(new BatchCancelListener(), new BatchAuditListener(
                batchAuditView, bar, gotoCalendar, backFromBatch),
                new BatchSelectListener());
        bar.setVisible(false);

        RelativeLayout.LayoutParams bfp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                proportion.bottomH);
        bfp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLayout.addView(bar.getBatchButtonGroup(), bfp);

        RelativeLayout.LayoutParams pl3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The list fills the space above the bar's button group, found through the id the bar
        // reports.
        pl3.addRule(RelativeLayout.ABOVE, bar.getBatchButtonGroupId());
        bottomLayout.addView(auditData.getAuditListView(), pl3);
        addView(bottomLayout);

        // The audit bill starts hidden. Its submit button is sized here, but gets its label and
        // click action in setAuditList2Autid.
        attAuditView = new AttAuditView(mContext, proportion,
                new GotoAuditTypeListener(mContext), new GotoStaffMemoListener());
        attAuditView.setVisibility(View.GONE);
        auditSubmit = (Button) attAuditView.findViewById(R.id.audit_submit_);
        Helper.setHeightAndWidth(auditSubmit, proportion.submitH,
                proportion.mangerSubmitW);

        auditTypeView = (ListView) inflater.inflate(R.layout.bodyleavetype,
                null);
        // A cache color hint of 0 and no fading edge keep the list background unchanged while it
        // scrolls.
        auditTypeView.setCacheColorHint(0);
        auditTypeView.setFadingEdgeLength(0);
        auditTypeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The same list serves two callers. On page 6 the chosen title becomes the batch
                // type and control returns to batch audit (page 4). Otherwise it becomes the
                // bill's new type and control returns to the bill (page 2). Each row is a Map, and
                // its "title" entry is what gets passed on.
                if (whichView == 6) {
                    whichView = 4;
                    batchAuditView.setType((String) ((Map) auditData.getLvTypeList()
                            .get(position)).get("title"));
                    goBatchFromTypelList.setVisibility(View.GONE);
                    backFromBatch.setVisibility(View.VISIBLE);
                    titletext.setVisibility(View.VISIBLE);
                    titletext.setText("批量核对");
                } else {
                    attAuditView.setNewType((String) ((Map) auditData.getLvTypeList()
                            .get(position)).get("title"));
                    titletext.setText(pActivity.getTitletext());
                    goStaffCheckList.setVisibility(View.VISIBLE);
                    whichView = 2;
                }
                gobackTextView.setText(R.string.att_audit_list);
                auditTypeView.setVisibility(View.GONE);
            }
        });
        addView(auditTypeView, Helper.fillparent);
        auditTypeView.setVisibility(View.GONE);

        attAuditView.initAttAuditView();

        memoView = new AttAuditStaffMemo(mContext, proportion);
        memoView.setVisibility(View.GONE);
        addView(memoView);

        addView(attAuditView);

        slider = (SlidingDrawer) inflater.inflate(R.layout.attend_slider, null);
        addView(slider);
        // The staff-checklist button in the title starts hidden and is shown only by the steps
        // that return to the audit bill.
        goStaffCheckList = (RelativeLayout) title
                .findViewById(R.id.bn_staff_attend);
        goStaffCheckList.setVisibility(View.GONE);
        initSlider4MngList();

        // Each entry's value is the Message.what the filter handler receives: 2 all, 3 audited, 1
        // unaudited. The audited entry is added only when the server reports audit status.
        ArrayList<KeyValue<String, Integer>> listData = new ArrayList<KeyValue<String, Integer>>();
        listData.add(new KeyValue("全部", 2));
        if (CAMApp.isServerHasAuditStatus) {
            listData.add(new KeyValue(AUDITED_STRING, 3));
        }
        listData.add(new KeyValue(UNAUDIT_STRING, 1));
        // Every choice hides the no-data hint, the baffle and the batch bar, sets the filter state
        // and title, and queries the audit list again for the current period. With server audit
        // status the query uses the period's start and finish times and atdAuditStatus; without
        // it, the start and finish points and isAllInList.
        Handler auditListFilterHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Helper.hideNoData(pActivity.noData);
                transBaffleView.setVisibility(View.GONE);
                if (bar != null) {
                    bar.setVisible(false);
                }

                // Value 1 is unaudited: status 1, or isAllInList false.
                if (msg.what == 1) {
                    if (CAMApp.isServerHasAuditStatus) {
                        atdAuditStatus = 1;
                    } else {
                        isAllInList = false;
                    }
                    titletext.setText(UNAUDIT_STRING);
                    auditData.setFirst(true);
                    if (CAMApp.isServerHasAuditStatus) {
                        auditData.queryAuditList(getP().getStartTime(),
                                getP().getFinishTime(),
                                getAtdAuditStatus(),
                                getGotoCalendar(), AUDIT_ALL);
                    } else {
                        auditData.queryAuditList(getP().getStartPoint(),
                                getP().getFinishPoint(),
                                isAllInList(),
                                getGotoCalendar(), AUDIT_ALL);
                    }
                } else if (msg.what == 2) {
                    // Value 2 is all: status 0, or isAllInList true.
                    if (CAMApp.isServerHasAuditStatus) {
                        atdAuditStatus = 0;
                    } else {
                        isAllInList = true;
                    }
                    titletext.setText("全部");
                    auditData.setFirst(true);
                    if (CAMApp.isServerHasAuditStatus) {
                        auditData.queryAuditList(getP().getStartTime(),
                                getP().getFinishTime(),
                                getAtdAuditStatus(),
                                getGotoCalendar(), AUDIT_ALL);
                    } else {
                        auditData.queryAuditList(getP().getStartPoint(),
                                getP().getFinishPoint(), isAllInList(),
                                getGotoCalendar(), AUDIT_ALL);
                    }
                } else if (msg.what == 3) {
                    // Value 3, audited, is offered only with server audit status, so only the
                    // status form of the query is needed.
                    atdAuditStatus = 2;
                    titletext.setText(AUDITED_STRING);
                    auditData.setFirst(true);
                    auditData.queryAuditList(getP().getStartTime(),
                            getP().getFinishTime(),
                            getAtdAuditStatus(),
                            getGotoCalendar(), AUDIT_ALL);
                }
                titleImage.setImageResource(R.drawable.top_arrowd_a);

                super.handleMessage(msg);
            }
        };
        // The list holds three entries with audit status and two without, so the unaudited entry
        // sits at position 2 or 1 counting from zero. The default chosen here follows that.
        auditListFilter = new Combobox(mContext, auditListFilterHandler,
                listData, proportion);
        if (CAMApp.isServerHasAuditStatus) {
            auditListFilter
                    .setDefaultSelectButton(2);
        } else {
            auditListFilter
                    .setDefaultSelectButton(1);
        }

        initMngAttFilter();
        // A separate baffle for manager mode; tapping it closes both filter dropdowns.
        transBaffleView = new TransBaffleView(mContext);
        transBaffleView.setVisibility(View.GONE);
        transBaffleView.findViewById(R.id.trans_baffle_button)
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        transBaffleView.setVisibility(View.GONE);
                        auditListFilter.setVisibility(View.GONE);
                        mngAttListFilter.setVisibility(View.GONE);
                        titleImage.setImageResource(R.drawable.top_arrowd_a);
                    }
                });
        // Added last, so the baffle and then the two dropdowns draw above every page. Both
        // dropdowns start hidden.
        addView(transBaffleView);
        addView(auditListFilter);
        addView(mngAttListFilter);
        auditListFilter.show(false);
        mngAttListFilter.show(false);
    }

    /**
     * Builds the drawer's filter with value 0 for abnormal and 1 for all. Its handler queries the
     * browsed year and month with that value and updates isAllMngAttList, which
     * showAuditFilterInTitle reads for the title. The default is all, matching what onDrawerOpened
     * loads.
     */
    private void initMngAttFilter() {
        ArrayList<KeyValue<String, Integer>> listData = new ArrayList<KeyValue<String, Integer>>();
        listData.add(new KeyValue("异常考勤", 0));
        listData.add(new KeyValue("全部考勤", 1));
        Handler auditListFilterHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Helper.hideNoData(pActivity.noData);
                titleImage.setImageResource(R.drawable.top_arrowd_a);
                transBaffleView.setVisibility(View.GONE);
                // Case 0 shows abnormal attendance and case 1 shows all. Each resets paging before
                // querying with the browsed month.
                switch (msg.what) {
                    case 0:
                        isAllMngAttList = false;
                        mngListView.setInitLoadMoreDisable();
                        mngListView.setFirst(true);
                        mngListView.doComboboxSwitch();
                        mngListView.query(year, month,
                                0,
                                AUDIT_ALL);
                        titletext.setText("异常考勤");
                        break;
                    case 1:
                        isAllMngAttList = true;
                        mngListView.setInitLoadMoreDisable();
                        mngListView.setFirst(true);
                        mngListView.doComboboxSwitch();
                        mngListView.query(year, month,
                                1,
                                AUDIT_ALL);
                        titletext.setText("全部考勤");
                        break;

                    default:
                        break;
                }
            }
        };
        mngAttListFilter = new Combobox(mContext, auditListFilterHandler,
                listData, proportion);
        mngAttListFilter
                .setDefaultSelectButton(1);
    }

    /**
     * Wires the manager-mode title buttons: the audit back button, the drawer close, the batch
     * back and the type-list back. The title tap stays unclickable until
     * showAuditFilterInTitle(true, ...) enables it.
     */
    private void init4title() {
        auditSwitchLayout.setClickable(false);
        initButtonCurrentMonth();

        gotoCalendar = (RelativeLayout) title.findViewById(R.id.goto_calendar);
        gobackTextView = (TextView) title.findViewById(R.id.bodyattend_back_text);
        // Title back button. Page 1 gives code 0 + 1 * 2 = 2 (list to calendar), page 3 gives 2 +
        // 3 * 2 = 8 (type list to bill), and page 5 gives 12 (memo to bill). Page 2 leaves the
        // activity when it was opened for one record, and otherwise returns to the list with code
        // 5.
        gotoCalendar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                titleImage.setImageResource(R.drawable.top_arrowd_a);
                pActivity.hideSoftKeyboard(attAuditView.attReason);
                if (whichView == 1) {
                    innerViewSwitch(0, 1);// 考勤核对列表-->考勤逐月历
                } else if (whichView == 2) {
                    pActivity.setBack(true);
                    if (!StringUtil.isEmpty(attendenceID)) {
                        mActivity.finish();
                        mActivity.overridePendingTransition(
                                R.anim.push_right_in, R.anim.push_right_out);
                    } else {
                        // 工作联系单详情-->考勤核对列表
                        innerViewSwitch(5);
                    }

                } else if (whichView == 3) {
                    innerViewSwitch(2, 3);
                } else if (whichView == 5) {
                    innerViewSwitch(12);
                }
            }
        });

        gobackStaffAttend = (RelativeLayout) title
                .findViewById(R.id.goback_staffattend);
        // Closes the staff drawer from its title button. The drawer's close listener then restores
        // the calendar title and clears the list.
        gobackStaffAttend.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                showAuditFilterInTitle(false, false);
                setTitleText("考勤核对");
                pActivity.setIsOnBackKeyDown(false);
                if (slider.isOpened()) {
                    slider.animateClose();
                }
            }
        });

        backFromBatch = (RelativeLayout) title
                .findViewById(R.id.back_from_batch);
        // Leaves batch audit for the audit list with the same steps as innerViewSwitch case 13,
        // including hiding the keyboard for the remark field.
        backFromBatch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                whichView = 1;
                batchAuditView.hide();
                backFromBatch.setVisibility(View.GONE);
                gotoCalendar.setVisibility(View.VISIBLE);
                gobackTextView.setText(R.string.kqhd);
                showAuditFilterInTitle(true, true);
                mActivity.hideSoftKeyboard(batchAuditView.et_remark);
            }
        });

        goBatchFromTypelList = (RelativeLayout) title
                .findViewById(R.id.gobatch_from_typelist);
        // Leaves the type list opened from batch audit with the same steps as innerViewSwitch case
        // 14.
        goBatchFromTypelList.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                whichView = 4;
                auditTypeView.setVisibility(View.GONE);
                goBatchFromTypelList.setVisibility(View.GONE);
                backFromBatch.setVisibility(View.VISIBLE);
                titletext.setText("批量核对");
            }
        });
        initUploadFailBtn();
    }

    /**
     * Puts the managed-staff list into the drawer, where it shares the drawer's waiting overlay.
     * Opening the drawer loads all attendance for the browsed month, switches the title tap to the
     * staff filter and lets the activity route the back key here. Closing it clears the list and
     * restores the calendar title.
     */
    private void initSlider4MngList() {
        sliderWaiting = (RelativeLayout) slider
                .findViewById(R.id.slider_baffle_waiting);
        mngListView = new AttMngListView(mContext, sliderWaiting, this);
        mngListView.setRequest(requestUrl);
        sliderContent = (RelativeLayout) slider.findViewById(R.id.slider_content);
        sliderContent.setClickable(true);
        sliderContent.addView(mngListView);
        mngListView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        slider.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

            @Override
            public void onDrawerClosed() {
                setTitleText("考勤核对");
                ToWhethereShowCurrentMonth();
                mngListView.clean();
                gobackStaffAttend.setVisibility(View.GONE);
                checkUploadTip();
            }
        });
        slider.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                mngListView.setInitLoadMoreDisable();
                mngListView.setFirst(true);
                // Type 1 loads all attendance, and 0 is the same value as AUDIT_ALL; this matches
                // the default filter entry set just below.
                mngListView.query(year, month,
                        1, 0);
                currentMonth.setVisibility(View.GONE);
                titletext.setText("全部考勤");
                mngAttListFilter
                        .setDefaultSelectButton(1);
                isAllMngAttList = true;
                showAuditFilterInTitle(true, false);
                titleImage.setImageResource(R.drawable.top_arrowd_a);
                // false makes the title tap open the drawer's filter rather than the audit list
                // filter.
                auditSwitchLayout
                        .setOnClickListener(new SwitchLayoutOnClickListener(
                                false));
                gobackStaffAttend.setVisibility(View.VISIBLE);
                pActivity.setIsOnBackKeyDown(true);
                checkUploadTip();
            }
        });
    }

    /** 初始化当月按钮 */
    private void initButtonCurrentMonth() {
        // The current-month button jumps the calendar back to the month stored at setup. It resets
        // year and month, redraws the middle page, queries the current month's calendar and
        // realigns the neighbouring pages.
        currentMonth = (RelativeLayout) title.findViewById(R.id.currentmonth);
        currentMonth.setVisibility(View.GONE);
        currentMonth.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                month = month_now;
                year = year_now;
                currentCalendarView.setCurrentMonth(year, month, indexes);
                Period period = new Period();
                period.setCurrentMonthPeriod();
                auditData.queryCalendar(period.getStartPoint(),
                        period.getFinishPoint());
                // The neighbours are computed after year and month are reset. January wraps to
                // December of the year before, and December wraps to January of the year after.
                prevCalendarView.setCurrentMonth(
                        month == 1 ? year - 1 : year,
                        month == 1 ? 12 : month - 1,
                        indexes);
                nextCalendarView
                        .setCurrentMonth(
                                month == 12 ? year + 1 : year,
                                month == 12 ? 1 : month + 1,
                                indexes);
                setTitleText("考勤核对");
                currentMonth.setVisibility(View.GONE);

            }
        });
    }

    public void setTitleText(String text) {
        titletext.setText(text);
    }

    /**
     * Opens the audit bill (page 2) for one record, and ComboboxToBill chooses the back label. The
     * list is cleared and hidden, the batch bar is closed, and AuditData fills the bill. When the
     * record can be audited, the submit button stores the chosen type and reason on the activity
     * and submits them. Otherwise it becomes a back button using code 1 + 2 * 2 = 5.
     */
    public void setAuditList2Autid(DataAttend4Aud dataAudit,
            boolean ComboboxToBill) {
        if (ComboboxToBill) {
            gobackTextView.setText("返回");
        } else {
            gobackTextView.setText(R.string.att_audit_list);
        }
        pActivity.setIsOnBackKeyDown(true);
        if (auditData.getAuditListView() != null) {
            auditData.cleanAuditList();
            showAuditFilterInTitle(false, true);
            bar.setVisible(false);
            auditData.getAuditListView().setVisibility(View.GONE);

            whichView = 2;
            attAuditView.setVisibility(View.VISIBLE);
            attAuditView.bringToFront();
            attAuditView.disableAttReasonFoucus();

            auditData.setData2attAudit(dataAudit, titletext, attAuditView, goStaffCheckList, memoView);
            if (dataAudit.isCanaudit()) {
                auditSubmit.setVisibility(View.VISIBLE);
                auditSubmit.setText("确认");
                auditSubmit.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            pActivity.setAudresultType(attAuditView.getNewType());
                            pActivity.setAuditReason(attAuditView.getReason());
                            // setBack(false) marks the coming return to the list as following a
                            // submit, and case 5 hands this to getNewList.
                            pActivity.setBack(false);
                            auditData.submitAtdAudit(attAuditView.getNewType(),
                                    attAuditView.getReason());
                        } catch (JSONException e) {
                        }
                    }
                });
            } else {
                auditSubmit.setText("返回");
                auditSubmit.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        innerViewSwitch(1, 2);
                    }
                });

            }

        }
        // Hides the upload badge and button while the bill is shown.
        this.showWaitUploadTip.sendEmptyMessage(HIDE_WAIT_UPLOAD_TIP);
    }

    /**
     * Server-side audit filter: 0 all, 1 unaudited, 2 audited, as read by showAuditFilterInTitle.
     * It starts at 1 and innerViewSwitch case 1 resets it to 1.
     */
    private int atdAuditStatus = 1;

    /**
     * Message codes for showWaitUploadTip: show the badge and the button, hide both, or show the
     * badge with the button hidden.
     */
    private final static int SHOW_WAIT_UPLOAD_TIP = 0;
    private final static int HIDE_WAIT_UPLOAD_TIP = 1;
    private final static int SHOW_TIP_HIDE_BTN = 2;

    /** 设置是否直接进入指定考勤记录的核对界面 */
    public void setRedirectViewMark(boolean isGoAttAuditView, String attendenceID) {
        // Arms single-record mode: doAsyncTask opens the record. A non-empty attendenceID makes
        // the bill's back button and submit close the activity instead of returning to the list.
        this.isGoAttAuditView = isGoAttAuditView;
        this.attendenceID = attendenceID;
    }

    private String attendenceID = null;

    /**
     * Combines the two parts as base * 2 + shift. Shift 1 with base 0 gives 1, and shift 1 with
     * base 2 gives 5.
     */
    public void innerViewSwitch(int shift, int base) {
        innerViewSwitch((base << 1) + shift);
    }

    // 切换码 = base * 2 + shift
    public void innerViewSwitch(int shiftBase) {
        // Codes in use: 1 calendar to list, 2 list to calendar, 5 bill to list, 7 bill to type
        // list, 8 type list to bill, 9 bill to memo, 12 memo to bill, 13 batch to list, 14 batch
        // type list to batch. Any other code does nothing. Each case sets whichView to the page it
        // shows.
        switch (shiftBase) {
            // Entered after a date tap. The list is cleared and the filter reset to unaudited. The
            // period is built from the browsed month and the tapped date, and the list is queried
            // with the waiting overlay on.
            case 1:
                // 考勤逐月历-->考勤核对列表
                gobackTextView.setText(R.string.kqhd);
                showAuditFilterInTitle(true, true);
                pActivity.setIsOnBackKeyDown(true);
                viewpager.setVisibility(View.GONE);
                goBackAttend.setVisibility(View.GONE);
                auditSwitchLayout
                        .setOnClickListener(new SwitchLayoutOnClickListener(
                                true));
                auditData.cleanAuditList();
                auditData.getAuditListView().setVisibility(View.VISIBLE);
                auditData.getAuditListView().bringToFront();
                whichView = 1;
                titletext.setText("未核对");
                if (CAMApp.isServerHasAuditStatus) {
                    auditListFilter
                            .setDefaultSelectButton(2);
                } else {
                auditListFilter
                        .setDefaultSelectButton(1);
                }
                auditData.getAuditAdapter().clearList();
                auditData.setFirst(true);
                if (CAMApp.isServerHasAuditStatus) {
                    atdAuditStatus = 1;
                } else {
                    isAllInList = false;
                }
                Helper.waitingOn(pActivity.bafflePlate);
                attendPeriod = new Period();
                attendPeriod.setPeriod(year, month, day4list);
                // setPeriod takes the browsed year and month, and setTime the tapped year and
                // month, both with the tapped day.
                attendPeriod.setTime(queryYear, queryMonth, day4list);
                if (CAMApp.isServerHasAuditStatus) {
                    auditData.queryAuditList(attendPeriod.getStartTime(),
                            attendPeriod.getFinishTime(),
                            atdAuditStatus,
                            gotoCalendar, AUDIT_ALL);
                } else {
                auditData.queryAuditList(attendPeriod.getStartTime(),
                        attendPeriod.getFinishTime(), isAllInList, gotoCalendar,
                        AUDIT_ALL);
                }
                // Records a false change flag for the browsed month.
                setCalendarChange(year, month, false);
                gotoCalendar.setVisibility(View.VISIBLE);
                currentMonth.setVisibility(View.GONE);
                showWaitUploadTip.sendEmptyMessage(HIDE_WAIT_UPLOAD_TIP);
                break;
            // Back to the calendar. The list is cleared and hidden, the calendar is brought
            // forward, and the browsed month's calendar is queried again without checking the
            // refresh time.
            case 2:
                // 考勤核对列表-->考勤逐月历
                auditData.cleanAuditList();
                showAuditFilterInTitle(false, true);
                bar.setVisible(false);
                Helper.hideNoData(pActivity.noData);
                pActivity.setIsOnBackKeyDown(false);
                viewpager.setVisibility(View.VISIBLE);
                bringCalendarFront();
                auditData.getAuditListView().setVisibility(View.GONE);
                gotoCalendar.setVisibility(View.GONE);
                goBackAttend.setVisibility(View.VISIBLE);
                ToWhethereShowCurrentMonth();
                Period period = new Period();
                period.setPeriod(year, month);
                period.setStartTimeAndFinishTime();
                auditData.queryCalendar(period.getStartPoint(),
                        period.getFinishPoint());
                whichView = 0;
                setTitleText("考勤核对");
                break;
            // Back from the bill to the list, saving a non-empty reason to the tenant's history
            // helper first. After a redirect, the flag is cleared and the full list query runs.
            // Otherwise getNewList refreshes the list and receives isBack, which tells a plain
            // back move from a return after a submit.
            case 5:
                // 工作联系单-->考勤核对列表
                if (!StringUtil.isEmpty(attAuditView.getReason())) {
                    // 将原因保存到历史记录
                    CAMApp.getInstance().getHistoryDbHelper(CAMApp.getInstance().getTenant())
                            .replace(attAuditView.getReason(), 8, 1);
                }
                gobackTextView.setText(R.string.kqhd);
                viewpager.setVisibility(View.GONE);
                showAuditFilterInTitle(true, true);
                attAuditView.cleanAuditBill();
                goStaffCheckList.setVisibility(View.GONE);
                auditData.getAuditListView().setVisibility(View.VISIBLE);
                attAuditView.setVisibility(View.GONE);
                whichView = 1;
                Helper.waitingOn(pActivity.bafflePlate);
                attendPeriod = new Period();
                attendPeriod.setPeriod(year, month, day4list);
                attendPeriod.setTime(year, queryMonth, day4list);
                if (isGoAttAuditView) {
                    isGoAttAuditView = false;
                    if (CAMApp.isServerHasAuditStatus) {
                        auditData.queryAuditList(attendPeriod.getStartTime(),
                                attendPeriod.getFinishTime(),
                                atdAuditStatus,
                                gotoCalendar, AUDIT_ALL);
                    } else {
                    auditData.queryAuditList(attendPeriod.getStartTime(),
                            attendPeriod.getFinishTime(), isAllInList,
                            gotoCalendar, AUDIT_ALL);
                    }
                } else {
                    if (CAMApp.isServerHasAuditStatus) {
                        auditData.getNewList(atdAuditStatus, pActivity.isBack());
                    } else {
                    auditData.getNewList(isAllInList, pActivity.isBack());
                    }
                }
                showWaitUploadTip.sendEmptyMessage(HIDE_WAIT_UPLOAD_TIP);
                break;
            // Shows the type list over the bill as page 3; the item click or code 8 leads back.
            case 7:
                // 工作联系单-->选择考勤类型
                gobackTextView.setText(R.string.att_audit_bill);
                titletext.setText("考勤类型");
                goStaffCheckList.setVisibility(View.GONE);
                auditTypeView.setVisibility(View.VISIBLE);
                auditTypeView.bringToFront();
                auditTypeView.setAdapter(auditData.getLvTypeAdapter());
                whichView = 3;
                showWaitUploadTip.sendEmptyMessage(HIDE_WAIT_UPLOAD_TIP);
                break;

            // Returns from the type list to the bill, and the title goes back to the bill text the
            // activity holds.
            case 8:
                // 选择考勤类型-->工作联系单
                titletext.setText(pActivity.getTitletext());
                gobackTextView.setText(R.string.att_audit_list);
                goStaffCheckList.setVisibility(View.VISIBLE);
                auditTypeView.setVisibility(View.GONE);
                whichView = 2;
                showWaitUploadTip.sendEmptyMessage(HIDE_WAIT_UPLOAD_TIP);
                break;

            // Shows the reason memo over the bill as page 5; code 12 leads back.
            case 9:
                // 工作联系单-->原因说明
                whichView = 5;
                goStaffCheckList.setVisibility(View.GONE);
                memoView.bringToFront();
                memoView.setVisibility(View.VISIBLE);
                showWaitUploadTip.sendEmptyMessage(HIDE_WAIT_UPLOAD_TIP);
                gobackTextView.setText(R.string.att_audit_bill);
                titletext.setText("原因说明");
                break;
            
            // Returns from the memo to the bill and shows the staff-checklist button again.
            case 12:
                // 原因说明-->工作联系单
                whichView = 2;
                goStaffCheckList.setVisibility(View.VISIBLE);
                memoView.setVisibility(View.GONE);
                showWaitUploadTip.sendEmptyMessage(HIDE_WAIT_UPLOAD_TIP);
                gobackTextView.setText(R.string.att_audit_list);
                titletext.setText(pActivity.getTitletext());
                break;

            // Returns from batch audit to the list with the same steps as the backFromBatch
            // button.
            case 13:
                whichView = 1;
                batchAuditView.hide();
                backFromBatch.setVisibility(View.GONE);
                gotoCalendar.setVisibility(View.VISIBLE);
                gobackTextView.setText(R.string.kqhd);
                showAuditFilterInTitle(true, true);
                mActivity.hideSoftKeyboard(batchAuditView.et_remark);
                break;

            // Returns from the batch type list to the batch page with the same steps as the
            // goBatchFromTypelList button.
            case 14:
                whichView = 4;
                auditTypeView.setVisibility(View.GONE);
                goBatchFromTypelList.setVisibility(View.GONE);
                backFromBatch.setVisibility(View.VISIBLE);
                titletext.setText("批量核对");
                break;

            default:
                break;
        }

    }

    /**
     * All badge and button changes go through this handler, so they run on its looper thread;
     * callers only post the codes.
     */
    private Handler showWaitUploadTip = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_WAIT_UPLOAD_TIP:
                    showWaitPhotoBadge(true);
                    showUploadCheckPhotoBtn(true);
                    break;
                case HIDE_WAIT_UPLOAD_TIP:
                    showWaitPhotoBadge(false);
                    showUploadCheckPhotoBtn(false);
                    break;
                case SHOW_TIP_HIDE_BTN:
                    showWaitPhotoBadge(true);
                    showUploadCheckPhotoBtn(false);
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Fills the pager with three CalendarView pages for the previous, given and next month, and
     * starts on the middle one. Only the middle page reacts to date taps. A swipe moves year and
     * month by one and shifts all three pages, so the pager keeps one page on each side of the
     * browsed month.
     */
    private void initCalendarView(int year, int month) {

        SlideViewGroup viewGroup = new SlideViewGroup(mContext, app);
        rCalendar.addView(viewGroup);

        prevCalendarView = new CalendarView(mContext);
        prevCalendarView.setStateDrawableRes(stateDrawables);
        // For January the previous page is December of the year before: month 1 gives year - 1 and
        // month 12.
        prevCalendarView.setCurrentMonth(
                month == 1 ? year - 1 : year,
                month == 1 ? 12 : month - 1,
                indexes);
        viewGroup.addView(prevCalendarView);

        currentCalendarView = new CalendarView(mContext);
        currentCalendarView.setStateDrawableRes(stateDrawables);
        currentCalendarView.setCurrentMonth(year, month, indexes);
        viewGroup.addView(currentCalendarView);

        nextCalendarView = new CalendarView(mContext);
        nextCalendarView.setStateDrawableRes(stateDrawables);
        nextCalendarView.setCurrentMonth(
                month == 12 ? year + 1 : year,
                month == 12 ? 1 : month + 1,
                indexes);
        viewGroup.addView(nextCalendarView);

        viewGroup.snapToScreen(1);
        viewGroup.setOnScreenChangeListener(new SlideViewGroup.ScreenChangedListener() {

            @Override
            public void onScreenChanged(int screen) {
                // Swiped to the first page: the month goes back one, wrapping month 1 to 12 and
                // decrementing the year. The pager resets to the middle page, all three views step
                // back a month, and the month's day states are shown from cache or queried.
                if (screen < 1) {

                    if (BodyAttend.this.month == 1) {
                        BodyAttend.this.month = 12;
                        BodyAttend.this.year--;
                    } else {
                        BodyAttend.this.month--;
                    }
                    ToWhethereShowCurrentMonth();
                    setTitleText("考勤核对");

                    currentCalendarView.prior(indexes);

                    viewGroup.setToScreen(1);

                    prevCalendarView.prior(indexes);
                    nextCalendarView.prior(indexes);
                    showCalendarIndex();
                }
                // Swiped to the last page: the mirror case, wrapping month 12 to 1 and
                // incrementing the year.
                if (screen > 1) {

                    if (BodyAttend.this.month == 12) {
                        BodyAttend.this.month = 1;
                        BodyAttend.this.year++;
                    } else {
                        BodyAttend.this.month++;
                    }
                    ToWhethereShowCurrentMonth();
                    setTitleText("考勤核对");

                    currentCalendarView.next(indexes);

                    viewGroup.setToScreen(1);

                    prevCalendarView.next(indexes);
                    nextCalendarView.next(indexes);
                    showCalendarIndex();
                }
            }

        });

        // A tap stores the tapped date separately from the browsed month and opens the audit list
        // with code 1 + 0 * 2 = 1.
        CalendarView.DateSelectionListener selectionListener = new CalendarView.DateSelectionListener() {
            @Override
            public void onDateSelection(CalendarView calendar, int year,
                    int month, int day) {

                queryYear = year;
                queryMonth = month;
                day4list = day;
                innerViewSwitch(1, 0);
            }
        };
        currentCalendarView.setDateSelectionListener(selectionListener);

    }

    /**
     * Uses the cached day states for the browsed month while they are less than a minute old. A
     * month with no cache entry, or a stale one, is queried and its refresh time stamped when the
     * request is sent.
     */
    private void showCalendarIndex() {
        // This local array shadows the indexes field, and only the cache entry is passed on.
        int[] indexes = calendarIndexMap.get("" + year + month);
        if (indexes != null) {
            long refreshTime = this.getRefreshTime();
            if (refreshTime == 0
                    || System.currentTimeMillis() - refreshTime >= outOfTimeCalendarIdnex) {
                queryCalendarIndex();
                this.setRefreshTime();
            } else {
                callBackSetCurrentMonth(indexes);
            }
        } else {
            queryCalendarIndex();
            this.setRefreshTime();
        }
    }

    /**
     * 获取当月考勤信息
     */
    private void queryCalendarIndex() {
        // Builds the browsed month's period and requests its calendar by the period's start and
        // finish points, the same steps as innerViewSwitch case 2.
        Period period = new Period();
        period.setPeriod(year, month);
        period.setStartTimeAndFinishTime();
        startTime = period.getStartPoint();
        auditData.queryCalendar(period.getStartPoint(), period.getFinishPoint());
    }

    private long startTime;

    /**
     * The key is the year and month joined without a separator, so month 3 gives the year's digits
     * followed by 3. An absent key counts as 0, meaning never requested.
     */
    private long getRefreshTime() {
        Long refreshTime = calendarRefreshTimeMap.get("" + year + month);
        return refreshTime == null ? 0 : refreshTime;
    }

    /**
     * Stamped when a query is sent, not when its answer arrives.
     */
    private void setRefreshTime() {
        calendarRefreshTimeMap.put("" + year + month, System.currentTimeMillis());
    }

    /**
     * Stores the flag under the same year-and-month key as the other caches.
     */
    public void setCalendarChange(int year, int month, boolean change) {
        calIsNeedChangeMap.put("" + year + month, change);
    }

    private void ToWhethereShowCurrentMonth() {
        if (month == month_now && year == year_now) {
            currentMonth.setVisibility(View.GONE);
        } else {
            currentMonth.setVisibility(View.GONE);
        }
    }

    public ListView getAuditTypeView() {
        return auditTypeView;
    }

    /**
     * Resets the body to the calendar page state. It clears the title filter, closes the staff
     * dropdown through hiddenCombobox, hides the batch bar and the baffle, and re-enables
     * redirects on the audit adapter. For superiors it also hides every audit page and the
     * staff-checklist button. Each manager field is null-checked, because staff mode never creates
     * them.
     */
    @Override
    public void quit() {
        showAuditFilterInTitle(false, true);
        whichView = 0;
        hiddenCombobox.sendEmptyMessage(0);
        if (bar != null) {
            bar.setVisible(false);
        }
        if (auditData != null) {
            auditData.getAuditAdapter().setAllowRedirect(true);
        }
        if (null != transBaffleView) {
            transBaffleView.setVisibility(View.GONE);
        }
        if (FunctionConfigUtil.isAttendSuperior()) {
            if (null != auditData) {
                auditData.getAuditListView().setVisibility(View.GONE);

            }
            if (null != auditTypeView) {
                auditTypeView.setVisibility(View.GONE);
            }
            if (null != attAuditView) {
                attAuditView.setVisibility(View.GONE);
            }
            if (null != batchAuditView) {
                batchAuditView.setVisibility(View.GONE);
            }
            if (null != memoView) {
                memoView.setVisibility(View.GONE);
            }
            if (null != goStaffCheckList) {
                goStaffCheckList.setVisibility(View.GONE);
            }
        }
        pActivity.setIsOnBackKeyDown(false);
    }

    /**
     * Per-month caches keyed as in getRefreshTime: day states from callBackSetCurrentMonth, change
     * flags from setCalendarChange and request times from setRefreshTime.
     */
    private HashMap<String, int[]> calendarIndexMap = new HashMap<String, int[]>();
    private HashMap<String, Boolean> calIsNeedChangeMap = new HashMap<String, Boolean>();
    private HashMap<String, Long> calendarRefreshTimeMap = new HashMap<String, Long>();

    /**
     * Raises the calendar and then the drawer, so the drawer stays above the calendar.
     */
    private void bringCalendarFront() {
        viewpager.bringToFront();
        slider.bringToFront();
    }

    /**
     * Opens the checklist for a tapped staff record. The record is stored on the app, and the
     * intent carries its year, month and day.
     */
    AttendListAdapter.AttendListItemOnClickListener attendItemOnClick = new AttendListAdapter.AttendListItemOnClickListener() {

        @Override
        public void onClick(DataAttend attendItem) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(attendItem.getDate());
            app.setDataAttend(attendItem);
            // Calendar.MONTH is zero-based, so the + 1 gives the month as shown.
            mContext.startActivity(ChecklistIntent.createIntent(mContext,
                    cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.DAY_OF_MONTH)));
        }
    };

    public AttendListAdapter.AttendListItemOnClickListener getAttendItemOnClick() {
        return attendItemOnClick;
    }

    public int getAtdAuditStatus() {
        return atdAuditStatus;
    }

    public boolean isAllInList() {
        return isAllInList;
    }

    /**
     * With show true, the title arrow is shown, the title tap is enabled and the title names the
     * active filter: the audit list filter when isStaffAudit is true, the drawer's filter
     * otherwise. With show false, the title is emptied, the tap is disabled and both dropdowns are
     * hidden.
     */
    private void showAuditFilterInTitle(boolean show, boolean isStaffAudit) {
        if (show) {
            titleImage.setVisibility(View.VISIBLE);
            titleImage.setImageResource(R.drawable.top_arrowd_a);
            auditSwitchLayout.setClickable(true);
            if (isStaffAudit) {
                if (CAMApp.isServerHasAuditStatus) {
                    switch (getAtdAuditStatus()) {
                        case 0:
                            titletext.setText("全部");
                            break;
                        case 1:
                            titletext.setText(UNAUDIT_STRING);
                            break;
                        case 2:
                            titletext.setText(AUDITED_STRING);
                            break;
                        default:
                            break;
                    }
                } else {
                if (isAllInList) {
                    titletext.setText("全部");
                } else {
                        titletext.setText(UNAUDIT_STRING);
                }
                }
            } else {
                if (isAllMngAttList) {
                    titletext.setText("全部考勤");
                } else {
                    titletext.setText("异常考勤");
                }
            }
        } else {
            titletext.setText("");
            titleImage.setVisibility(View.GONE);
            auditSwitchLayout.setClickable(false);
            if (null != auditListFilter) {
                auditListFilter.setVisibility(View.GONE);
            }
            if (null != mngAttListFilter) {
                mngAttListFilter.setVisibility(View.GONE);
            }
        }
    }

    public void hideAuditFilter() {
        if (null != auditListFilter) {
            auditListFilter.setVisibility(View.GONE);
        }
    }

    public void hideBatchBar() {
        if (bar != null) {
            bar.setVisible(false);
        }
    }

    public void showBatchBar() {
        if (bar != null) {
            bar.setVisible(true);
        }
    }

    /**
     * Bridge callback carrying a month's day states. They are drawn on the middle page and cached
     * under the browsed year and month; a null array is ignored.
     */
    @Override
    public void callBackSetCurrentMonth(int[] indexes) {
        if (currentCalendarView != null) {
            if (indexes != null) {
                currentCalendarView.setCurrentMonth(year, month, indexes);
                calendarIndexMap.put("" + year + month, indexes);
            }
        }
    }

    /**
     * Bridge callback after a submit. It makes the same choice as the title back button on page 2:
     * leave the activity on a single-record visit, otherwise use code 5.
     */
    @Override
    public void callSubmitAtdAudit() {
        if (!StringUtil.isEmpty(attendenceID)) {
            mActivity.finish();
            mActivity.overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        } else {
            // 工作联系单详情-->考勤核对列表
            innerViewSwitch(5);
        }
    }

    /**
     * Bridge entry for view changes, combined the same way as innerViewSwitch(shift, base).
     */
    @Override
    public void callViewSwitch(int shift, int base) {
        innerViewSwitch(shift, base);
    }

    /**
     * Any batch state hides the audit filter. State 2 also marks page 4 and clears the title
     * filter.
     */
    @Override
    public void callBatchListener(int state) {
        hideAuditFilter();
        if (2 == state) {
            whichView = 4;
            showAuditFilterInTitle(false, true);
        }
    }

    public int getWhichView() {
        return whichView;
    }

    public void changeAttAuditListHeaderArrowState() {
        titleImage.setImageResource(R.drawable.top_arrowd_a);
    }

    // 获取上级页面的考勤核对列表的适配器
    @Override
    public AttAuditListAdapter callGetAttAuditListAdapter() {
        return auditData.getAuditAdapter();
    }

    /**
     * Called by BatchAllAudit when its page hides; init4Manager implements it.
     */
    public interface BatchAuditHideListener {
        void hide();
    }

    /**
     * Called by BatchAllAudit to pick a type; init4Manager implements it.
     */
    public interface BatchPickAttendTypeListener {
        void pick();
    }

    /**
     * Title tap handler: true toggles the audit list filter, false the drawer's filter. The baffle
     * and arrow follow the dropdown's current visibility before show() is called, and only the
     * drawer branch brings the baffle forward.
     */
    private class SwitchLayoutOnClickListener implements OnClickListener {
        private boolean isStaffAudit = true;

        public SwitchLayoutOnClickListener(boolean isStaffAudit) {
            this.isStaffAudit = isStaffAudit;
        }

        @Override
        public void onClick(View v) {
            if (isStaffAudit) {
                if (auditListFilter.getVisibility() == View.VISIBLE) {
                    transBaffleView.setVisibility(View.GONE);
                    titleImage.setImageResource(R.drawable.top_arrowd_a);

                } else {
                    transBaffleView.setVisibility(View.VISIBLE);
                    titleImage.setImageResource(R.drawable.top_arrowd_up_n);
                }
                auditListFilter.bringToFront();
                auditListFilter.show();
            } else {
                if (mngAttListFilter.getVisibility() == View.VISIBLE) {
                    transBaffleView.setVisibility(View.GONE);
                    titleImage.setImageResource(R.drawable.top_arrowd_a);

                } else {
                    transBaffleView.setVisibility(View.VISIBLE);
                    transBaffleView.bringToFront();
                    titleImage.setImageResource(R.drawable.top_arrowd_up_n);
                }
                mngAttListFilter.bringToFront();
                mngAttListFilter.show();
            }
        }
    }

    /**
     * Sets the browsed year and month and the tapped day without redrawing the calendar pages.
     */
    public void setCurrentDay4AuditList(int year, int month, int day4list) {
        this.year = year;
        this.month = month;
        this.day4list = day4list;
    }

    /**
     * Checks the build's brand and hardware strings. Any exception, such as one from a null
     * string, gives false.
     */
    public static boolean isMX3() {
        try {
            return Build.BRAND.toLowerCase().contains("meizu")
                    || Build.HARDWARE.toLowerCase().contains("mx3");
        } catch (Throwable ignore) {

        }
        return false;
    }

    /** 员工考勤列表上次刷新时间 */
    private long lastFreshCalendar = 0;

    public void resetLastRefreshStaffAttTime() {
        lastFreshCalendar = 0;
    }

    /**
     * Shows the badge only on the calendar page with the drawer closed; any other call hides it.
     */
    public void showWaitPhotoBadge(boolean show) {
        if (waitPhotoBadge != null) {
            if (show && whichView == 0 && !slider.isOpened()) {
                waitPhotoBadge.show();
            } else {
                waitPhotoBadge.hide();
            }
        }
    }

    /**
     * The button starts hidden with no padding, and UploadFailPhotoOnClickListener starts the
     * upload.
     */
    private void initUploadFailBtn() {
        uploadFailPhoto = (RelativeLayout) title
                .findViewById(R.id.att_upload_fail_photo);
        uploadFailPhoto.setPadding(0, 0, 0, 0);
        uploadFailPhoto.setVisibility(View.GONE);
        uploadFailPhoto.setOnClickListener(listener);

    }

    public void showUploadCheckPhotoBtn(boolean isShow) {
        if (uploadFailPhoto != null) {

            if (FunctionConfigUtil.isAttendSuperior()) {
                if (myAtend) {
                    if (isShow) {
                        uploadFailPhoto.setVisibility(View.GONE);
                    } else {
                        uploadFailPhoto.setVisibility(View.GONE);
                    }
                } else { // 考勤核对页
                    uploadFailPhoto.setVisibility(View.GONE);
                }
            } else {
                if (isShow) {
                    uploadFailPhoto.setVisibility(View.GONE);
                } else {
                    uploadFailPhoto.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * When the upload service is already running, it only shows a toast. Otherwise it hides the
     * button and starts the service with the current tenant's failed-photo list, the tenant and
     * the staff id.
     */
    private class UploadFailPhotoOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (ServiceUtil.isServiceRunning(mContext,
                    UpLoadCheckOutPicService.class.getName())) {
                T.showShort(mContext, "努力上传中，请稍候...");
            } else {
                v.setVisibility(View.GONE);
                T.showShort(mContext, "正在上传待上传的打卡照片...");
                Intent intent = new Intent(mContext,
                        UpLoadCheckOutPicService.class);
                intent.putExtra("files", FailUploadConfig.getFailPicInfoList
                        (FailUploadConfig.getFailUploadInfo(mContext, ((CAMApp)mContext.
                                getApplicationContext()).getTenant(), 0)));
                intent.putExtra("tenantid", CAMApp.tenant);
                intent.putExtra("staffid", CAMApp.selfId);
                mContext.startService(intent);
            }
        }
    }

    /**
     * 检测是否有待上传的打卡照片
     */
    private void checkUploadTip() {
        // While the upload service runs, the badge is shown with the button hidden, but only when
        // the service's tenant is the current one. Otherwise the badge and button are shown when
        // the tenant has failed photos and hidden when that list is empty.
        if (mContext != null && showWaitUploadTip != null) {
            if (ServiceUtil.isServiceRunning(mContext,
                    UpLoadCheckOutPicService.class.getName())) {
                if (app != null) {
                    // 上传服务属于当前租户时显示提示
                    String currTenant = app.getUploadServiceTenant(0);
                    if (currTenant.equals(CAMApp.tenant)) {
                        showWaitUploadTip.sendEmptyMessage(SHOW_TIP_HIDE_BTN);
                    }
                }
            } else {
                if (FailUploadConfig
                        .getFailPicInfoList(FailUploadConfig.getFailUploadInfo(
                                mContext, app.getTenant(), 0)).size() > 0) {
                    showWaitUploadTip.sendEmptyMessage(SHOW_WAIT_UPLOAD_TIP);
                } else {
                    showWaitUploadTip.sendEmptyMessage(HIDE_WAIT_UPLOAD_TIP);
                }
            }
        }
    }

    public void queryPatcheckRemind() {
        // Starts the reminder request; the answer arrives in BadgeHandler.
        PatcheckRemindTask requestTask = new PatcheckRemindTask(mContext,
                new BadgeHandler(), null);
        requestTask.exe(7);
    }

    /**
     * Shows the reminder dot when any of the four flags is true; optBoolean treats a missing key
     * as false. INVISIBLE keeps the dot's space in the title layout. A message without a JSON
     * object, or one failing Helper.check, changes nothing.
     */
    private class BadgeHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if ((msg != null) && (msg.obj != null)) {
                JSONObject json = (JSONObject) msg.obj;
                if (json != null && Helper.check(json)) {
                    boolean iswaitaudit = json.optBoolean("iswaitaudit");
                    boolean isagree = json.optBoolean("isagree");
                    boolean isreject = json.optBoolean("isreject");
                    boolean iscc = json.optBoolean("iscc");

                    if (patcheckRemind != null) {
                        if (iswaitaudit || isagree || isreject || iscc) {
                            patcheckRemind.setVisibility(View.VISIBLE);
                        } else {
                            patcheckRemind.setVisibility(View.INVISIBLE);
                        }
                    }
                }

            }

        }

    }

    /**
     * Mirrors the app-wide patch-check switch.
     */
    private boolean isPatcheckVisible() {
        if (CAMApp.isPatcheckApplyOpen) {
            return true;
        } else {
            return false;
        }
    }
}
