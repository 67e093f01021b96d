/*
 * Shows the user's attendance for a month on a collapsible calendar, plus the detail of the day
 * picked on it. Each resume or month change posts the six-week grid range to the attendance
 * endpoint on a shared thread pool. getMyAttendance stores the per-day lists, and setAttendData
 * turns the calendar list into the date-keyed JSON that the calendar view draws. Picking a day
 * fills the detail panel from attendanceList, and when the day differs from reqCurrentTime it asks
 * GetAddCheckByDateTask which action button to show, answered through addCheckJudgeHandler. The
 * calendar manager is created in initView and must exist before initEvent, onResume and the date
 * helpers use it.
 */
package com.cyvonia.cam.android.phone.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.customform.plugin.camera.video.maker.util.StringUtils;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.patchcheck.activity.PatcheckActivity;
import com.cyvonia.cam.android.patchclock.activity.PatchClockFormActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.adapter.AttendFormAdapter;
import com.cyvonia.cam.android.phone.asynctask.DoQueryAttendenceTask;
import com.cyvonia.cam.android.phone.attend.managerlist.AbnormalChecked;
import com.cyvonia.cam.android.phone.attend.managerlist.DataAttend;
import com.cyvonia.cam.android.phone.bean.AttendanceCalendar;
import com.cyvonia.cam.android.phone.checklist.ChecklistIntent;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.remind.FunctionRedDotTask;
import com.cyvonia.cam.android.phone.task.GetAddCheckByDateTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.utils.calendar.CollapseCalendarView;
import com.cyvonia.cam.android.utils.calendar.LocalDate;
import com.cyvonia.cam.android.utils.calendar.manager.CalendarManager;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAttendActivity extends BaseWatcherActivity {
    private CollapseCalendarView mCalendarView;
    private RelativeLayout title_layout, explan_layout, baffle_layout,
            checkRecordLay;
    private TextView abnormaltext_tv, attFixTipTv, patcheck_tv;
    private TextView checkRecordTv;
    private ImageView abnormaltext_iv, checkRecordIcon;
    private ForScrollListView formListView;
    private CalendarManager manager;
    private LayoutProportion lp;
    private RelativeLayout goback_iv;
    private TextView back_tv;
    private RequestURL requestUrl;
    private SimpleDateFormat sdf;
    /**
     * Date-keyed calendar data, rebuilt by setAttendData on each successful load, so keys from an
     * earlier month never carry over.
     */
    private JSONObject check_json;
    /**
     * Per-day detail records from the last successful load. They are replaced wholesale and
     * searched by onDateSelected and goCheckList.
     */
    private ArrayList<DataAttend> attendanceList = new ArrayList<DataAttend>();
    /**
     * Per-day calendar marks from the last successful load, used as the input to setAttendData.
     */
    private ArrayList<AttendanceCalendar> calendarList = new ArrayList<AttendanceCalendar>();
    private String backStr;
    private TextView readDot;
    /**
     * Local-time milliseconds of the day last sent to GetAddCheckByDateTask. 0 means no request is
     * in force, and a failed reply resets it to 0 so that picking the same day again retries.
     */
    private long reqCurrentTime = 0;
    /**
     * Starts true, so onResume skips the red-dot refresh until a reply to addCheckJudgeHandler
     * reports false.
     */
    private boolean isCyvonia = true;

    /**
     * Receives GetAddCheckByDateTask's answer for the selected day. what 0 carries the flags in
     * the bundle; any other value is treated as a failure.
     */
    private final Handler addCheckJudgeHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (0 == msg.what) {
                Bundle bundle = msg.getData();
                // The "cyvonia" flag also decides in onResume whether the red dot is refreshed, so
                // it is stored in the field rather than kept local.
                isCyvonia = bundle.getBoolean("cyvonia");
                boolean isCorrect = bundle.getBoolean("correct");
                boolean isShowPatcheck = bundle.getBoolean("patchcheck");
                if (isCyvonia) {
                    // When both "patchcheck" and "correct" are true, only the "补签" button is set
                    // up, because this branch is checked first.
                    if (isShowPatcheck) {
                        patcheck_tv.setVisibility(View.VISIBLE);
                        patcheck_tv.setText("补签");
                        patcheck_tv.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(MyAttendActivity.this,
                                        PatchClockFormActivity.class);
                                intent.putExtra("from", 4);
                                // Passes the day that was requested, so the form opens for the
                                // selected date.
                                intent.putExtra("extra_time", reqCurrentTime);
                                startActivity(intent);
                                overridePendingTransition(R.anim.push_left_in,
                                        R.anim.push_left_out);
                            }
                        });
                    } else {
                        // "修正" opens the same checklist screen that tapping the detail panel or
                        // the check record row opens.
                        if (isCorrect) {
                            patcheck_tv.setText("修正");
                            patcheck_tv.setVisibility(View.VISIBLE);
                            patcheck_tv.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    goCheckList();
                                }
                            });
                        } else {
                            patcheck_tv.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // In this branch the count is refreshed on the red dot, and the button's
                    // visibility follows CAMApp.isPatcheckApplyOpen instead of the reply's flags.
                    doGetRedDot();
                    if (isPatcheckVisible()) {
                        patcheck_tv.setVisibility(View.VISIBLE);
                    } else {
                        patcheck_tv.setVisibility(View.GONE);
                    }
                    patcheck_tv.setText("修正记录");
                    patcheck_tv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(MyAttendActivity.this,
                                    PatcheckActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);
                        }
                    });
                }

            } else {
                // Clearing the timestamp lets onDateSelected send a fresh request when the same
                // day is picked again.
                reqCurrentTime = 0;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the system bar setup is in place before the window
        // content is created.
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myattend);
        backStr = getIntent().getStringExtra("back");
        // Uses the same pattern as the keys setAttendData writes, and must be set before any data
        // arrives.
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Fetched before initView, which sizes the back image and the icons from it.
        lp = CAMApp.getInstance().getProportion();
        initView();
        initEvent();
    }

    @Override
    protected void onResume() {
        // Reloads the whole visible grid for the selected month each time the screen comes back,
        // so changes made in the screens opened from here show up.
        getAttendData(getStartTime().toString(), getFinishTime().toString(), 1);
        if (!isCyvonia) {
            doGetRedDot();
        }
        super.onResume();
    }

    /**
     * Shows the cached count for key 31 at once, then starts FunctionRedDotTask for that key.
     * refreshRedDot redraws from the same map when the task replies.
     */
    private void doGetRedDot() {
        int readnum = CAMApp.getInstance().getRedDotMap().get(31);
        if (readnum > 0) {
            readDot.setText("" + readnum);
            readDot.setVisibility(View.VISIBLE);
        } else {
            readDot.setVisibility(View.GONE);
        }

        FunctionRedDotTask rdTask = new FunctionRedDotTask(this, refreshRedDot,
                null);
        rdTask.exe(new int[] { 31 }, 0);
    }

    /**
     * Runs when FunctionRedDotTask replies. A count above zero is shown as its number; zero or
     * less hides the dot.
     */
    private Handler refreshRedDot = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int readnum = CAMApp.getInstance().getRedDotMap().get(31);
            if (readnum > 0) {
                readDot.setText("" + readnum);
                readDot.setVisibility(View.VISIBLE);
            } else {
                readDot.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Binds views, sizes the icons from the screen proportions, sets the back label and creates
     * the calendar manager. Called once from onCreate before initEvent, which relies on these
     * fields.
     */
    public void initView() {
        mCalendarView = (CollapseCalendarView) findViewById(R.id.myattend_calendarview);
        mCalendarView.setNormalIcon4duihao();
        mCalendarView.setShowAbText(true);
        // The overlay with the progress bar is inflated here and added into baffle_layout.
        // Helper.waitingOn and waitingOff toggle it around each load.
        View progressLayout = LayoutInflater.from(this).inflate(
                R.layout.baffle_plate, null);
        ProgressBar progressBar = (ProgressBar) progressLayout
                .findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progressBar);
        title_layout = (RelativeLayout) findViewById(R.id.myattend_title);
        explan_layout = (RelativeLayout) findViewById(R.id.myattend_explan);
        baffle_layout = (RelativeLayout) findViewById(R.id.myattend_baffle);
        abnormaltext_tv = (TextView) findViewById(R.id.myattend_abnormaltext);
        attFixTipTv = (TextView) findViewById(R.id.myattend_attfixtip);
        checkRecordTv = (TextView) this.findViewById(R.id.check_record_tv);
        abnormaltext_iv = (ImageView) findViewById(R.id.myattend_abnormalicon);
        checkRecordLay = (RelativeLayout) findViewById(R.id.check_record_lay);
        formListView = (ForScrollListView) findViewById(R.id.attend_form_list);
        checkRecordIcon = (ImageView) findViewById(R.id.check_record_icon);
        patcheck_tv = (TextView) findViewById(R.id.myattend_patcheck);
        goback_iv = (RelativeLayout) findViewById(R.id.myattend_goback_more_list);
        Helper.setHeightAndWidth(
                (ImageView) findViewById(R.id.myattend_goback_list_img),
                lp.title_backH, lp.title_backW);
        back_tv = (TextView) findViewById(R.id.myattend_back_text);
        readDot = (TextView) findViewById(R.id.myattend_patchek_dot);
        // Both icons are square at 0.05598 of the screen width. For a 1080-pixel-wide screen that
        // is 1080 × 0.05598 = 60.46, truncated to 60 pixels.
        abnormaltext_iv.getLayoutParams().height = (int) (lp.screenW * 0.05598f);
        abnormaltext_iv.getLayoutParams().width = (int) (lp.screenW * 0.05598f);
        checkRecordIcon.getLayoutParams().height = (int) (lp.screenW * 0.05598f);
        checkRecordIcon.getLayoutParams().width = (int) (lp.screenW * 0.05598f);

        // The caller may pass a "back" extra to label the back button; without it the label is
        // "返回".
        if (!StringUtil.isEmpty(backStr)) {
            back_tv.setText(backStr);
        } else {
            back_tv.setText("返回");
        }
        baffle_layout.addView(progressLayout);
        // Starts on today in month mode. The navigable range runs from today moved to year 100 up
        // to a hundred years ahead.
        manager = new CalendarManager(LocalDate.now(), CalendarManager.State.MONTH,
                LocalDate.now().withYear(100), LocalDate.now().plusYears(100));
        manager.setIsChangeView(false);
        // This is the default action until addCheckJudgeHandler replaces the listener for the
        // selected day.
        patcheck_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MyAttendActivity.this, PatcheckActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        
        // Measuring with unspecified specs lets the calendar compute its natural size before its
        // first layout pass.
        int width = View.MeasureSpec.makeMeasureSpec(0,  
                        View.MeasureSpec.UNSPECIFIED);  
        int height = View.MeasureSpec.makeMeasureSpec(0,  
                        View.MeasureSpec.UNSPECIFIED);  
        mCalendarView.measure(width, height);
    }

    private void initEvent() {
        goback_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });

        // Each month change reloads the new grid. populateLayout redraws at once with the data
        // already held, and getMyAttendance redraws again when the reply comes in.
        manager.setMonthChangeListener(new CalendarManager.OnMonthChangeListener() {

            @Override
            public void monthChange(String changeDate, LocalDate selectedDate) {
                getAttendData(getStartTime().toString(), getFinishTime()
                        .toString(), 1);
                mCalendarView.populateLayout();
            }
        });

        mCalendarView.setDateSelectListener(new CollapseCalendarView.OnDateSelect() {
            @Override
            public void onDateSelected(LocalDate date) {
                // Only a day different from the last request triggers a new one. The button is
                // hidden until the reply decides its text and action.
                if (reqCurrentTime != date.getLocalTimeMillis()) {
                    patcheck_tv.setVisibility(View.GONE);
                    reqCurrentTime = date.getLocalTimeMillis();
                    GetAddCheckByDateTask task = new GetAddCheckByDateTask(
                            MyAttendActivity.this, addCheckJudgeHandler, null);
                    task.exe(reqCurrentTime);
                }
                // Resets the panel's icon, text colour, background and fix tip before it is filled
                // for the chosen day.
                abnormaltext_iv.setVisibility(View.VISIBLE);
                abnormaltext_tv.setTextColor(Color.rgb(0, 0, 0));
                explan_layout.setBackgroundColor(Color.rgb(255, 255, 255));
                attFixTipTv.setVisibility(View.GONE);
                DataAttend dataAttend = null;
                // Matches on day of month and month of year only, and the first entry in list
                // order wins.
                for (int i = 0; i < attendanceList.size(); i++) {
                    LocalDate ld = new LocalDate(attendanceList.get(i).getDate());
                    LocalDate ld2 = new LocalDate(date.getDate().getTime());
                    if (ld.getDayOfMonth() == ld2.getDayOfMonth()
                            && ld.getMonthOfYear() == ld2.getMonthOfYear()) {
                        dataAttend = attendanceList.get(i);
                        break;
                    }
                }
                if (dataAttend != null) {
                    String abnormal = "" + dataAttend.getPrincipal();
                    String more = dataAttend.getAdditional();
                    // The additional text loses everything from its last newline on, so "a\nb\n"
                    // becomes "a\nb". With no newline, lastIndexOf gives -1 and substring throws;
                    // the catch swallows this and the text is appended unchanged.
                    if (!StringUtil.isEmpty(more)) {
                        try {
                            more = more.substring(0, more.lastIndexOf("\n"));
                        } catch (Throwable e) {
                        }
                        abnormal = abnormal + "\n" + more;
                    }
                    abnormaltext_tv.setText(abnormal);
                    if (dataAttend.getAbnormallist() != null
                            && dataAttend.getAbnormallist().size() > 0) {
                        abnormaltext_iv
                                .setBackgroundResource(R.drawable.attend_checkerror_icon);

                        // The day counts as normal when every result is empty or contains "正常".
                        // One non-empty result without it keeps the error icon.
                        boolean isNormal = true;
                        for (AbnormalChecked abnormalChecked : dataAttend
                                .getAbnormallist()) {
                            if (StringUtils.isNotEmpty(abnormalChecked
                                    .getResult())
                                    && abnormalChecked.getResult().indexOf(
                                            "正常") == -1) {
                                isNormal = false;
                                break;
                            }
                        }
                        if (isNormal) {
                            abnormaltext_iv
                                    .setBackgroundResource(R.drawable.attend_checknormal_icon);
                        } else {
                            abnormaltext_iv
                                    .setBackgroundResource(R.drawable.attend_checkerror_icon);
                        }
                        // The fix tip needs both the global patch-apply switch and at least one
                        // abnormal entry marked enableModify.
                        boolean isattFix = false;
                        if (CAMApp.isPatcheckApplyOpen) {
                            for (AbnormalChecked abnormalChecked : dataAttend
                                    .getAbnormallist()) {
                                if (abnormalChecked.enableModify) {
                                    isattFix = true;
                                    break;
                                }
                            }
                        }
                        if (isattFix) {
                            attFixTipTv.setVisibility(View.VISIBLE);
                        } else {
                            attFixTipTv.setVisibility(View.GONE);
                        }
                    } else {
                        abnormaltext_iv
                                .setBackgroundResource(R.drawable.attend_checknormal_icon);
                    }
                    if (dataAttend.isHideAttendance()) {
                        explan_layout.setVisibility(View.GONE);
                    } else {
                        explan_layout.setVisibility(View.VISIBLE);
                    }
                    // The check record row appears only when the day has a non-empty record
                    // string. Its text is that string.
                    if (!StringUtil.isEmpty(dataAttend.getCheckRecordStr())) {
                        checkRecordLay.setVisibility(View.VISIBLE);
                        checkRecordTv.setText(dataAttend.getCheckRecordStr());
                    } else {
                        checkRecordLay.setVisibility(View.GONE);
                    }

                    // A fresh adapter is set for each selection, so rows from the previous day are
                    // never kept.
                    if (dataAttend.getFormlist() != null
                            && dataAttend.getFormlist().size() > 0) {
                        formListView.setVisibility(View.VISIBLE);
                        formListView.setDividerHeight(0);
                        AttendFormAdapter formAdapter = new AttendFormAdapter(MyAttendActivity.this, dataAttend.getFormlist());
                        formListView.setAdapter(formAdapter);
                        formAdapter.notifyDataSetChanged();
                    } else {
                        formListView.setVisibility(View.GONE);
                    }
                } else {
                    // When no record matches the day, the check record row, the explanation panel
                    // and the form list are all hidden.
                    checkRecordLay.setVisibility(View.GONE);
                    explan_layout.setVisibility(View.GONE);
                    formListView.setVisibility(View.GONE);
                }
            }
        });

        checkRecordLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goCheckList();
            }
        });
        explan_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goCheckList();
            }
        });
    }

    /**
     * Collects the records whose date equals the selected day to the millisecond and hands them to
     * the checklist screen through CAMApp. Only records with a non-null abnormal list go into the
     * list, while setDataAttend runs for every match, so the last match is the one stored. The
     * month passed is getMonthOfYear() + 1.
     */
    private void goCheckList() {
        int day = manager.getSelectedDay().getDayOfMonth();
        int month = manager.getSelectedDay().getMonthOfYear() + 1;
        int year = manager.getSelectedDay().getYear();
        ArrayList<DataAttend> dataAttendList = new ArrayList<DataAttend>();
        for (int i = 0; i < attendanceList.size(); i++) {
            if (manager.getSelectedDay().getDate().getTime() == attendanceList.get(i).getDate()) {
                if (attendanceList.get(i).getAbnormallist() != null) {
                    dataAttendList.add(attendanceList.get(i));
                }
                CAMApp.getInstance().setDataAttend(attendanceList.get(i));
            }
        }
        CAMApp.getInstance().setDataAttendList(dataAttendList);
        startActivity(ChecklistIntent.createIntent(MyAttendActivity.this,
                year, month, day));
    }

    /**
     * Receives DoQueryAttendenceTask's result. Both branches switch off the waiting overlay that
     * getAttendData switched on.
     */
    public Handler getMyAttendance = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                Helper.waitingOff(baffle_layout);
                Bundle bundle = msg.getData();
                attendanceList = new ArrayList<DataAttend>();
                calendarList = new ArrayList<AttendanceCalendar>();
                // The two lists come from the bundle under "myattendance" and "attendancecalendar"
                // and replace the ones held before.
                attendanceList = (ArrayList<DataAttend>) bundle
                        .getSerializable("myattendance");
                calendarList = (ArrayList<AttendanceCalendar>) bundle
                        .getSerializable("attendancecalendar");
                setAttendData(calendarList);
            } else {
                // On failure the calendar is reinitialised and redrawn from the manager without
                // new array data being set.
                Toast.makeText(MyAttendActivity.this,
                        "请求数据失败", Toast.LENGTH_LONG).show();
                mCalendarView.init(manager);
                mCalendarView.populateLayout();
                Helper.waitingOff(baffle_layout);
            }
        }
    };

    /**
     * Builds check_json with two keys per day, both derived from its "yyyy-MM-dd" date. The date
     * itself maps to an object with "type", "mark" and "hideReadDot". The date plus "abnormallist"
     * maps to an array of {"abnormal": detail} objects, so a day with two detail strings yields an
     * array of two such objects.
     */
    public void setAttendData(ArrayList<AttendanceCalendar> calendarList) {

        check_json = new JSONObject();
        for (int i = 0; i < calendarList.size(); i++) {
            try {
                JSONObject jo = new JSONObject();
                JSONArray ja = new JSONArray();
                // type is 1 when isIsexcep() is false and 3 when it is true. The detail array is
                // built the same way in both branches.
                if (!calendarList.get(i).isIsexcep()) {
                    jo.put("type", 1);
                    int abnormallength = calendarList.get(i).getDetail().size();
                    for (int j = 0; j < abnormallength; j++) {
                        JSONObject jo2 = new JSONObject();
                        jo2.put("abnormal", calendarList.get(i).getDetail()
                                .get(j));
                        ja.put(jo2);
                    }
                    check_json.put(
                            sdf.format(calendarList.get(i).getDate())
                                    + "abnormallist", ja);
                } else {
                    jo.put("type", 3);
                    int abnormallength = calendarList.get(i).getDetail().size();
                    for (int j = 0; j < abnormallength; j++) {
                        JSONObject jo2 = new JSONObject();
                        jo2.put("abnormal", calendarList.get(i).getDetail()
                                .get(j));
                        ja.put(jo2);
                    }
                    check_json.put(
                            sdf.format(calendarList.get(i).getDate())
                                    + "abnormallist", ja);
                }
                jo.put("mark", calendarList.get(i).getMark());
                jo.put("hideReadDot", calendarList.get(i).isHideAttendance());
                check_json
                        .put(sdf.format(calendarList.get(i).getDate()), jo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // init and populateLayout follow setArrayData so that the calendar draws from the new
        // data.
        mCalendarView.setArrayData(check_json);
        mCalendarView.init(manager);
        mCalendarView.populateLayout();
    }

    /**
     * Posts a UTF-8 JSON body with "filter", "starttime_s" and "finishtime_s" to the attendance
     * path, then runs DoQueryAttendenceTask on the unlimited pool; getMyAttendance gets the
     * result. The overlay is switched on first and stays up until that handler runs.
     */
    public void getAttendData(String start, String finish, int filter) {
        Helper.waitingOn(baffle_layout);
        HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.Att));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("filter", filter);
            jsonObject.put("starttime_s", start);
            jsonObject.put("finishtime_s", finish);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringEntity se = null;
        try {
            se = new StringEntity(jsonObject.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        request.setEntity(se);
        HttpJson httpJson = new HttpJson(request);
        DoQueryAttendenceTask doquery = new DoQueryAttendenceTask(
                MyAttendActivity.this, getMyAttendance);
        doquery.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(),
                httpJson);
    }

    /**
     * Copies the "abnormal" string of each object into an array of the same length. An element
     * whose read fails is printed and left null.
     */
    public String[] setAbnormalText(JSONArray abnormal) {
        int jsonLength = abnormal.length();
        String[] abStr = new String[jsonLength];
        for (int i = 0; i < jsonLength; i++) {
            try {
                abStr[i] = abnormal.getJSONObject(i).getString("abnormal");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return abStr;
    }

    public String[] setNormalText(JSONArray normal) {
        return null;
    }

    /**
     * 能否显示补签按钮
     */
    private boolean isPatcheckVisible() {
        return CAMApp.isPatcheckApplyOpen;
    }

    /**
     * Returns day-of-week 1 of the week that holds the first of the selected month, which is the
     * first cell of the grid.
     */
    private LocalDate getStartTime() {
        LocalDate startTime = new LocalDate(manager.getSelectedDay()
                .withDayOfMonth(1).getDate().getTime());
        LocalDate endTime = new LocalDate(manager
                .getSelectedDay()
                .withDayOfMonth(
                        manager.getSelectedDay().dayOfMonth()
                                .getMaximumValue()).getDate().getTime());
        startTime = startTime.withDayOfWeek(1);
        startTime.plusDays(41);
        return startTime;
    }

    /**
     * Moves the same start day forward 41 days to the last cell of a 42-day, six-row grid. If the
     * start is day S, the requested range is S through S+41 inclusive.
     */
    private LocalDate getFinishTime() {
        LocalDate finishTime = new LocalDate(manager.getSelectedDay()
                .withDayOfMonth(1).getDate().getTime());
        LocalDate endTime = new LocalDate(manager
                .getSelectedDay()
                .withDayOfMonth(
                        manager.getSelectedDay().dayOfMonth()
                                .getMaximumValue()).getDate().getTime());
        finishTime = finishTime.withDayOfWeek(1);
        return finishTime.plusDays(41);
    }
}
