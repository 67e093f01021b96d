/*
 * Shows bar charts of scoring statistics for one staff member over a month, quarter or year, with
 * a legend for switching between score indicators. onCreate builds the navigation bar and body,
 * then asks for the indicator list. IndicatorHandler prepends a synthetic composite entry, fills
 * the legend, records the table size and requests statistics. StatisfoHandler then draws the
 * combined chart and re-applies any indicator chosen in the legend. The time arrows and period
 * tabs change the shared time and timeType, clear the table and request again, while bafflePlater
 * covers the screen from each request until its handler runs.
 */
package com.cyvonia.cam.android.mission.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.mission.bean.Indicator;
import com.cyvonia.cam.android.mission.bean.MissionBean;
import com.cyvonia.cam.android.mission.bean.MissionStatistics;
import com.cyvonia.cam.android.mission.jointtableiew.JointBarChartViewHo;
import com.cyvonia.cam.android.mission.jointtableiew.JointBarView;
import com.cyvonia.cam.android.mission.tableview.BarChartConst;
import com.cyvonia.cam.android.mission.tableview.BarView;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.mission.task.MissionIndicatorTask;
import com.cyvonia.cam.android.mission.task.MissionStatisticsListTask;
import com.cyvonia.cam.android.mission.util.MissionUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 任务评分统计activity
 */
public class MissionStatisticsStaffActivity extends BaseWatcherActivity
{
    // 导航栏部分
    private RelativeLayout layout = null;
    private RelativeLayout titleLayout = null;
    private TextView title = null;
    private RelativeLayout body = null;

    private RelativeLayout backLayout = null;
    private ImageView backIcon = null;
    private TextView backText = null;
    private RelativeLayout rightLayout = null;
    private ImageView rightIcon = null;
    private TextView rightText = null;
    // 通用参数
    private LayoutProportion lp = null;
    // 内容区域
    private View bodyView = null;

    private RelativeLayout timebar = null;
    private LinearLayout timeTypeLay = null;
    private RelativeLayout timeLeft = null;
    private RelativeLayout timeRight = null;
    private TextView timeTv = null;
    private TextView monthTv = null;
    private TextView seasonTv = null;
    private TextView yearTv = null;
    private TextView tableTitleTv = null;
    private RelativeLayout tablLay = null;
    private LinearLayout symbolLay = null;
    // 空界面
    private RelativeLayout emptyPageLayout = null;
    private RelativeLayout bafflePlater = null;

    private View empPage = null;

    /**
     * Whose statistics are requested; falls back to the current user's id in onCreate when the
     * launching intent carries none.
     */
    private String staffId = null;
    private ArrayList<Indicator> indList = null;// 获取评分指标列表中的数据
    /**
     * Received with the indicator list and handed to every MissionStatisticsListTask; it stays
     * null until IndicatorHandler succeeds.
     */
    private HashMap<String, Integer> colorMap = null;// 各列表数据颜色位置
    private ArrayList<MissionStatistics> msList = null;
    /**
     * Per-indicator chart rows keyed by indicator id, written by buildDatas.
     */
    private HashMap<String, ArrayList<HashMap<String, Object>>> datas = null;

    /**
     * Id of the synthetic composite indicator that IndicatorHandler inserts at index 0;
     * switchIndicator compares against it to choose the combined chart.
     */
    private String indicatorIdCom = "indicatorid_com";
    private final String COLOR_GREEN = "#00c5ff";
    private final String COLOR_GRAY = "#666666";

    /**
     * Period kind: 0 is month, 1 is quarter and 3 is year; the switches here handle no other
     * value.
     */
    private int timeType = 0;
    /**
     * Any instant inside the period being shown; only its year and month are read.
     */
    private long time = 0;
    /**
     * Legend index last tapped, so a statistics reload can re-select it; 0 means the composite
     * chart.
     */
    private int indicatorPos = 0;
    private int tableHeight = 0;
    private int tableWidth = 0;
    /**
     * Width measured once after the indicators load; tableWidth is reset from it before each
     * narrowing in StatisfoHandler.
     */
    private int fullTableWidth = 0;

    /**
     * Longest label used to size the chart scale; replaced by the server's value when one is sent.
     */
    private String maxStr = "四个字符";

    /**
     * Background layouts of the legend rows in the order fillView added them; switchIndicator
     * highlights by index into this list.
     */
    private ArrayList<RelativeLayout> symbolBgList = new ArrayList<RelativeLayout>();

    /**
     * initSystemBar runs before super.onCreate. Missing extras give a month view at the current
     * server time. initNavigationBar must run before initBody, because it sets lp and body, which
     * initBody reads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        String navi_back = intent.getStringExtra("navi_back");
        String navi_title = intent.getStringExtra("navi_title");
        timeType = intent.getIntExtra("extra_time_type", 0);
        time = intent.getLongExtra("extra_time", CAMApp.getServerTimeLong());
        staffId = intent.getStringExtra("staffid");
        if(StringUtil.isEmpty(staffId)){
        	staffId = CAMApp.getInstance().getSelfId();
        }
		// 显示布局
		setContentView(R.layout.navigation_bar);
        // 初始化导航栏
		initNavigationBar(navi_back, navi_title);
		// 初始化body部分
		initBody();
		setView();
        listener();
        postIndicator(); // 请求评分指标
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /** 初始化body **/
    private void initBody()
    {
        // The body is inflated here and added to the navigation bar's body container. The no-data
        // page is sized from lp: with layoutH 1000, itemH 100 and face 150, the spacer is 500 -
        // 400/2 = 300 px tall.
        LayoutInflater inflater = LayoutInflater.from(this);
        bodyView = (RelativeLayout) inflater.inflate(
                R.layout.body_mission_statistics_activity, null);
        timebar = (RelativeLayout) bodyView.findViewById(R.id.mission_statistics_timebar);
        timeTypeLay = (LinearLayout) bodyView.findViewById(R.id.mission_statistics_timetypebar);
        timeTv = (TextView) bodyView.findViewById(R.id.mission_statistics_time);
        timeLeft = (RelativeLayout) bodyView.findViewById(R.id.mission_statistics_time_left_layout);
        ImageView timeLeftIcon = (ImageView) bodyView.findViewById(R.id.mission_statistics_time_left);
        ImageView timeRightIcon = (ImageView) bodyView.findViewById(R.id.mission_statistics_time_right);
        timeRight = (RelativeLayout) bodyView.findViewById(R.id.mission_statistics_time_right_layout);
        monthTv = (TextView) bodyView.findViewById(R.id.mission_statistics_month);
        seasonTv = (TextView) bodyView.findViewById(R.id.mission_statistics_season);
        yearTv = (TextView) bodyView.findViewById(R.id.mission_statistics_year);
        tableTitleTv = (TextView) bodyView.findViewById(R.id.mission_statistics_table_title);
        tablLay = (RelativeLayout) bodyView.findViewById(R.id.mission_statistics_table_layout);
        symbolLay = (LinearLayout) bodyView.findViewById(R.id.mission_statistics_symbol_layout);

        emptyPageLayout = (RelativeLayout) bodyView.findViewById(R.id.mission_statistics_empty_layout);
        bafflePlater = (RelativeLayout) bodyView.findViewById(R.id.baffle_plater_mission_statistics_layout);
        ProgressBar progressBar = (ProgressBar) bodyView.findViewById(R.id.progressbar);
        Helper.setProgressFor6(progressBar);
        empPage = (RelativeLayout) inflater.inflate(R.layout.body_no_data, null);
        LinearLayout empHeightLay = (LinearLayout) empPage.findViewById(R.id.body_no_data_height);
        ImageView icon = (ImageView) empPage.findViewById(R.id.body_no_data_icon);
        TextView text = (TextView) empPage.findViewById(R.id.body_no_data_text);
        empHeightLay.getLayoutParams().height = lp.layoutH / 2 - (lp.itemH + lp.face * 2) / 2;
        empHeightLay.getLayoutParams().width = lp.face * 2;
        // 设置无数据页面图片宽高
        icon.getLayoutParams().height = (int) (lp.titleH * 5 / 2 * 288.0 / 390);
        icon.getLayoutParams().width = lp.face * 2;

        emptyPageLayout.addView(empPage);
        body.addView(bodyView);

        timebar.getLayoutParams().height = lp.tableRowH;
        timeTypeLay.getLayoutParams().width = (int) (lp.screenW * 0.382);
        timeLeftIcon.getLayoutParams().width = (int) (lp.tableRowH * 0.5);
        timeLeftIcon.getLayoutParams().height = (int) (lp.tableRowH * 0.5);
        timeRightIcon.getLayoutParams().width = (int) (lp.tableRowH * 0.5);
        timeRightIcon.getLayoutParams().height = (int) (lp.tableRowH * 0.5);
        tablLay.getLayoutParams().width = (int) (lp.screenW * 0.91);
        // The chart takes the screen height left over after the title bars, 2.8 table rows and the
        // status bar: 1920 - 144 - 336 - 72 = 1368 px for screenH 1920, titleH 96, tableRowH 120
        // and statusH 72.
        tablLay.getLayoutParams().height = (int) (lp.screenH - 1.5 * lp.titleH - 2.8
                * lp.tableRowH - lp.statusH);
    }

    /** 初始化导航栏 **/
    private void initNavigationBar(String navi_back, String navi_title)
    {
        // 通用参数类实例
        lp = CAMApp.getInstance().getProportion();
        // Views come from navigation_bar, which onCreate set as the content view just before this
        // call.
        layout = (RelativeLayout) this.findViewById(R.id.layout);
        titleLayout = (RelativeLayout) this.findViewById(R.id.navigation_title_layout);
        title = (TextView) this.findViewById(R.id.navigation_title);
        body = (RelativeLayout) this.findViewById(R.id.navigation_body);

        backLayout = (RelativeLayout) this.findViewById(R.id.navigation_back_layout);
        backIcon = (ImageView) this.findViewById(R.id.navigation_back_icon);
        backText = (TextView) this.findViewById(R.id.navigation_back_text);
        rightLayout = (RelativeLayout) this.findViewById(R.id.navigation_right_layout);
        rightIcon = (ImageView) this.findViewById(R.id.navigation_right_create);
        rightText = (TextView) this.findViewById(R.id.navigation_right_text);
        // The right-hand button is hidden, so the "我的" text set below does not show.
        rightIcon.setVisibility(View.GONE);
        rightLayout.setVisibility(View.GONE);
        // 设置title的内容
        backText.setText(navi_back);
        title.setText(navi_title);
        rightText.setText("我的");
        // 重新绘制
        titleLayout.getLayoutParams().height = lp.titleH;
        backIcon.getLayoutParams().height = lp.title_backH;
        backIcon.getLayoutParams().width = lp.title_backW;
    }

    /**
     * Only refreshes the period label; setTimeText builds its own Calendar from time.
     */
    private void setView()
    {
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTimeInMillis(time);
    	setTimeText(); 
    }
    
    /**
     * Formats time for the current timeType and highlights the matching tab. Calendar.MONTH is
     * zero-based, so 1 is added. For a quarter, August (7 + 1 = 8) falls into the 6 < month ≤ 9
     * branch and shows the third quarter. Any other timeType leaves the label empty and the tab
     * colours unchanged.
     */
    private void setTimeText(){
    	String timeText = "";
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTimeInMillis(time);
    	switch (timeType)
        {
            case 0: // month
            	monthTv.setTextColor(Color.parseColor(COLOR_GREEN));
            	seasonTv.setTextColor(Color.parseColor(COLOR_GRAY));
            	yearTv.setTextColor(Color.parseColor(COLOR_GRAY));
            	timeText = calendar.get(Calendar.YEAR)+"年"+ (calendar.get(Calendar.MONTH)+1)+"月"+" ";
                break;
            case 1: // seasion
            	monthTv.setTextColor(Color.parseColor(COLOR_GRAY));
            	seasonTv.setTextColor(Color.parseColor(COLOR_GREEN));
            	yearTv.setTextColor(Color.parseColor(COLOR_GRAY));
            	String season = "";
            	int month = calendar.get(Calendar.MONTH)+1;
            	if(month<=3){
            		season = "一";
            	}else if ((month>3) && (month<=6)) {
            		season = "二";
            	}else if ((month>6) && (month<=9)) {
            		season = "三";
            	}else {
            		season = "四";
            	}
            	timeText = calendar.get(Calendar.YEAR)+"年"+season+"季度"+" ";
                break;
            case 3: // year
            	monthTv.setTextColor(Color.parseColor(COLOR_GRAY));
            	seasonTv.setTextColor(Color.parseColor(COLOR_GRAY));
            	yearTv.setTextColor(Color.parseColor(COLOR_GREEN));
            	timeText = calendar.get(Calendar.YEAR)+"年";
                break;
            default:
                break;
        }
    	
    	CAMLog.e("statistics", "setTimeText="+MissionUtil.transferLongToDate(time));
    	
    	timeTv.setText(timeText);
    }
    
    /** 相应事件 */
    private void listener()
    {
    	// The empty listener makes the loading overlay clickable, so taps land on it instead of
    	// the controls beneath while a request is pending.
    	bafflePlater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                whenback();
            }
        });
        // Steps back one period. A quarter is three months. Calendar.add clamps the day, so 31
        // March minus one month becomes the last day of February. After the step, the old chart is
        // removed and the new period is requested.
        timeLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Calendar calendar = Calendar.getInstance();
            	calendar.setTimeInMillis(time);
            	switch (timeType)
                {
                    case 0: // month
                    	calendar.add(Calendar.MONTH, -1);
                        break;
                    case 1: // seasion
                    	calendar.add(Calendar.MONTH, -3);                   	
                        break;
                    case 3: // year
                    	calendar.add(Calendar.YEAR, -1);
                        break;
                    default:
                        break;
                }
            	time = calendar.getTimeInMillis();
            	setTimeText();
            	tablLay.removeAllViews();
            	postStatistics();
            }
        });
        // Mirror of the left arrow: moves one period forward and reloads in the same order.
        timeRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Calendar calendar = Calendar.getInstance();
            	calendar.setTimeInMillis(time);
            	switch (timeType)
                {
                    case 0: // month
                    	calendar.add(Calendar.MONTH, 1);
                        break;
                    case 1: // seasion
                    	calendar.add(Calendar.MONTH, 3);                   	
                        break;
                    case 3: // year
                    	calendar.add(Calendar.YEAR, 1);
                        break;
                    default:
                        break;
                }
            	time = calendar.getTimeInMillis();
              	setTimeText();
              	tablLay.removeAllViews();
              	postStatistics();
            }
        });
        // Only acts when the period kind actually changes. time is kept, so the new view covers
        // the month that contains the current instant.
        monthTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(timeType!=0){
            		timeType = 0;
            		tablLay.removeAllViews();
            		setTimeText();
            		postStatistics();
            		monthTv.setTextColor(Color.parseColor(COLOR_GREEN));
            		seasonTv.setTextColor(Color.parseColor(COLOR_GRAY));
            		yearTv.setTextColor(Color.parseColor(COLOR_GRAY));
            	}
            }
        });
        seasonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Switches to quarter mode, reusing the current instant, and reloads.
            	if(timeType!=1){
            		timeType = 1;
            		tablLay.removeAllViews();
            		setTimeText();
            		postStatistics();
            		monthTv.setTextColor(Color.parseColor(COLOR_GRAY));
            		seasonTv.setTextColor(Color.parseColor(COLOR_GREEN));
            		yearTv.setTextColor(Color.parseColor(COLOR_GRAY));
            	}
            }
        });
        yearTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Switches to year mode (timeType 3) and reloads.
            	if(timeType!=3){
            		timeType = 3;
            		tablLay.removeAllViews();
            		setTimeText();
            		postStatistics();
            		monthTv.setTextColor(Color.parseColor(COLOR_GRAY));
            		seasonTv.setTextColor(Color.parseColor(COLOR_GRAY));
            		yearTv.setTextColor(Color.parseColor(COLOR_GREEN));
            	}
            }
        });
    }

    // 填充右侧标识布局
    private void fillView(LinearLayout lay, ArrayList<Indicator> list)
    {

        // Adds one legend row per non-null indicator. Each row's tag is its list index as a
        // string, which SymbolOnClickListener parses to pick the indicator.
        if ((lay == null) || (list == null))
        {
            return;
        }
        for (int i = 0; i < list.size(); i++)
        {
            Indicator item = list.get(i);

            if (item != null)
            {
                View view = LayoutInflater.from(this).inflate(R.layout.item_table_symbol, null);

                TextView text = (TextView) view.findViewById(R.id.item_symbol_name);
                ImageView colorIcon = (ImageView) view.findViewById(R.id.item_symbol_icon);
                RelativeLayout bgLayout = (RelativeLayout) view.findViewById(R.id.item_symbol_bg_layout);

                if (!StringUtil.isEmpty(item.getName()))
                {
                    text.setText(item.getName());
                }
                // Index 0 is the composite entry inserted by IndicatorHandler. It gets its own
                // drawable and starts highlighted because the combined chart is shown first.
                if (i == 0)
                {
                    colorIcon.setBackgroundResource(R.drawable.common_color);
                    bgLayout.setBackgroundColor(Color.parseColor("#f0f0f0"));
                }
                else
                {
                    // item.getColor() indexes BarChartConst.COLORS, so it must be within that
                    // array's range.
                    colorIcon.setBackgroundColor(BarChartConst.COLORS[item.getColor()]);
                }
                view.setTag(String.valueOf(i));
                symbolBgList.add(bgLayout);
                view.setOnClickListener(new SymbolOnClickListener());
                lay.addView(view);
            }
        }
    }

    /*
     * 按单个指标构建图表数据
     */

    private ArrayList<HashMap<String, Object>> buildDatas(String indicatorId)
    {

        // Builds one bar per statistics entry for a single indicator. The colour comes from that
        // indicator's entry in indList, or position 0 when no entry matches.
        if (datas == null)
        {
            datas = new HashMap<String, ArrayList<HashMap<String, Object>>>();
        }

        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        int colorPos = 0;
        if (indList != null)
        {
            for (int a = 0; a < indList.size(); a++)
            {
                if (indList.get(a).getId().equals(indicatorId))
                {
                    colorPos = indList.get(a).getColor();
                    break;
                }
            }
        }

        long time1 = System.currentTimeMillis();
        // An entry that lacks this indicator gets a bar of 0. For example, two staff entries where
        // only the first scored 4.5 give the values [4.5, 0].
        for (int i = 0; msList != null && i < msList.size(); i++)
        {
            HashMap<String, Object> map = null;
            MissionStatistics ms = msList.get(i);
            double average = 0;
            if (ms != null)
            {
                ArrayList<Indicator> indicators = ms.getIndicators();
                if (indicators != null)
                {
                    for (int j = 0; j < indicators.size(); j++)
                    {

                        if (indicators.get(j).getId().equals(indicatorId))
                        {
                            average = indicators.get(j).getAveScore();
                            break;
                        }
                    }
                }

                map = new HashMap<String, Object>();
                // With an empty staffId the bar is labelled by the staff member's name; otherwise
                // by the mission title.
                map.put("title", StringUtil.isEmpty(staffId) ? ms.getStaff().getName()
                        : ms.getMiTitle());
                map.put("value", average);
                map.put("color", BarChartConst.COLORS[colorPos]);
                list.add(map);
            }
        }

        CAMLog.e("missiontag", "buildDatas usetime=" + (System.currentTimeMillis() - time1));
        // Stores the freshly built list under the indicator id, replacing any earlier one; every
        // call rebuilds rather than reading this map.
        datas.put(indicatorId, list);
        return list;
    }

    // 根据单个指标显示图表
    private void switchIndicator(int pos, Indicator indicator)
    {
        // Highlights the legend row at pos and clears the others, then replaces the chart. The
        // composite id draws the joint chart from msList in mode 4 with no bar listener; any other
        // id draws a single-series BarView from buildDatas. Both use the current tableWidth and
        // tableHeight and a scale derived from maxStr.
        for (int a = 0; a < symbolBgList.size(); a++)
        {
            RelativeLayout view = symbolBgList.get(a);
            if (a == pos)
            {
                view.setBackgroundColor(Color.parseColor("#f0f0f0"));
            }
            else
            {
                view.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        }

        tableTitleTv.setText(indicator.getName() + "评分");
        String indicatorId = indicator.getId();
        if (indicatorId.equals(indicatorIdCom))
        {
            JointBarView view = new JointBarView(MissionStatisticsStaffActivity.this, msList, null,
                    tableWidth, tableHeight, 4, null, MissionUtil.getScale(
                            MissionStatisticsStaffActivity.this, maxStr, tableWidth));
            tablLay.removeAllViews();
            tablLay.addView(view);
        }
        else
        {
            BarView view = new BarView(MissionStatisticsStaffActivity.this,
                    buildDatas(indicatorId), null, tableWidth, tableHeight, 4, null,
                    MissionUtil.getScale(MissionStatisticsStaffActivity.this, maxStr, tableWidth));
            tablLay.removeAllViews();
            tablLay.addView(view);
        }
    }

    /** 请求评分指标数据 */
    private void postIndicator()
    {
        // The overlay stays visible until IndicatorHandler hides it.
        MissionIndicatorTask task = new MissionIndicatorTask(MissionStatisticsStaffActivity.this,
                new IndicatorHandler(), null);
        task.exe();
        bafflePlater.setVisibility(View.VISIBLE);
    }

    /** 请求统计列表 */
    private void postStatistics()
    {
        // Sends staffId, period kind and instant to the statistics task; the reply arrives at
        // StatisfoHandler, which hides the overlay again.
        MissionStatisticsListTask task = new MissionStatisticsListTask(
        		MissionStatisticsStaffActivity.this, new StatisfoHandler(), null, staffId, colorMap);
        task.exe(staffId, timeType, time);
        CAMLog.i("statistics", "timeType="+timeType+"long="+time+MissionUtil.transferLongToDate(time)+"staffid="+staffId);
        bafflePlater.setVisibility(View.VISIBLE);
    }

    /** 返回 */
    private void whenback()
    {
        // The slide-out animation applies to this finish.
        this.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Sends the hardware back key through whenback so it plays the same exit animation as the
     * on-screen back button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            whenback();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Given to the combined chart built in StatisfoHandler; bar taps there have no effect.
     */
    private class MyComClickBarListener implements JointBarChartViewHo.ClickBarListener
    {
        @Override
        public void onClickBar(int pos)
        {
        }

    }

    /** 任务总统计回调 */
    private class StatisfoHandler extends Handler
    {
        /**
         * The overlay is hidden before msg is inspected, so it disappears on failure as well as
         * success.
         */
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            bafflePlater.setVisibility(View.GONE);
            if (msg == null)
            {
                return;
            }
            switch (msg.what)
            {
                case 0: // 获取评统计分信息失败
                    // On failure msList becomes empty rather than null, so a later switchIndicator
                    // or buildDatas finds no rows.
                    msList = new ArrayList<MissionStatistics>();
                    T.showShort(MissionStatisticsStaffActivity.this, "获取评价数据失败");
                    break;
                case 1: // 获取评统计分信息列表成功 解析数据
                    MissionBean missionBean = (MissionBean) msg.obj;
                    msList = missionBean.getMsList();
                    
                    // A blank maxString from the server keeps the previous label for sizing.
                    if (msList != null && msList.size() > 0)
                    {
	                    if(!StringUtil.isEmpty(missionBean.getMaxString())){
		                   	maxStr = missionBean.getMaxString();
		                }
                        tablLay.setVisibility(View.VISIBLE);
                        emptyPageLayout.setVisibility(View.GONE);
                        tableTitleTv.setText("综合评分");
                        // When the longest label needs less than half the width, the chart shrinks
                        // to half the width plus that label plus 20 dp. For fullTableWidth 900, a
                        // 200 px label and density 3, the result is 450 + 200 + 60 = 710 px.
                        tableWidth = fullTableWidth;
                        if(MissionUtil.getStringWidth(MissionStatisticsStaffActivity.this, maxStr)<(tableWidth/2)){
                        	tableWidth = (int)(tableWidth/2+MissionUtil.getStringWidth(MissionStatisticsStaffActivity.this, maxStr)+DensityUtil.dip2px(MissionStatisticsStaffActivity.this, 20));
                        }
                        // The view is added without clearing tablLay; every caller of
                        // postStatistics has already emptied it.
                        JointBarView view = new JointBarView(MissionStatisticsStaffActivity.this,
                                msList, null, tableWidth, tableHeight, 3,
                                new MyComClickBarListener(), MissionUtil.getScale(
                                        MissionStatisticsStaffActivity.this, maxStr, tableWidth));
                        tablLay.getLayoutParams().width = tableWidth;
                        tablLay.addView(view);

                        // A legend choice other than the composite survives a period change:
                        // switchIndicator replaces the combined chart just drawn with that
                        // indicator's chart.
                        if (indicatorPos > 0)
                        {
                            switchIndicator(indicatorPos, indList.get(indicatorPos));
                        }
                    }
                    else
                    {
                        // Only the no-data page is shown; tablLay keeps its previous visibility.
                        emptyPageLayout.setVisibility(View.VISIBLE);
                    }

                    break;
            }
        }
    }

    /** 评分指标回调 */
    private class IndicatorHandler extends Handler
    {
        /**
         * Runs once after onCreate's request. The statistics request is only started when
         * indicators, at least one of them, and colorMap all arrive.
         */
        @Override
        public void handleMessage(Message msg)
        {
            CAMLog.i("missiontag", "--IndicatorHandler--");
            bafflePlater.setVisibility(View.GONE);
            if (msg == null)
            {
                return;
            }
            switch (msg.what)
            {
                case 0: // 获取评分指标失败
                    T.showShort(MissionStatisticsStaffActivity.this, "获取评价指标失败，请稍后再试");
                    break;
                case 1: // 解析评分指标列表成功
                    MissionBean missionBean = (MissionBean) msg.obj;
                    if (missionBean != null)
                    {
                        indList = missionBean.getIndList();
                        colorMap = missionBean.getColorMap();

                        CAMLog.i("missiontag", "IndicatorHandler indList=" + (indList == null ? 0 : indList.size()));
                        if ((indList != null) && (indList.size() > 0) && (colorMap != null))
                        {
                            Indicator indicator = new Indicator();
                            indicator.setId(indicatorIdCom);
                            indicator.setName("综合");

                            // Inserting the composite at index 0 keeps three things aligned:
                            // legend position 0, fillView's special styling and switchIndicator's
                            // id check.
                            indList.add(0, indicator);

                            postStatistics();
                            // 布置右侧指标辅助标识
                            fillView(symbolLay, indList);
                            // StatisfoHandler computes its width from fullTableWidth, so these
                            // sizes must be recorded before the statistics reply is handled.
                            tableWidth = tablLay.getMeasuredWidth();
                            fullTableWidth = tableWidth;
                            tableHeight = tablLay.getMeasuredHeight();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Stores the tapped index so a later statistics reload re-selects it, then redraws the chart
     * for that indicator.
     */
    private class SymbolOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            String posStr = (String) v.getTag();
            int pos = Integer.parseInt(posStr);
            indicatorPos = pos;
            switchIndicator(pos, indList.get(pos));
        }
    }
}
