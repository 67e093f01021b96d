/*
 * Shows the cost statistics of one project as headline totals and bar charts, for the time range
 * and view mode passed in the starting Intent. onCreate builds the navigation bar, then the body
 * and date boxes, and if a chart kind and a StatisticsBean were supplied it sends a request
 * through ProjectStatisticsHttp. DataHandler parses the reply into a fresh StatisticsBean and
 * hands it to setView, which draws hour charts, fund charts or both from the entries made by
 * buildHourList and buildFundList. Picking a start or end date in showToDate changes the shared
 * startTime/endTime fields and, through dateHandler, sends the request again. The isMine flag
 * decides both the request mode and whether bars are per month or per staff member.
 */
package com.cyvonia.cam.android.projectstatistics.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.projectstatistics.bean.MonthStaBean;
import com.cyvonia.cam.android.projectstatistics.bean.StaffStaBean;
import com.cyvonia.cam.android.projectstatistics.bean.StatisticsBean;
import com.cyvonia.cam.android.projectstatistics.http.ProjectStatisticsHttp;
import com.cyvonia.cam.android.projectstatistics.model.HourSet;
import com.cyvonia.cam.android.projectstatistics.model.MoneySet;
import com.cyvonia.cam.android.projectstatistics.tableview.BarChartConst;
import com.cyvonia.cam.android.projectstatistics.tableview.BarView;
import com.cyvonia.cam.android.projectstatistics.util.ProStaUtil;
import com.cyvonia.cam.android.projectstatistics.util.StringFormatUtil;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目成本统计详情
 */

public class ProjectStatisticsDetailActivity extends BaseWatcherActivity {

    private RelativeLayout layout = null;
    private RelativeLayout titleLayout = null;
    private TextView title = null;
    private RelativeLayout body = null;
    private RelativeLayout backLayout = null;
    private ImageView backIcon = null;
    private TextView backText = null;
    private final String COST_STATISTICS = "项目成本统计";
    private final String BACK = "返回";
    private LayoutProportion lp = null;
    private View bodyView = null;
    private RelativeLayout emptyPageLayout = null;
    private TextView nameText = null;
    private TextView hourText = null;
    private RelativeLayout hourLayout = null;
    private TextView fundText = null;
    private RelativeLayout fundLayout = null;
    /**
     * Inflated progress overlay; post shows it and DataHandler hides it again once any message
     * arrives.
     */
    private View progressbar = null;
    private RelativeLayout pbLayout = null;
    private TextView pbText = null;
    /**
     * Bean received from the Intent; only its statistics id is used, for every request including
     * those after a date change. Parsed replies go into a new local bean instead, so this field
     * keeps the Intent's bean.
     */
    private StatisticsBean sb = null;
    /**
     * Chart kind from the Intent: 1 funds, 2 hours, 3 both; -1 means none was given, and then
     * onCreate sends no request and nothing is drawn.
     */
    private int kind = -1;
    /**
     * True sends request mode 1 and draws per-month bars; false sends mode 0 and draws per-staff
     * bars.
     */
    private boolean isMine = true;
    /**
     * Range bounds in milliseconds, 0 meaning not set. They start from the Intent, are replaced by
     * the times echoed in each successful reply, and are changed by the date picker listener.
     */
    private long startTime = 0;
    private long endTime = 0;
    private TextView startTimeTv = null;
    private TextView endTimeTv = null;
    private RelativeLayout timeLay = null;
    private RelativeLayout startTimeLay = null;
    private RelativeLayout endTimeLay = null;
    /**
     * Replaced on each showToDate call, so only the most recent dialog is referenced.
     */
    private DatePickerDialog dateDialog = null;
    private View empPage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_bar);
        Intent it = getIntent();
        // The start time extra is read under the key "satrttime", so a caller must use that exact
        // key. Both times are read before initBody because initBody writes them into the date
        // labels.
        startTime = it.getLongExtra("satrttime", 0l);
        endTime = it.getLongExtra("endtime", 0l);
        // initNavigationBar must run first: it sets lp, body and backLayout, which initBody
        // dereferences.
        initNavigationBar();
        initBody();
        initEvent();
        // Mode, kind and bean are read after the views exist, since post needs the progress
        // overlay to be in place.
        isMine = it.getBooleanExtra("mine", true);
        kind = it.getIntExtra("kind", -1);
        sb = (StatisticsBean) it.getSerializableExtra("bean");
        // Without a kind or a bean nothing is requested, and the screen shows only the date row.
        if (kind != -1 && sb != null) {
            post(sb);
        }
    }

    /**
     * Shows the overlay and sends the statistics request for the current startTime/endTime and the
     * bean's id, with mode 1 when isMine and 0 otherwise. The reply arrives on a new DataHandler.
     */
    private void post(StatisticsBean sb) {
        progressbar.setVisibility(View.VISIBLE);
        if (isMine) {
            ProjectStatisticsHttp.post(ProjectStatisticsDetailActivity.this,
                    new DataHandler(),1,startTime,endTime,sb.getStatisticsId());
        }else{
            ProjectStatisticsHttp.post(ProjectStatisticsDetailActivity.this,
                    new DataHandler(),0,startTime,endTime,sb.getStatisticsId());
        }
    }

    /**
     * Handles the statistics reply: on success it clears both chart areas, takes the range echoed
     * by the server, rebuilds the first entry of the statistics array into a new StatisticsBean
     * and draws it; on failure it shows the server's explanation or a default message.
     */
    private class DataHandler extends Handler {
        public void handleMessage(Message msg) {
            JSONObject json = null;
            if (msg != null && msg.obj != null) {
                json = (JSONObject) msg.obj;
                if (json != null) {
                    if (Helper.check(json)) {
                        // Old bar views are removed first because setView only adds views; without
                        // this each new query would stack another chart into the same area.
                        hourLayout.removeAllViews();
                        fundLayout.removeAllViews();
                        JSONArray arr = json.optJSONArray("statistics");
                        // The server's range overrides the requested one; a missing key gives 0,
                        // which is then formatted as the epoch rather than keeping the old label
                        // text.
                        startTime = json.optLong("starttime");
                        endTime = json.optLong("endtime");
                        String startTextStr = DateFormatUtil.LEAVE_DATE_SIMPLE
                                .format(new Date(startTime));
                        String endTextStr = DateFormatUtil.LEAVE_DATE_SIMPLE
                                .format(new Date(endTime));
                        startTimeTv.setText(startTextStr);
                        endTimeTv.setText(endTextStr);
                        // An empty or absent array leaves both chart areas empty after the clear
                        // above.
                        if (arr != null && arr.length() > 0) {
                            try {
                                // Only the first statistics entry is shown; any further entries
                                // are ignored.
                                JSONObject statisticsJson = (JSONObject) arr
                                        .get(0);
                                if (statisticsJson != null) {
                                    // This local bean shadows the sb field, so the field keeps the
                                    // Intent's bean and its id for later requests.
                                    StatisticsBean sb = new StatisticsBean();
                                    sb.setStatisticsId(statisticsJson
                                            .optString("id"));
                                    sb.setProjectName(statisticsJson
                                            .optString("name"));
                                    sb.projectCode = statisticsJson.optString("code");
                                    sb.isConfidential = statisticsJson.optBoolean("isconfidential",false);
                                    // A missing color defaults to index 3, and that one index
                                    // colors every bar of the project.
                                    sb.setColor(statisticsJson.optInt("color",
                                            3));
                                    sb.startTime = startTime;
                                    sb.endTime = endTime;
                                    JSONArray monthStaArr = statisticsJson
                                            .optJSONArray("monthstatistics");
                                    if (monthStaArr != null) {
                                        ArrayList<MonthStaBean> msList = new ArrayList<MonthStaBean>();
                                        // Totals are summed from the monthly rows, e.g. hours 12.5
                                        // and 7.5 give totalHours 20.0.
                                        double totalHours = 0;
                                        double totalFunds = 0;
                                        for (int i = 0; i < monthStaArr.length(); i++) {
                                            JSONObject msJson = monthStaArr
                                                    .getJSONObject(i);
                                            if (msJson != null) {
                                                MonthStaBean msb = new MonthStaBean();
                                                msb.setHour(msJson.optDouble("hours", 0));
                                                msb.setFund(msJson.optDouble("cost", 0));
                                                msb.setMonth(msJson
                                                        .optLong("month"));
                                                msb.setMonthStr(ProStaUtil.getMonthStr(msb
                                                        .getMonth()));
                                                msList.add(msb);
                                                totalHours += msb.getHour();
                                                totalFunds += msb.getFund();
                                            }
                                        }
                                        sb.setMsList(msList);
                                        sb.setTotalHours(totalHours);
                                        sb.setTotalFunds(totalFunds);
                                    }

                                    JSONArray staffStaArr = statisticsJson
                                            .optJSONArray("staffstatistics");
                                    if (staffStaArr != null) {
                                        // The people count is the length of the staff array as
                                        // received.
                                        sb.setPeople(staffStaArr.length());
                                        ArrayList<StaffStaBean> ssList = new ArrayList<StaffStaBean>();
                                        // When staff rows are present their sums replace the
                                        // monthly totals set above, so the headline numbers come
                                        // from the staff breakdown whenever both arrays exist.
                                        double totalHours = 0;
                                        double totalFunds = 0;
                                        for (int i = 0; i < staffStaArr.length(); i++) {
                                            JSONObject ssJson = staffStaArr
                                                    .getJSONObject(i);
                                            if (ssJson != null) {
                                                StaffStaBean ssb = new StaffStaBean();
                                                ssb.setHour(ssJson.optDouble("hours", 0));
                                                ssb.setFund(ssJson.optDouble("cost", 0));
                                                ssb.setStaffName(ssJson
                                                        .optString("staffname"));
                                                ssList.add(ssb);
                                                totalHours += ssb.getHour();
                                                totalFunds += ssb.getFund();
                                            }
                                        }
                                        sb.setSsList(ssList);
                                        sb.setTotalHours(totalHours);
                                        sb.setTotalFunds(totalFunds);
                                    }
                                    // dateHandler can send a request even when no kind was given,
                                    // so the kind is checked again before drawing.
                                    if (kind != -1) {
                                        setView(kind, sb, isMine);
                                    }

                                }
                            } catch (JSONException e) {
                                // A malformed entry stops parsing and nothing is drawn; the
                                // overlay is still hidden below.
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // On a failed check the server's explanation text is shown if present,
                        // otherwise a generic load-failure message.
                        String exp = json.optString("explanation");
                        if (StringUtil.isEmpty(exp)) {
                            T.showLong(ProjectStatisticsDetailActivity.this,
                                    "加载数据失败，请稍候再试");
                        } else {
                            T.showLong(ProjectStatisticsDetailActivity.this,
                                    exp);
                        }
                    }
                }
            }
            // Reached for every message, including null or failed ones, so the overlay does not
            // stay up after a reply.
            progressbar.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Inflates the detail body into the navigation body, sizes the date row and headline texts
     * from the app's LayoutProportion, prepares the hidden no-data page and fills the date labels
     * from any range already known. Needs body, lp and backLayout from initNavigationBar.
     */
    private void initBody() {
        LayoutInflater mInflater = LayoutInflater
                .from(ProjectStatisticsDetailActivity.this);
        bodyView = (LinearLayout) mInflater.inflate(
                R.layout.body_project_statistics_detail, null);
        emptyPageLayout = (RelativeLayout) bodyView
                .findViewById(R.id.project_statistics_detail_empty_layout);
        nameText = (TextView) bodyView
                .findViewById(R.id.project_statistics_detail_name);
        hourText = (TextView) bodyView
                .findViewById(R.id.project_statistics_detail_hour);
        hourLayout = (RelativeLayout) bodyView
                .findViewById(R.id.project_statistics_detail_hour_table);
        fundText = (TextView) bodyView
                .findViewById(R.id.project_statistics_detail_fund);
        fundLayout = (RelativeLayout) bodyView
                .findViewById(R.id.project_statistics_detail_fund_table);
        timeLay = (RelativeLayout) bodyView
                .findViewById(R.id.project_statistics_time_lay);
        startTimeLay = (RelativeLayout) bodyView
                .findViewById(R.id.statistics_starttime_lay);
        endTimeLay = (RelativeLayout) bodyView
                .findViewById(R.id.statistics_endtime_lay);
        startTimeTv = (TextView) bodyView
                .findViewById(R.id.statistics_starttime_text);
        endTimeTv = (TextView) bodyView
                .findViewById(R.id.statistics_endtime_text);
        body.addView(bodyView);
        // The date row is 85% of a table row tall; each date box gets half of the layout width
        // minus 30 px, e.g. layoutW 720 gives boxes of (720 - 30) / 2 = 345.
        timeLay.getLayoutParams().height = (int)( CAMApp.getInstance()
                .getProportion().tableRowH * 0.85);
        startTimeLay.getLayoutParams()
                .width = (CAMApp.getInstance()
                        .getProportion().layoutW - 30) / 2;
        endTimeLay.getLayoutParams()
                .width = (CAMApp.getInstance()
                        .getProportion().layoutW - 30) / 2;

        // Headline texts get a minimum height of 60% of a table row; the int cast truncates, e.g.
        // tableRowH 90 gives 54.
        nameText.setMinHeight(
                (int) (CAMApp.getInstance().getProportion().tableRowH * 0.6));
        fundText.setMinHeight(
                (int) (CAMApp.getInstance().getProportion().tableRowH * 0.6));
        hourText.setMinHeight(
                (int) (CAMApp.getInstance().getProportion().tableRowH * 0.6));

        empPage = (RelativeLayout) mInflater.inflate(R.layout.body_no_data,
                null);
        LinearLayout empHeight = (LinearLayout) empPage
                .findViewById(R.id.body_no_data_height);
        ImageView iv = (ImageView) empPage.findViewById(R.id.body_no_data_icon);
        // The spacer above the no-data icon is half the layout height less half of item height
        // plus icon size, with integer division, e.g. layoutH 1200, itemH 100 and face 50 give 600
        // - 100 = 500. Spacer width and icon size are both 2 * face.
        empHeight.getLayoutParams().height = lp.layoutH / 2
                - (lp.itemH + 2 * lp.face) / 2;
        empHeight.getLayoutParams().width = 2 * lp.face;
        iv.getLayoutParams().height = 2 * lp.face;
        iv.getLayoutParams().width = 2 * lp.face;

        emptyPageLayout.addView(empPage);
        // The no-data page starts hidden.
        emptyPageLayout.setVisibility(View.GONE);

        // A label is filled only for a positive time, so a 0 from the Intent leaves the layout's
        // own text until a reply arrives.
        if (startTime > 0) {
            startTimeTv.setText(DateFormatUtil.LEAVE_DATE_SIMPLE
                    .format(new Date(startTime)));
        }
        if (endTime > 0) {
            endTimeTv.setText(DateFormatUtil.LEAVE_DATE_SIMPLE
                    .format(new Date(endTime)));
        }

        backLayout.setOnClickListener(new backListener());

    }



    /**
     * Wires the start and end date boxes to showToDate with 0 and 1; the same numbers come back as
     * msg.what in dateHandler to pick which label to update.
     */
    private void initEvent() {
        startTimeLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = 0;
                showToDate(id);
            }
        });

        endTimeLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = 1;
                showToDate(id);
            }
        });
    }

    /**
     * Fetches the shared LayoutProportion, sets the title and back labels, sizes the title bar and
     * back icon, and adds the progress overlay to the body before initBody adds the content.
     */
    private void initNavigationBar() {
        lp = CAMApp.getInstance().getProportion();
        layout = (RelativeLayout) findViewById(R.id.layout);
        titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
        title = (TextView) findViewById(R.id.navigation_title);
        body = (RelativeLayout) findViewById(R.id.navigation_body);
        backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
        backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
        backText = (TextView) findViewById(R.id.navigation_back_text);

        title.setText(COST_STATISTICS);
        backText.setText(BACK);

        titleLayout.getLayoutParams().height = lp.titleH;

        backIcon.getLayoutParams().height = lp.title_backH;
        backIcon.getLayoutParams().width = lp.title_backW;

        LayoutInflater mInflater = LayoutInflater
                .from(ProjectStatisticsDetailActivity.this);
        progressbar = (RelativeLayout) mInflater.inflate(
                R.layout.progressbar_file, null);
        ProgressBar pb = (ProgressBar) progressbar
                .findViewById(R.id.progressbar);
        Helper.setProgressFor6(pb);
        pbLayout = (RelativeLayout) progressbar
                .findViewById(R.id.progressbar_layout);
        pbText = (TextView) progressbar.findViewById(R.id.progressbar_text);
        pbText.setText("请稍等...");

        // The overlay layout is made as tall as the screen so it spans the whole body area.
        pbLayout.getLayoutParams().height = lp.screenH;
        body.addView(progressbar);
    }

    /**
     * Fills the project name line and, by kind, the hour headline and chart, the fund headline and
     * chart, or both; any other kind draws nothing. It only adds bar views and relies on
     * DataHandler to clear the chart areas first.
     */
    private void setView(int kind, StatisticsBean sb, boolean isMine) {
        if (nameText != null) {
            boolean hasCode = !StringUtil.isEmpty(sb.projectCode);
            // Confidential projects show only the code, or a placeholder when no code is set, and
            // never the name.
            if (sb.isConfidential){

                String text = hasCode?sb.projectCode:"暂未设置项目编号";
                nameText.setText(text);
            }else {
                if (hasCode) {
                    // The separator is one full-width space, so the colored span starts at name
                    // length + 1; e.g. name "ABC" and code "X1" give a 6-character text whose span
                    // covers indices 4 to 6, the code only.
                    String text = sb.getProjectName() + "　" + sb.projectCode;
                    int spanPosition = sb.getProjectName().length() + 1;//第一个字符为项目名称加1个空格的位置,用于计算被颜色的范围
                    SpannableString ss = new SpannableString(text);
                    ss.setSpan(new ForegroundColorSpan(-6710887), spanPosition, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    nameText.setText(ss);
                } else {
                    nameText.setText(sb.getProjectName());
                }
            }


        }

        switch (kind) {
            case 1:
                // 资金
                String fundStr = ProStaUtil.getFundsStr(sb.getTotalFunds());
                String fundText = "货币成本：" + fundStr + "元";
                StringFormatUtil fundSfu = new StringFormatUtil(this, fundText,
                        fundStr, Color.parseColor("#e1591f"));
                this.fundText.setText(fundSfu.getResult());
                this.hourText.setVisibility(View.GONE);

                ArrayList<HashMap<String, Object>> fundMapList = buildFundList(
                        sb, isMine);

                // Fund bars use the grouped integer format "###,###" while hour bars pass null;
                // every chart is as wide as ProStaUtil.getBarViewWidth returns and half the screen
                // tall.
                BarView fundBarView = new BarView(this, fundMapList,
                        new DecimalFormat("###,###"),
                        ProStaUtil.getBarViewWidth(this),
                        DensityUtil.getScreenHeight(this) / 2, 5);

                fundLayout.addView(fundBarView);
                break;
            case 2:
                // 时长
                String hourStr = ProStaUtil.getHoursStr(sb.getTotalHours());
                String hourText = "时间成本：" + hourStr + "小时";
                StringFormatUtil sfu = new StringFormatUtil(this, hourText,
                        hourStr, Color.parseColor("#e1591f"));
                this.hourText.setText(sfu.getResult());
                this.fundText.setVisibility(View.GONE);

                ArrayList<HashMap<String, Object>> hourMapList = buildHourList(
                        sb, isMine);

                BarView hBarView = new BarView(this, hourMapList, null,
                        ProStaUtil.getBarViewWidth(this),
                        DensityUtil.getScreenHeight(this) / 2, 5);

                hourLayout.addView(hBarView);
                break;
            case 3:
                // 全部
                hourStr = ProStaUtil.getHoursStr(sb.getTotalHours());
                hourText = "时间成本：" + hourStr + "小时";
                sfu = new StringFormatUtil(this, hourText, hourStr,
                        Color.parseColor("#e1591f"));
                this.hourText.setText(sfu.getResult());

                fundStr = ProStaUtil.getFundsStr(sb.getTotalFunds());
                String fText = "货币成本：" + fundStr + "元";
                StringFormatUtil fsfu = new StringFormatUtil(this, fText,
                        fundStr, Color.parseColor("#e1591f"));
                this.fundText.setText(fsfu.getResult());

                ArrayList<HashMap<String, Object>> hourMapT = buildHourList(sb,
                        isMine);

                BarView hBarViewT = new BarView(this, hourMapT, null,
                        ProStaUtil.getBarViewWidth(this),
                        DensityUtil.getScreenHeight(this) / 2, 5);

                hourLayout.addView(hBarViewT);

                ArrayList<HashMap<String, Object>> fundMapT = buildFundList(sb,
                        isMine);

                BarView fundBarViewT = new BarView(this, fundMapT,
                        new DecimalFormat("###,###"),
                        ProStaUtil.getBarViewWidth(this),
                        DensityUtil.getScreenHeight(this) / 2, 5);

                fundLayout.addView(fundBarViewT);
                break;
            default:
                break;
        }

    }

    /**
     * Turns the bean into bar entries with the keys title, value and color for BarView. In mine
     * mode there is one bar per month in the order of msList; otherwise one bar per staff member
     * after HourSet sorts ssList. A null list gives an empty result.
     */
    private ArrayList<HashMap<String, Object>> buildHourList(StatisticsBean sb,
                                                             boolean isMine) {
        ArrayList<HashMap<String, Object>> mapList = new ArrayList<HashMap<String, Object>>();
        if (isMine) {
            // 我的，做每月统计
            ArrayList<MonthStaBean> msList = sb.getMsList();
            if (msList != null) {
                for (int i = 0; i < msList.size(); i++) {
                    MonthStaBean msb = msList.get(i);
                    if (msb != null) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("title", msb.getMonthStr());
                        map.put("value", msb.getHour());
                        // Every bar uses the one project color index from sb.getColor(), so the
                        // whole chart takes a single entry of BarChartConst.COLORS.
                        map.put("color", BarChartConst.COLORS[sb.getColor()]);
                        mapList.add(map);
                    }
                }
            }
        } else {
            ArrayList<StaffStaBean> ssList = sb.getSsList();
            if (ssList != null) {
                HourSet.sort(ssList);// 按时长排序
                for (int i = 0; i < ssList.size(); i++) {
                    StaffStaBean msb = ssList.get(i);
                    if (msb != null) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("title", msb.getStaffName());
                        map.put("value", msb.getHour());
                        map.put("color", BarChartConst.COLORS[sb.getColor()]);
                        mapList.add(map);
                    }
                }
            }
        }
        return mapList;

    }

    /**
     * Same as buildHourList but with fund values, and staff rows ordered by MoneySet instead of
     * HourSet.
     */
    private ArrayList<HashMap<String, Object>> buildFundList(StatisticsBean sb,
                                                             boolean isMine) {
        ArrayList<HashMap<String, Object>> mapList = new ArrayList<HashMap<String, Object>>();
        if (isMine) {
            // 我的，做每月统计
            ArrayList<MonthStaBean> msList = sb.getMsList();
            if (msList != null) {
                for (int i = 0; i < msList.size(); i++) {
                    MonthStaBean msb = msList.get(i);
                    if (msb != null) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("title", msb.getMonthStr());
                        map.put("value", msb.getFund());
                        map.put("color", BarChartConst.COLORS[sb.getColor()]);
                        mapList.add(map);
                    }
                }
            }
        } else {
            ArrayList<StaffStaBean> ssList = sb.getSsList();
            if (ssList != null) {
                MoneySet.sort(ssList);// 按金额排序
                for (int i = 0; i < ssList.size(); i++) {
                    StaffStaBean msb = ssList.get(i);
                    if (msb != null) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("title", msb.getStaffName());
                        map.put("value", msb.getFund());
                        map.put("color", BarChartConst.COLORS[sb.getColor()]);
                        mapList.add(map);
                    }
                }
            }
        }
        return mapList;

    }

    /**
     * Runs after an accepted date pick: msg.what 0 updates the start label and 1 the end label,
     * with the unpadded year-month-day text from showToDate, then requests the statistics again.
     * The reply later overwrites both labels with the server's formatted range.
     */
    Handler dateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String str = (String) msg.obj;
            switch (msg.what) {
                case 0:
                    startTimeTv.setText(str.trim());
                    break;
                case 1:
                    endTimeTv.setText(str.trim());
                    break;
            }
            // The new request uses the Intent bean's id and the startTime/endTime already changed
            // by the picker listener.
            ProjectStatisticsDetailActivity.this.post(sb);

            super.handleMessage(msg);
        }
    };

    /**
     * Opens a date picker for the start (id 0) or end (id 1) of the range and validates the pick
     * before anything is requested.
     */
    public void showToDate(int id) {
        final int type = id;
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                Calendar nowCal = Calendar.getInstance();
                nowCal.setTimeInMillis(System.currentTimeMillis());
                // The chosen date keeps the current clock time of day, since cal starts from now
                // and only year, month and day are replaced.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Calendar months are zero-based, hence monthOfYear + 1 in the label text; no zero
                // padding is added.
                String today = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                // The previous value is kept so a rejected pick can be rolled back.
                long lastTime = 0;
                if (type == 0) {
                    lastTime = startTime;
                    startTime = cal.getTimeInMillis();
                } else {
                    lastTime = endTime;
                    endTime = cal.getTimeInMillis();
                }

                // Both bounds carry the clock time at which they were picked, so equal dates can
                // still give endTime < startTime; such a pair passes when ProStaUtil.isToday
                // returns true for it, and any other inverted pair is rejected.
                if (endTime < startTime) {
                    boolean isToday = ProStaUtil.isToday(startTime, endTime);
                    if (!isToday) {
                        // A rejected pick restores the bound it changed, shows which rule was
                        // broken and sends no request.
                        if (type == 0) {
                            startTime = lastTime;
                            Toast.makeText(ProjectStatisticsDetailActivity.this, "起始时间不能晚于结束时间",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            endTime = lastTime;
                            Toast.makeText(ProjectStatisticsDetailActivity.this, "结束时间不能早于起始时间",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Accepted picks go through dateHandler, which updates the label and sends
                        // the request again.
                        Message msg = new Message();
                        msg.what = type;
                        msg.obj = today;
                        dateHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = new Message();
                    msg.what = type;
                    msg.obj = today;
                    dateHandler.sendMessage(msg);
                }
            }
        };

        // The dialog opens on the bound being edited, or on today when that bound is still 0.
        long time = type == 0 ? startTime : endTime;

        if (time > 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(time));
            dateDialog = new DatePickerDialog(this, dateListener,
                    cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH));

        } else {
            Calendar cal = Calendar.getInstance();
            dateDialog = new DatePickerDialog(this, dateListener,
                    cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH));
        }
        // The negative button's listener is empty, so canceling closes the dialog and leaves both
        // bounds and labels as they were.
        dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });
        dateDialog.show();
    }

    /**
     * Back button clicks and the hardware back key both end in whenback.
     */
    class backListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            whenback();
        }

    }

    private void whenback() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so whenback's finish is the only action taken for
        // it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            whenback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
