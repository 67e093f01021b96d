/*
 * Shows a collapsible calendar whose days are marked from an attendance summary, with a list of
 * attendance audit records below it that can be filtered by check status, department or staff and
 * checked in batches. In onCreate, initView builds the calendar manager and requests the summary
 * for the six-week grid around the selected month. queryAuditList then requests records for the
 * selected week and the week before it. Both requests run through async tasks and reply to Handler
 * fields, which turn the responses into calendar markers or into atdAuditData, the list with day
 * headers that the adapter shows. The manager, atdAuditData, adapter, the deptName/staffId filters
 * and the firstRefreshCander flag are shared by all the listeners. Batch checking opens
 * BatchAuditActivity, and its result refreshes both the calendar and the list.
 */
package com.cyvonia.cam.android.phone.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.adapter.AtdAuditListAdapter;
import com.cyvonia.cam.android.phone.adapter.AtdAuditListAdapter.SelectCallBack;
import com.cyvonia.cam.android.phone.asynctask.AttendCheckStsTask;
import com.cyvonia.cam.android.phone.asynctask.DoQueryAtdauditTask;
import com.cyvonia.cam.android.phone.attend.managerlist.DataAttend4Aud;
import com.cyvonia.cam.android.phone.attend.managerlist.DoQueryAtdAudTask;
import com.cyvonia.cam.android.phone.bean.SumList;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.RequestURL.Path;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceCalendarActivity extends BaseWatcherActivity {
    private RelativeLayout title_layout, checkbtn_layout, goback_layout,
            deptName_layout, baffle_layout, buttonGroup_layout,
            auditList_layout;
    private LinearLayout bottomBar_layout,deptDel_layout;
    private Button alphaView;
    
    private ListView noChecklist_lv;
    private View deptName_line;
    private TextView backTv, deptName_tv;
    private Button noCheck_btn, checked_btn, all_btn;
    
    private Button pass_btn, reject_btn, selectall_btn, cancel_btn;

    private CollapseCalendarView mCalendarView;
    private ImageView screen_iv;
    private RelativeLayout screen_iv_layout;
    private LayoutProportion proportion;
    private String backStr;
    private JSONObject attendance_json;
    private CalendarManager manager;
    /**
     * Latest summary rows from getCheckDataHandler; setCheckData rebuilds the calendar markers
     * from the whole list each time.
     */
    private ArrayList<SumList> checkList = new ArrayList<SumList>();
    /**
     * Record id to record for the current selection. The adapter callback or selectAll replaces
     * it, and the pass button sends its values to BatchAuditActivity.
     */
    private HashMap<String, DataAttend4Aud> selectAudit = null;
    private String NormalText = "已核对", AbnormalText = "未核对";
    private boolean canChange = true;
    public static final String AUDITTYPE = "audittype";
    public static final String SELECTLIST = "selectlist";
    public static String BATCHAUDIT_DATA = "batchaudtidata";
    private JSONArray ids;
    /**
     * saveMonth is the day last reported by the month-change listener and saveSelectMonth the day
     * last tapped. The tapped day also supplies the date for the delayed status check when the
     * status buttons are pressed.
     */
    private LocalDate saveMonth,saveSelectMonth;
    /**
     * Result-type rows from the audit list response; they are passed to each new adapter and
     * forwarded to BatchAuditActivity with the selection.
     */
    private ArrayList<Map<String, Object>> auditType = new ArrayList<Map<String, Object>>();

    private AtdAuditListAdapter adapter;
    /**
     * atdAuditList holds the raw records from the last successful query, while atdAuditData is the
     * display list built from them with day header rows and padding rows added.
     */
    private ArrayList<DataAttend4Aud> atdAuditList = new ArrayList<DataAttend4Aud>();
    private ArrayList<DataAttend4Aud> atdAuditData = new ArrayList<DataAttend4Aud>();
    /**
     * Holds the department-filtered view of atdAuditData, or whatever list the adapter holds after
     * selectAll.
     */
    private ArrayList<DataAttend4Aud> deptAudiList = new ArrayList<DataAttend4Aud>();
    /**
     * Departments fetched once through GetManageDeptTask and reused on later department picks, so
     * the task runs only while this is null or empty.
     */
    private ArrayList<Dept> manageDepts;

    private RequestURL requestUrl;
    /**
     * Bounds of the last audit list request. The date-select listener compares a tapped day
     * against them to decide whether the loaded list already covers it.
     */
    private long saveStartTime;
    private long saveFinishtime;
    private PopupWindow popupWindow;
    private String staffId;
    private String deptName = null;
    /**
     * Status value sent with each audit list query. It starts at 1, which equals AUDITSTATUS_FALSE
     * and matches the no-check button that initTopBar highlights.
     */
    private int auditStatus = 1;
    private int AUDITSTATUS_TRUE = 2, AUDITSTATUS_FALSE = 1, AUDITSTATUS_ALL = 0;

    public static final String EXTRA_DEPTLIST = "deptlist";
    public static final String EXTRA_SELECTDEPT = "dept";
    /**
     * Request codes for startActivityForResult; onActivityResult switches on FORSELECTDEPT,
     * FORSELECTSTAFF and FROMBATCH, and also on a literal 2.
     */
    public static final int NOSELECTDEPT = 0x01;
    public static final int FORSELECTDEPT = 0x05;
    public static final int FORSELECTSTAFF = 0x06;
    private final int FROMBATCH = 1;
    private SimpleDateFormat sdf;
    /**
     * Day that CAMApp asks this screen to open on. A value above zero is selected in onCreate,
     * applied to the calendar after the first successful summary, then reset to zero so later
     * refreshes do not jump back to it.
     */
    private long pushDate;
    /**
     * Stays false until 500 ms after the first summary reply. Until then the month-change and
     * date-select listeners, which can fire while the calendar is first laid out, issue no
     * requests.
     */
    private boolean firstRefreshCander = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the system bar setup is applied before the window content
        // is created.
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendancechecking);
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        requestUrl = CAMApp.getInstance().getRequestUrl();
        proportion = CAMApp.getInstance().getProportion();
        backStr = getIntent().getStringExtra("back");
        // initView must run first, because initTopBar, initBottom and initEvent use the views it
        // finds and initView creates the calendar manager that the later steps read.
        initView();
        initTopBar();
        initBottom();
        initEvent();
        pushDate = CAMApp.getInstance().getAttendDate();
        // Selecting the pushed day before queryAuditList makes the audit window below cover that
        // day rather than today.
        if(pushDate>0L){
            manager.selectDay(new LocalDate(pushDate));
        }
        queryAuditList(getAuditListStartTime(), getAuditListFinishTime(), auditStatus);
    }

    public void initView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View baffle = inflater.inflate(R.layout.baffle_plate, null);
        LayoutProportion proportion = CAMApp.getInstance().getProportion();

        Helper.setProgressFor6((ProgressBar) baffle.findViewById(R.id.progressBar1));
        alphaView = (Button) findViewById(R.id.alpha_layout);
        mCalendarView = (CollapseCalendarView) findViewById(R.id.attendancechecking_calendarview);
        mCalendarView.setNormalIcon4ludian();
        mCalendarView.setNormalTextAndAbnormalText(NormalText, AbnormalText);
        title_layout = (RelativeLayout) findViewById(R.id.attendancechecking_title);
        checkbtn_layout = (RelativeLayout) findViewById(R.id.attendancechecking_checkbutton);
        goback_layout = (RelativeLayout) findViewById(R.id.attendancechecking_goback_more_list);
        backTv = (TextView) findViewById(R.id.attendancechecking_goback_text);
        deptName_layout = (RelativeLayout) findViewById(R.id.attendancechecking_screenGroup);
        deptDel_layout = (LinearLayout) findViewById(R.id.attendancechecking_canceldeptlayout);
        deptName_tv = (TextView) findViewById(R.id.attendancechecking_groupname);
        ImageView goback_img = (ImageView) findViewById(R.id.attendancechecking_goback_list_img);
        screen_iv = (ImageView) findViewById(R.id.attendancechecking_right);
        screen_iv_layout = (RelativeLayout) findViewById(R.id.attendancechecking_right_layout);
        ImageView deptDel_iv = (ImageView) findViewById(R.id.attendancechecking_canceldept);
        deptName_line = (View) findViewById(R.id.attendancechecking_screenGroup_line);

        Helper.setHeightAndWidth(goback_img, proportion.title_backH, proportion.title_backW);
        buttonGroup_layout = (RelativeLayout) findViewById(R.id.attendancechecking_bottombar);

        auditList_layout = (RelativeLayout) findViewById(R.id.attendancechecking_explan);
        baffle_layout = (RelativeLayout) findViewById(R.id.attendancechecking_baffle);

        // 考勤详情列表
        noChecklist_lv = (ListView) findViewById(R.id.attendancechecking_list);
        noChecklist_lv.setFadingEdgeLength(0);
        noChecklist_lv.setCacheColorHint(0);
        // Dragging the list while the calendar shows a whole month collapses it to one week so the
        // list gains room. Returning false still lets the ListView scroll.
        noChecklist_lv.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (manager.getState() == CalendarManager.State.MONTH) {
                            manager.toggleView();
                            mCalendarView.populateLayout();
                        }
                        break;
                }
                return false;
            }
        });

        noCheck_btn = (Button) findViewById(R.id.attendancechecking_nocheck);
        checked_btn = (Button) findViewById(R.id.attendancechecking_checked);
        all_btn = (Button) findViewById(R.id.attendancechecking_all);
        int statusBarHeight4 = -1;
        int resourceId = this.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, so the height then
        // stays -1.
        if (resourceId > 0) {
            statusBarHeight4 = this.getResources().getDimensionPixelSize(resourceId);
        }

        if (!StringUtil.isEmpty(backStr)) {
            backTv.setText(backStr);
        } else {
            backTv.setText("返回");
        }
        // The filter button is useful only when the user manages more than one department, so it
        // is hidden for zero or one.
        if (CAMApp.getInstance().getManagerDept().size() <= 1) {
            screen_iv_layout.setVisibility(View.GONE);
        } else {
            screen_iv_layout.setVisibility(View.VISIBLE);
        }
        baffle_layout.addView(baffle);

        // ===日历时间start===
        manager = new CalendarManager(LocalDate.now(), CalendarManager.State.WEEK, LocalDate.now().withYear(100), LocalDate.now().plusYears(100));
        LocalDate currentMonthstart = new LocalDate(manager.getSelectedDay().withDayOfMonth(1).getDate().getTime());
        LocalDate currentMonthfinish = new LocalDate(manager.getSelectedDay().withDayOfMonth(manager.getSelectedDay().dayOfMonth().getMaximumValue()).getDate().getTime());

        // The grid starts on day 1 of the week containing the month's first day and spans 42 days
        // (6 rows × 7), so the end is start plus 41. The same range is computed by getStartTime
        // and getFinishTime.
        LocalDate monthstart = currentMonthstart.withDayOfWeek(1);
        LocalDate monthfinish = monthstart.plusDays(41);
        getCheckData(monthstart.getDate().getTime(), monthfinish.getDate().getTime());

        // ===日历时间end===
        // ===设置日期改变监听***Start
        manager.setMonthChangeListener(new CalendarManager.OnMonthChangeListener() {
            @Override
            public void monthChange(String title, LocalDate day) {
                canChange = false;
                saveMonth = day;
                if (firstRefreshCander) {
                    getCheckData(getStartTime().getDate().getTime(), getFinishTime().getDate().getTime());
                }
                mCalendarView.populateLayout();
            }
        });
        // ===设置日期改变监听***End
        // ==设置点击日期监听***Start
        mCalendarView.setDateSelectListener(new CollapseCalendarView.OnDateSelect() {
            @Override
            public void onDateSelected(LocalDate date) {
                saveSelectMonth = date;
                // When the tapped day lies inside the loaded audit window and records exist, the
                // list only scrolls to that day's header, collapsing a month view first unless the
                // day is saveMonth. Otherwise the list is queried again for the window around the
                // newly selected day.
                if (date.getDate().getTime() >= saveStartTime && date.getDate().getTime() <= saveFinishtime) {
                    if (atdAuditList != null && atdAuditList.size() > 0) {
                        if (manager.getState() == CalendarManager.State.MONTH) {
                            if (date != saveMonth) {
                                manager.toggleView();
                                mCalendarView.populateLayout();
                            } else {
                                canChange = true;
                            }
                        }
                        gotoSelectList(date);
                    } else {
                        if (firstRefreshCander) {
                            queryAuditList(getAuditListStartTime(), getAuditListFinishTime(), auditStatus);
                        }
                    }
                } else {
                    if (firstRefreshCander) {
                        queryAuditList(getAuditListStartTime(), getAuditListFinishTime(), auditStatus);
                    }
                }
                // With the CAMApp static flag set, the status check for the tapped day also runs
                // after a 200 ms delay, and checkHandler merges its records into the list and
                // lowers the baffle.
                if (CAMApp.isCyvoniaStatistics) {
                    Helper.waitingOn(baffle_layout);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new AttendCheckStsTask(AttendanceCalendarActivity.this, checkHandler, null).exe(saveSelectMonth.getDate().getTime());
                        }
                    },200);
                }
            }
        });
        // ==设置点击日期监听***End
        // 返回
        goback_layout.setOnClickListener(new OnClickListener() {
            // Both onBackPressed and finish are called, so the activity closes even if the back
            // handling does not finish it.
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });
        // 去除部门后
        deptName_layout.setVisibility(View.GONE);
        deptName_line.setVisibility(View.GONE);
        // The three status buttons share one pattern: restyle so only the tapped button looks
        // selected, store the status for later refreshes, query the list, and with the flag set,
        // run the delayed status check for the tapped day or the manager's selected day.
        noCheck_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                noCheck_btn.setBackgroundResource(R.drawable.button_attendancecheck_clicked);
                noCheck_btn.setTextColor(getResources().getColor(R.color.blue_normal));
                checked_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
                checked_btn.setTextColor(getResources().getColor(R.color.calendar_click));
                all_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
                all_btn.setTextColor(getResources().getColor(R.color.calendar_click));
                auditStatus = AUDITSTATUS_FALSE;
                queryAuditList(getAuditListStartTime(), getAuditListFinishTime(), AUDITSTATUS_FALSE);
                if (CAMApp.isCyvoniaStatistics) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LocalDate day = saveSelectMonth != null ? saveSelectMonth : manager.getSelectedDay();
                            new AttendCheckStsTask(AttendanceCalendarActivity.this, checkHandler, null).exe(day.getDate().getTime());
                        }
                    },200);
                }
            }
        });

        checked_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                noCheck_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
                noCheck_btn.setTextColor(getResources().getColor(R.color.calendar_click));
                checked_btn.setBackgroundResource(R.drawable.button_attendancecheck_clicked);
                checked_btn.setTextColor(getResources().getColor(R.color.blue_normal));
                all_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
                all_btn.setTextColor(getResources().getColor(R.color.calendar_click));
                auditStatus = AUDITSTATUS_TRUE;
                queryAuditList(getAuditListStartTime(), getAuditListFinishTime(), AUDITSTATUS_TRUE);
                if (CAMApp.isCyvoniaStatistics) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LocalDate day = saveSelectMonth != null ? saveSelectMonth : manager.getSelectedDay();
                            new AttendCheckStsTask(AttendanceCalendarActivity.this, checkHandler, null).exe(day.getDate().getTime());
                        }
                    },200);
                }
            }
        });
        all_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                noCheck_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
                noCheck_btn.setTextColor(getResources().getColor(R.color.calendar_click));
                checked_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
                checked_btn.setTextColor(getResources().getColor(R.color.calendar_click));
                all_btn.setBackgroundResource(R.drawable.button_attendancecheck_clicked);
                all_btn.setTextColor(getResources().getColor(R.color.blue_normal));
                auditStatus = AUDITSTATUS_ALL;
                queryAuditList(getAuditListStartTime(), getAuditListFinishTime(), AUDITSTATUS_ALL);
                if (CAMApp.isCyvoniaStatistics) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LocalDate day = saveSelectMonth != null ? saveSelectMonth : manager.getSelectedDay();
                            new AttendCheckStsTask(AttendanceCalendarActivity.this, checkHandler, null).exe(day.getDate().getTime());
                        }
                    },200);
                }
            }
        });

        screen_iv_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same button toggles the filter popup: a second tap dismisses it, and errors
                // from dismiss are caught and logged.
                if (popupWindow != null && popupWindow.isShowing()) {
                    try {
                        popupWindow.dismiss();
                        popupWindow = null;
                    } catch (Throwable e) {
                        CAMLog.e("respone attendcalendar", "popupwindow dismiss crash");
                    }
                } else {
                    int[] location = new int[2];
                    title_layout.getLocationOnScreen(location);
                    int x = location[0];
                    // Places the popup 55 dp below the top of the title bar, on the title bar's
                    // left edge.
                    int y = location[1] + DensityUtil.dip2px(AttendanceCalendarActivity.this, 55);
                    showPopupWindow(title_layout, x, y);

                    // alphaView is an overlay shown behind the popup; the popup's dismiss listener
                    // hides it again.
                    alphaView.setVisibility(View.VISIBLE);
                }
            }
        });
        deptDel_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the filter puts the full atdAuditData back into the adapter and drops
                // both the department and the staff filter.
                deptName = null;
                deptName_layout.setVisibility(View.GONE);
                deptName_line.setVisibility(View.GONE);
                adapter.setNewList(atdAuditData);
                staffId = null;
            }
        });

    }

    /**
     * Builds the filter popup with a staff option and a department option; both options dismiss it
     * after starting their flow.
     */
    private void showPopupWindow(View parent, int x, int y) {
        View view = LayoutInflater.from(this).inflate(R.layout.choose_manipulate, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView choose_people = (TextView) view.findViewById(R.id.choose_by_people);
        TextView choose_department = (TextView) view.findViewById(R.id.choose_by_department);
        popupWindow.setTouchable(true);

        choose_people.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AttendanceCalendarActivity.this, SelectStaffActivity.class);
                // Staff choice comes back in onActivityResult under FORSELECTSTAFF as a
                // serializable "staff" extra.
                intent.putExtra("type", 1);
                startActivityForResult(intent, FORSELECTSTAFF);
                popupWindow.dismiss();
            }
        });
        alphaView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        choose_department.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the cached department list when it has entries; otherwise shows the baffle
                // and fetches it, and GetManageDeptsHandler opens the picker when the reply
                // arrives.
                if (manageDepts != null && manageDepts.size() > 0) {
                    gotoManageDepts(manageDepts);
                } else {
                    baffle_layout.setVisibility(View.VISIBLE);
                    new GetManageDeptTask(AttendanceCalendarActivity.this, new GetManageDeptsHandler(baffle_layout, popupWindow), null).getManageDept(2);
                }
                popupWindow.dismiss();
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                alphaView.setVisibility(View.GONE);
            }
        });
        // showAtLocation needs the parent's window token. If the title bar is not yet attached,
        // showing waits for onViewAttachedToWindow, and the x and y captured here are used then.
        if (parent.getWindowToken() != null) {
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
            popupWindow.update();
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            // A background drawable together with setOutsideTouchable lets a touch outside the
            // popup dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
        } else {
            parent.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (v.getWindowToken() != null) {
                        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
                        popupWindow.update();
                        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return false;
                            }
                        });
                        popupWindow.setBackgroundDrawable(new BitmapDrawable());
                        popupWindow.setOutsideTouchable(true);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    /**
     * 获取页面日历中的考勤汇总信息
     */
    public void getCheckData(long start, long finish) {
        // Shows the loading baffle, which getCheckDataHandler hides on both success and failure.
        Helper.waitingOn(baffle_layout);
        LocalDate startCalendar = new LocalDate(start);
        LocalDate finishCalendar = new LocalDate(finish);

        HttpPost requestPost = new HttpPost(requestUrl.req(Path.AtdSum));
        JSONObject jsonData = new JSONObject();
        try {
            // The body carries the range as epoch milliseconds with unaudited set to false; start
            // is also handed to the task.
            jsonData.put("unaudited", false);
            jsonData.put("starttime", start);
            jsonData.put("finishtime", finish);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity se = null;
        try {
            se = new StringEntity(jsonData.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        requestPost.setEntity(se);
        HttpJson hj = new HttpJson(requestPost);
        // The task replies on getCheckDataHandler, with what 0 and a "sumlist" bundle entry on
        // success.
        new DoQueryAtdauditTask(this, getCheckDataHandler, start, null).execute(hj);
    }

    // 获取页面日历中的考勤汇总
    public Handler getCheckDataHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // The filter bar is shown only while a department filter is active, so a staff
                // filter's bar is hidden by this refresh.
                deptName_layout.setVisibility(StringUtil.isEmpty(deptName) ? View.GONE : View.VISIBLE);
                deptName_line.setVisibility(StringUtil.isEmpty(deptName) ? View.GONE : View.VISIBLE);
                Helper.waitingOff(baffle_layout);
                Bundle bundle = msg.getData(); // 获取Bundle对象
                checkList = (ArrayList<SumList>) bundle.getSerializable("sumlist");
                setCheckData(checkList);
                if(pushDate>0L){
                    // The pushed date is applied only after the markers exist, then cleared so it
                    // is used once.
                    mCalendarView.changeDate(pushDate);
                    pushDate=0L;
                }
            } else {
                Helper.waitingOff(baffle_layout);
                // On failure the calendar is still bound to the manager and drawn, just without
                // markers.
                mCalendarView.init(manager);
                mCalendarView.populateLayout();
                Toast.makeText(AttendanceCalendarActivity.this, "获取考勤汇总信息失败", Toast.LENGTH_SHORT).show();
            }
            // Runs on both branches, so later month changes and taps start their own requests 500
            // ms after the first reply, whatever it was.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    firstRefreshCander = true;
                }
            }, 500L);
        };
    };

    /**
     * Builds a JSON object keyed by yyyy-MM-dd, each value holding a marker type, then binds the
     * manager and redraws. For example totalexc 0 gives type 4. Totalexc 5 with unaudexc 0 gives
     * type 0, and totalexc 5 with unaudexc 2 gives type 3. A negative unaudexc leaves the day's
     * object without a type.
     */
    public void setCheckData(ArrayList<SumList> list) {
        attendance_json = new JSONObject();

        for (int i = 0; i < list.size(); i++) {
            try {
                JSONObject jsonData = new JSONObject();
                int type = 0;
                if (list.get(i).getTotalexc() == 0) {
                    type = 4;
                    jsonData.put("type", type);
                } else if (list.get(i).getUnaudexc() == 0) {
                    type = 0;
                    jsonData.put("type", type);
                } else if (list.get(i).getUnaudexc() > 0) {
                    type = 3;
                    jsonData.put("type", type);
                }
                attendance_json.put(sdf.format(list.get(i).getDate()), jsonData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mCalendarView.setArrayData(attendance_json);
        mCalendarView.init(manager);
        mCalendarView.populateLayout();
    }

    /**
     * Stores the window before sending it so the date-select listener can test later taps against
     * it. Also hides the batch bar, because the list and its selection are about to be replaced.
     */
    public void queryAuditList(long start, long finish, int status) {
        Helper.waitingOn(baffle_layout);
        saveStartTime = start;
        saveFinishtime = finish;
        LocalDate startCalendar = new LocalDate(saveStartTime);
        LocalDate finishCalendar = new LocalDate(saveFinishtime);
        buttonGroup_layout.setVisibility(View.GONE);
        HttpPost requestPost = new HttpPost(requestUrl.req(Path.AtdAuditList));
        JSONObject jsonData = new JSONObject();
        try {
            CAMLog.v("respone", "st1=" + DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(start)) + ";str2=" + DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(finish)));
            jsonData.put("status", status);
            jsonData.put("starttime", start);
            jsonData.put("finishtime", finish);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity se = null;
        try {
            se = new StringEntity(jsonData.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        requestPost.setEntity(se);
        HttpJson hj = new HttpJson(requestPost);
        // Replies on getAtdauditList with what 0 and bundle entries "atdauditlist" and
        // "atdresultlist"; on failure msg.obj carries the message shown in a toast.
        new DoQueryAtdAudTask(this, getAtdauditList).execute(hj);
    }

    // 获取考勤异常
    public Handler getAtdauditList = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                deptName_layout.setVisibility(StringUtil.isEmpty(deptName) ? View.GONE : View.VISIBLE);
                deptName_line.setVisibility(StringUtil.isEmpty(deptName) ? View.GONE : View.VISIBLE);
                Bundle bundle = msg.getData(); // 获取Bundle对象
                atdAuditList = (ArrayList<DataAttend4Aud>) bundle.getSerializable("atdauditlist");
                auditType = (ArrayList<Map<String, Object>>) bundle.getSerializable("atdresultlist");
                // A non-empty reply rebuilds atdAuditData with headers, reapplies the current
                // department filter and installs a fresh adapter, so any earlier selection is
                // dropped.
                if (atdAuditList != null && atdAuditList.size() > 0) {
                    auditList_layout.setVisibility(View.GONE);
                    auditList_layout.setVisibility(View.VISIBLE);
                    setAtdauditList(atdAuditList);
                    ArrayList<DataAttend4Aud> data = new ArrayList<DataAttend4Aud>();
                    data = getDeptOfList(deptName);
                    noChecklist_lv.setDividerHeight(0);
                    if (saveSelectMonth != saveMonth) {
                        if (manager.getState() == CalendarManager.State.MONTH) {
                            manager.toggleView();
                            mCalendarView.populateLayout();
                        }
                    }
                    adapter = new AtdAuditListAdapter(AttendanceCalendarActivity.this, data, auditType);
                    // The adapter reports the selection on every change. The batch bar is shown
                    // while at least one record is selected and made invisible when none are.
                    adapter.setSelectCallBack(new SelectCallBack() {
                        @Override
                        public void onListenSeleFiles(HashMap<String, DataAttend4Aud> selectAudit) {
                            AttendanceCalendarActivity.this.selectAudit = selectAudit;
                            if (selectAudit != null && selectAudit.size() > 0) {
                                buttonGroup_layout.setVisibility(View.VISIBLE);

                            } else {
                                buttonGroup_layout.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                    noChecklist_lv.setVerticalScrollBarEnabled(true);
                    noChecklist_lv.setAdapter(adapter);
                    // After the new adapter is set, the list scrolls to the header of the
                    // calendar's selected day.
                    gotoSelectList(manager.getSelectedDay());
                    Helper.waitingOff(baffle_layout);
                    canChange = true;
                } else {
                    Helper.waitingOff(baffle_layout);
                    // With no records the list is replaced by placeholders: 20 blank rows when the
                    // flag is unset, an empty list when it is set.
                    refeshListView(!CAMApp.isCyvoniaStatistics);
                }
            } else {
                Helper.waitingOff(baffle_layout);
                Toast.makeText(AttendanceCalendarActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                refeshListView(!CAMApp.isCyvoniaStatistics);
            }
        };
    };

    // 设置页面下方异常列表
    public void setAtdauditList(ArrayList<DataAttend4Aud> checkList2) {
        atdAuditData.clear();
        int size = checkList2.size();
        if (size > 3) {
            for (int i = 0; i < size; i++) {
                if (i != 0) {
                    LocalDate now = new LocalDate(checkList2.get(i).getDate());
                    LocalDate befor = new LocalDate(checkList2.get(i - 1).getDate());
                    if (now.getDayOfMonth() != befor.getDayOfMonth()) {
                        DataAttend4Aud data = new DataAttend4Aud();
                        data.setItemType(0);
                        data.setDate(checkList2.get(i).getDate());
                        atdAuditData.add(data);
                    }
                } else {
                    DataAttend4Aud data = new DataAttend4Aud();
                    data.setItemType(0);
                    data.setDate(checkList2.get(i).getDate());
                    atdAuditData.add(data);
                }
                atdAuditData.add(checkList2.get(i));
            }
            // Padding rows with hidden text are appended when the flag is unset: two when there
            // are more than three records, five otherwise.
            if (!CAMApp.isCyvoniaStatistics) {
                for (int i = 0; i < 2; i++) {
                    DataAttend4Aud data = new DataAttend4Aud();
                    data.setItemType(0);
                    data.setHideText(true);
                    atdAuditData.add(data);
                }
            }
        } else {
            for (int i = 0; i < size; i++) {
                if (i != 0) {
                    LocalDate now = new LocalDate(checkList2.get(i).getDate());
                    LocalDate befor = new LocalDate(checkList2.get(i - 1).getDate());
                    if (now.getDayOfMonth() != befor.getDayOfMonth()) {
                        DataAttend4Aud data = new DataAttend4Aud();
                        data.setItemType(0);
                        data.setDate(checkList2.get(i).getDate());
                        atdAuditData.add(data);
                    }
                } else {
                    DataAttend4Aud data = new DataAttend4Aud();
                    data.setItemType(0);
                    data.setDate(checkList2.get(i).getDate());
                    atdAuditData.add(data);
                }
                atdAuditData.add(checkList2.get(i));
            }
            if (!CAMApp.isCyvoniaStatistics) {
                for (int i = 0; i < 5; i++) {
                    DataAttend4Aud data = new DataAttend4Aud();
                    data.setItemType(0);
                    data.setHideText(true);
                    atdAuditData.add(data);
                }
            }
        }

    }

    /**
     * 初始化底部弹出
     */
    private void initBottom() {
        // The reject button is hidden and the pass button relabelled, so the bar offers check,
        // select-all and cancel.
        bottomBar_layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.bottombar_projectaudit, null);
        bottomBar_layout.setId(R.layout.bottom_btn_view);
        pass_btn = (Button) bottomBar_layout.findViewById(R.id.projectnewaudit_pass);
        reject_btn = (Button) bottomBar_layout.findViewById(R.id.projectnewaudit_reject);
        selectall_btn = (Button) bottomBar_layout.findViewById(R.id.projectnewaudit_selectall);
        cancel_btn = (Button) bottomBar_layout.findViewById(R.id.projectnewaudit_cancel);
        reject_btn.setVisibility(View.GONE);
        pass_btn.setText("核对");
        buttonGroup_layout.setVisibility(View.GONE);
        RelativeLayout.LayoutParams bottomLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, proportion.bottomH);
        bottomLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // The bar is pinned to the bottom of buttonGroup_layout at the height from
        // LayoutProportion; the group stays hidden until a selection exists.
        buttonGroup_layout.addView(bottomBar_layout, bottomLP);
    }

    /**
     * 隐藏底部弹出栏
     */
    public void hideBottomBar() {
        buttonGroup_layout.setVisibility(View.GONE);
    }

    /**
     * 底部弹出按钮的监听
     */
    private void initEvent() {
        selectall_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redirects from the list are turned off while everything is selected, and the
                // cancel button turns them back on.
                adapter.setAllowRedirect(false);
                selectAll(adapter);
            }
        });

        pass_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<DataAttend4Aud> list = new ArrayList<DataAttend4Aud>();
                // Sends the selected records as a list, along with auditType, in one bundle under
                // BATCHAUDIT_DATA; FROMBATCH brings control back to onActivityResult.
                for (String key : selectAudit.keySet()) {
                    list.add(selectAudit.get(key));
                }
                Intent intent = new Intent(AttendanceCalendarActivity.this, BatchAuditActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(SELECTLIST, list);
                bundle.putSerializable(AUDITTYPE, auditType);
                intent.putExtra(BATCHAUDIT_DATA, bundle);
                startActivityForResult(intent, FROMBATCH);
            }
        });

        cancel_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.setAllowRedirect(true);
                // Empties the adapter's selection map and unselects every row of atdAuditData,
                // then leaves batch mode and hides the bar.
                for (int i = 0; i < atdAuditData.size(); i++) {
                    adapter.getSelectAudit().clear();
                    atdAuditData.get(i).setSelect(false);
                }
                adapter.setBatch(false);
                adapter.notifyDataSetChanged();
                buttonGroup_layout.setVisibility(View.GONE);
            }
        });
    }

    // 设置页面状态
    public void initTopBar() {
        // Matches the initial auditStatus, so the no-check button starts highlighted.
        noCheck_btn.setBackgroundResource(R.drawable.button_attendancecheck_clicked);
        noCheck_btn.setTextColor(getResources().getColor(R.color.blue_normal));
        checked_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
        checked_btn.setTextColor(getResources().getColor(R.color.calendar_click));
        all_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
        all_btn.setTextColor(getResources().getColor(R.color.calendar_click));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // After batch checking, both the calendar summary and the list are fetched again,
            // keeping the current status filter and hiding the filter bar.
            case FROMBATCH:
                deptName_layout.setVisibility(View.GONE);
                deptName_line.setVisibility(View.GONE);
                // 刷新日历
                getCheckData(getStartTime().getDate().getTime(), getFinishTime().getDate().getTime());
                // 刷新列表
                queryAuditList(getAuditListStartTime(), getAuditListFinishTime(), auditStatus);
                break;

            case 2:

                // Request code 2 refreshes the same way unless the result code is 3.
                if (resultCode != 3) {
                    deptName_layout.setVisibility(View.GONE);
                    deptName_line.setVisibility(View.GONE);
                    getCheckData(getStartTime().getDate().getTime(), getFinishTime().getDate().getTime());
                    queryAuditList(getAuditListStartTime(), getAuditListFinishTime(), auditStatus);
                }
                break;
            case FORSELECTDEPT:
                // A department result filters the loaded list by name and clears any staff filter.
                // It does not query the server.
                if (resultCode == 5) {
                    Dept dept = (Dept) data.getSerializableExtra(EXTRA_SELECTDEPT);
                    deptName = dept.getName();
                    staffId = null;
                    deptName_tv.setText(deptName);
                    deptAudiList = getDeptOfList(deptName);
                    deptName_layout.setVisibility(View.VISIBLE);
                    deptName_line.setVisibility(View.VISIBLE);
                    adapter.setNewList(deptAudiList);
                }
                break;
            // for获取人员
            case FORSELECTSTAFF:
                if (resultCode == RESULT_OK) {
                    Staff staff = (Staff) data.getSerializableExtra("staff");
                    staffId = staff.getId();
                    deptName = null;
                    ArrayList<DataAttend4Aud> staffAuditList = new ArrayList<DataAttend4Aud>();
                    // Keeps only entries whose staff id equals the chosen staff's id; when none
                    // match, a toast is shown and the list stays as it was.
                    for (int i = 0; i < atdAuditData.size(); i++) {
                        DataAttend4Aud dataAttend4Aud = atdAuditData.get(i);
                        if (dataAttend4Aud != null && dataAttend4Aud.getStaffId() != null && dataAttend4Aud.getStaffId().equals(staff.getId())) {
                            staffAuditList.add(atdAuditData.get(i));
                        }
                    }
                    if (staffAuditList.size() == 0) {
                        T.showShort(AttendanceCalendarActivity.this, staff.getName() + "没有数据");
                    } else {
                        deptName_tv.setText(staff.getName());
                        deptName_layout.setVisibility(View.VISIBLE);
                        deptName_line.setVisibility(View.VISIBLE);
                        adapter.setNewList(staffAuditList);
                    }
                }
                break;
        }
    }

    /**
     * Works on the list the adapter currently holds, so it respects any active filter. Entries
     * with pending leave ids or a non-empty unallowed value are counted and skipped. The rest are
     * marked selected, but only type 1 entries that allow auditing go into the selection maps.
     * With 10 entries of which 3 are blocked, the toast reports 3; if all 10 are blocked, the
     * no-records toast is shown.
     */
    public void selectAll(AtdAuditListAdapter adapter) {
        selectAudit = new HashMap<String, DataAttend4Aud>();
        deptAudiList = adapter.getAtdAuditList();
        if (deptAudiList != null) {
            int count = 0;
            for (int i = 0; i < deptAudiList.size(); i++) {
                DataAttend4Aud dataAttend4Aud = deptAudiList.get(i);
                if ((dataAttend4Aud.getLeaveIdList() != null && dataAttend4Aud.getLeaveIdList().size() != 0)
                        || !StringUtil.isEmpty(dataAttend4Aud.getUnallowed())) {
                    count++;
                } else {
                    deptAudiList.get(i).setSelect(true);
                    if (deptAudiList.get(i).getItemType() == 1 && deptAudiList.get(i).isCanaudit()) {
                        selectAudit.put(deptAudiList.get(i).getId(), deptAudiList.get(i));
                        adapter.getSelectAudit().put(deptAudiList.get(i).getId(), deptAudiList.get(i));
                    }
                }
            }
            if (count > 0) {
                if (count < deptAudiList.size()) {
                    T.showLong(AttendanceCalendarActivity.this, "有" + count + "项考勤记录有待审批请假单，请等待请假单审批完成再核对");
                } else {
                    T.showLong(AttendanceCalendarActivity.this, "没有可核对的考勤");
                }
            }

        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 隐藏按钮栏
     */
    public void hideButtonBar() {
        buttonGroup_layout.setVisibility(View.GONE);
    }

    /**
     * 滚动到对应的考勤记录
     *
     * @param date
     */
    private void gotoSelectList(LocalDate date) {
        for (int i = 0; i < atdAuditData.size(); i++) {
            LocalDate selectDate = new LocalDate(atdAuditData.get(i).getDate());
            if (atdAuditData.get(i).getItemType() == 0) {
                if (date.getMonthOfYear() == selectDate.getMonthOfYear() && date.getDayOfMonth() == selectDate.getDayOfMonth()) {
                    noChecklist_lv.setSelection(i);
                }
            }
        }
    }

    /**
     * 获取开始时间
     */
    private LocalDate getStartTime(){
        // Start of the calendar's six-week grid for the month of the selected day; getFinishTime
        // returns that start plus 41 days.
        LocalDate currentMonthstart = new LocalDate(manager.getSelectedDay().withDayOfMonth(1).getDate().getTime());
        LocalDate currentMonthfinish = new LocalDate(manager.getSelectedDay().withDayOfMonth(manager.getSelectedDay().dayOfMonth().getMaximumValue()).getDate().getTime());
        LocalDate monthstart = currentMonthstart.withDayOfWeek(1);
        LocalDate monthfinish = monthstart.plusDays(41);
        return monthstart;
    }
    /**
     * 获取结束时间
     */
    private LocalDate getFinishTime(){
        LocalDate currentMonthstart = new LocalDate(manager.getSelectedDay().withDayOfMonth(1).getDate().getTime());
        LocalDate currentMonthfinish = new LocalDate(manager.getSelectedDay().withDayOfMonth(manager.getSelectedDay().dayOfMonth().getMaximumValue()).getDate().getTime());
        LocalDate monthstart = currentMonthstart.withDayOfWeek(1);
        LocalDate monthfinish = monthstart.plusDays(41);
        return monthfinish;
    }
    private long getAuditListStartTime() {
        // Day 1 of the selected week minus 604800000 ms (7 × 24 × 3600 × 1000, one week), so the
        // audit window also covers the previous week.
        long start = manager.getSelectedDay().withDayOfWeek(1).getDate().getTime() - 604800000l;
        return start;
    }

    private long getAuditListFinishTime() {
        Calendar calendar = Calendar.getInstance();
        // End of the window is day 7 of the selected week, with the hour, minute, second and
        // millisecond fields set to 23, 59, 59 and 999.
        calendar.setTimeInMillis(manager.getSelectedDay().withDayOfWeek(7).getDate().getTime());
        calendar.set(Calendar.HOUR, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        long start = calendar.getTimeInMillis();
        return start;
    }

    /**
     * Replaces the list with a new adapter over atdAuditData: either 20 blank rows dated 0 or
     * nothing at all. This also leaves adapter non-null for callers such as checkHandler.
     */
    public void refeshListView(boolean isHideText) {
        atdAuditData.clear();
        if (isHideText) {
            for (int i = 0; i < 20; i++) {
                DataAttend4Aud data = new DataAttend4Aud();
                data.setItemType(0);
                data.setHideText(true);
                data.setDate(0L);
                atdAuditData.add(data);
            }
        }
        auditList_layout.setVisibility(View.GONE);
        noChecklist_lv.setDividerHeight(0);
        adapter = new AtdAuditListAdapter(this, atdAuditData, null);
        adapter.setTextColor(true);
        noChecklist_lv.setVerticalScrollBarEnabled(false);
        noChecklist_lv.setAdapter(adapter);
        auditList_layout.setVisibility(View.VISIBLE);
        auditList_layout.setBackgroundColor(Color.rgb(244, 244, 244));
        adapter.notifyDataSetChanged();
    }

    private void gotoSelectDept() {
        Intent intent = new Intent(this, AttendanceSelectDeptActivity.class);
        // The department list reaches the picker through the DataHolder singleton under
        // EXTRA_DEPTLIST, not as an intent extra; this variant uses every department CAMApp holds.
        DataHolder.getInstance().setData(EXTRA_DEPTLIST, CAMApp.getInstance().getManagerDept());
        startActivityForResult(intent, FORSELECTDEPT);
    }

    private void gotoManageDepts(ArrayList<Dept> manageDepts) {
        Intent intent = new Intent(AttendanceCalendarActivity.this, AttendanceSelectDeptActivity.class);
        DataHolder.getInstance().setData(EXTRA_DEPTLIST, manageDepts);
        startActivityForResult(intent, FORSELECTDEPT);
    }

    /**
     * An empty name returns atdAuditData itself, not a copy. Otherwise keeps entries whose dept is
     * null or equals the name, then walks backwards removing header rows whose month and day match
     * no other kept entry. Each header counts itself once, so a count of 1 means it is alone.
     * Walking from the end keeps indexes not yet visited valid after a removal.
     */
    private ArrayList<DataAttend4Aud> getDeptOfList(String deptName) {
        if (!StringUtil.isEmpty(deptName)) {
            int size = atdAuditData.size();
            ArrayList<DataAttend4Aud> tempList = new ArrayList<DataAttend4Aud>();
            for (int i = 0; i < size; i++) {
                if (atdAuditData.get(i).getDept() == null || atdAuditData.get(i).getDept().equals(deptName)) {
                    DataAttend4Aud datad = atdAuditData.get(i);
                    tempList.add(datad);
                }
            }
            for (int i = tempList.size() - 1; i >= 0; i--) {
                if (tempList.get(i).getItemType() == 0) {
                    int a = 0;
                    for (int j = 0; j < tempList.size(); j++) {
                        LocalDate now = new LocalDate(tempList.get(i).getDate());
                        LocalDate befor = new LocalDate(tempList.get(j).getDate());
                        if (now.getDayOfMonth() == befor.getDayOfMonth() && now.getMonthOfYear() == befor.getMonthOfYear()) {
                            a = a + 1;
                        }
                    }
                    if (a <= 1) {
                        tempList.remove(i);
                    }
                }
            }
            return tempList;
        } else {
            return atdAuditData;
        }
    }

    /**
     * Answers the department fetch started from the popup; it hides the baffle and dismisses the
     * popup it was given whatever the result.
     */
    private class GetManageDeptsHandler extends Handler {
        private View bafflelay;
        private PopupWindow popupWindow;

        public GetManageDeptsHandler(View bafflelay, PopupWindow popupWindow) {
            this.bafflelay = bafflelay;
            this.popupWindow = popupWindow;
        }

        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (bafflelay != null) {
                bafflelay.setVisibility(View.GONE);
            }

            switch (msg.what) {
                case 0: {
                    // On what 0, msg.obj holds department id strings, which are converted and
                    // cached in manageDepts before the picker opens.
                    ArrayList<String> ids = (ArrayList<String>) msg.obj;
                    manageDepts = AuthUtil.convertIDs2Depts(ids);
                    gotoManageDepts(manageDepts);
                }
                break;
                case 2: {
                    // What 2 opens the picker with the full department list from CAMApp.
                    gotoSelectDept();
                }
                break;
                default:
                    break;
            }
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }
    }
    public Handler checkHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (adapter != null) {
                // The adapter's existing check entries are removed before the new ones arrive, so
                // repeated checks do not pile up.
                adapter.removeCheck();
            }
            if (msg.what == 0) {
                ArrayList<DataAttend4Aud> list = (ArrayList<DataAttend4Aud>) msg.obj;
                if (list != null && list.size() > 0) {
                    ArrayList<DataAttend4Aud> filterList = new ArrayList<DataAttend4Aud>();
                    // Applies the same filter precedence as the rest of the screen: department
                    // name first, then staff id, otherwise every record is kept.
                    for (DataAttend4Aud datal : list) {
                        if (!StringUtil.isEmpty(deptName)) {
                            if (deptName.equals(datal.getDept())) {
                                filterList.add(datal);
                            }
                        } else if (!StringUtil.isEmpty(staffId)) {
                            if (staffId.equals(datal.getStaffId())) {
                                filterList.add(datal);
                            }
                        }else {
                            filterList.add(datal);
                        }
                    }
                    if (adapter == null) {
                        adapter = new AtdAuditListAdapter(AttendanceCalendarActivity.this, filterList, null);
                    } else {
                        // New records are appended to the adapter's current list; an adapter is
                        // created only when none exists yet.
                        adapter.getAtdAuditList().addAll(filterList);
                    }
                }
                
            }
            // If there is still nothing to show, placeholders are installed, which also ensures
            // adapter is set before notifyDataSetChanged is called.
            if (adapter == null|| adapter.getAtdAuditList()==null||adapter.getAtdAuditList().size()==0) {
                refeshListView(true);
            }
            adapter.notifyDataSetChanged();
            Helper.waitingOff(baffle_layout);
        }
    };

}
