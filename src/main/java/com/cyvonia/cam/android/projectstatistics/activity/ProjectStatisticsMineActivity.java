/*
 * Shows the user's own project cost statistics over a date range, fetched from the server and
 * drawn in one of three list views. onCreate builds the navigation bar and then the body, and
 * requests the data through ProjectStatisticsHttp. DataHandler parses the JSON reply into
 * StatisticsBean objects, each holding its monthly hours and cost. It then shows the view that
 * ProStaUtil picks for that many projects, or an empty page. Picking a start or end date in a
 * DatePickerDialog checks the range, updates the label through dateHandler and requests the data
 * again. The handlers share sbList, viewType, startTime and endTime.
 */
package com.cyvonia.cam.android.projectstatistics.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.projectstatistics.bean.MonthStaBean;
import com.cyvonia.cam.android.projectstatistics.bean.StatisticsBean;
import com.cyvonia.cam.android.projectstatistics.http.ProjectStatisticsHttp;
import com.cyvonia.cam.android.projectstatistics.util.ProStaUtil;
import com.cyvonia.cam.android.projectstatistics.util.SearchUtil;
import com.cyvonia.cam.android.projectstatistics.view.ProStaMineFewView;
import com.cyvonia.cam.android.projectstatistics.view.ProStaMineManyView;
import com.cyvonia.cam.android.projectstatistics.view.ProStaMineSomeView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectStatisticsMineActivity extends BaseWatcherActivity {

    private RelativeLayout layout = null;
    private RelativeLayout titleLayout = null;
    private TextView title = null;
    private RelativeLayout body = null;
    private RelativeLayout backLayout = null;
    private ImageView backIcon = null;
    private TextView backText = null;// 返回按钮

    private RelativeLayout timeLay;
    private RelativeLayout startTimeLay;
    private RelativeLayout endTimeLay;
    private TextView startTimeTv;
    private TextView endTimeTv;

    private final String COST_STATISTICS = "我的项目成本统计";
    private final String BACK = "返回";
    private String backStr;
    private LayoutProportion lp = null;
    private View bodyView = null;
    private RelativeLayout emptyPageLayout = null;
    private RelativeLayout viewLayout = null;
    private RelativeLayout probarLayout = null;

    private ProStaMineFewView fewView = null;
    private ProStaMineSomeView someView = null;
    private ProStaMineManyView manyView = null;
    private View progressbar = null;
    private RelativeLayout pbLayout = null;
    private TextView pbText = null;

    private View empPage = null;
    /**
     * Passed unchanged to every ProjectStatisticsHttp.post call in this class.
     */
    private int requestType = 1;
    // 1: few view, 2: many view, 3: some view
    private int viewType = 1;
    /**
     * Replaced with a new list on each successful reply, and then handed to whichever view is
     * shown.
     */
    private ArrayList<StatisticsBean> sbList = new ArrayList<StatisticsBean>();
    private DatePickerDialog dateDialog;
    /**
     * Milliseconds since the epoch; 0 until the first reply or a date pick sets it. The server
     * reply overwrites both fields, and so do the date picker callbacks.
     */
    public long startTime;
    public long endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the system bar is set up before the base activity builds
        // anything.
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.navigation_bar);
        backStr = getIntent().getStringExtra("back");
        // Must run before initBody, which reads lp, body, backLayout and progressbar, all of which
        // initNavigationBar assigns; in the other order initBody would dereference nulls.
        initNavigationBar();
        initBody();
        proBarVisible();
        // The first request sends 0 for both times, so the range comes from the server and fills
        // the two date labels.
        post();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the date bar, the holder for the three statistics views and the empty page, then adds
     * them all to the navigation body. It also wires the date pickers.
     */
    private void initBody() {
        LayoutInflater lif = LayoutInflater.from(this);
        bodyView = (RelativeLayout) lif.inflate(R.layout.body_project_statistics_mine, null);
        timeLay = (RelativeLayout) bodyView.findViewById(R.id.project_statistics_time_lay);
        startTimeLay = (RelativeLayout) bodyView.findViewById(R.id.statistics_starttime_lay);
        endTimeLay = (RelativeLayout) bodyView.findViewById(R.id.statistics_endtime_lay);
        startTimeTv = (TextView) bodyView.findViewById(R.id.statistics_starttime_text);
        endTimeTv = (TextView) bodyView.findViewById(R.id.statistics_endtime_text);
        ViewGroup.LayoutParams timeParams = timeLay.getLayoutParams();
        // The date bar is 85% of a table row; with tableRowH 100 it is 85 px tall.
        timeParams.height = (int) (CAMApp.getInstance().getProportion().tableRowH * 0.85);
        // Splits the width, less 30 px, evenly between the start and end pickers; with layoutW 720
        // each gets (720 - 30) / 2 = 345.
        startTimeLay.getLayoutParams().width = (CAMApp.getInstance().getProportion().layoutW - 30) / 2;
        endTimeLay.getLayoutParams().width = (CAMApp.getInstance().getProportion().layoutW - 30) / 2;
        emptyPageLayout = (RelativeLayout) bodyView.findViewById(R.id.project_statistics_mine_empty_layout);
        viewLayout = (RelativeLayout) bodyView.findViewById(R.id.project_statistics_mine_view_layout);
        probarLayout = (RelativeLayout) bodyView.findViewById(R.id.project_statistics_mine_probar_layout);
        // progressbar was inflated in initNavigationBar; attaching it here places the spinner over
        // the body area.
        probarLayout.addView(progressbar);

        // All three views are created and hidden up front; the show methods below replace them
        // with fresh instances once data arrives.
        someView = new ProStaMineSomeView(this);
        // The few and many views get viewHandler so they can post a message that reloads the data.
        fewView = new ProStaMineFewView(this, viewHandler);
        manyView = new ProStaMineManyView(this, viewHandler);
        hideFewView();
        hideManyView();
        hideSomeView();
        viewLayout.addView(someView);
        viewLayout.addView(fewView);
        viewLayout.addView(manyView);
        body.addView(bodyView);

        empPage = (RelativeLayout) lif.inflate(R.layout.body_no_data, null);
        // This local body is the spacer inside the no-data page, not the navigation body field
        // used above, which it shadows from here on.
        LinearLayout body = (LinearLayout) this.empPage.findViewById(R.id.body_no_data_height);
        ImageView noDataIcon = (ImageView) this.empPage.findViewById(R.id.body_no_data_icon);
        // Pushes the icon down to roughly mid-screen: half the layout height minus half the icon
        // block of itemH plus two face margins.
        body.getLayoutParams().height = (this.lp.layoutH / 2) - ((this.lp.itemH + 2 * this.lp.face) / 2);
        body.getLayoutParams().width = 2 * this.lp.face;
        // Keeps the icon at a 390:288 width-to-height ratio at twice the title height; with titleH
        // 96 it is 192 high and 260 wide.
        Helper.setHeightAndWidth(noDataIcon, 2 * this.lp.titleH, (int) (2 * this.lp.titleH * 390.0 / 288.0));
        emptyPageLayout.addView(empPage);
        ViewGroup.LayoutParams rlp = emptyPageLayout.getLayoutParams();
        // The empty page fills what is left below the title bar and the date bar, so the date bar
        // stays usable when there is no data.
        rlp.height = (int) (this.lp.layoutH - this.lp.titleH - CAMApp.getInstance().getProportion().tableRowH * 0.85);

        backLayout.setOnClickListener(new backListener());

        startTimeLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showToDate(0);
            }
        });
        endTimeLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showToDate(1);
            }
        });
    }

    /**
     * Reads the shared layout proportions and sizes the title bar and back icon. It also inflates
     * the loading overlay that initBody later attaches.
     */
    private void initNavigationBar() {

        this.lp = CAMApp.getInstance().getProportion();

        this.layout = (RelativeLayout) this.findViewById(R.id.layout);
        this.titleLayout = (RelativeLayout) this.findViewById(R.id.navigation_title_layout);
        this.title = (TextView) this.findViewById(R.id.navigation_title);
        this.body = (RelativeLayout) this.findViewById(R.id.navigation_body);
        this.backLayout = (RelativeLayout) this.findViewById(R.id.navigation_back_layout);
        this.backIcon = (ImageView) this.findViewById(R.id.navigation_back_icon);
        this.backText = (TextView) this.findViewById(R.id.navigation_back_text);

        this.title.setText(COST_STATISTICS);
        // Uses the caller's back label when the intent carries one, otherwise the default text.
        if (!StringUtil.isEmpty(backStr)) {
            this.backText.setText(backStr);
        } else {
            this.backText.setText(BACK);
        }

        this.titleLayout.getLayoutParams().height = this.lp.titleH;
        this.backIcon.getLayoutParams().height = this.lp.title_backH;
        this.backIcon.getLayoutParams().width = this.lp.title_backW;

        this.progressbar = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.progressbar_file, null);
        Helper.setProgressFor6((ProgressBar) this.progressbar.findViewById(R.id.progressbar));
        this.pbLayout = (RelativeLayout) this.progressbar.findViewById(R.id.progressbar_layout);
        this.pbText = (TextView) this.progressbar.findViewById(R.id.progressbar_text);
        this.pbText.setText("请稍等...");
        // Makes the overlay screen-tall so it covers the whole content while loading.
        this.pbLayout.getLayoutParams().height = lp.screenH;
    }

    class backListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            whenback();
        }

    }

    /**
     * viewType comes from DataHandler. Type 1 shows the few view and type 3 the some view, both
     * with the date bar. Type 2 shows the many view and hides the date bar. Any other value
     * changes nothing.
     */
    private void showView() {
        switch (viewType) {
            case 1:
                timeLay.setVisibility(View.VISIBLE);
                showFewView();
                break;
            case 2:
                timeLay.setVisibility(View.GONE);
                showManyView();
                break;
            case 3:
                timeLay.setVisibility(View.VISIBLE);
                showSomeView();
                break;
            default:
                break;
        }
    }

    /**
     * Each show method removes the old instance and adds a brand-new one, so nothing from the
     * previous view's state carries over. It then fills the new view with sbList and hides the
     * other two.
     */
    private void showSomeView() {
        if (someView != null) {
            viewLayout.removeView(someView);
        }
        someView = new ProStaMineSomeView(this);

        viewLayout.addView(someView);
        if (fewView != null) {
            fewView.setVisibility(View.GONE);
        }

        if (manyView != null) {
            manyView.setVisibility(View.GONE);
        }
        someView.setVisibility(View.VISIBLE);
        // The some view takes sbList through setView; the many view also uses setView, while the
        // few view uses setList.
        someView.setView(sbList);
        hideFewView();
        hideManyView();
    }

    private void showManyView() {
        if (manyView != null) {
            viewLayout.removeView(manyView);
        }
        manyView = new ProStaMineManyView(this, viewHandler);
        viewLayout.addView(manyView);
        if (fewView != null) {
            fewView.setVisibility(View.GONE);
        }
        if (someView != null) {
            someView.setVisibility(View.GONE);
        }
        manyView.setView(sbList);
        manyView.setVisibility(View.VISIBLE);
        hideFewView();
        hideSomeView();
    }

    private void showFewView() {
        if (fewView != null) {
            viewLayout.removeView(fewView);
        }
        fewView = new ProStaMineFewView(this, viewHandler);
        viewLayout.addView(fewView);
        if (someView != null) {
            someView.setVisibility(View.GONE);
        }
        if (manyView != null) {
            manyView.setVisibility(View.GONE);
        }
        fewView.setList(sbList);
        fewView.setVisibility(View.VISIBLE);
        hideSomeView();
        hideManyView();
    }

    private void hideFewView() {
        if (fewView != null) {
            fewView.setVisibility(View.GONE);
        }
    }

    private void hideSomeView() {
        if (someView != null) {
            someView.setVisibility(View.GONE);
        }
    }

    private void hideManyView() {
        if (manyView != null) {
            manyView.setVisibility(View.GONE);
        }
    }

    private void showEmptyBody() {
        if (emptyPageLayout != null) {
            emptyPageLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmptyBody() {
        if (emptyPageLayout != null) {
            emptyPageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the few and many views. A message with what 1 hides the date bar and repeats the
     * initial request with no range, so the server decides the range again.
     */
    Handler viewHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                timeLay.setVisibility(View.GONE);
                ProjectStatisticsMineActivity.this.post();
            }

        }

    };

    /**
     * The zero start and end times ask for the default range. The spinner is shown right after the
     * request is queued and hidden when DataHandler receives the reply.
     */
    private void post() {
        ProjectStatisticsHttp.post(this, new DataHandler(), requestType, 0, 0, "");
        proBarVisible();
    }

    /**
     * Same request, but with an explicit range in milliseconds; dateHandler calls it after a date
     * pick.
     */
    public void post(long startTime, long endTime) {
        ProjectStatisticsHttp.post(this, new DataHandler(), requestType, startTime, endTime, "");
        proBarVisible();
    }

    /**
     * Runs on the main thread with the server reply in msg.obj. It hides the spinner first, so the
     * spinner goes away even when the reply is null or not usable.
     */
    private class DataHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            proBarGone();
            if (msg != null && msg.obj != null) {
                JSONObject json = (JSONObject) msg.obj;
                if (json != null) {
                    // When Helper.check rejects the reply, the old list and view stay as they were
                    // and only a toast is shown.
                    if (Helper.check(json)) {
                        sbList = null;
                        sbList = new ArrayList<StatisticsBean>();
                        JSONArray statistics = json.optJSONArray("statistics");
                        StatisticsBean sb = null;
                        // Missing starttime or endtime read as 0, and the labels then show the
                        // date of epoch time 0.
                        startTime = json.optLong("starttime");
                        endTime = json.optLong("endtime");
                        String startTimeSt = DateFormatUtil.LEAVE_DATE_SIMPLE.format(new Date(startTime));
                        String endTimeSt = DateFormatUtil.LEAVE_DATE_SIMPLE.format(new Date(endTime));
                        startTimeTv.setText(startTimeSt);
                        endTimeTv.setText(endTimeSt);
                        if (statistics != null && statistics.length() > 0) {
                            // The view choice uses the raw entry count, before entries without
                            // monthstatistics are dropped, so viewType can reflect more projects
                            // than sbList holds.
                            viewType = ProStaUtil.getViewType(statistics.length());
                            hideEmptyBody();
                            for (int i = 0; i < statistics.length(); i++) {
                                try {
                                    JSONObject st = (JSONObject) statistics.get(i);
                                    if (st != null) {
                                        sb = new StatisticsBean();
                                        sb.setStatisticsId(st.optString("id"));
                                        sb.setProjectName(st.optString("name"));
                                        sb.projectCode = st.optString("code");
                                        sb.isConfidential = st.optBoolean("isconfidential", false);
                                        sb.setColor(st.optInt("color", 3));
                                        // Each bean keeps the queried range, so a view can use it
                                        // without reading the activity's fields.
                                        sb.startTime = startTime;
                                        sb.endTime = endTime;
                                        // Only the many view gets full and initial pinyin
                                        // spellings of the project name, built from
                                        // PinYin.transform, so it can match searches. The other
                                        // views skip this work.
                                        if (viewType == 2) {
                                            sb.setWholeSpell(SearchUtil.getWholeSpell(PinYin.transform(sb
                                                    .getProjectName())));
                                            sb.setSimpleSpell(SearchUtil.getSimpleSpell(PinYin.transform(sb
                                                    .getProjectName())));
                                        }
                                        JSONArray monthStatisticsList = st.optJSONArray("monthstatistics");
                                        // A project without a monthstatistics array is never added
                                        // to sbList, but one with an empty array is added with
                                        // zero totals.
                                        if (monthStatisticsList != null) {
                                            ArrayList<MonthStaBean> msList = new ArrayList<MonthStaBean>();
                                            JSONObject msj = null;
                                            MonthStaBean ms = null;
                                            double totalHours = 0.0;
                                            double totalFunds = 0.0;
                                            // Totals are running sums over the months; months with
                                            // 10.5 and 4 hours give totalHours 14.5. A missing
                                            // hours or cost value counts as 0.
                                            for (int j = 0; j < monthStatisticsList.length(); j++) {
                                                msj = monthStatisticsList.getJSONObject(j);
                                                if (msj != null) {
                                                    ms = new MonthStaBean();
                                                    ms.setHour(msj.optDouble("hours", 0));
                                                    ms.setFund(msj.optDouble("cost", 0));
                                                    ms.setMonth(msj.optLong("month"));
                                                    // monthStr is derived from the month value, so it
                                                    // always matches the stored month.
                                                    ms.setMonthStr(ProStaUtil.getMonthStr(ms.getMonth()));
                                                    msList.add(ms);
                                                    totalHours += ms.getHour();
                                                    totalFunds += ms.getFund();
                                                }
                                            }
                                            sb.setMsList(msList);
                                            sb.setTotalHours(totalHours);
                                            sb.setTotalFunds(totalFunds);
                                            sbList.add(sb);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // sbList can be empty even when the array was not, if every entry was
                            // skipped. In that case the old views are removed and the empty page
                            // shown, with the date bar left visible so the range can be changed.
                            if (sbList.size() > 0) {
                                hideEmptyBody();
                                showView();
                            } else {
                                viewLayout.removeAllViews();
                                timeLay.setVisibility(View.VISIBLE);
                                showEmptyBody();
                            }
                        } else {
                            viewLayout.removeAllViews();
                            timeLay.setVisibility(View.VISIBLE);
                            showEmptyBody();
                        }
                    } else {
                        String explanation = json.optString("explanation");
                        // Shows the server's explanation when it has one, else a generic "failed
                        // to load, try again later" message.
                        if (StringUtil.isEmpty(explanation)) {
                            T.showLong(ProjectStatisticsMineActivity.this,
                                    "加载数据失败，请稍候再试");
                        } else {
                            T.showLong(ProjectStatisticsMineActivity.this, explanation);
                        }
                    }
                }
            }
        }

    }

    private void proBarGone() {
        if (this.progressbar != null) {
            this.progressbar.setVisibility(View.GONE);
        }
    }

    private void proBarVisible() {
        if (this.progressbar != null) {
            this.progressbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The what value matches showToDate's type: 0 updates the start label, 1 the end label. Both
     * then request data for the current startTime and endTime. onDateSet has already stored the
     * new value in those fields before sending, so the request uses the picked date.
     */
    Handler dateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String date = (String) msg.obj;
            switch (msg.what) {
                case 0:
                    startTimeTv.setText(date.trim());
                    break;
                case 1:
                    endTimeTv.setText(date.trim());
                    break;
                default:
                    break;
            }
            ProjectStatisticsMineActivity.this.post(startTime, endTime);
            super.handleMessage(msg);
        }

    };

    /**
     * Opens a date picker for the start date (type 0) or end date (type 1). The dialog starts at
     * the stored value, or at today while that value is still 0.
     */
    public void showToDate(final int type) {
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month,
                                  int day) {
                // This calendar is never read; only cal below feeds the result.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // Only year, month and day are replaced, so the stored time keeps the current time
                // of day rather than midnight.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.DAY_OF_MONTH, day);
                // The DatePicker month is zero-based, so index 2 with day 5 in year Y becomes the
                // label "Y-3-5".
                String date = year + "-" + (month + 1) + "-" + day;
                // temp keeps the previous value, so a rejected pick can be undone.
                long temp = 0;
                if (type == 0) {
                    temp = startTime;
                    startTime = cal.getTimeInMillis();
                } else {
                    temp = endTime;
                    endTime = cal.getTimeInMillis();
                }
                // A range that ends before it starts is still accepted when
                // ProStaUtil.isToday(startTime, endTime) returns true. Otherwise the field is
                // restored and a toast says that the start cannot be after the end, or the end
                // before the start.
                if (endTime < startTime) {
                    if (ProStaUtil.isToday(startTime, endTime)) {
                        Message msg = new Message();
                        msg.what = type;
                        msg.obj = date;
                        dateHandler.sendMessage(msg);
                    } else {
                        if (type == 0) {
                            startTime = temp;
                            Toast.makeText(ProjectStatisticsMineActivity.this,
                                    "起始时间不能晚于结束时间", Toast.LENGTH_SHORT).show();
                        } else {
                            endTime = temp;
                            Toast.makeText(ProjectStatisticsMineActivity.this,
                                    "结束时间不能早于起始时间", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // A valid range goes through dateHandler, which updates the label and reloads.
                    Message msg = new Message();
                    msg.what = type;
                    msg.obj = date;
                    dateHandler.sendMessage(msg);
                }
            }
        };
        long time = 0;
        if (type == 0) {
            time = startTime;
        } else {
            time = endTime;
        }
        if (time > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(time));
            dateDialog = new DatePickerDialog(this, dateListener,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            Calendar calendar = Calendar.getInstance();
            dateDialog = new DatePickerDialog(this, dateListener,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
        }

        // The cancel button closes the dialog without calling onDateSet, so startTime and endTime
        // are left unchanged.
        dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });
        dateDialog.show();

    }

    private void whenback() {
        finish();
    }

    /**
     * The hardware back key is consumed and closes this screen the same way as the on-screen back
     * button. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            whenback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
