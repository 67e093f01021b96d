/*
 * Lets the user choose how and when a meeting or schedule item reminds them, then returns the
 * choice to the caller through setResult. A reminder is either an advance offset in minutes from a
 * fixed set, or an absolute time picked in a MeetDateSelect dialog, and it carries a list of
 * delivery methods. onCreate reads the current choice from the launching Intent, builds the
 * navigation bar and then the body, restores the checkmarks and wires the listeners. The listeners
 * and handlers share remindType, advanceMinutes, remind and remindMethods, and ConfirmListener
 * packs those four into the result Intent. A custom time travels from TimeChooseListener through
 * dateandtimeHandler to the dialog, and the picked value comes back through dateHandler, which
 * checks it before adopting it.
 */
package com.cyvonia.cam.android.meeting.activity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.meeting.util.MeetDateSelect;
import com.cyvonia.cam.android.mission.util.MissionUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.schedule.utils.ScheduleUtils;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.text.ParseException;
import java.util.ArrayList;

public class MeetRemindActivity extends BaseWatcherActivity {
    public static final String TAG = "respone MeetRemindActivity";
    /**选择开始日期**/
    public static final int SHOW_STARTDATEPICK = 0;
    /**选择结束日期**/
    public static final int SHOW_ENDDATEPICK = 1;
    /**
     * Result keys written by ConfirmListener. On input the type is read from "type" and the
     * absolute time from "alarmtime", while EXTRA_REMIND_ADVANCE_VALUE is used in both directions.
     */
    public static final String EXTRA_REMIND_TYPE = "extra_remind_type";
    public static final String EXTRA_REMIND_TIME_VALUE = "extra_remind_time_value";
    public static final String EXTRA_REMIND_ADVANCE_VALUE = "extra_remind_advance_value";
    /** 提前提醒*/
    public static final int EXTRA_REMIND_TYPE_ADVANCE = 9700;
    /** 时间提醒*/
    public static final int EXTRA_REMIND_TYPE_TIME = 9800;
    private RelativeLayout layout = null;
    private RelativeLayout titleLayout = null;
    private TextView title = null;
    private RelativeLayout body = null;
    private RelativeLayout backLayout = null;
    private ImageView backIcon = null;
    private TextView backText = null;
    private RelativeLayout rightLayout = null;
    private LayoutProportion lp = null;
    private View progressbar = null;
    private RelativeLayout pbLayout = null;
    private TextView pbText = null;
    private View bodyView = null;
    private RelativeLayout noLayout = null;
    private RelativeLayout fiveLayout = null;
    private RelativeLayout tenLayout = null;
    private RelativeLayout fifteenLayout = null;
    private RelativeLayout thirtyLayout = null;
    private RelativeLayout sixtyLayout = null;
    private RelativeLayout twohourLayout = null;
    private RelativeLayout onedayLayout = null;
    private RelativeLayout customLayout = null;
    private TextView remindMethodDivider = null;
    private RelativeLayout smsLayout = null;
    private RelativeLayout emailLayout = null;
    private RelativeLayout pushLayout = null;
    private ImageView no = null;
    private ImageView five = null;
    private ImageView ten = null;
    private ImageView fifteen = null;
    private ImageView thirty = null;
    private ImageView sixty = null;
    private ImageView twohour = null;
    private ImageView oneday = null;
    private ImageView smsIv = null;
    private ImageView emailIv = null;
    private ImageView pushIv = null;
    private TextView custom = null;
    private TimePickerDialog timeDialog = null;
    /**
     * Advance offset in minutes, where -1 means no reminder and the other legal values are 5, 10,
     * 15, 30, 60, 120 and 1440. It is only meaningful while remindType is
     * EXTRA_REMIND_TYPE_ADVANCE.
     */
    private int advanceMinutes;
    /**
     * Absolute reminder time in epoch milliseconds, used when remindType is
     * EXTRA_REMIND_TYPE_TIME.
     */
    private long remind;
    /**
     * Holds EXTRA_REMIND_TYPE_ADVANCE or EXTRA_REMIND_TYPE_TIME after any user choice. It stays 0
     * if the Intent had no "type" extra and the user picks nothing.
     */
    private int remindType;
    /**
     * Read from the same "starttime" extra as startTime but with default 0. It serves as the
     * fallback preset for the date dialog, while startTime defaults to -1 so the validation can
     * tell that the start is unknown.
     */
    private long start;
    /**
     * Replaced in onCreate by the Intent's "method" extra, so it can become null.
     * RemindMethodListener recreates it lazily, and ConfirmListener treats null as empty.
     */
    private ArrayList<Integer> remindMethods = new ArrayList<Integer>();
    private String BACK = "会议详情";
    private boolean isAllDay;
    private long startTime;
    private String functionStr;
    private final String TITLE = "提醒";
    /**
     * Gate against opening several date dialogs from quick repeated taps. It is cleared in
     * TimeChooseListener and set again 500 ms after the dialog is shown.
     */
    private boolean click_able = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_bar);
        Intent intent = getIntent();
        // Overwrites the default back label, so it is null when the caller passes no "back_text".
        BACK = intent.getStringExtra("back_text");
        isAllDay = intent.getBooleanExtra("isallday", false);
        startTime = intent.getLongExtra("starttime", -1l);
        functionStr = intent.getStringExtra("function");
        // A null function name would otherwise be concatenated as the text "null" in the messages
        // passed to T.showShort.
        if(StringUtil.isEmpty(functionStr)){
            functionStr = "";
        }
        // Order matters: initNavigationBar sets lp and body, and initBody dereferences both.
        // isAllDay must also be read before initBody, which hides the advance rows for all-day
        // items.
        initNavigationBar();
        initBody();
        // Unchecked cast of the serialized extra. When the extra is missing the list becomes null.
        remindMethods = (ArrayList<Integer>) intent.getSerializableExtra("method");
        remindType = intent.getIntExtra("type", 0);
        start = intent.getLongExtra("starttime", 0l);
        // Restores the previous choice. An absolute time is shown as text in the custom row, and
        // an advance value highlights its row. Any other type leaves nothing selected.
        if (remindType == EXTRA_REMIND_TYPE_TIME) {
            remind = intent.getLongExtra("alarmtime", 0l);
            custom.setText(MissionUtil.transferLongToDate(remind));
        } else if (remindType == EXTRA_REMIND_TYPE_ADVANCE) {
            advanceMinutes = intent.getIntExtra(EXTRA_REMIND_ADVANCE_VALUE, -1);
            initCheckBoxState();
        }
        // Runs after remindType and advanceMinutes are restored, because it decides from them
        // whether the method section is shown.
        initRemindMethod(remindMethods);
        listener();
    }

    private void listener() {
        backLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                whenBack();
            }
        });
        // The custom row always opens the start-style picker, so results arrive in dateHandler
        // under SHOW_STARTDATEPICK.
        customLayout.setOnClickListener(new TimeChooseListener(true));
        // Arguments are minutes before the start, so 1440 is 24 × 60, one day. -1 is the "no
        // reminder" choice.
        noLayout.setOnClickListener(new RemindAdvanceListener(-1));
        fiveLayout.setOnClickListener(new RemindAdvanceListener(5));
        tenLayout.setOnClickListener(new RemindAdvanceListener(10));
        fifteenLayout.setOnClickListener(new RemindAdvanceListener(15));
        thirtyLayout.setOnClickListener(new RemindAdvanceListener(30));
        sixtyLayout.setOnClickListener(new RemindAdvanceListener(60));
        twohourLayout.setOnClickListener(new RemindAdvanceListener(120));
        onedayLayout.setOnClickListener(new RemindAdvanceListener(1440));
        // 0: SMS, 1: email, 2: push
        smsLayout.setOnClickListener(new RemindMethodListener(0));
        emailLayout.setOnClickListener(new RemindMethodListener(1));
        pushLayout.setOnClickListener(new RemindMethodListener(2));
    }

    /**
     * Clears every advance checkmark so that the next one set is the only one visible. It runs
     * before marking a new advance row and when switching to an absolute time.
     */
    private void cancelAllRemindTime() {
        no.setBackgroundResource(R.color.white);
        five.setBackgroundResource(R.color.white);
        ten.setBackgroundResource(R.color.white);
        fifteen.setBackgroundResource(R.color.white);
        thirty.setBackgroundResource(R.color.white);
        sixty.setBackgroundResource(R.color.white);
        twohour.setBackgroundResource(R.color.white);
        oneday.setBackgroundResource(R.color.white);
    }

    /**
     * Only the eight listed offsets have a row. Any other restored value, such as 45, leaves every
     * row unmarked.
     */
    private void initCheckBoxState() {
        switch (advanceMinutes) {
            case -1:
                no.setBackgroundResource(R.drawable.selected);
                break;
            case 5:
                five.setBackgroundResource(R.drawable.selected);
                break;
            case 10:
                ten.setBackgroundResource(R.drawable.selected);
                break;
            case 15:
                fifteen.setBackgroundResource(R.drawable.selected);
                break;
            case 30:
                thirty.setBackgroundResource(R.drawable.selected);
                break;
            case 60:
                sixty.setBackgroundResource(R.drawable.selected);
                break;
            case 120:
                twohour.setBackgroundResource(R.drawable.selected);
                break;
            case 1440:
                oneday.setBackgroundResource(R.drawable.selected);
                break;
        }
    }

    /**
     * Hides the method rows whenever "no reminder" is chosen and shows them otherwise. If the list
     * is non-null it then redraws the method checkmarks from it, so the icons mirror the list. A
     * null list leaves the icons as they are.
     */
    private void initRemindMethod(ArrayList<Integer> remindMethods) {
        if (remindType == EXTRA_REMIND_TYPE_ADVANCE && advanceMinutes == -1) {
            remindMethodDivider.setVisibility(View.GONE);
            smsLayout.setVisibility(View.GONE);
            emailLayout.setVisibility(View.GONE);
            pushLayout.setVisibility(View.GONE);
        } else {
            remindMethodDivider.setVisibility(View.VISIBLE);
            smsLayout.setVisibility(View.VISIBLE);
            emailLayout.setVisibility(View.VISIBLE);
            pushLayout.setVisibility(View.VISIBLE);
        }
        if (remindMethods != null) {
            clearRemindMethod();
            int size = remindMethods.size();
            for (int i = 0; i < size; i++) {
                showRemindSelected(remindMethods.get(i));
            }
        }
    }

    /**
     * Values other than 0, 1 and 2 are ignored.
     */
    private void showRemindSelected(int method) {
        switch (method) {
            case 0:
                smsIv.setVisibility(View.VISIBLE);
                break;
            case 1:
                emailIv.setVisibility(View.VISIBLE);
                break;
            case 2:
                pushIv.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void clearRemindMethod() {
        smsIv.setVisibility(View.GONE);
        emailIv.setVisibility(View.GONE);
        pushIv.setVisibility(View.GONE);
    }

    /**
     * Queues the dialog opening instead of showing it inside the click callback. msg.obj carries
     * the preset date string produced by MissionUtil.transferLongToDate.
     */
    Handler dateandtimeHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_STARTDATEPICK:
                    showSelectDateView(SHOW_STARTDATEPICK, msg.obj);
                    break;
                case SHOW_ENDDATEPICK:
                    showSelectDateView(SHOW_ENDDATEPICK, msg.obj);
                    break;
            }
        }
    };

    /**
     * Receives the dialog's pick as a Bundle with the keys "monthday", "hour" and "minute",
     * rebuilds it as text, and parses it back to epoch milliseconds.
     */
    Handler dateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case SHOW_STARTDATEPICK:
                    Bundle startBundle = (Bundle) msg.obj;
                    StringBuilder startBuilder = new StringBuilder();
                    startBuilder.append(startBundle.getString("monthday"))
                                .append("　")
                                .append(startBundle.getInt("hour") < 10 ?
                                        "0" + startBundle.getInt("hour") : startBundle.getInt("hour"))
                                .append(":")
                                .append(startBundle.getInt("minute") < 10 ?
                                        "0" + startBundle.getInt("minute") : startBundle.getInt("minute"));
                    try {
                        long timeLong = DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.parse(startBuilder.toString())
                                                                                    .getTime();
                        // A past time is rejected, and remind, remindType and the display stay as
                        // they were.
                        if (timeLong < System.currentTimeMillis()) {
                            T.showShort(MeetRemindActivity.this,"提醒时间不能早于当前时间");
                        } else if (isAllDay) {
                            if (ScheduleUtils.timePass(timeLong, startTime)) {
                                remind = timeLong;
                                remindType = EXTRA_REMIND_TYPE_TIME;
                                cancelAllRemindTime();
                                updateDateDisplay(false,
                                        new StringBuilder().append(DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE
                                                                                 .format(timeLong)));
                                initRemindMethod(remindMethods);
                            } else {
                                T.showShort(MeetRemindActivity.this,"提醒时间不能晚于"+functionStr+"开始时间");
                            }
                        } else {
                            // For timed items, the pick is rejected only when the start is known
                            // (above 0) and strictly earlier than the reminder. With a start at
                            // 10:00, a 10:00 reminder is accepted and 10:01 is rejected. When
                            // startTime is -1, any future time passes.
                            if (startTime > 0 && startTime < timeLong) {
                                T.showShort(MeetRemindActivity.this,"提醒时间不能晚于"+functionStr+"开始时间");
                            } else {
                                // Adopting an absolute time switches the mode, clears the advance
                                // checkmarks, shows the time in the custom row, and makes the
                                // method rows visible again through initRemindMethod.
                                remind = timeLong;
                                remindType = EXTRA_REMIND_TYPE_TIME;
                                cancelAllRemindTime();
                                updateDateDisplay(false,
                                        new StringBuilder().append(DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE
                                                                                 .format(timeLong)));
                                initRemindMethod(remindMethods);
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;
                // This branch only displays the text and does not store a time or change
                // remindType.
                case SHOW_ENDDATEPICK:
                     Bundle endBundle = (Bundle) msg.obj;
                     StringBuilder endBuilder = new StringBuilder();
                     endBuilder.append(endBundle.getString("monthday"))
                               .append("　")
                               .append(endBundle.getInt("hour") < 10 ?
                                       "0" + endBundle.getInt("hour") : endBundle.getInt("hour"))
                               .append(":")
                               .append(endBundle.getInt("minute") < 10 ?
                                       "0" + endBundle.getInt("minute") : endBundle.getInt("minute"));
                      updateDateDisplay(false, endBuilder);
                     break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Opens the date dialog preset to the current reminder. isStart selects which message code the
     * dialog will answer with.
     */
    private class TimeChooseListener implements OnClickListener {
        private boolean isStart;

        public TimeChooseListener(boolean _isStart) {
            isStart = _isStart;
        }

        @Override
        public void onClick(View arg0) {
            // Taps are ignored until the delayed reset in showSelectDateView runs.
            if (click_able) {
                click_able = false;

                if (isStart) {
                    Message msg = new Message();
                    msg.what = SHOW_STARTDATEPICK;
                    // GetAttdsCCsUtil.getRemindTime derives the time to preset from the current
                    // mode, offset, absolute time and start. A result of 0 falls back to the
                    // item's start time.
                    long showTime = GetAttdsCCsUtil.getRemindTime(remindType, advanceMinutes, remind,
                            start);
                    msg.obj =
                            MissionUtil.transferLongToDate(showTime == 0 ? start : showTime);
                    dateandtimeHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = SHOW_ENDDATEPICK;
                    dateandtimeHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Shows MeetDateSelect anchored to the bottom at full screen width. The dialog reports back to
     * dateHandler with the same what code. The width is applied after show(), once the window's
     * attributes exist.
     */
    private void showSelectDateView(int what, Object lastSetDateTime) {
        MeetDateSelect dateSelect =
                new MeetDateSelect(this, R.style.Dialog, dateHandler, what);
        if (lastSetDateTime != null) {
            dateSelect.setLastSetDateTime((String) lastSetDateTime);
        }
        Window window = dateSelect.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.selectdatestyle);
        dateSelect.show();
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams p = dateSelect.getWindow().getAttributes();
        p.gravity = Gravity.BOTTOM;
        p.width = display.getWidth();
        window.setAttributes(p);
        // Re-enables the custom row 500 ms after the dialog appears, so a second tap during that
        // window does not open another dialog.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                click_able = true;
            }
        }, 500);
    }

    /**
     * isStart is not consulted. Every update goes to the single custom text view.
     */
    private void updateDateDisplay(boolean isStart, StringBuilder dates) {
        custom.setTextColor(Color.BLACK);
        custom.setText(dates);
    }

    /**
     * Finishes without calling setResult, so the caller receives RESULT_CANCELED and the previous
     * reminder stays in effect.
     */
    private void whenBack() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same path as the back button, so it gets the same
        // slide-out animation and the choice is discarded.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            whenBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Inflates the reminder body into the navigation bar's body container and looks up every row
     * and checkmark. It relies on lp and body having been set by initNavigationBar.
     */
    private void initBody() {
        bodyView =
                (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.body_meet_remind, null);
        noLayout = (RelativeLayout) bodyView.findViewById(R.id.meet_remind_no_layout);
        fiveLayout = (RelativeLayout) bodyView.findViewById(R.id.meet_remind_five_layout);
        tenLayout = (RelativeLayout) bodyView.findViewById(R.id.meet_remind_ten_layout);
        fifteenLayout = (RelativeLayout) bodyView.findViewById(R.id.meet_remind_15_layout);
        thirtyLayout = (RelativeLayout) bodyView.findViewById(R.id.meet_remind_thirty_layout);
        sixtyLayout = (RelativeLayout) bodyView.findViewById(R.id.meet_remind_sixty_layout);
        twohourLayout = (RelativeLayout) bodyView.findViewById(R.id.meet_remind_twohour_layout);
        onedayLayout = (RelativeLayout) bodyView.findViewById(R.id.meet_remind_oneday_layout);
        customLayout = (RelativeLayout) bodyView.findViewById(R.id.meet_remind_custom_layout);
        remindMethodDivider = (TextView) bodyView.findViewById(R.id.remind_type_divide);
        smsLayout = (RelativeLayout) bodyView.findViewById(R.id.meet_remind_sms_lay);
        emailLayout = (RelativeLayout) bodyView.findViewById(R.id.meet_remind_email_lay);
        pushLayout = (RelativeLayout) bodyView.findViewById(R.id.meet_remind_push_lay);
        no = (ImageView) bodyView.findViewById(R.id.meet_remind_no);
        five = (ImageView) bodyView.findViewById(R.id.meet_remind_five);
        ten = (ImageView) bodyView.findViewById(R.id.meet_remind_ten);
        fifteen = (ImageView) bodyView.findViewById(R.id.meet_remind_15);
        thirty = (ImageView) bodyView.findViewById(R.id.meet_remind_thirty);
        sixty = (ImageView) bodyView.findViewById(R.id.meet_remind_sixty);
        twohour = (ImageView) bodyView.findViewById(R.id.meet_remind_twohour);
        oneday = (ImageView) bodyView.findViewById(R.id.meet_remind_oneday);
        smsIv = (ImageView) bodyView.findViewById(R.id.meet_remind_sms);
        emailIv = (ImageView) bodyView.findViewById(R.id.meet_remind_email);
        pushIv = (ImageView) bodyView.findViewById(R.id.meet_remind_push);
        custom = (TextView) bodyView.findViewById(R.id.meet_remind_custom);
        body.addView(bodyView);
        // All-day items keep only "no reminder", the custom time and the methods, since minute
        // offsets are hidden.
        if (isAllDay) {
            fiveLayout.setVisibility(View.GONE);
            tenLayout.setVisibility(View.GONE);
            fifteenLayout.setVisibility(View.GONE);
            thirtyLayout.setVisibility(View.GONE);
            sixtyLayout.setVisibility(View.GONE);
            twohourLayout.setVisibility(View.GONE);
            onedayLayout.setVisibility(View.GONE);
        }
        // Every row is 80% of the app's standard item height, truncated to whole pixels. For
        // example, an itemH of 125 gives 100 px, and 99 gives 79.
        noLayout.getLayoutParams().height = (int) (lp.itemH * 0.8);
        twohourLayout.getLayoutParams().height = (int) (lp.itemH * 0.8);
        onedayLayout.getLayoutParams().height = (int) (lp.itemH * 0.8);
        fiveLayout.getLayoutParams().height = (int) (lp.itemH * 0.8);
        tenLayout.getLayoutParams().height = (int) (lp.itemH * 0.8);
        fifteenLayout.getLayoutParams().height = (int) (lp.itemH * 0.8);
        thirtyLayout.getLayoutParams().height = (int) (lp.itemH * 0.8);
        sixtyLayout.getLayoutParams().height = (int) (lp.itemH * 0.8);
        customLayout.getLayoutParams().height = (int) (lp.itemH * 0.8);
        smsLayout.getLayoutParams().height = (int) (lp.itemH * 0.8);
        emailLayout.getLayoutParams().height = (int) (lp.itemH * 0.8);
        pushLayout.getLayoutParams().height = (int) (lp.itemH * 0.8);
    }

    /**
     * Builds the title bar with a back label and a right-hand confirm button, sizes it from the
     * app-wide LayoutProportion, and adds a progress overlay as tall as the screen.
     */
    private void initNavigationBar() {
        // lp must be fetched first, because the heights below and all of initBody read it.
        lp = CAMApp.getInstance().getProportion();
        layout = (RelativeLayout) this.findViewById(R.id.layout);
        titleLayout = (RelativeLayout) this.findViewById(R.id.navigation_title_layout);
        title = (TextView) this.findViewById(R.id.navigation_title);
        body = (RelativeLayout) this.findViewById(R.id.navigation_body);
        backLayout = (RelativeLayout) this.findViewById(R.id.navigation_back_layout);
        backIcon = (ImageView) this.findViewById(R.id.navigation_back_icon);
        backText = (TextView) this.findViewById(R.id.navigation_back_text);
        rightLayout = (RelativeLayout) this.findViewById(R.id.navigation_right_layout);
        rightLayout.setVisibility(View.VISIBLE);
        TextView rightText = (TextView) this.findViewById(R.id.navigation_right_text);
        rightText.setText(R.string.action_ok);
        backText.setText(BACK);
        title.setText(TITLE);
        titleLayout.getLayoutParams().height = lp.titleH;
        backIcon.getLayoutParams().height = lp.title_backH;
        backIcon.getLayoutParams().width = lp.title_backW;
        progressbar =
                (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.progressbar_file, null);
        Helper.setProgressFor6((ProgressBar) progressbar.findViewById(R.id.progressbar));
        pbLayout = (RelativeLayout) progressbar.findViewById(R.id.progressbar_layout);
        pbText = (TextView) progressbar.findViewById(R.id.progress_text);
        pbLayout.getLayoutParams().height = lp.screenH;
        layout.addView(progressbar);
        rightLayout.setOnClickListener(new ConfirmListener());
    }

    /**
     * Selecting an offset switches to advance mode and clears the custom time text. Only the row
     * for this listener's value is marked. The value is always one of the eight passed in
     * listener().
     */
    private class RemindAdvanceListener implements OnClickListener {
        private int advance;

        public RemindAdvanceListener(int _advance) {
            advance = _advance;
        }

        @Override
        public void onClick(View arg0) {
            cancelAllRemindTime();
            custom.setText("");
            remindType = EXTRA_REMIND_TYPE_ADVANCE;
            switch (advance) {
                case -1:
                    advanceMinutes = -1;
                    no.setBackgroundResource(R.drawable.selected);
                    break;
                case 5:
                    advanceMinutes = 5;
                    five.setBackgroundResource(R.drawable.selected);
                    break;
                case 10:
                    advanceMinutes = 10;
                    ten.setBackgroundResource(R.drawable.selected);
                    break;
                case 15:
                    advanceMinutes = 15;
                    fifteen.setBackgroundResource(R.drawable.selected);
                    break;
                case 30:
                    advanceMinutes = 30;
                    thirty.setBackgroundResource(R.drawable.selected);
                    break;
                case 60:
                    advanceMinutes = 60;
                    sixty.setBackgroundResource(R.drawable.selected);
                    break;
                case 120:
                    advanceMinutes = 120;
                    twohour.setBackgroundResource(R.drawable.selected);
                    break;
                case 1440:
                    advanceMinutes = 1440;
                    oneday.setBackgroundResource(R.drawable.selected);
                    break;
            }
            // Re-evaluates the method section, so choosing "no reminder" hides it and any other
            // offset shows it. The method list itself is kept.
            initRemindMethod(remindMethods);
        }
    }

    /**
     * Confirms only when there is no reminder or at least one delivery method is chosen. Otherwise
     * it passes a prompt to T.showShort and stays open. For example, an advance of 15 with methods
     * [0, 2] returns type 9700, value 15 and method [0, 2].
     */
    private class ConfirmListener implements OnClickListener {

        @Override
        public void onClick(View arg0) {
            if (((remindType == EXTRA_REMIND_TYPE_ADVANCE && advanceMinutes == -1)
                    || (remindMethods != null && remindMethods.size() != 0))) {
                Intent result = new Intent();
                // Any mode other than advance, including the 0 left when the Intent had no "type",
                // is reported as an absolute time carrying the current remind value.
                if (remindType == EXTRA_REMIND_TYPE_ADVANCE) {
                    result.putExtra(EXTRA_REMIND_TYPE, EXTRA_REMIND_TYPE_ADVANCE);
                    result.putExtra(EXTRA_REMIND_ADVANCE_VALUE, advanceMinutes);
                } else {
                    result.putExtra(EXTRA_REMIND_TYPE, EXTRA_REMIND_TYPE_TIME);
                    result.putExtra(EXTRA_REMIND_TIME_VALUE, remind);
                }
                // The method list is returned in both modes, even with "no reminder", and it may
                // be null in that case.
                result.putExtra("method", remindMethods);
                setResult(RESULT_OK, result);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            } else {
                T.showShort(MeetRemindActivity.this,"请至少选择一种提醒方式");
            }
        }
    }

    /**
     * Toggles one delivery method. The icon's visibility is the source of truth, and the list is
     * updated to match: a visible icon means remove, and a hidden icon means add.
     */
    private class RemindMethodListener implements OnClickListener {
        private int method;

        public RemindMethodListener(int _method) {
            method = _method;
        }

        @Override
        public void onClick(View arg0) {
            // The list is null when the caller passed no "method" extra.
            if (remindMethods == null) {
                remindMethods = new ArrayList<Integer>();
            }
            switch (method) {
                case 0:
                    if (smsIv.getVisibility() == View.VISIBLE) {
                        smsIv.setVisibility(View.GONE);
                        // Integer.valueOf makes remove match by value. Calling remove(0) would
                        // instead remove the element at index 0. Only one occurrence is removed if
                        // the incoming list held duplicates.
                        remindMethods.remove(Integer.valueOf(0));
                    } else {
                        smsIv.setVisibility(View.VISIBLE);
                        remindMethods.add(Integer.valueOf(0));
                    }
                    break;
                case 1:
                    if (emailIv.getVisibility() == View.VISIBLE) {
                        emailIv.setVisibility(View.GONE);
                        remindMethods.remove(Integer.valueOf(1));
                    } else {
                        emailIv.setVisibility(View.VISIBLE);
                        remindMethods.add(Integer.valueOf(1));
                    }
                    break;
                case 2:
                    if (pushIv.getVisibility() == View.VISIBLE) {
                        pushIv.setVisibility(View.GONE);
                        remindMethods.remove(Integer.valueOf(2));
                    } else {
                        pushIv.setVisibility(View.VISIBLE);
                        remindMethods.add(Integer.valueOf(2));
                    }
                    break;
            }
        }
    }

}
