/*
 * Shows one day's meeting bookings on a half-hour time line and lets the user pick free slots to
 * start a new meeting that has no room. onCreate sets today as selectDayTime, builds the UI, then
 * queryBooks starts an MRBookTask. The task reports back through booklistHandler, which turns the
 * bookings into holders and draws them on timeLineView. Pressing slots fills selectHolders, and
 * the add button passes the selected range to LaunchMeetActivity. A RESULT_OK from that screen
 * reloads the day, and picking another day from the strip or the picker changes selectDayTime and
 * reloads.
 */
package com.cyvonia.cam.android.meetingroom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvonia.cam.android.meeting.activity.LaunchMeetingDetailActivity;
import com.cyvonia.cam.android.meetingroom.adapter.DateChooseAdapter;
import com.cyvonia.cam.android.meetingroom.adapter.MeetBookClickHolder;
import com.cyvonia.cam.android.meetingroom.adapter.MeetBookNoMRHolder;
import com.cyvonia.cam.android.meetingroom.bean.DateRangeBean;
import com.cyvonia.cam.android.meetingroom.bean.MRBookBean;
import com.cyvonia.cam.android.meetingroom.bean.MeetBookGroup;
import com.cyvonia.cam.android.meetingroom.bean.SelectRange;
import com.cyvonia.cam.android.meetingroom.task.MRBookTask;
import com.cyvonia.cam.android.meetingroom.util.MRUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.datepicker.CustomDatePicker;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ru.fallgamlet.dayview.IEventHolder;
import ru.fallgamlet.dayview.IOnTimeSelectListener;
import ru.fallgamlet.dayview.MinuteInterval;
import ru.fallgamlet.dayview.TimeLineViewHalfHour;

public class MeetBookNoMrActivity extends BaseWatcherActivity {
    private CAMApp app;
    private LayoutProportion lp;
    private RelativeLayout titeLayout;
    private ImageView img_back;
    private TextView tv_back;
    private TextView tv_title;
    private String backText;
    private RelativeLayout baffleLayout;
    /**
     * Current slot selection drawn over the time line: empty, a single half-hour holder, or the
     * list returned by MRUtil.linkClickHolders after a second press. The list object can be
     * replaced, so always read the field rather than keeping a reference.
     */
    private ArrayList<MeetBookClickHolder> selectHolders = new ArrayList<MeetBookClickHolder>();
    /**
     * Millis inside the day being shown. At start it is the current instant, not midnight. From
     * the picker it is local midnight of the parsed date, and from the strip it is whatever the
     * adapter reports.
     */
    private long selectDayTime;
    private TimeLineViewHalfHour timeLineView;
    /**
     * Request code for LaunchMeetActivity; onActivityResult reloads the bookings only for this
     * code.
     */
    public static final int FORRESULT_LAUNCHMEET = 1001;
    private LinearLayout addLayout;
    private RecyclerView topChooseDateRv;
    private DateChooseAdapter dateChooseAdapter;
    private RelativeLayout noDataLayout;
    private TextView tv_nodata;
    private NestedScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_meetbooknomr);
        // Order matters: initUI reads lp, backText and selectDayTime set by initData, and
        // queryBooks needs baffleLayout found by initUI.
        initData();
        initUI();
        queryBooks();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed launches leave the current time line as it is; only RESULT_OK
        // triggers a fresh query.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case FORRESULT_LAUNCHMEET:
                    queryBooks();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Clears MRUtil's selection state, shows the waiting overlay and starts the query for the
     * given day. Any message that booklistHandler later receives hides the overlay again.
     */
    private void queryMRBooks(long time) {
        MRUtil.resetSelectItems();
        baffleLayout.setVisibility(View.VISIBLE);
        MRBookTask task = new MRBookTask(this, booklistHandler, null);
        long timec = time;
        ArrayList<String> mrids = MRUtil.getMRIDs(null);
        task.query(timec, mrids);
    }

    private void initUI() {
        // The progress plate is inflated into baffleLayout once, and Helper.waitingOff runs on it
        // right away; queryMRBooks later toggles only the layout's visibility.
        View baffleView = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
        ProgressBar progressBar = (ProgressBar) baffleView.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progressBar);
        baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
        noDataLayout = (RelativeLayout) findViewById(R.id.nodataLayout);
        baffleLayout.addView(baffleView);
        Helper.waitingOff(baffleLayout);
        titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        RelativeLayout back_lay = (RelativeLayout) findViewById(R.id.back_lay);
        back_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goback();
            }
        });
        img_back = (ImageView) findViewById(R.id.back_list_img);
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(DateFormatUtil.SHORT_DATE_WITH_YEAR.format(new Date(selectDayTime)));
        scrollView = findViewById(cn.bertsir.zbar.R.id.scrollView);
        timeLineView = findViewById(R.id.timeLineView);

        ImageView nonedata_img = (ImageView) findViewById(R.id.leavehistory_list_none_img);
        // Square no-data image of 2.5 title heights, e.g. titleH 100 gives 250 by 250.
        Helper.setHeightAndWidth(nonedata_img, lp.titleH * 5 / 2, lp.titleH * 5 / 2);
        if (!TextUtils.isEmpty(backText)) {
            tv_back.setText(backText);
        }
        RelativeLayout select_date_layout = findViewById(R.id.select_date_layout);
        select_date_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChooseDate();
            }
        });
        LinearLayout filterLayout = (LinearLayout) findViewById(R.id.filterLayout);
        filterLayout.setVisibility(View.GONE);
        // Title bar height and back icon size come from the app-wide LayoutProportion rather than
        // the layout file.
        ViewGroup.LayoutParams titleLp = titeLayout.getLayoutParams();
        titleLp.height = lp.titleH;
        ViewGroup.LayoutParams layoutParams = img_back.getLayoutParams();
        layoutParams.height = lp.title_backH;
        layoutParams.width = lp.title_backW;

        addLayout = (LinearLayout) this.findViewById(R.id.addLayout);
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeetBookNoMrActivity.this, LaunchMeetActivity.class);
                // With no slot selected, the range is null and LaunchMeetActivity is opened
                // without start or end times. extra_isnomr is sent in both cases.
                SelectRange range = MRUtil.getSelectRange(selectHolders);
                if (range != null) {
                    long stime = MRUtil.getSelectTime(selectDayTime, range.startminute);
                    long etime = MRUtil.getSelectTime(selectDayTime, range.endminute);
                    intent.putExtra("extra_start_time", stime);
                    intent.putExtra("extra_end_time", etime);
                }
                intent.putExtra("extra_isnomr", true);
                startActivityForResult(intent, FORRESULT_LAUNCHMEET);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);//跳转动画
            }
        });

        tv_nodata = findViewById(R.id.leavehistory_list_none_text);
        tv_nodata.setText("暂无会议数据哦");

        topChooseDateRv = findViewById(R.id.top_datechoose_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        topChooseDateRv.setLayoutManager(layoutManager);
        // The horizontal date strip is built around selectDayTime and scrolled so that day's cell
        // (currentDayIndex) is in view.
        DateRangeBean dateRangeBean = MRUtil.buildCalendars(selectDayTime);
        dateChooseAdapter = new DateChooseAdapter(this, dateRangeBean, new DateChooseListener());
        topChooseDateRv.setAdapter(dateChooseAdapter);
        topChooseDateRv.scrollToPosition(dateRangeBean.currentDayIndex);

        timeLineView.setOnTimeSelectListener(new IOnTimeSelectListener() {
            @Override
            public void onTimePress(Object data, int minute) {
                onPressed(data, minute);
            }

            @Override
            public void onTimeLongPressed(Object data, int minute) {
                onPressed(data, minute);
            }

            // Tap and long press share this handler, so both add a slot the same way.
            private void onPressed(Object data, int minute) {
                // snap the pressed minute to its half-hour slot
                int startMinute = (minute / 30) * 30;
                // Each pick is one half hour: a press at minute 75 gives startMinute 60 and
                // endMinute 90.
                int endMinute = startMinute + 30;
                long selectTime = MRUtil.getSelectTime(selectDayTime, startMinute);
                long nowTime = System.currentTimeMillis();
                // The check uses the slot start, not the pressed minute. At 10:10, pressing 10:20
                // snaps to 10:00, which is already past, so it is rejected even though the slot
                // runs to 10:30.
                if (selectTime <= nowTime) {
                    T.showShort(CAMApp.getInstance(), "所选时间不能早于当前时间");
                    return;
                }
                MinuteInterval minuteInterval = new MinuteInterval(startMinute, endMinute);
                MeetBookClickHolder holder = new MeetBookClickHolder(MeetBookNoMrActivity.this, "", minuteInterval);
                // Selection cycle: the first press stores one holder, the second links it with the
                // new one through MRUtil.linkClickHolders, and a press with two or more holders
                // selected starts over from the new holder alone.
                int count = selectHolders.size();
                if (count == 0) {
                    selectHolders.add(holder);
                } else if (count == 1) {
                    MeetBookClickHolder week = selectHolders.get(0);
                    selectHolders = MRUtil.linkClickHolders(MeetBookNoMrActivity.this, week, holder);
                } else {
                    selectHolders.clear();
                    selectHolders.add(holder);
                }
                // Redraws the selection and attaches a fresh SelectClickListener, since
                // linkClickHolders may have returned new holder objects without one.
                timeLineView.setAllColumnHolders(selectHolders);
                timeLineView.invalidate();
                setSelectClick(selectHolders);
            }
        });

        // Scroll target in minutes is half a slot above the slot at MRUtil.getScrollIndex(), e.g.
        // index 20 gives 585. Posting defers the scroll until after the views created above have
        // been laid out.
        scrollView.post(new Scroll(MRUtil.getScrollIndex() * 30 - 15));
    }

    /**
     * Replaces the time line's booking data and scrolls: today goes to the current-slot offset,
     * any other day to minute 525, which is 08:45.
     */
    private void showHolders(ArrayList<MeetBookNoMRHolder> holders) {
        ArrayList<MeetBookNoMRHolder> list = holders;
        timeLineView.setData(list);
        timeLineView.invalidate();
        boolean isToday = MRUtil.isToday(selectDayTime);
        int scrolltime = isToday ? MRUtil.getScrollIndex() * 30 - 15 : 525;
        scrollView.post(new Scroll(scrolltime));
    }

    private void initData() {
        app = CAMApp.getInstance();
        lp = app.getProportion();
        backText = getIntent().getStringExtra("back");
        Calendar calendar = Calendar.getInstance();
        selectDayTime = calendar.getTimeInMillis();
        // Clears any slot selection MRUtil kept from an earlier screen before the first query.
        MRUtil.resetSelectItems();
    }

    /**
     * Each booking holder gets its own BookClickListener so tapping a block opens its bookings.
     */
    private void setEventClick(ArrayList<MeetBookNoMRHolder> holders) {
        for (MeetBookNoMRHolder holder : holders) {
            holder.setListener(new BookClickListener());
        }
    }

    private void setSelectClick(ArrayList<MeetBookClickHolder> holders) {
        for (MeetBookClickHolder holder : holders) {
            holder.setListener(new SelectClickListener());
        }
    }

    private void queryBooks() {
        queryMRBooks(selectDayTime);//查询会议室具体时间信息
    }

    /**
     * Tapping a selected slot clears everything when at most one holder is selected, or narrows a
     * linked selection down to just the tapped holder.
     */
    private class SelectClickListener implements MeetBookClickHolder.EventOnClickListener {
        @Override
        public void onClick(IEventHolder holder) {
            int size = selectHolders.size();
            if (size <= 1) {
                selectHolders.clear();
                timeLineView.clearAllColumnHolders();
                timeLineView.invalidate();
            } else {
                selectHolders.clear();
                selectHolders.add((MeetBookClickHolder) holder);
                timeLineView.setAllColumnHolders(selectHolders);
                timeLineView.invalidate();
            }
        }
    }

    /**
     * A block holding one booking opens its detail screen. A block with several opens
     * NoMRMeetBookMoreListActivity with the whole list as the list extra. A null or empty list
     * does nothing.
     */
    private class BookClickListener implements MeetBookNoMRHolder.EventOnClickListener {
        @Override
        public void onClick(IEventHolder holder) {
            MeetBookNoMRHolder mrHolder = (MeetBookNoMRHolder) holder;
            ArrayList<MRBookBean> books = mrHolder.books;
            if (books != null && books.size() > 0) {
                if (books.size() == 1) {
                    Intent intent = new Intent(MeetBookNoMrActivity.this, LaunchMeetingDetailActivity.class);
                    intent.putExtra("extra_bean", books.get(0));
                    intent.putExtra("back", getResources().getString(R.string.back));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MeetBookNoMrActivity.this, NoMRMeetBookMoreListActivity.class);
                    intent.putExtra("back", getResources().getString(R.string.back));
                    intent.putExtra("list", books);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Created in a field initializer, so it is bound to the main looper and its callback may touch
     * views. Every message first hides the overlay and the no-data layout. Code 0 carries the
     * booking list, code 2 an error text, and any other code only hides those views.
     */
    private Handler booklistHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            baffleLayout.setVisibility(View.GONE);
            showNodate(false);
            switch (msg.what) {
                case 0:
                    ArrayList<MRBookBean> books = (ArrayList<MRBookBean>) msg.obj;
                    // Bookings are adjusted to the selected day before being grouped into
                    // time-line columns and wrapped as holders.
                    MRUtil.adaptBooks(selectDayTime, books);
                    ArrayList<MeetBookGroup> groups = MRUtil.buildBookGroup(books);
                    ArrayList<MeetBookNoMRHolder> holders = MRUtil.buildMeetBookHolder(MeetBookNoMrActivity.this,
                            groups);
                    setEventClick(holders);
                    showHolders(holders);
                    break;
                case 2:// 失败
                    String error = (String) msg.obj;
                    if (!TextUtils.isEmpty(error)) {
                        T.showShort(MeetBookNoMrActivity.this, error);
                    }
                    break;
            }

            return true;
        }
    });

    /**
     * Toggles the empty-result layout; true shows it, false hides it.
     */
    private void showNodate(boolean flag) {
        if (flag) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Closes with the slide-right animation, the reverse of the one used when opening
     * LaunchMeetActivity.
     */
    private void goback() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same path as the title back button so the exit animation
        // matches.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Deferred scroll that converts a minute of the day into the time line's y offset when it
     * runs, after layout has given the view its size.
     */
    private class Scroll implements Runnable {
        private int minute;

        public Scroll(int minute) {
            this.minute = minute;
        }

        @Override
        public void run() {
            scrollView.scrollTo(0, (int) MeetBookNoMrActivity.this.timeLineView.getPositionYByMinutes(minute));
        }
    }

    /**
     * The picker returns its choice as a yyyy-MM-dd string, which the same formatter parses back
     * into local midnight of that day. Its range is bounded by the two dates passed below.
     */
    private void showChooseDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        CustomDatePicker datePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                try {
                    Date date = sdf.parse(time);
                    Calendar calendar = Calendar.getInstance();
                    selectDayTime = date.getTime();
                    calendar.setTimeInMillis(selectDayTime);
                    tv_title.setText(DateFormatUtil.SHORT_DATE_WITH_YEAR.format(new Date(selectDayTime)));
                    DateRangeBean dateRangeBean = MRUtil.buildCalendars(selectDayTime);
                    // The strip is rebuilt around the new day and scrolled so that day's cell is
                    // in view.
                    if (dateChooseAdapter != null) {
                        dateChooseAdapter.updateDateRange(dateRangeBean);
                        topChooseDateRv.scrollToPosition(dateRangeBean.currentDayIndex);
                    }
                    queryBooks();
                } catch (ParseException ignore) {
                    ignore.printStackTrace();
                }
            }
        }, "1970年1月1日", "2099年12月31日");
        datePicker.showSpecificTime(false);
        // The picker opens on the day currently shown, formatted the same way it will be parsed.
        datePicker.show(sdf.format(new Date(selectDayTime)));
    }

    /**
     * Picking a day in the strip changes selectDayTime, clears the current slot selection and
     * reloads.
     */
    private class DateChooseListener implements DateChooseAdapter.SelectDateListener {
        @Override
        public void onSelectDate(int position, long date) {
            selectDayTime = date;
            selectHolders.clear();
            timeLineView.clearAllColumnHolders();
            timeLineView.invalidate();
            tv_title.setText(DateFormatUtil.SHORT_DATE_WITH_YEAR.format(new Date(selectDayTime)));
            queryBooks();
        }
    }
}
