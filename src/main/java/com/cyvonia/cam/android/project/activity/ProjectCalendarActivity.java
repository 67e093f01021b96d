/*
 * Shows a month calendar of project work confirmation states and lets the user swipe between
 * months and open the work entries of a tapped day. Three CalendarView instances (previous,
 * current, next) sit in a SlideViewGroup that is always reset to the middle screen, so a swipe
 * shifts all three by one month. Each month's state array is requested from the server by
 * queryCalendarIndex and painted through callBackSetCurrentMonth, which this activity receives by
 * registering with ActivityMethodCallBridge. That callback also caches the array per month, and
 * showCalendarIndex reuses the cache for up to one minute. An incoming intent with pushType 102
 * instead fetches a single project work and opens its audit list through pushHandler.
 */
package com.cyvonia.cam.android.project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.calendar.CalendarView;
import com.cyvonia.cam.android.calendar.SlideViewGroup;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.attend.managerlist.AttAuditListAdapter;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.ActivityMethodCallBridge;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Period;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.view.attend.http.DoQueryAtdaudit4Table;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.project.task.QueryProjectWorkTask;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectCalendarActivity extends NavigationBaseActivity implements
        ActivityMethodCallBridge.OnMethodCallback {
    private LinearLayout calendarInfo;
    /**
     * Cache lifetime in milliseconds: 1 * 60 * 1000 = 60000, compared against the per-month
     * refresh stamp in showCalendarIndex.
     */
    private static final int outOfTimeCalendarIdnex = 1 * 60 * 1000;
    /**
     * Passed to every CalendarView; position 0 holds -1 and positions 1 and 2 hold the two state
     * drawables, so the array's order must be kept.
     */
    private int[] stateDrawables = { -1, R.drawable.date_shenhe_no,
            R.drawable.date_shenhe_yes };

    /**
     * Keyed by year + "" + month with a 1-based month, so month 11 gives the year digits followed
     * by "11"; the refresh-stamp map below uses the same key.
     */
    private HashMap<String, int[]> calendarIndexMap = new HashMap<String, int[]>();
    private HashMap<String, Long> calendarRefreshTimeMap = new HashMap<String, Long>();
    /**
     * Placeholder fill list with a single zero, used when views are first built or shifted, before
     * real data arrives.
     */
    private int[] indexes = { 0 };

    private CalendarView prevCalendar, currentCalendar, nextCalendar;
    private LayoutProportion proportion;
    private long startTime;
    private CAMApp app;
    private RequestURL res;
    private ActivityMethodCallBridge mBridge;
    private String backStr;

    private RelativeLayout rCalendar = null;
    private RelativeLayout viewpager;
    /**
     * year and month track the displayed month (1 to 12); queryYear, queryMonth and day4list hold
     * the date last tapped.
     */
    private int year, month, queryYear, queryMonth, day4list;
    private int year_now, month_now;
    private int pushType = 0;
    /**
     * what 0 carries a map whose "projectworks" list opens the audit list for its first entry;
     * what 1 carries an error text that is toasted before the baffle layer is hidden.
     */
    Handler pushHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                HashMap data = (HashMap) msg.obj;
                ArrayList<ProjectWork> projectWorks = (ArrayList<ProjectWork>) data
                        .get("projectworks");
                if (projectWorks != null && projectWorks.size() > 0) {
                    ProjectWork projectWork = projectWorks.get(0);
                    Intent intent = new Intent();
                    intent.setClass(ProjectCalendarActivity.this,
                            ProjectAuditListActivity.class);
                    intent.putExtra("worktime", projectWork.getWorkTime());
                    // A work in state 2 opens the list with filter 3; any other state opens it
                    // with filter 0.
                    if (projectWork.getState() == 2) {
                        intent.putExtra("filter", 3);
                    } else {
                        intent.putExtra("filter", 0);
                    }
                    intent.putExtra("projectWork", projectWork);
                    startActivityForResult(intent, 101);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
                break;
            case 1:
                String exceptionString = (String) msg.obj;
                Toast.makeText(ProjectCalendarActivity.this, exceptionString,
                        Toast.LENGTH_LONG).show();
                baffleLayer.setVisibility(View.GONE);
                break;

            }
            super.handleMessage(msg);
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // backStr must be read before initTitle uses it, and the bridge callback is registered
        // before initGroup starts the first query.
        super.onCreate(savedInstanceState);
        app = (CAMApp) getApplication();
        res = app.getRequestUrl();
        proportion = app.getProportion();
        mBridge = ActivityMethodCallBridge.getInstance();
        mBridge.setOnMethodCallback(this);
        Intent intent = getIntent();
        backStr = intent.getStringExtra("back");
        initTitle();
        initGroup();
        initEvent();
        Intent receiveIntent = getIntent();
        setPush(receiveIntent);
    }

    public void setPush(Intent intent) {
        pushType = intent.getIntExtra("pushType", 0);

        // Only pushType 102 triggers a fetch; any other value, including the default 0, does
        // nothing.
        if (pushType == 102) {
            String id = app.getPushid(pushType, true);
            pushQueryProjectWork(id);
        }
    }

    /**
     * Posts {"id": id} as a UTF-8 body; the task reports back through pushHandler, and if building
     * the body throws, the error is printed and nothing is sent.
     */
    private void pushQueryProjectWork(String id) {
        QueryProjectWorkTask task = new QueryProjectWorkTask(
                ProjectCalendarActivity.this, pushHandler, null);

        HttpPost httpPost = new HttpPost(res.req(RequestURL.Path.queryProjectWork));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            httpPost.setEntity(new StringEntity(jsonObject.toString(), "utf-8"));

            task.execute(new HttpJson(httpPost));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initTitle() {
        title.setText("项目工作确认");
        // Falls back to a fixed back label when the caller passed none.
        if (!StringUtil.isEmpty(backStr)) {
            backText.setText(backStr);
        } else {
            backText.setText("返回");
        }
    }

    private void initGroup() {
        RelativeLayout.LayoutParams rp;
        int inteadTop = 0;
        int calendarH = proportion.calendarH;
        inteadTop = 0;
        // On devices matched by isMX3 the calendar area is 48 dp shorter than the computed
        // proportion.
        if (isMX3()) {
            inteadTop = DensityUtil.dip2px(this, 48);
            calendarH = calendarH - inteadTop;
        }

        rp = new RelativeLayout.LayoutParams(proportion.screenW, calendarH);
        rCalendar = new RelativeLayout(this);
        rCalendar.setLayoutParams(rp);
        Calendar calendar = Calendar.getInstance();
        titleImage.setVisibility(View.GONE);

        long refreshTime = System.currentTimeMillis();
        viewpager = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.viewpager, null);
        viewpager.addView(rCalendar);
        body.addView(viewpager);

        calendarInfo = (LinearLayout) viewpager.findViewById(R.id.calendar_info);

        TextView tvSureEx = (TextView) viewpager.findViewById(R.id.textView2);
        TextView tvUnSureEx = (TextView) viewpager.findViewById(R.id.textView1);

        tvSureEx.setText("已确认");
        tvUnSureEx.setText("未确认");

        calendarInfo.getLayoutParams().height = proportion.calendarInfoH;
        calendar.setTimeInMillis(refreshTime);

        year = calendar.get(Calendar.YEAR);
        year_now = year;
        // Calendar.MONTH is 0-based, so 1 is added to keep every month field in the 1 to 12 range
        // the wrap logic expects.
        month = calendar.get(Calendar.MONTH) + 1;
        queryMonth = month;
        month_now = month;
        // The views are built before the query so callBackSetCurrentMonth finds currentCalendar
        // non-null; onResume queries the same month again right after creation.
        initCalendarView(year, month);
        queryCalendarIndex();

    }

    private void initCalendarView(int curryear, int currmoth) {
        SlideViewGroup rl = new SlideViewGroup(this, app);
        rCalendar.addView(rl);
        prevCalendar = new CalendarView(this);
        prevCalendar.setStateDrawableRes(stateDrawables);
        // Month 1 wraps to month 12 of the previous year; the next view below wraps month 12 to
        // month 1 of the following year.
        prevCalendar.setCurrentMonth(currmoth == 1 ? curryear - 1 : curryear,
                currmoth == 1 ? 12 : currmoth - 1, indexes);
        rl.addView(prevCalendar);
        currentCalendar = new CalendarView(this);
        currentCalendar.setStateDrawableRes(stateDrawables);
        currentCalendar.setCurrentMonth(curryear, currmoth, indexes);
        rl.addView(currentCalendar);
        nextCalendar = new CalendarView(this);
        nextCalendar.setStateDrawableRes(stateDrawables);
        nextCalendar.setCurrentMonth(currmoth == 12 ? curryear + 1 : curryear,
                currmoth == 12 ? 1 : currmoth + 1, indexes);
        rl.addView(nextCalendar);
        // Screen 1 is the middle view; the listener below relies on a screen index below or above
        // 1 to detect a swipe.
        rl.snapToScreen(1);
        rl.setOnScreenChangeListener(new SlideViewGroup.ScreenChangedListener() {
            @Override
            public void onScreenChanged(int screen) {
                // A swipe to screen 0 steps the displayed month back, with month 1 wrapping to 12
                // of the prior year, moves all three views back one month and returns to the
                // middle screen, so there is again a neighbour on each side.
                if (screen < 1) {
                    if (month == 1) {
                        month = 12;
                        year = year - 1;
                    } else {
                        month = month - 1;
                    }

                    currentCalendar.prior(indexes);
                    rl.setToScreen(1);

                    prevCalendar.prior(indexes);
                    nextCalendar.prior(indexes);

                    // Repaints from the cache or re-queries for the new displayed month.
                    showCalendarIndex();
                }
                if (screen > 1) {
                    if (month == 12) {
                        month = 1;
                        year = year + 1;
                    } else {
                        month = month + 1;
                    }

                    currentCalendar.next(indexes);
                    rl.setToScreen(1);

                    prevCalendar.next(indexes);
                    nextCalendar.next(indexes);

                    showCalendarIndex();
                }
            }
        });
        // Only the middle calendar gets the listener, so taps are handled only on the month being
        // shown.
        CalendarView.DateSelectionListener dsl = new CalendarView.DateSelectionListener() {
            public void onDateSelection(CalendarView v, int y, int m, int d) {
                queryYear = y;
                queryMonth = m;
                day4list = d;
                innerViewSwitch(1, 0);
            }
        };
        currentCalendar.setDateSelectionListener(dsl);
    }

    /**
     * Matches any brand containing "meizu" or any hardware name containing "mx3",
     * case-insensitively; any Throwable, such as a null build field, yields false.
     */
    public static boolean isMX3() {
        try {
            if (android.os.Build.BRAND.toLowerCase().contains("meizu")
                    || android.os.Build.HARDWARE.toLowerCase().contains("mx3"))
                return true;
            else
                return false;
        } catch (Throwable e) {
            return false;
        }
    }

    private void initEvent() {
        // The top-right button opens the project work list with a fixed back label.
        topRigthBtnLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ProjectCalendarActivity.this,
                        ProjectWorkListActiviy.class);
                intent.putExtra("back", "返回");
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    /**
     * Packs the pair into one code as operation * 2 + currentView; for example currentView 1 with
     * operation 0 gives 1, and with operation 1 gives 3.
     */
    public void innerViewSwitch(int currentView, int operation) {
        innerViewSwitch((operation << 1) + currentView);
    }

    public void innerViewSwitch(int cmd) {
        // Only code 1 is handled; a date tap always produces it.
        if (cmd == 1) {
            // 工作单详细
            Period period = new Period();
            period.setPeriod(year, month, day4list);
            period.setTime(queryYear, queryMonth, day4list);
            Intent intent = new Intent();
            intent.setClass(this, ProjectAuditListActivity.class);
            intent.putExtra("worktime", period.getStartTime());
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }
    private void showCalendarIndex() {
        int[] currIndex = calendarIndexMap.get(year + "" + month);
        if (currIndex != null) {
            // A stamp of 0 means the month was never stamped; a stamp 30000 ms old repaints from
            // the cache, while one 90000 ms old triggers a new query.
            if (getRefreshTime() != 0 && System.currentTimeMillis() - getRefreshTime() < outOfTimeCalendarIdnex) {
                callBackSetCurrentMonth(currIndex);
            } else {
                queryCalendarIndex();
                setRefreshTime();
            }
        } else {
            queryCalendarIndex();
            setRefreshTime();
        }
    }

    public void queryCalendarIndex() {
        Period period = new Period();
        period.setPeriod(year, month);
        period.setStartTimeAndFinishTime();
        // Stored in the field because queryCalendar hands this.startTime, not its parameter, to
        // the task.
        startTime = period.getStartPoint();
        queryCalendar(period.getStartPoint(), period.getFinishPoint());
    }

    @Override
    protected void onResume() {
        queryCalendarIndex();
        super.onResume();
    }

    public void queryCalendar(long startTime, long finishTime) {

        // query now calendar
        HttpPost hp = new HttpPost(res.req(RequestURL.Path.queryProjectAdtsum));
        JSONObject param = new JSONObject();
        try {
            // The request body asks for the range from startTime to finishTime with "unaudited"
            // set to false.
            param.put("unaudited", false);
            param.put("starttime", startTime);
            param.put("finishtime", finishTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If encoding fails, the entity stays null and is still set on the request.
        StringEntity requestBody = null;
        try {
            requestBody = new StringEntity(param.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        hp.setEntity(requestBody);

        // this.startTime is the field set by queryCalendarIndex; the startTime parameter shadows
        // it only inside this method.
        DoQueryAtdaudit4Table hct = new DoQueryAtdaudit4Table(this, null,
                this.startTime, null);
        hct.execute(new HttpJson(hp));

    }

    /**
     * Stamps the displayed month, using the same key format as calendarIndexMap.
     */
    private void setRefreshTime() {
        calendarRefreshTimeMap.put(year + "" + month, System.currentTimeMillis());
    }

    /**
     * Returns 0 when the displayed month has no stamp yet.
     */
    private long getRefreshTime() {
        Long tmpLong = calendarRefreshTimeMap.get(year + "" + month);
        if (tmpLong == null) {
            return 0;
        } else {
            return tmpLong;
        }
    }
    /**
     * These bridge callbacks have no work on this screen.
     */
    @Override
    public void callSubmitAtdAudit() {
    }

    @Override
    public void callBatchListener(int mode) {
    }

    @Override
    public void callBackSetCurrentMonth(int[] monthfilllist) {
        // Ignored before the views exist or for a null list; otherwise the array is painted on the
        // displayed month and cached under its key for showCalendarIndex.
        if (currentCalendar != null && monthfilllist != null) {
            currentCalendar.setCurrentMonth(year, month, monthfilllist);
            calendarIndexMap.put(year + "" + month, monthfilllist);
        }
    }

    @Override
    public AttAuditListAdapter callGetAttAuditListAdapter() {
        // This screen has no audit list adapter to hand out.
        return null;
    }
    public int getQueryMonth() {
        return queryMonth;
    }

    public void setQueryMonth(int queryMonth) {
        this.queryMonth = queryMonth;
    }

    @Override
    public void callViewSwitch(int currentView, int operation) {
        innerViewSwitch(currentView, operation);
    }
}
