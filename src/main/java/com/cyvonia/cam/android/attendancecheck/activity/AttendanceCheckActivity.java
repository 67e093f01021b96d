/*
 * Shows a calendar of attendance marks above a scrolling list of attendance records, both filled
 * from server requests. queryCalendar posts the range of the calendar grid, and
 * getAtdCheckDataHandler turns the returned daily summaries into calendar marks. DoQueryDengData
 * posts a two-week range around the selected day; getDengDate then adds staff and department
 * names, groups the records under date headers in dengesData, applies the current department or
 * staff filter and builds the adapter. Month changes and date selections start new requests only
 * once firstRefreshCander is set, and a day inside the loaded range just scrolls the list. Filter
 * choices return through onActivityResult, and an adapter message swaps in a no-data page that the
 * back button leaves.
 */
package com.cyvonia.cam.android.attendancecheck.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.attendancecheck.adapter.DengesAttendAdapter;
import com.cyvonia.cam.android.attendancecheck.model.AttendCheck;
import com.cyvonia.cam.android.attendancecheck.model.CollectList;
import com.cyvonia.cam.android.attendancecheck.task.AttendCheckTask;
import com.cyvonia.cam.android.attendancecheck.task.DoQueryDengesDataAsyncTask;
import com.cyvonia.cam.android.attendancecheck.task.getAtdCheckDataAsyncTask;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.AttendanceSelectDeptActivity;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.DataHolder;
import com.cyvonia.cam.android.utils.auth.AuthUtil;
import com.cyvonia.cam.android.utils.auth.GetManageDeptTask;
import com.cyvonia.cam.android.utils.calendar.CollapseCalendarView;
import com.cyvonia.cam.android.utils.calendar.LocalDate;
import com.cyvonia.cam.android.utils.calendar.manager.CalendarManager;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤页面
 *
 */
public class AttendanceCheckActivity extends BaseWatcherActivity {
    private String backStr;
    private TextView backTv;// 返回文字
    private ImageView back_image;
    private RelativeLayout back_layout;
    private ListView attendanceList; // 考勤list
    private SimpleDateFormat df_date = new SimpleDateFormat("M月d日");
    private CollapseCalendarView mCalendarView; // 横向日历
    private CalendarManager mManager;
    private RelativeLayout body_layout; // 包括了list+mCalendarView
    private RelativeLayout nodata_layout;
    private RelativeLayout attendlist_layout;
    private RelativeLayout nodataTop_layout;// 无数据页面顶部空出的部分
    private ImageView nodata_iv;
    private TextView titleName_TV;
    private RelativeLayout title_layout;
    /** 标题和筛选、删除图片 begin */
    private LinearLayout deptDel_layout;
    private RelativeLayout deptName_layout;
    private RelativeLayout screen_iv_layout;
    private TextView deptName_tv;
    private ImageView screen_iv;// 三角
    private View deptName_line;
    private Button alphaView;
    /** 标题和筛选、删除图片 end */
    private LayoutProportion lp; // 各控件的宽高控制变量
    /**
     * Labels handed to the calendar for days marked normal and abnormal.
     */
    private String NormalText = "无异常";
    private String AbnormalText = "有异常";
    /**
     * Title text of the list page; the back handlers compare the title with it to tell the list
     * page from the no-data page.
     */
    private final String ATTENDANCECHECK = "考勤查看";
    /**
     * Department filter; when it is set, it takes priority over staffId in every filter below.
     */
    private String deptName = null; // 被选中的部门名称
    /**
     * Staff filter, used only when deptName is empty; each filter choice clears the other.
     */
    private String staffId = null; // 被选中的员工ID
    /**
     * Cached result of the managed-department request, so the request runs only while this is null
     * or empty.
     */
    private ArrayList<Dept> manageDepts; // 被当前用户管理的部门
    private boolean canChange = true;
    /**
     * List the adapter shows: records plus date header rows and blank filler rows; every filter
     * reads from it.
     */
    private ArrayList<AttendCheck> dengesData = new ArrayList<AttendCheck>(); // 所有数据
    /**
     * Raw records from the last list request, after addStaffNameInto has dropped records with
     * unknown staff.
     */
    private ArrayList<AttendCheck> dengesDataList = new ArrayList<AttendCheck>();
    /**
     * Result of the department filter, handed to the adapter.
     */
    private ArrayList<AttendCheck> deptAudiList = new ArrayList<AttendCheck>();
    private DengesAttendAdapter adapter;
    private JSONObject attendance_json;
    private RelativeLayout baffleLayout;// 加载遮罩
    /**
     * Day passed in through the app; after the first successful summary the calendar jumps to it
     * and the value is reset to 0 so this happens once.
     */
    private long pushDate; // 传过来的考勤日期
    /**
     * Stays false until 500 ms after the first summary reply; until then month changes and date
     * selections start no new requests.
     */
    private boolean firstRefreshCander = false;
    private ArrayList<CollectList> sumList;
    /**
     * yyyy-MM-dd format, used for the day keys of the calendar mark JSON.
     */
    private SimpleDateFormat sdf;
    /**
     * Compared with saveSelectMonty by reference, not by value, to decide whether to collapse the
     * month view.
     */
    private LocalDate saveChangeMonth; // 月份切换时的日期
    private LocalDate saveSelectMonty; // 选中的日期
    /**
     * Range of the last list request, set in DoQueryDengData; onDateSelected checks against it to
     * decide between scrolling and a new request.
     */
    private long saveStartTime;
    private long saveFinishtime;

    // 考勤汇总请求
    private Handler getAtdCheckDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:// 汇总请求成功
                    // The loading mask is closed on both outcomes; other message codes leave it
                    // on.
                    Helper.waitingOff(baffleLayout);
                    // 关闭等待框
                    sumList = (ArrayList<CollectList>) msg.obj;
                    setCheckData(sumList);
                    if (pushDate > 0) {// 有传入日期时定位到该日
                        mCalendarView.changeDate(pushDate);
                        // Reset so that later summaries, for example after a month change, do not
                        // jump back to the passed-in day.
                        pushDate = 0;
                    }
                    break;
                case 2:// 汇总请求失败
                    Helper.waitingOff(baffleLayout);
                    Toast.makeText(AttendanceCheckActivity.this, "获取汇总信息失败", 1).show();
                    // On failure the calendar is still set up and drawn, only without marks from
                    // this reply.
                    mCalendarView.init(mManager);
                    mCalendarView.populateLayout();
                    break;
            }
            // Runs after any message, so the first reply, success or failure, switches on the
            // query callbacks 500 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    firstRefreshCander = true;
                }
            }, 500);
        }
    };
    // 考勤记录列表请求
    private Handler getDengDate = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The mask is closed before the switch, so it closes for every reply code.
            Helper.waitingOff(baffleLayout);

            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    // Clears the previous record list before the reference is replaced with the
                    // new one from the bundle key list.
                    dengesDataList.clear();
                    dengesDataList = (ArrayList<AttendCheck>) bundle.get("list");

                    if (dengesDataList.size() > 0 && dengesDataList != null) {
                        // Drops records whose staff is not in the staff map and fills in staff and
                        // department names.
                        dengesDataList = addStaffNameInto(dengesDataList);
                        if (mManager.getState() == CalendarManager.State.MONTH) {
                            // Reference comparison: the month view collapses to the week view
                            // unless the selected date is the same object as the month-change
                            // date.
                            if (saveSelectMonty != saveChangeMonth) {
                                mManager.toggleView();
                                mCalendarView.populateLayout();
                            } else {
                                canChange = true;
                            }
                        }
                        // Rebuilds dengesData with headers and fillers; it must run before the
                        // filters, which read dengesData.
                        setDengesList(dengesDataList);
                        // Builds the list again under the current department filter, or the staff
                        // filter when no department is chosen. An empty filter shows every row.
                        deptAudiList = getDeptOfList(deptName);
                        if (StringUtil.isEmpty(deptName) && !StringUtil.isEmpty(staffId)) {
                            ArrayList<AttendCheck> staffList = new ArrayList<AttendCheck>();
                            for (AttendCheck attendCheck : dengesData) {
                                if (attendCheck != null && staffId.equals(attendCheck.getStaffid())) {
                                    staffList.add(attendCheck);
                                }
                            }
                            deptAudiList = staffList;
                        }
                        adapter = new DengesAttendAdapter(AttendanceCheckActivity.this, deptAudiList,
                                ChecklistHandler);
                        attendanceList.setDividerHeight(0);
                        attendanceList.setAdapter(adapter);

                        // Scrolls to the header of the selected day once the new adapter is
                        // attached.
                        gotoSelectList(saveSelectMonty);
                    } else {// 无数据时显示空列表
                        // While isCyvoniaStatistics is set, no blank filler rows are shown.
                        refeshListView(!CAMApp.isCyvoniaStatistics);
                    }
                    break;
                case 1:
                    Toast.makeText(AttendanceCheckActivity.this, "获取考勤记录失败", Toast.LENGTH_SHORT).show();
                    refeshListView(!CAMApp.isCyvoniaStatistics);
                    break;
            }
        }
    };

    /**
     * Handles results from AttendCheckTask, which only runs when isCyvoniaStatistics is set.
     * Matching records are added to the current adapter, using the same department-first, then
     * staff filter as the list.
     */
    public Handler checkHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (adapter != null) {
                // Clears the adapter's previous check rows before new ones are added.
                adapter.removeCheck();
            }
            switch (msg.what) {
                case 0:// 请求成功
                    ArrayList<AttendCheck> oldbeans = (ArrayList<AttendCheck>) msg.obj;
                    // A null or empty reply adds nothing, and control falls through to the
                    // empty-list check.
                    if (oldbeans != null && oldbeans.size() > 0) {
                        ArrayList<AttendCheck> beans = new ArrayList<AttendCheck>();
                        for (AttendCheck bean : oldbeans) {
                            if (!StringUtil.isEmpty(deptName)) {// 按部门筛选
                                if (deptName.equals(bean.getDeptName())) {
                                    beans.add(bean);
                                }
                            } else if (!StringUtil.isEmpty(staffId)) {// 按员工筛选
                                if (staffId.equals(bean.getStaffid())) {
                                    beans.add(bean);
                                }
                            } else {
                                beans.add(bean);
                            }
                        }
                        if (adapter == null) {
                            adapter = new DengesAttendAdapter(AttendanceCheckActivity.this, beans, ChecklistHandler);
                        } else {
                            // Appends to the adapter's existing rows instead of replacing the
                            // adapter.
                            adapter.getDengesData().addAll(beans);
                        }
                    }
                    break;
            }
            // refeshListView always assigns a new adapter, so the notify call below has an adapter
            // to work on even when none existed.
            if (adapter == null || adapter.getDengesData() == null || adapter.getDengesData().size() == 0) {
                refeshListView(true);
            }
            adapter.notifyDataSetChanged();
            // Closes the mask opened in onDateSelected before the 200 ms delay.
            Helper.waitingOff(baffleLayout);
        }
    };

    // 列表项请求显示无数据页面
    public Handler ChecklistHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 comes with a staffname string in the bundle and switches to the no-data page
            // titled with that name.
            if (msg.what == 1) {
                String staffName = msg.getData().getString("staffname");
                ShowNoneData(staffName);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set up before super.onCreate and the content view.
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendancecheck);
        // Optional text for the back button; initView falls back to a fixed label when it is
        // empty.
        backStr = getIntent().getStringExtra("back");
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Builds the calendar manager and sends the first summary request; the selection and list
        // request below depend on it.
        initView();
        pushDate = CAMApp.getInstance().getAttendDate();
        if (pushDate > 0) {
            // Selecting the passed-in day first makes the list range below be computed around that
            // day rather than today.
            mManager.selectDay(new LocalDate(pushDate));
        }
        // First list request: the week before the selected day's week through the end of that
        // week.
        DoQueryDengData(getAuditListStartTime(), getAuditListFinishTime());
    }

    public void initView() {
        lp = CAMApp.getInstance().getProportion();
        // On devices matched by isMX3 the calendar height is reduced by 48 dp.
        int cH = isMX3() ? lp.calendarH - DensityUtil.dip2px(this, 48) : lp.calendarH;
        RelativeLayout.LayoutParams cparams = new RelativeLayout.LayoutParams(lp.screenH, cH);
        // Loading view shown inside baffleLayout by Helper.waitingOn; it is added to the mask
        // further down.
        View view = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
        ProgressBar progressbar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progressbar1);

        alphaView = (Button) findViewById(R.id.alpha_layout);
        title_layout = (RelativeLayout) findViewById(R.id.attendancecheck_title);
        backTv = (TextView) findViewById(R.id.attendancecheck_list_back_tv);

        body_layout = (RelativeLayout) findViewById(R.id.attendance_body);
        nodata_layout = (RelativeLayout) findViewById(R.id.attendancecheck_none_layout);
        // list+calendar
        attendlist_layout = (RelativeLayout) findViewById(R.id.attendance_list_layout);
        nodataTop_layout = (RelativeLayout) findViewById(R.id.attendancecheck_top);
        attendanceList = (ListView) findViewById(R.id.attendance_list);
        attendanceList.setFadingEdgeLength(0);
        attendanceList.setCacheColorHint(0);
        // The blank area above the no-data image is 0.196 of the screen height.
        nodataTop_layout.getLayoutParams().height = (int) (lp.screenH * 0.1960784f);
        titleName_TV = (TextView) findViewById(R.id.title_name_text);
        nodata_iv = (ImageView) findViewById(R.id.attendancecheck_none_img);
        // The image width is a share of the screen width and its height is 0.833 of that width;
        // with screenW 1080 the width is 376 and the height 313.
        nodata_iv.getLayoutParams().width = (int) (lp.screenW * 0.34883672f);
        nodata_iv.getLayoutParams().height = (int) (nodata_iv.getLayoutParams().width * 0.8333333f);
        mCalendarView = (CollapseCalendarView) findViewById(R.id.attendance_calendarview);
        mCalendarView.setNormalIcon4ludian();
        mCalendarView.setNormalTextAndAbnormalText(NormalText, AbnormalText);
        deptName_layout = (RelativeLayout) findViewById(R.id.attendancecheck_screenGroup);
        deptDel_layout = (LinearLayout) findViewById(R.id.attendancecheck_canceldeptlayout);
        deptName_tv = (TextView) findViewById(R.id.attendancecheck_groupname);
        screen_iv = (ImageView) findViewById(R.id.attendancecheck_right);
        screen_iv_layout = (RelativeLayout) findViewById(R.id.attendancecheck_right_layout);
        ImageView deptDel_iv = (ImageView) findViewById(R.id.attendancecheck_canceldept);
        deptName_line = findViewById(R.id.attendancecheck_screenGroup_line);
        if (!StringUtil.isEmpty(backStr)) {
            backTv.setText(backStr);
        } else {
            backTv.setText("返回");
        }
        // 只管理一个部门时不显示筛选
        if (CAMApp.getInstance().getManagerDept().size() <= 1) {
            screen_iv_layout.setVisibility(View.GONE);
        } else {
            screen_iv_layout.setVisibility(View.VISIBLE);
        }
        // Starts on today in month view, with a range from today moved to year 100 up to 100 years
        // ahead.
        mManager = new CalendarManager(LocalDate.now(), CalendarManager.State.MONTH, LocalDate.now().withYear(100),
                LocalDate.now().plusYears(100));
        mManager.setMonthChangeListener(new CalendarManager.OnMonthChangeListener() {

            @Override
            public void monthChange(String title, LocalDate monthDate) {
                // canChange and saveChangeMonth record that the visible month has moved;
                // getDengDate and onDateSelected compare saveChangeMonth with the selected date.
                canChange = false;
                saveChangeMonth = monthDate;
                if (firstRefreshCander) {
                    // Requests marks for the whole grid of the new month, only after the initial
                    // load has finished.
                    queryCalendar(getStartTime().getDate().getTime(), getFinishTime().getDate().getTime());
                }
                mCalendarView.populateLayout();
            }
        });
        mCalendarView.setDateSelectListener(new CollapseCalendarView.OnDateSelect() {
            @Override
            public void onDateSelected(LocalDate date) {
                saveSelectMonty = date;

                // A date inside the range of the last list request is served from the loaded
                // records when there are any.
                if (date.getDate().getTime() >= saveStartTime && date.getDate().getTime() <= saveFinishtime) {
                    if (dengesDataList != null && dengesDataList.size() > 0) {
                        if (mManager.getState() == CalendarManager.State.MONTH) {
                            if (date != saveChangeMonth) {
                                mManager.toggleView();
                                mCalendarView.populateLayout();
                            } else {
                                canChange = true;
                            }
                        }
                        gotoSelectList(date);
                    } else {
                        if (firstRefreshCander) {
                            // No records loaded: requests the two-week range around the calendar
                            // manager's selected day.
                            DoQueryDengData(getAuditListStartTime(), getAuditListFinishTime());
                        }
                    }
                } else {
                    // Outside the loaded range: requests a new range, again only after the initial
                    // load has finished.
                    if (firstRefreshCander) {
                        DoQueryDengData(getAuditListStartTime(), getAuditListFinishTime());
                    }
                }
                // When isCyvoniaStatistics is set, the check records for the selected day are also
                // fetched after 200 ms. The task reads saveSelectMonty when it runs, so a later
                // selection inside that 200 ms wins.
                if (CAMApp.isCyvoniaStatistics) {
                    Helper.waitingOn(baffleLayout);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new AttendCheckTask(AttendanceCheckActivity.this, checkHandler, null).exe(saveSelectMonty
                                    .getDate().getTime());
                        }
                    }, 200);
                }
            }
        });

        // 列表滑动时将月视图收起为周视图
        attendanceList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // Any drag on the list collapses the month view to a week view.
                        if (mManager.getState() == CalendarManager.State.MONTH) {
                            {
                                mManager.toggleView();
                                mCalendarView.populateLayout();
                            }

                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the list, so it still scrolls.
                return false;
            }
        });
        baffleLayout = (RelativeLayout) findViewById(R.id.attendance_list_baffle);
        back_layout = (RelativeLayout) findViewById(R.id.back_layout);
        back_image = (ImageView) findViewById(R.id.back_list_img);
        Helper.setHeightAndWidth(back_image, lp.title_backH, lp.title_backW);
        // The mask starts hidden; Helper.waitingOn and waitingOff toggle it around each request.
        baffleLayout.addView(view);
        baffleLayout.setVisibility(View.GONE);
        // Initial summary request for the grid of the selected month; its reply sets
        // firstRefreshCander.
        queryCalendar(getStartTime().getDate().getTime(), getFinishTime().getDate().getTime());

        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // On the list page back leaves the screen; on the no-data page it returns to the
                // list.
                if (titleName_TV.getText().toString().equals(ATTENDANCECHECK)) {
                    onBackPressed();
                    AttendanceCheckActivity.this.finish();
                } else {
                    HideNoneData();
                }
            }
        });
        screen_iv_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int[] location = new int[2];
                title_layout.getLocationOnScreen(location);
                int screen_xPosition = location[0];
                // 弹窗位置在标题栏下方 55dp
                int screen_yPosition = location[1] + DensityUtil.dip2px(AttendanceCheckActivity.this, 55);
                showPopupWindow(title_layout, screen_xPosition, screen_yPosition);

                // Shows the overlay button behind the popup; a tap on it dismisses the popup, and
                // dismissing hides it again.
                alphaView.setVisibility(View.VISIBLE);
            }

        });

        // 取消筛选
        deptDel_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clears both filters and gives the adapter the full dengesData list again; it
                // relies on an adapter having been built by a list load.
                deptName = null;
                deptName_layout.setVisibility(View.GONE);
                deptName_line.setVisibility(View.GONE);
                adapter.updateAdapter(dengesData);
                staffId = null;
            }
        });
    }

    /**
     * 	显示筛选弹窗
     * */
    private void showPopupWindow(View view, final int screen_xPosition, final int screen_yPosition) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.choose_manipulate, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView choose_by_people = (TextView) contentView.findViewById(R.id.choose_by_people);
        TextView choose_by_department = (TextView) contentView.findViewById(R.id.choose_by_department);

        choose_by_people.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AttendanceCheckActivity.this, SelectStaffActivity.class);
                // Request code 6 is handled in onActivityResult as the staff choice.
                intent.putExtra("type", 1);
                startActivityForResult(intent, 6);
                popupWindow.dismiss();
            }

        });
        choose_by_department.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The managed departments are fetched on first use; GetManageDeptsHandler then
                // opens the picker and the cached list is used afterwards.
                if (manageDepts == null || manageDepts.size() <= 0) {
                    baffleLayout.setVisibility(View.VISIBLE);
                    new GetManageDeptTask(AttendanceCheckActivity.this, new GetManageDeptsHandler(baffleLayout,
                            popupWindow), null).getManageDept(84);
                } else {
                    gotoManageDepts(manageDepts);
                }
                popupWindow.dismiss();
            }

        });

        alphaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                alphaView.setVisibility(View.GONE);
            }
        });
        // Shown at absolute screen coordinates, so the view passed in only supplies the window
        // token.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, screen_xPosition, screen_yPosition);
        popupWindow.update();
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every touch reach the popup's normal handling.
                return false;
            }
        });
        // Touches outside the popup can dismiss it, which in turn hides alphaView.
        popupWindow.setOutsideTouchable(true);

    }

    // 请求日历汇总数据
    public void queryCalendar(long saveStartTime, long FinishTime) {
        Helper.waitingOn(baffleLayout);
        JSONObject dengesjson = new JSONObject();
        try {
            dengesjson.put("starttime", saveStartTime);
            dengesjson.put("finishtime", FinishTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity stringentity = null;
        try {
            stringentity = new StringEntity(dengesjson.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.AtdCheck));
        post.setEntity(stringentity);
        getAtdCheckDataAsyncTask dengesTask = new getAtdCheckDataAsyncTask(AttendanceCheckActivity.this,
                getAtdCheckDataHandler, saveStartTime);
        dengesTask.execute(new HttpJson(post));
    }

    // 将汇总数据转换为日历标记
    public void setCheckData(ArrayList<CollectList> checkList) {
        attendance_json = new JSONObject();
        for (int i = 0; i < checkList.size(); i++) {
            try {
                JSONObject type = new JSONObject();
                if (checkList.get(i).getSitution() == 0) {
                    type.put("type", 0);
                } else if (checkList.get(i).getSitution() == 1) {
                    type.put("type", 3);
                }
                // Two summaries on the same day leave only the later one, because put replaces the
                // key.
                attendance_json.put(sdf.format(checkList.get(i).getDate()), type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The marks must be set before init and populateLayout so the redrawn calendar shows them.
        mCalendarView.setArrayData(attendance_json);
        mCalendarView.init(mManager);
        mCalendarView.populateLayout();
    }

    /** 请求考勤记录列表 */
    public void DoQueryDengData(long saveStartTime, long FinishTime) {
        Helper.waitingOn(baffleLayout);
        this.saveStartTime = saveStartTime;
        this.saveFinishtime = FinishTime;
        LocalDate startTime = new LocalDate(saveStartTime);
        LocalDate FinishTime1 = new LocalDate(FinishTime);
        JSONObject dengesjson = new JSONObject();
        try {
            dengesjson.put("starttime", saveStartTime);
            dengesjson.put("finishtime", FinishTime);
            // limit 0 is sent with every list request.
            dengesjson.put("limit", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity stringentity = null;
        try {
            stringentity = new StringEntity(dengesjson.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.AtdCheckList));
        post.setEntity(stringentity);

        // The reply reaches getDengDate: what 0 with the records under the bundle key list, what 1
        // on failure.
        DoQueryDengesDataAsyncTask dengesTask = new DoQueryDengesDataAsyncTask(AttendanceCheckActivity.this, getDengDate);
        dengesTask.execute(new HttpJson(post));

    }

    /**
     * 按日期插入分组标题，并在末尾补充空白项
     * @param dengesDataList
     */
    public void setDengesList(ArrayList<AttendCheck> dengesDataList) {
        dengesData.clear();
        int keysi = dengesDataList.size();
        if (keysi > 3) {

            for (int i = 0; i < keysi; i++) {
                if (i != 0) {
                    LocalDate startnew = new LocalDate(dengesDataList.get(i).getDate());
                    LocalDate finishnew = new LocalDate(dengesDataList.get(i - 1).getDate());

                    if (startnew.getDayOfMonth() != finishnew.getDayOfMonth()) {
                        AttendCheck itemType = new AttendCheck();
                        itemType.itemType = 0;
                        itemType.setDate(dengesDataList.get(i).getDate());
                        dengesData.add(itemType);
                    }
                } else {
                    AttendCheck itemType = new AttendCheck();
                    itemType.itemType = 0;
                    itemType.setDate(dengesDataList.get(i).getDate());
                    dengesData.add(itemType);
                }
                dengesData.add(dengesDataList.get(i));
            }
            // Fillers are header-type rows with hidden text.
            if (!CAMApp.isCyvoniaStatistics) {
                for (int j = 0; j < 2; j++) {
                    AttendCheck dengesBean = new AttendCheck();
                    dengesBean.itemType = 0;
                    dengesBean.setHideText(true);
                    dengesData.add(dengesBean);
                }
            }
        } else {
            for (int i = 0; i < keysi; i++) {
                if (i != 0) {
                    LocalDate startnew = new LocalDate(dengesDataList.get(i).getDate());
                    LocalDate finishnew = new LocalDate(dengesDataList.get(i - 1).getDate());

                    if (startnew.getDayOfMonth() != finishnew.getDayOfMonth()) {
                        AttendCheck itemType = new AttendCheck();
                        itemType.itemType = 0;
                        itemType.setDate(dengesDataList.get(i).getDate());
                        dengesData.add(itemType);
                    }
                } else {
                    AttendCheck itemType = new AttendCheck();
                    itemType.itemType = 0;
                    itemType.setDate(dengesDataList.get(i).getDate());
                    dengesData.add(itemType);
                }
                dengesData.add(dengesDataList.get(i));
            }
            if (!CAMApp.isCyvoniaStatistics) {
                for (int j = 0; j < 5; j++) {
                    AttendCheck dengesBean = new AttendCheck();
                    dengesBean.itemType = 0;
                    dengesBean.setHideText(true);
                    dengesData.add(dengesBean);
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        // The title only differs from ATTENDANCECHECK while the no-data page is shown, and back
        // then returns to the list.
        if (titleName_TV.getText().toString().equals(ATTENDANCECHECK)) {
            super.onBackPressed();
        } else {
            HideNoneData();
        }
    }

    /**
     * Matches the device brand and hardware strings against fixed markers, case-insensitively; any
     * error during the check counts as no match.
     */
    public static boolean isMX3() {
        try {
            if (Build.BRAND.toLowerCase().contains("meizu") || Build.HARDWARE.toLowerCase().contains("mx3"))
                return true;
        } catch (Throwable e) {
            return false;
        }
        return false;
    }

    /**
     * Moves the list to the header row whose month and day match the given date; the year is not
     * compared, and when several headers match the last one wins.
     */
    public void gotoSelectList(LocalDate selectMonty) {
        for (int i = 0; i < dengesData.size(); i++) {
            LocalDate saveFormatTime = new LocalDate(dengesData.get(i).getDate());
            if (dengesData.get(i).itemType == 0) {
                if (saveFormatTime.getMonthOfYear() == selectMonty.getMonthOfYear()
                        && saveFormatTime.getDayOfMonth() == selectMonty.getDayOfMonth()) {
                    attendanceList.setSelection(i);
                }
            }

        }

    }

    /**
     * Returns the first day of the week, in LocalDate's numbering, that holds the first of the
     * selected month; getFinishTime adds 41 days to it, so the two span a 42-day, six-week grid.
     */
    private LocalDate getStartTime() {
        LocalDate timeNew = new LocalDate(mManager.getSelectedDay().withDayOfMonth(1).getDate().getTime());
        LocalDate dayNew = new LocalDate(mManager.getSelectedDay()
                .withDayOfMonth(mManager.getSelectedDay().dayOfMonth().getMaximumValue()).getDate().getTime());
        LocalDate withDayMonFirst = timeNew.withDayOfWeek(1);
        withDayMonFirst.plusDays(41);
        return withDayMonFirst;
    }

    private LocalDate getFinishTime() {
        LocalDate timeNew = new LocalDate(mManager.getSelectedDay().withDayOfMonth(1).getDate().getTime());
        LocalDate timeFinish = new LocalDate(mManager.getSelectedDay()
                .withDayOfMonth(mManager.getSelectedDay().dayOfMonth().getMaximumValue()).getDate().getTime());
        LocalDate withDayLastMon = timeNew.withDayOfWeek(1);
        // Example: if the first of the month falls two days after the week start, the range begins
        // two days before the first and ends 41 days later.
        LocalDate resTime = withDayLastMon.plusDays(41);
        return resTime;
    }

    /**
     * 选中日期所在周的前一周周一
     * @return
     */
    private long getAuditListStartTime() {
        // Subtracting 604800000 ms, seven days, gives the start of the previous week, so with
        // getAuditListFinishTime the range covers two weeks.
        return mManager.getSelectedDay().withDayOfWeek(1).getDate().getTime()
                - 604800000L;
    }

    /**
     * 选中日期所在周周日的结束时间
     *
     * @return
     */
    private long getAuditListFinishTime() {
        Calendar cl = Calendar.getInstance();
        cl.setTimeInMillis(mManager.getSelectedDay().withDayOfWeek(7).getDate().getTime());
        // Pushes the time fields to 23, 59, 59 and 999 so the range ends late on the last day of
        // the week instead of at its start.
        cl.set(Calendar.HOUR, 23);
        cl.set(Calendar.MINUTE, 59);
        cl.set(Calendar.SECOND, 59);
        cl.set(Calendar.MILLISECOND, 999);
        return cl.getTimeInMillis();
    }

    public void HideNoneData() {
        attendanceList.setVisibility(View.VISIBLE);
        body_layout.setVisibility(View.VISIBLE);
        body_layout.invalidate();
        mCalendarView.setVisibility(View.VISIBLE);
        // The filter icon comes back only when the tenant has more than one department.
        if (CAMApp.getInstance().getDeptMap(CAMApp.getInstance().getTenant(), false).size() > 1) {
            screen_iv.setVisibility(View.VISIBLE);
        }
        // Restoring the title is what makes the back handlers treat the screen as the list page
        // again.
        titleName_TV.setText(ATTENDANCECHECK);
        backTv.setText(backStr);
        nodata_layout.setVisibility(View.GONE);
    }

    public void ShowNoneData(String deptNameStr) {

        attendanceList.setVisibility(View.GONE);
        body_layout.setVisibility(View.GONE);
        body_layout.invalidate();
        mCalendarView.setVisibility(View.GONE);
        screen_iv.setVisibility(View.GONE);
        // The title shows the name passed in, so it no longer equals ATTENDANCECHECK and back
        // returns to the list.
        titleName_TV.setText(deptNameStr);
        backTv.setText("返回");
        nodata_layout.setVisibility(View.VISIBLE);
        nodata_layout.invalidate();
    }

    /** 补充员工姓名和部门名称 */
    public ArrayList<AttendCheck> addStaffNameInto(ArrayList<AttendCheck> allCheckData) {

        HashMap<String, Staff> map = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false);

        for (int i = 0; i < allCheckData.size(); i++) {
            AttendCheck b = allCheckData.get(i);
            b.itemType = 1;
            if (hasKey(map, b.getStaffid())) {

                String staffName = map.get(b.getStaffid()).getName();
                String deptId = map.get(b.getStaffid()).getDeptid();
                if (staffName != null && staffName.length() > 0) {
                    allCheckData.get(i).setStaffName(staffName);
                }
                if (!StringUtil.isEmpty(deptId)) {
                    // An unknown department id yields an empty string.
                    allCheckData.get(i).setDeptName(getDeptNameByDeptId(deptId));
                }

            } else { // remove the data that can't find correct staff
                allCheckData.remove(i);
                // Steps back so the element that moved into this index after the removal is
                // checked too.
                i--;
            }
        }
        return allCheckData;
    }

    /**
     * Linear search over the keys with equals; the result is the same as a lookup of the key in
     * the map.
     */
    public boolean hasKey(HashMap<String, Staff> map, String key) {

        for (String owner : map.keySet()) {
            if (key.equals(owner)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5:// 选择部门
                // Result code 5 is the department picker's success result; the department filter
                // replaces any staff filter.
                if (resultCode == 5) {
                    Dept dept = (Dept) data.getSerializableExtra("dept");
                    staffId = null;
                    deptName = dept.getName();
                    deptName_tv.setText(deptName);
                    // Headers are kept only for days with at least one matching record; see
                    // getDeptOfList.
                    deptAudiList = getDeptOfList(deptName);

                    deptName_layout.setVisibility(View.VISIBLE);
                    deptName_line.setVisibility(View.VISIBLE);
                    adapter.updateAdapter(deptAudiList);
                }
                break;
            case 6:// 选择员工
                if (resultCode == RESULT_OK) {
                    Staff staff = (Staff) data.getSerializableExtra("staff");
                    if (staff != null) {
                        ArrayList<AttendCheck> list = new ArrayList<AttendCheck>();
                        // Keeps only rows whose staff id matches, so header and filler rows are
                        // left out of this list.
                        for (int i = 0; i < dengesData.size(); i++) {
                            AttendCheck attendCheck = dengesData.get(i);
                            if (attendCheck != null) {
                                if (attendCheck.getStaffid() != null) {
                                    if (attendCheck.getStaffid().equals(staff.getId())) {
                                        list.add(dengesData.get(i));
                                    }
                                }
                            }
                        }
                        deptName_tv.setText(staff.getName());

                        // staffId and the label are set before the empty check, so with no rows
                        // the bar shows the staff while the list keeps its previous rows.
                        staffId = staff.getId();

                        deptName_layout.setVisibility(View.VISIBLE);
                        deptName_line.setVisibility(View.VISIBLE);
                        if (list.size() == 0) {
                            T.showShort(AttendanceCheckActivity.this, staff.getName() + "没有数据");
                            return;
                        }
                        adapter.updateAdapter(list);
                    } else {
                        // A missing staff extra only shows a message and leaves the filter
                        // unchanged.
                        T.showShort(AttendanceCheckActivity.this, "该联系人没有数据");

                    }
                }
                break;
            default:
                break;
        }
    }

    /** 重置列表，可填充空白项 */
    public void refeshListView(boolean showNoData) {

        dengesData.clear();
        attendlist_layout.setVisibility(View.GONE);
        if (showNoData) {
            for (int i = 0; i < 20; i++) {
                AttendCheck dengesBean = new AttendCheck();
                dengesBean.itemType = 0;
                dengesBean.setHideText(true);
                dengesBean.setDate(0);
                dengesData.add(dengesBean);
            }
        }
        attendlist_layout.setVisibility(View.VISIBLE);
        attendlist_layout.setClickable(false);
        attendlist_layout.setBackgroundColor(Color.rgb(244, 244, 244));

        attendanceList.setDividerHeight(0);

        adapter = new DengesAttendAdapter(AttendanceCheckActivity.this, dengesData, ChecklistHandler);

        attendanceList.setVerticalScrollBarEnabled(false);
        attendanceList.setAdapter(adapter);
        // Turns on the adapter's text colour flag for the reset list; the list itself is made
        // non-clickable.
        adapter.setTextColor(true);
        attendanceList.setClickable(false);

        adapter.notifyDataSetChanged();

    }

    /**
     * 	选择部门
     */
    private void gotoSelectDept() {
        Intent intent = new Intent(AttendanceCheckActivity.this, AttendanceSelectDeptActivity.class);
        ArrayList<Dept> deptList = CAMApp.getInstance().getManagerDept();
        DataHolder.getInstance().setData("deptlist", deptList);
        startActivityForResult(intent, 5);
    }

    /**
     * 从管理的部门中选择
     * @param deptList
     */
    private void gotoManageDepts(ArrayList<Dept> deptList) {
        Intent intent = new Intent(AttendanceCheckActivity.this, AttendanceSelectDeptActivity.class);
        DataHolder.getInstance().setData("deptlist", deptList);
        startActivityForResult(intent, 5);
    }

    /**
     * Receives the managed-department reply, hides the loading mask and opens a department picker
     * in both outcomes.
     */
    private class GetManageDeptsHandler extends Handler {
        private PopupWindow popupWindow;
        private View bafflelay;

        public GetManageDeptsHandler(View bafflelay, PopupWindow popupWindow) {
            this.bafflelay = bafflelay;
            this.popupWindow = popupWindow;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (bafflelay != null) {
                bafflelay.setVisibility(View.GONE);
            }
            switch (msg.what) {
                case 0:
                    // Converts the returned ids to departments and caches them in manageDepts, so
                    // later picks skip the request.
                    manageDepts = AuthUtil.convertIDs2Depts((ArrayList) msg.obj);
                    gotoManageDepts(manageDepts);
                    break;
                case 2:
                    // what 2, a failed request, falls back to the full managed-department list.
                    gotoSelectDept();
                    break;
            }
            // The popup is normally already dismissed by the click that started the request.
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * 	获取部门名称
     *  @param deptId
     *  @return 部门名称，找不到时为空字符串
     */
    private String getDeptNameByDeptId(String deptId) {
        String result = "";
        if (!StringUtil.isEmpty(deptId)) {
            HashMap<String, Dept> map = CAMApp.getInstance().getDeptMap(CAMApp.getInstance().getTenant(), false);
            Dept dept = map.get(deptId);
            if (dept != null) {
                result = dept.getName();
            }
        }
        return result;
    }

    /**
     * 	筛选出指定部门的列表
     * @param name
     * @return
     */
    private ArrayList<AttendCheck> getDeptOfList(String name) {
        ArrayList<AttendCheck> list = new ArrayList<AttendCheck>();
        if (!StringUtil.isEmpty(name)) {
            int len = dengesData.size();
            for (int i = 0; i < len; i++) {
                // Header and filler rows carry no department name, so the null check keeps them
                // for the next pass.
                if (dengesData.get(i).getDeptName() == null || dengesData.get(i).getDeptName().equals(name)) {
                    list.add(dengesData.get(i));
                }
            }
            // 去掉没有记录的日期标题
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).itemType == 0) {
                    int index = 0;
                    for (int j = 0; j < list.size(); j++) {
                        LocalDate startnew = new LocalDate(list.get(i).getDate());
                        LocalDate finishnew = new LocalDate(list.get(j).getDate());

                        if (startnew.getDayOfMonth() == finishnew.getDayOfMonth()
                                && startnew.getMonthOfYear() == finishnew.getMonthOfYear()) {
                            index++;
                        }
                    }
                    // A count of 1 means only the header itself has that month and day. Example:
                    // if every record on the 4th belongs to another department, the header for the
                    // 4th is the only row dated the 4th and is removed.
                    if (index <= 1) {
                        list.remove(i);
                    }
                }
            }
            return list;
        } else {
            return dengesData;
        }

    }

}
