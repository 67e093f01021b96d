/*
 * Shows project statistics as two bar charts, one for hours and one for funds, each under a total
 * line whose number is highlighted. setData copies the bean list twice, sorts each copy its own
 * way, sums the totals and turns every bean into a title/value/color map for a BarView. Tapping a
 * bar looks up the bar's index in the same sorted copy and opens the project detail screen with
 * that bean and the host activity's time range.
 */
package com.cyvonia.cam.android.projectstatistics.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.projectstatistics.activity.ProjectStatisticsActivity;
import com.cyvonia.cam.android.projectstatistics.activity.ProjectStatisticsDetailActivity;
import com.cyvonia.cam.android.projectstatistics.bean.StatisticsBean;
import com.cyvonia.cam.android.projectstatistics.model.StatisticsSet;
import com.cyvonia.cam.android.projectstatistics.tableview.BarChartConst;
import com.cyvonia.cam.android.projectstatistics.tableview.BarChartView;
import com.cyvonia.cam.android.projectstatistics.tableview.BarView;
import com.cyvonia.cam.android.projectstatistics.util.ProStaUtil;
import com.cyvonia.cam.android.projectstatistics.util.StringFormatUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ProStaSomeView extends RelativeLayout {
    private Context mContext = null;
    private TextView totalHoursText = null;
    private TextView totalFundsText = null;
    private RelativeLayout totalHoursLayout = null;
    private RelativeLayout totalFundsLayout = null;
    private View bodyView = null;
    /**
     * Start at -1; each setData call resets them to 0 and sums them before they are formatted into
     * the header texts.
     */
    private double allProHours = -1;
    private double allProFunds = -1;
    /**
     * Entry i describes the bean at index i of hourList or fundList, which is how a clicked bar
     * index is mapped back to a bean.
     */
    private ArrayList<HashMap<String, Object>> hourData = null;
    private ArrayList<HashMap<String, Object>> fundData = null;
    /**
     * Sorted copies of the list given to setData, with nulls removed; they stay null until setData
     * runs with a non-null list.
     */
    ArrayList<StatisticsBean> hourList = null;
    ArrayList<StatisticsBean> fundList = null;

    public ProStaSomeView(Context context) {
        super(context);
        mContext = context;
        initView();
        setLayoutParams(Helper.fillparent);
        addView(bodyView);
    }

    private void initView() {
        bodyView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.view_project_statistics_some, null);

        totalHoursText = (TextView) bodyView.findViewById(R.id.view_project_some_hour);
        totalFundsText = (TextView) bodyView.findViewById(R.id.view_project_some_fund);

        totalFundsLayout = (RelativeLayout) bodyView.findViewById(R.id.view_project_some_fund_table);
        totalHoursLayout = (RelativeLayout) bodyView.findViewById(R.id.view_project_some_hour_table);
        // Minimum text height is 60% of the app's table row height, e.g. a 100 px row gives a 60
        // px minimum.
        totalHoursText.setMinHeight((int) (CAMApp.getInstance().getProportion().tableRowH * 0.6));
        totalFundsText.setMinHeight((int) (CAMApp.getInstance().getProportion().tableRowH * 0.6));

    }

    /**
     * Both data sets are built first because the totals are summed while building; the number part
     * is passed on its own so StringFormatUtil can colour just that substring.
     */
    public void setData(ArrayList<StatisticsBean> list) {
        buildHourData(list);
        buildFundData(list);
        String hoursFront = ProStaUtil.getHoursStr(allProHours);
        String hoursStr = "时间成本：" + hoursFront + "小时";
        StringFormatUtil hours = new StringFormatUtil(mContext, hoursStr, hoursFront, Color.parseColor("#e1591f"));
        totalHoursText.setText(hours.getResult());
        String fundsFront = ProStaUtil.getFundsStr(allProFunds);
        String fundsStr = "货币成本：" + fundsFront + "元";
        StringFormatUtil funds = new StringFormatUtil(mContext, fundsStr, fundsFront, Color.parseColor("#e1591f"));
        totalFundsText.setText(funds.getResult());

        // Each chart is a third of the screen height, e.g. 640 px on a 1920 px screen. Listener
        // kind 2 marks hour bars and 1 marks fund bars, and the same number is sent to the detail
        // screen as "kind".
        BarView viewhour = new BarView(mContext, hourData, null, ProStaUtil.getBarViewWidth(mContext),
                DensityUtil.getScreenHeight(mContext) / 3, 4, new MyClickBarListener(2));
        totalHoursLayout.addView(viewhour);

        // Fund values use digit grouping with no decimals, e.g. 1234567 shows as 1,234,567, while
        // hour values get no format.
        BarView viewfund = new BarView(mContext, fundData, new DecimalFormat("###,###"),
                ProStaUtil.getBarViewWidth(mContext), DensityUtil.getScreenHeight(mContext) / 3, 4, new MyClickBarListener(
                        1));
        totalFundsLayout.addView(viewfund);
    }

    /**
     * A null list leaves hourData empty and the total at 0, and hourList is not changed.
     */
    private void buildHourData(ArrayList<StatisticsBean> list) {
        hourData = new ArrayList<HashMap<String, Object>>();
        allProHours = 0;
        if (list != null) {
            hourList = null;
            // A shallow clone is sorted so the caller's list keeps its order; nulls are removed
            // first, so every remaining bean gives exactly one bar at its own index.
            hourList = (ArrayList<StatisticsBean>) list.clone();
            hourList.removeAll(Collections.singleton(null));

            StatisticsSet.sortHour(hourList);
            for (int i = 0; i < hourList.size(); i++) {
                StatisticsBean bean = hourList.get(i);
                if (bean != null) {
                    allProHours += bean.getTotalHours();
                    HashMap<String, Object> hour = new HashMap<String, Object>();
                    // Confidential projects are labelled with their code instead of their name.
                    if (bean.isConfidential) {
                        hour.put("title", bean.projectCode);
                    } else {
                        hour.put("title", bean.getProjectName());
                    }

                    hour.put("value", bean.getTotalHours());
                    // getColor() is an index into BarChartConst.COLORS, so it must stay within
                    // that array's bounds.
                    hour.put("color", BarChartConst.COLORS[bean.getColor()]);

                    hourData.add(hour);
                }
            }
        }
    }

    /**
     * Works like buildHourData but sums and plots getTotalFunds() and uses StatisticsSet.sortFund,
     * so the fund bar order can differ from the hour bar order.
     */
    private void buildFundData(ArrayList<StatisticsBean> list) {
        fundData = new ArrayList<HashMap<String, Object>>();
        allProFunds = 0;
        if (list != null) {
            fundList = null;
            fundList = (ArrayList<StatisticsBean>) list.clone();
            fundList.removeAll(Collections.singleton(null));
            StatisticsSet.sortFund(fundList);
            for (int i = 0; i < fundList.size(); i++) {
                StatisticsBean bean = fundList.get(i);
                if (bean != null) {
                    allProFunds += bean.getTotalFunds();

                    HashMap<String, Object> fund = new HashMap<String, Object>();
                    if (bean.isConfidential) {
                        fund.put("title", bean.projectCode);
                    } else {
                        fund.put("title", bean.getProjectName());
                    }
                    fund.put("value", bean.getTotalFunds());
                    fund.put("color", BarChartConst.COLORS[bean.getColor()]);

                    fundData.add(fund);
                }
            }
        }
    }

    /**
     * Each chart has its own listener; kind picks which sorted copy the clicked index is looked up
     * in.
     */
    private class MyClickBarListener implements BarChartView.ClickBarListener {
        private int kind;

        public MyClickBarListener(int kind) {
            this.kind = kind;
        }

        @Override
        public void onClickBar(int selectedIndex) {
            switch (kind) {
                case 1:
                    // Negative or too-large indexes are ignored, and no screen is opened.
                    if (selectedIndex < 0 || selectedIndex >= fundList.size()) {
                        break;
                    }
                    jumpProDetail(fundList.get(selectedIndex), 1);
                    break;
                case 2:
                    if (selectedIndex < 0 || selectedIndex >= hourList.size()) {
                        break;
                    }
                    jumpProDetail(hourList.get(selectedIndex), 2);
                    break;

                default:
                    break;
            }
        }

        /**
         * The start and end times are added only when the host is a ProjectStatisticsActivity;
         * "mine" is always false from this view, and the extra keys are used exactly as spelled
         * here.
         */
        private void jumpProDetail(StatisticsBean bean, int kind) {
            Intent intentDetail = new Intent();
            intentDetail.putExtra("bean", bean);
            intentDetail.putExtra("kind", kind);
            intentDetail.putExtra("mine", false);
            if (mContext instanceof ProjectStatisticsActivity) {
                intentDetail.putExtra("satrttime", ((ProjectStatisticsActivity) mContext).startTime);
                intentDetail.putExtra("endtime", ((ProjectStatisticsActivity) mContext).endTime);
            }
            intentDetail.setClass(mContext, ProjectStatisticsDetailActivity.class);
            ((ProjectStatisticsActivity) mContext).startActivity(intentDetail);
            ((ProjectStatisticsActivity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

}
