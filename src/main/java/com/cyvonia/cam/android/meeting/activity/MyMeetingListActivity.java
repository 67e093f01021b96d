/*
 * Shows the signed-in user's meetings in six tabbed lists, one MyMeetingListFragment per status,
 * hosted in a ViewPager with a TabPageIndicator. onCreate builds the views and shows a waiting
 * overlay, then starts two requests. One fetches the per-status badge counts; its reply hides the
 * overlay, shows the add and filter controls and loads the first tab. The other prefetches the
 * room list, so that adding a meeting can start at once. A filter popup edits scratch date ranges
 * and a room name, which are copied into committed fields and pushed to every fragment only on
 * submit or clear. A broadcast receiver registered for the activity's lifetime binds a video room
 * to a meeting.
 */
package com.cyvonia.cam.android.meeting.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvonia.cam.android.customform.util.CustfHelper;
import com.cyvonia.cam.android.utils.datepicker.CustomDatePicker;
import com.cyvonia.cam.android.utils.datepicker.CustomDatePicker.ResultHandler;
import com.cyvonia.cam.android.meeting.fragment.MyMeetingListFragment;
import com.cyvonia.cam.android.meeting.task.MeetRedCountTask;
import com.cyvonia.cam.android.meetingroom.activity.LaunchMeetActivity;
import com.cyvonia.cam.android.meetingroom.task.MRBookTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherFragmentActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.pageindicator.TabPageIndicator;
import com.cyvonia.cam.android.videomeeting.task.VideoRoomBindId;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @desc 我的会议界面
 */
public class MyMeetingListActivity extends BaseWatcherFragmentActivity {
    /**
     * Request code passed by launchMeet when it starts LaunchMeetActivity; when that screen
     * returns RESULT_OK, onActivityResult refreshes the lists.
     */
    public static final int REQUEST_CODE_ADD = 9710;

    // 从会议详情返回会议概述的ID标识
    public static final int FORRESULT_SUMMARY = 9797;

    /**
     * Holds the inflated progress plate. It is switched on in onCreate and switched off by
     * redHandler, and also by a RoomlistHandler, but only one built with needHideBaffle set to
     * true.
     */
    private RelativeLayout baffleLayout;

    private TabPageIndicator indicator;
    // 发起会议
    private ImageView addMeeting;

    // 跳转详情界面需要返回的字符串
    private String backStr;

    private CAMApp app;

    // 待审批
    private MyMeetingListFragment unAuditMeetFragment;
    // 已驳回
    private MyMeetingListFragment hasRejectMeetFragment;
    // 已取消
    private MyMeetingListFragment hasCancelMeetFragment;
    // 未开始
    private MyMeetingListFragment noStartMeetFragment;
    // 已开始
    private MyMeetingListFragment hasStartMeetFragment;
    // 已结束
    private MyMeetingListFragment hasFinishMeetFragment;

    /**
     * The popup and its inner views stay null until the first filter tap calls initPopWindow,
     * which is why updatePop checks popupWindow for null.
     */
    private View popupView;
    private PopupWindow popupWindow;
    private LinearLayout filterLayout;
    private View popAnchor;
    private TextView tv_meetTime_from;
    private TextView tv_meetTime_to;
    private TextView tv_applyTime_from;
    private TextView tv_applyTime_to;
    private EditText edt_roomName;

    /**
     * Titles are looked up by pager position, and each position matches the "type" argument given
     * to its fragment: 0 not started, 1 pending, 2 rejected, 3 started, 4 ended, 5 cancelled.
     * redHandler uses the same positions for badges.
     */
    private static final String[] TITLE = new String[]{
            "未开始",
            "待审批",
            "已驳回",
            "已开始",
            "已结束",
            "已取消"};
    /**
     * The list index is the pager position and is compared against currentType. onActivityResult,
     * setFragmentFilter and updateList all rely on this.
     */
    private List<MyMeetingListFragment> fragments = new ArrayList<MyMeetingListFragment>();
    /**
     * Committed room-name filter. Submit sets it to the trimmed text and clear sets it to "";
     * updatePop shows it again when the popup reopens.
     */
    private String nameStr;
    /**
     * Index of the selected tab. It starts at 0 and is updated only by
     * MeetPageListener.onPageSelected.
     */
    private int currentType;
    private MeetingSucReceiver meetingSucReceiver;
    /**
     * MeetingSucReceiver reads this field and meetid, and does nothing unless both are non-empty.
     */
    public String roomnumber;
    public String meetid;

    /**
     * Both flags are written by RoomlistHandler. AddMeetingOnClickListener launches straight away
     * once isQueryMeetRoomFinish is true; otherwise it queries the rooms again.
     */
    public boolean isNoMeetRoom = false;
    public boolean isQueryMeetRoomFinish = false;

    /**
     * initViewAndSize must run before Helper.waitingOn, because it assigns baffleLayout. The
     * prefetch uses RoomlistHandler(false, false), so its reply only records the room flags: it
     * neither hides the overlay that redHandler owns nor opens the launch screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymeetinglist);

        // Read before initViewAndSize, which uses it as the back label and falls back to "返回" when
        // it is empty.
        backStr = getIntent().getStringExtra("back");

        app = CAMApp.getInstance();

        initViewAndSize();
        Helper.waitingOn(baffleLayout);

        new MeetRedCountTask(this, redHandler, null).exe();

        // 预取得会议室数据 提速以便添加会议
        new MRBookTask(this, new RoomlistHandler(false, false), null)
                .getAllRooms();

        registerMeetingSucRec();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterMeetingSucRec();
    }

    /**
     * Only RESULT_OK results are acted on. Request code 0 and REQUEST_CODE_ADD refresh the lists.
     * FORRESULT_SUMMARY hands both returned ids to the current tab's fragment, and returns early
     * if either id is empty.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                case REQUEST_CODE_ADD:
                    updateList();
                    break;
                case FORRESULT_SUMMARY:
                    String id = data.getStringExtra("id");
                    String meetingId = data.getStringExtra("meetingid");
                    if (TextUtils.isEmpty(id) || TextUtils.isEmpty(meetingId)) {
                        return;
                    }
                    // The order matters: the "meetingid" extra goes first and the "id" extra
                    // second.
                    fragments.get(currentType).setSummaryId(meetingId, id);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sizes the title bar from the app's LayoutProportion and installs the waiting plate. It hides
     * the add button and filter bar until the badge counts arrive, then builds the six fragments
     * with type arguments 0 to 5 and wires them into the pager and indicator.
     */
    private void initViewAndSize() {


        LayoutProportion pro = CAMApp.getInstance().getProportion();

        RelativeLayout title = (RelativeLayout) findViewById(R.id.meet_filter_title);
        ImageView backImg = (ImageView) findViewById(R.id.meet_filter_back);
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.meet_filter_back_layout);
        TextView backTxt = (TextView) findViewById(R.id.meet_filter_back_text);
        if (!StringUtil.isEmpty(backStr)) {
            backTxt.setText(backStr);
        } else {
            backTxt.setText("返回");
        }
        Helper.setHeightAndWidth(backImg, pro.title_backH, pro.title_backW);
        title.getLayoutParams().height = pro.titleH;

        baffleLayout = (RelativeLayout) findViewById(R.id.meet_filter_baffle);
        View baffv = LayoutInflater.from(this)
                .inflate(R.layout.baffle_plate, null);
        ProgressBar pb = (ProgressBar) baffv.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(pb);
        baffleLayout.addView(baffv);

        addMeeting = (ImageView) findViewById(R.id.meet_filter_add_meeting);
        addMeeting.setOnClickListener(new AddMeetingOnClickListener());
        // INVISIBLE keeps the button's space in the layout; redHandler makes it VISIBLE once the
        // counts reply arrives.
        addMeeting.setVisibility(View.INVISIBLE);

        backLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                goback();
            }
        });

        ViewPager mViewPager = (ViewPager) findViewById(R.id.managerlist_audit_pager);

        filterLayout = (LinearLayout) findViewById(R.id.filterLayout);
        popAnchor = findViewById(R.id.pop_anchor);
        filterLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow == null) {
                    initPopWindow();
                }
                updatePop();
            }
        });
        filterLayout.setVisibility(View.INVISIBLE);


        noStartMeetFragment = new MyMeetingListFragment();
        Bundle nostarttype = new Bundle();
        nostarttype.putInt("type", 0);
        // Only the first tab gets this flag cleared. redHandler later sets it to true and calls
        // refresh, so this tab waits for the badge request before it loads.
        noStartMeetFragment.hasRedReqFinish = false;
        noStartMeetFragment.setArguments(nostarttype);

        unAuditMeetFragment = new MyMeetingListFragment();
        Bundle auditType = new Bundle();
        auditType.putInt("type", 1);
        unAuditMeetFragment.setArguments(auditType);

        hasRejectMeetFragment = new MyMeetingListFragment();
        Bundle rejecttype = new Bundle();
        rejecttype.putInt("type", 2);
        hasRejectMeetFragment.setArguments(rejecttype);

        hasStartMeetFragment = new MyMeetingListFragment();
        Bundle starttype = new Bundle();
        starttype.putInt("type", 3);
        hasStartMeetFragment.setArguments(starttype);

        hasFinishMeetFragment = new MyMeetingListFragment();
        Bundle endtype = new Bundle();
        endtype.putInt("type", 4);
        hasFinishMeetFragment.setArguments(endtype);

        hasCancelMeetFragment = new MyMeetingListFragment();
        Bundle canceltype = new Bundle();
        canceltype.putInt("type", 5);
        hasCancelMeetFragment.setArguments(canceltype);

        fragments.add(noStartMeetFragment);
        fragments.add(unAuditMeetFragment);
        fragments.add(hasRejectMeetFragment);
        fragments.add(hasStartMeetFragment);
        fragments.add(hasFinishMeetFragment);
        fragments.add(hasCancelMeetFragment);
        // After recreation the pager reattaches the fragments kept by the fragment manager.
        for (int i = 0; i < fragments.size(); i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag(
                    "android:switcher:" + mViewPager.getId() + ":" + i);
            if (restored instanceof MyMeetingListFragment)
                fragments.set(i, (MyMeetingListFragment) restored);
        }
        // Re-read after the restore loop because redHandler updates this field. Without it, after
        // recreation the handler would set the flag on, and refresh, a fragment the pager never
        // shows.
        noStartMeetFragment = fragments.get(0);
        // FragmentPagerAdapter calls getItem only when no fragment with its
        // "android:switcher:<pagerId>:<position>" tag is already attached. That is why the loop
        // above swaps in restored instances, so the list holds the fragments that are actually
        // shown.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                super.destroyItem(container, position, object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // With six fragments and six titles, positions 0 to 5 map straight to TITLE. The
                // modulo keeps the lookup in range if the two counts ever differ.
                return TITLE[position % TITLE.length];
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position,
                                       Object object) {
                super.setPrimaryItem(container, position, object);
            }
        };
        mViewPager.setAdapter(adapter);
        indicator = (TabPageIndicator) findViewById(R.id.managerlist_audit_indicator);
        indicator.setHasSubTitle(true);
        indicator.setViewPager(mViewPager);
        // Page changes reach MeetPageListener through the indicator, which is what keeps
        // currentType and the badges in step with the pager.
        indicator.setOnPageChangeListener(new MeetPageListener());

    }

    /**
     * Toggles the popup: a tap while it is showing dismisses it. On opening, it copies the
     * committed bounds into the temp fields, so picker edits stay scratch until submit. A bound of
     * 0 means unset and shows as empty text. For example, if the user picks a date and closes the
     * popup without submitting, the next opening restores the committed value.
     */
    private void updatePop() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                tempMeetTimeFrom = meetTimeFrom;
                tempMeetTimeTo = meetTimeTo;
                tempApplyTimeFrom = applyTimeFrom;
                tempApplyTimeTo = applyTimeTo;
                if (meetTimeFrom > 0) {
                    tv_meetTime_from.setText(DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(meetTimeFrom)));
                }else{
                    tv_meetTime_from.setText("");
                }
                if (meetTimeTo > 0) {
                    tv_meetTime_to.setText(DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(meetTimeTo)));
                }else{
                    tv_meetTime_to.setText("");
                }
                if (applyTimeFrom > 0) {
                    tv_applyTime_from.setText(DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(applyTimeFrom)));
                }else{
                    tv_applyTime_from.setText("");
                }
                if (applyTimeTo > 0) {
                    tv_applyTime_to.setText(DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(applyTimeTo)));
                }else{
                    tv_applyTime_to.setText("");
                }
                if (TextUtils.isEmpty(nameStr)) {
                    edt_roomName.setText("");
                } else {
                    edt_roomName.setText(nameStr);
                }

                popupWindow.showAsDropDown(popAnchor);
                popupWindow.update();
            }
        }
    }

    /**
     * 顶部筛选框
     */
    private void initPopWindow() {
        // Builds the popup once; the filterLayout click only calls this while popupWindow is null.
        // Each date field gets half the popup width minus 76dp. For example, with popWidth 600 and
        // a density of 2, the fields are (600 - 152) / 2 = 224 px wide, and each button is 300 px.
        LayoutProportion pro = CAMApp.getInstance().getProportion();

        popupView = LayoutInflater.from(this)
                .inflate(R.layout.mymeets_filter_pop, null);
        // The window fills the screen, and only the inner rl_pop is narrowed to popWidth.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        RelativeLayout rlPop = (RelativeLayout) popupView.findViewById(R.id.rl_pop);
        rlPop.getLayoutParams().width = pro.popWidth;

        int halfDateWidth = (pro.popWidth - DensityUtil.dip2px(this, 76)) / 2;
        int halfBtnWidth = pro.popWidth / 2;
        edt_roomName = (EditText) popupView.findViewById(R.id.edt_roomName);
        tv_meetTime_from = (TextView) popupView.findViewById(R.id.tv_meetTime_from);
        tv_meetTime_to = (TextView) popupView.findViewById(R.id.tv_meetTime_to);
        tv_applyTime_from = (TextView) popupView.findViewById(R.id.tv_applyTime_from);
        tv_applyTime_to = (TextView) popupView.findViewById(R.id.tv_applyTime_to);
        Button btnSubmit = (Button) popupView.findViewById(R.id.btn_submit);
        Button btnClean = (Button) popupView.findViewById(R.id.btn_clean);
        tv_meetTime_from.getLayoutParams().width = halfDateWidth;
        tv_meetTime_to.getLayoutParams().width = halfDateWidth;
        tv_applyTime_from.getLayoutParams().width = halfDateWidth;
        tv_applyTime_to.getLayoutParams().width = halfDateWidth;
        btnClean.getLayoutParams().width = halfBtnWidth;
        btnSubmit.getLayoutParams().width = halfBtnWidth;

        tv_meetTime_from.setOnClickListener(new TimeListener());
        tv_meetTime_to.setOnClickListener(new TimeListener());
        tv_applyTime_from.setOnClickListener(new TimeListener());
        tv_applyTime_to.setOnClickListener(new TimeListener());

        // A click that reaches the root view dismisses the popup without copying the temp values,
        // so any pending picks are dropped.
        popupView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Resets both the committed and temp bounds to 0 and the name to "", then applies the
        // empty filter at once while leaving the popup open.
        btnClean.setOnClickListener(new OnClickListener() {   //清空

            @Override
            public void onClick(View v) {
                meetTimeFrom = 0;
                tempMeetTimeFrom = 0;
                meetTimeTo = 0;
                tempMeetTimeTo = 0;
                applyTimeFrom = 0;
                tempApplyTimeFrom = 0;
                applyTimeTo = 0;
                tempApplyTimeTo = 0;

                nameStr = "";
                edt_roomName.setText("");
                tv_meetTime_from.setText("");
                tv_meetTime_to.setText("");
                tv_applyTime_from.setText("");
                tv_applyTime_to.setText("");

                setFragmentFilter();
            }
        });
        //提交
        btnSubmit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                meetTimeFrom = tempMeetTimeFrom;
                meetTimeTo = tempMeetTimeTo;
                applyTimeFrom = tempApplyTimeFrom;
                applyTimeTo = tempApplyTimeTo;
                nameStr = edt_roomName.getText().toString().trim();
                popupWindow.dismiss();
                setFragmentFilter();
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int pw = dm.widthPixels;
        int ph = dm.heightPixels;

        popupView.measure(pw, ph);
        // A background drawable is set together with the focusable and outside-touchable flags. On
        // older platform versions PopupWindow needs a background before outside touches and the
        // back key will dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    /**
     * Times are in epoch milliseconds, and 0 means no bound. Each committed value has a temp twin
     * that the pickers write. A "from" keeps the picked instant, while a "to" is pushed to
     * 23:59:59 of the picked day.
     */
    private long meetTimeTo = 0;
    private long tempMeetTimeTo = 0;
    private long meetTimeFrom = 0;
    private long tempMeetTimeFrom = 0;
    private long applyTimeTo = 0;
    private long tempApplyTimeTo = 0;
    private long applyTimeFrom = 0;
    private long tempApplyTimeFrom = 0;

    /**
     * One listener instance per date field, chosen by view id. Every picker callback writes only
     * temp fields and their labels; nothing is applied until submit.
     */
    private class TimeListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            CustomDatePicker dp = null;
            switch (id) {
                case R.id.tv_meetTime_from:
                    dp = new CustomDatePicker(MyMeetingListActivity.this, new ResultHandler() {

                        @Override
                        public void handle(String time) {
                            try {
                                // If a "to" is already set and falls before the new "from", the
                                // "to" is moved to the end of the from day. For example, to = 3
                                // May 23:59:59 and a picked from of 5 May 09:00 gives to = 5 May
                                // 23:59:59. The labels show the date only.
                                tempMeetTimeFrom = DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE.parse(time).getTime();
                                if (tempMeetTimeFrom > 0 && tempMeetTimeTo > 0 && tempMeetTimeTo < tempMeetTimeFrom) {
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTimeInMillis(tempMeetTimeFrom);
                                    cal.set(Calendar.HOUR_OF_DAY, 23);
                                    cal.set(Calendar.MINUTE, 59);
                                    cal.set(Calendar.SECOND, 59);
                                    tempMeetTimeTo = cal.getTimeInMillis();
                                    tv_meetTime_to.setText(DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(tempMeetTimeTo)));
                                }
                                tv_meetTime_from.setText(CustfHelper.formatTime(tempMeetTimeFrom, "yyyy-MM-dd"));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }, "1900-01-01 00:00", "2100-01-01 00:00", "会议时间");

                    dp.showSpecificTime(true, false);
                    dp.setIsLoop(true);
                    // The picker opens at the current time when no temp value is set, and
                    // otherwise at the value already picked.
                    if (tempMeetTimeFrom == 0) {
                        dp.show(CustfHelper.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
                    } else {
                        dp.show(CustfHelper.formatTime(tempMeetTimeFrom, "yyyy-MM-dd HH:mm"));
                    }
                    break;
                case R.id.tv_meetTime_to:
                    dp = new CustomDatePicker(MyMeetingListActivity.this, new ResultHandler() {

                        @Override
                        public void handle(String time) {
                            try {
                                // The picked day is widened to 23:59:59. If that still falls
                                // before "from", the "from" becomes the picked instant itself, not
                                // the start of the day. For example, from 10 May 08:00 and a pick
                                // of 7 May 14:30 gives to = 7 May 23:59:59 and from = 7 May 14:30.
                                long dateTime = DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE.parse(time).getTime();
                                Calendar cal = Calendar.getInstance();
                                cal.setTimeInMillis(dateTime);
                                cal.set(Calendar.HOUR_OF_DAY, 23);
                                cal.set(Calendar.MINUTE, 59);
                                cal.set(Calendar.SECOND, 59);
                                tempMeetTimeTo = cal.getTimeInMillis();
                                if (tempMeetTimeFrom > 0 && tempMeetTimeTo > 0 && tempMeetTimeTo < tempMeetTimeFrom) {
                                    tempMeetTimeFrom = dateTime;
                                    tv_meetTime_from.setText(DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(tempMeetTimeFrom)));
                                }
                                tv_meetTime_to.setText(CustfHelper.formatTime(tempMeetTimeTo, "yyyy-MM-dd"));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }, "1900-01-01 00:00", "2100-01-01 00:00", "会议时间");
                    dp.showSpecificTime(true, false);
                    dp.setIsLoop(true);
                    if (tempMeetTimeTo == 0) {
                        dp.show(CustfHelper.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
                    } else {
                        dp.show(CustfHelper.formatTime(tempMeetTimeTo, "yyyy-MM-dd HH:mm"));
                    }
                    break;
                case R.id.tv_applyTime_from:
                    dp = new CustomDatePicker(MyMeetingListActivity.this, new ResultHandler() {

                        @Override
                        public void handle(String time) {
                            try {
                                // Applies the same rules as the meeting-time start picker, here to
                                // the apply-time pair.
                                tempApplyTimeFrom = DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE.parse(time).getTime();
                                if (tempApplyTimeFrom > 0 && tempApplyTimeTo > 0 && tempApplyTimeTo < tempApplyTimeFrom) {
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTimeInMillis(tempApplyTimeFrom);
                                    cal.set(Calendar.HOUR_OF_DAY, 23);
                                    cal.set(Calendar.MINUTE, 59);
                                    cal.set(Calendar.SECOND, 59);
                                    tempApplyTimeTo = cal.getTimeInMillis();
                                    tv_applyTime_to.setText(DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(tempApplyTimeTo)));
                                }
                                tv_applyTime_from.setText(CustfHelper.formatTime(tempApplyTimeFrom, "yyyy-MM-dd"));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }, "1900-01-01 00:00", "2100-01-01 00:00", "申请时间");
                    dp.showSpecificTime(true, false);
                    dp.setIsLoop(true);
                    if (tempApplyTimeFrom == 0) {
                        dp.show(CustfHelper.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
                    } else {
                        dp.show(CustfHelper.formatTime(tempApplyTimeFrom, "yyyy-MM-dd HH:mm"));
                    }
                    break;
                case R.id.tv_applyTime_to:
                    dp = new CustomDatePicker(MyMeetingListActivity.this, new ResultHandler() {

                        @Override
                        public void handle(String time) {
                            try {
                                // Applies the same rules as the meeting-time end picker, here to
                                // the apply-time pair.
                                long dateTime = DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE.parse(time).getTime();
                                Calendar cal = Calendar.getInstance();
                                cal.setTimeInMillis(dateTime);
                                cal.set(Calendar.HOUR_OF_DAY, 23);
                                cal.set(Calendar.MINUTE, 59);
                                cal.set(Calendar.SECOND, 59);
                                tempApplyTimeTo = cal.getTimeInMillis();
                                if (tempApplyTimeFrom > 0 && tempApplyTimeTo > 0 && tempApplyTimeTo < tempApplyTimeFrom) {
                                    tempApplyTimeFrom = dateTime;
                                    tv_applyTime_from.setText(DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(tempApplyTimeFrom)));
                                }
                                tv_applyTime_to.setText(CustfHelper.formatTime(tempApplyTimeTo, "yyyy-MM-dd"));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }, "1900-01-01 00:00", "2100-01-01 00:00", "申请时间");
                    dp.showSpecificTime(true, false);
                    dp.setIsLoop(true);
                    if (tempApplyTimeTo == 0) {
                        dp.show(CustfHelper.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
                    } else {
                        dp.show(CustfHelper.formatTime(tempApplyTimeTo, "yyyy-MM-dd HH:mm"));
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Every fragment receives the same filter, but only the fragment at currentType is refreshed
     * here; the others get the new values without a refresh call.
     */
    private void setFragmentFilter() {
        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).setFilter(nameStr, meetTimeFrom, meetTimeTo, applyTimeFrom, applyTimeTo);
            if (currentType == i) {
                fragments.get(i).refresh();
            }
        }
    }

    /**
     * The current tab refreshes at once. Every other fragment is only flagged with
     * isNeedRefreshList, and only if getId() is non-zero; Fragment.getId() returns 0 for a
     * fragment not added to a container, so those are skipped.
     */
    public void updateList() {
        for (int i = 0; i < fragments.size(); i++) {
            if (currentType == i) {
                fragments.get(i).refresh();
            } else {
                if (fragments.get(i).getId() != 0) {
                    ((MyMeetingListFragment) fragments.get(i))
                            .isNeedRefreshList = true;
                }
            }
        }
    }

    private class MeetPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            currentType = position;
            clearTodoBadge(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * 发起会议
     */
    private class AddMeetingOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Once the prefetch has finished, the stored flag is used directly. Otherwise the
            // overlay is shown and the rooms are fetched again, with a handler that hides the
            // overlay and then launches.
            if (isQueryMeetRoomFinish) {
                launchMeet(isNoMeetRoom);
            } else {
                Helper.waitingOn(baffleLayout);
                new MRBookTask(MyMeetingListActivity.this, new RoomlistHandler(true, true), null)
                        .getAllRooms();
            }
        }

    }

    private Handler redHandler = new Handler(new Handler.Callback() {

        // The overlay is switched off whatever the result. When what is not 0 every count stays 0,
        // so all five badges are cleared. The pending tab (1) never gets a badge here. Afterwards
        // the add and filter controls are shown and the first tab is released and refreshed.
        @Override
        public boolean handleMessage(Message msg) {
            Helper.waitingOff(baffleLayout);
            int notstart = 0;
            int refuse = 0;
            int cancel = 0;
            int end =0;
            int start=0;
            if (msg.what == 0) {
                notstart = msg.getData().getInt("notstartcount");
                refuse = msg.getData().getInt("refusecount");
                cancel = msg.getData().getInt("cancelcount");
                end = msg.getData().getInt("endcount");
                start = msg.getData().getInt("startcount");
            }

            setToDoBadge(0, notstart);
            setToDoBadge(2, refuse);
            setToDoBadge(5, cancel);
            setToDoBadge(4, end);
            setToDoBadge(3, start);

            addMeeting.setVisibility(View.VISIBLE);
            filterLayout.setVisibility(View.VISIBLE);
            noStartMeetFragment.hasRedReqFinish = true;
            noStartMeetFragment.refresh();
            return true;
        }
    });

    /**
     * overridePendingTransition comes after finish so the closing uses the slide-right animation.
     */
    private void goback() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Does nothing while the indicator is null.
     */
    private void setToDoBadge(int itemPos, int todoNum) {
        if (indicator != null) {
            indicator.setItemTodoCount(itemPos, todoNum);
        }
    }

    public void clearTodoBadge(int itemPos) {
        if (indicator != null) {
            indicator.setItemTodoCount(itemPos, 0);
        }
    }

    /**
     * The room flag travels under the "extra_isnomr" key, and the result returns with
     * REQUEST_CODE_ADD.
     */
    private void launchMeet(boolean isNoMeetRoom) {
        Intent intent = new Intent(this, LaunchMeetActivity.class);
        intent.putExtra("extra_isnomr", isNoMeetRoom);
        startActivityForResult(intent, MyMeetingListActivity.REQUEST_CODE_ADD);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * The two constructor flags decide whether a reply hides the overlay and whether it then opens
     * the launch screen: (false, false) for the prefetch, (true, true) for a click made before the
     * prefetch finished.
     */
    private class RoomlistHandler extends Handler {
        private boolean isNeed2Add = false;
        private boolean isNeedHideBaff = false;

        public RoomlistHandler(boolean need2add, boolean needHideBaffle) {
            this.isNeed2Add = need2add;
            this.isNeedHideBaff = needHideBaffle;
        }

        @Override
        public void handleMessage(Message msg) {
            if (isNeedHideBaff) {
                Helper.waitingOff(baffleLayout);
            }
            // Marked finished on every reply, so the next add click launches straight away even if
            // this query failed.
            isQueryMeetRoomFinish = true;
            switch (msg.what) {
                case 0:
                    // msg.obj is taken as the room list: an empty list means no room, and one or
                    // more rooms clears the flag.
                    ArrayList rooms = (ArrayList) msg.obj;
                    if (rooms.size() > 0) {
                        isNoMeetRoom = false;
                    } else {
                        isNoMeetRoom = true;
                    }
                    break;
                case 2:
                    // Code 2 sets the no-room flag and then falls into default. Any other code
                    // leaves isNoMeetRoom as it was, which is false unless an earlier reply set
                    // it.
                    isNoMeetRoom = true;
                default:
                    break;
            }
            if (isNeed2Add) {
                launchMeet(isNoMeetRoom);
            }
        }
    }

    /**
     * Listens for the "intent_filter_meetingsuc" action with the shared receiver instance, from
     * onCreate until onDestroy.
     */
    private void registerMeetingSucRec() {
        this.registerReceiver(getMeetingSucInstance(), new IntentFilter(
                "intent_filter_meetingsuc"));
    }

    private void unregisterMeetingSucRec() {
        // unregisterReceiver throws when the instance is not registered; this is caught and logged
        // so onDestroy can finish.
        try {
            this.unregisterReceiver(getMeetingSucInstance());
        } catch (Throwable e) {
            CAMLog.e("respone VideoMeetingStartActivity", e.toString());
        }
    }

    /**
     * Created lazily and then reused, because unregisterReceiver matches by instance and must get
     * the same object that was registered.
     */
    private MeetingSucReceiver getMeetingSucInstance() {
        if (meetingSucReceiver == null) {
            meetingSucReceiver = new MeetingSucReceiver();
        }
        return meetingSucReceiver;
    }

    private class MeetingSucReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's contents are not read. The binding call is made with 0, roomnumber and
            // meetid only when both fields are non-empty.
            if (!StringUtil.isEmpty(roomnumber) && !StringUtil.isEmpty(meetid)) {
                new VideoRoomBindId(MyMeetingListActivity.this, null, null)
                        .videoroomBindId(0, roomnumber, meetid);
            }
        }
    }
}
