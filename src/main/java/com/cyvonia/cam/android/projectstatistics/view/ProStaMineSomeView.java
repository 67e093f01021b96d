/*
 * Draws two bar charts of the current user's project totals, one for hours and one for funds, each
 * with a caption holding the summed total. setView runs buildData, which gathers the non-null
 * beans into the list field and into two matching bar data lists. It then adds a BarView for each
 * chart and formats the totals through ProStaUtil and StringFormatUtil. Tapping a bar maps its
 * position back into the list field and opens the detail screen, with kind 2 for the hour chart
 * and 1 for the fund chart.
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
import com.cyvonia.cam.android.projectstatistics.activity.ProjectStatisticsDetailActivity;
import com.cyvonia.cam.android.projectstatistics.activity.ProjectStatisticsMineActivity;
import com.cyvonia.cam.android.projectstatistics.bean.StatisticsBean;
import com.cyvonia.cam.android.projectstatistics.tableview.BarChartConst;
import com.cyvonia.cam.android.projectstatistics.tableview.BarChartView;
import com.cyvonia.cam.android.projectstatistics.tableview.BarView;
import com.cyvonia.cam.android.projectstatistics.util.ProStaUtil;
import com.cyvonia.cam.android.projectstatistics.util.StringFormatUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class ProStaMineSomeView extends RelativeLayout {
    private Context mContext = null;
    private TextView totalHoursText = null;
    private TextView totalFundsText = null;
    private RelativeLayout totalHoursLayout = null;
    private RelativeLayout totalFundsLayout = null;
    private View bodyView = null;
    
    /**
     * Set to -1 here; buildData resets both to 0 before it sums.
     */
    private double allProHours = -1;
    private double allProFunds = -1;
    public ProStaMineSomeView(Context context) {
        super(context);
        mContext = context;
        initView();
        setLayoutParams(Helper.fillparent);
        addView(bodyView);
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        bodyView = (RelativeLayout) inflater.inflate(
                R.layout.view_project_statistics_some, null);
        
        totalHoursText = (TextView) bodyView.findViewById(R.id.view_project_some_hour);
        totalFundsText = (TextView) bodyView.findViewById(R.id.view_project_some_fund);
        totalFundsLayout = (RelativeLayout) bodyView.findViewById(R.id.view_project_some_fund_table);
        totalHoursLayout = (RelativeLayout) bodyView.findViewById(R.id.view_project_some_hour_table);
        
        // Captions are at least 60% of a table row high: tableRowH 100 gives 60 px.
        totalHoursText.setMinHeight((int) (CAMApp.getInstance().getProportion().tableRowH * 0.6));
        totalFundsText.setMinHeight((int) (CAMApp.getInstance().getProportion().tableRowH * 0.6));
    }
    
    /**
     * Each call adds one more BarView to each chart layout. Both charts use the hourData and
     * fundData that buildData has just rebuilt.
     */
    public void setView(ArrayList<StatisticsBean> list){
        
        //柱形图
        buildData(list);
        // The hour chart gets no number format (null) and half the screen height.
        BarView hourView = new BarView(mContext, hourData, null, ProStaUtil.getBarViewWidth(mContext),
                DensityUtil.getScreenHeight(mContext) / 2, 4, new MyClickBarListener(
                        2));
        totalHoursLayout.addView((View) hourView);
        // ###,### groups thousands and drops decimals, so 12345.6 prints as 12,346; this chart is
        // a third of the screen high.
        BarView fundView = new BarView(mContext, fundData,
                new DecimalFormat("###,###"),
                ProStaUtil.getBarViewWidth(mContext),
                DensityUtil.getScreenHeight(mContext) / 3, 4,
                new MyClickBarListener(1));
        totalFundsLayout.addView((View) fundView);
        //设置字体
        String hourString = ProStaUtil.getHoursStr(allProHours);
        String hourStr = "时间成本：" + hourString + "小时";
        StringFormatUtil sfu1 = new StringFormatUtil(mContext, hourStr, hourString,
                Color.parseColor("#e1591f"));
        totalHoursText.setText(sfu1.getResult());
        
        String fundString = ProStaUtil.getFundsStr(allProFunds);
        String fundStr = "货币成本：" + fundString + "元";
        StringFormatUtil sfu2 = new StringFormatUtil(mContext, fundStr, fundString,
                Color.parseColor("#e1591f"));
        totalFundsText.setText(sfu2.getResult());
    }
    
    ArrayList<StatisticsBean> list = null;
    /**
     * Null entries are skipped here and left out of `list`, so bar positions match list
     * indexes. getColor() must be a valid index into
     * BarChartConst.COLORS, or the lookup throws.
     */
    private void buildData(ArrayList<StatisticsBean> list){
        hourData = new ArrayList<HashMap<String, Object>>();
        fundData = new ArrayList<HashMap<String, Object>>();
        allProHours = 0;
        allProFunds = 0;
        // A null list leaves both charts empty and the totals at 0, but keeps the previous list
        // field.
        if(list != null){
            this.list = null;
            this.list = new ArrayList<StatisticsBean>();
            for (int i = 0; i < list.size(); i++) {
                StatisticsBean sta = list.get(i);
                if (sta != null) {
                    this.list.add(sta);
                    allProHours = allProHours + sta.getTotalHours();
                    HashMap<String, Object> hMap = new HashMap<String, Object>();
                    hMap.put("title", sta.getProjectName());
                    hMap.put("value", sta.getTotalHours());
                    hMap.put("color", BarChartConst.COLORS[sta.getColor()]);
                    hourData.add(hMap);

                    allProFunds = allProFunds + sta.getTotalFunds();
                    HashMap<String, Object> fHMap = new HashMap<String, Object>();
                    fHMap.put("title", sta.getProjectName());
                    fHMap.put("value", sta.getTotalFunds());
                    fHMap.put("color", BarChartConst.COLORS[sta.getColor()]);
                    fundData.add(fHMap);
                }
            }
        }
    }
    /**
     * Kept in step with list: each map holds the title, value and color keys for one bar.
     */
    ArrayList<HashMap<String, Object>> hourData = null;
    ArrayList<HashMap<String, Object>> fundData = null;
    
    // 单击柱状图的监听
    private class MyClickBarListener implements BarChartView.ClickBarListener {
        private int kind;
        public MyClickBarListener(int kind) {
            this.kind = kind;
        }

        @Override
        public void onClickBar(int position) {
            switch (kind) {
            case 1:
                // Positions outside the current list are ignored.
                if (position >= 0 && position < list.size()) {
                    jumpProDetail(list.get(position), 1);
                }
                break;
            case 2:
                if (position >= 0 && position < list.size()) {
                    jumpProDetail(list.get(position), 2);
                }
                break;
            }
        }

        /**
         * The range extras come from the activity's own startTime and endTime fields. The activity
         * calls below cast mContext, so it must be a ProjectStatisticsMineActivity.
         */
        private void jumpProDetail(StatisticsBean sta, int kind) {
            Intent intent = new Intent();
            intent.putExtra("bean", sta);
            intent.putExtra("kind", kind);
            intent.putExtra("mine", true);
            if (mContext instanceof ProjectStatisticsMineActivity) {
                intent.putExtra("satrttime", ((ProjectStatisticsMineActivity) mContext).startTime);
                intent.putExtra("endtime", ((ProjectStatisticsMineActivity) mContext).endTime);
            }

            intent.setClass(mContext, ProjectStatisticsDetailActivity.class);
            ((ProjectStatisticsMineActivity) mContext).startActivity(intent);
            ((ProjectStatisticsMineActivity) mContext).overridePendingTransition(
                    R.anim.push_left_in, R.anim.push_left_out);

        }

    }
}
