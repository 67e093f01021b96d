/*
 * Shows a screen of per-staff mission score bar charts for a chosen period of a month, a quarter
 * or a year, with a legend to switch between scoring indicators. onCreate builds the navigation
 * bar and body and then requests the indicator list. IndicatorHandler puts a combined entry at the
 * front of that list, requests the statistics and builds the legend. StatisfoHandler stores the
 * returned per-staff list, draws the combined chart and then reapplies any indicator already
 * chosen. The fields timeType and time are shared by the period arrows, the period tabs and both
 * navigations to the staff screen, and a blocking overlay is shown while each request runs.
 */
package com.cyvonia.cam.android.mission.activity;

import android.annotation.SuppressLint;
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

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.mission.bean.Indicator;
import com.cyvonia.cam.android.mission.bean.MissionBean;
import com.cyvonia.cam.android.mission.bean.MissionStatistics;
import com.cyvonia.cam.android.mission.jointtableiew.JointBarChartViewHo;
import com.cyvonia.cam.android.mission.jointtableiew.JointBarView;
import com.cyvonia.cam.android.mission.tableview.BarChartConst;
import com.cyvonia.cam.android.mission.tableview.BarChartViewHo;
import com.cyvonia.cam.android.mission.tableview.BarView;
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
 * Both Handler subclasses below are inner classes that reach the activity's views and fields
 * directly, so the lint warning is suppressed for the whole class.
 */
@SuppressLint("HandlerLeak")
public class MissionStatisticsActivity extends BaseWatcherActivity
{
    private RelativeLayout layout              = null;
    private RelativeLayout titleLayout         = null;
    private TextView       title               = null;
    private RelativeLayout body                = null;
    private RelativeLayout backLayout          = null;
    private ImageView      backIcon            = null;
    private TextView       backText            = null;
    private RelativeLayout rightLayout         = null;
    private ImageView      rightIcon           = null;
    private TextView       rightText           = null;
    /**
     * Holds the screen size proportions; initNavigationBar sets it, so it must run before
     * initBody, which sizes the views from it.
     */
    private LayoutProportion lp                = null;
    private View           bodyView            = null;
    private RelativeLayout timebar             = null;
    private LinearLayout   timeTypeLay         = null;
    private RelativeLayout timeLeft            = null;
    private RelativeLayout timeRight           = null;
    private TextView       timeTv              = null;
    private TextView       monthTv             = null;
    private TextView       seasonTv            = null;
    private TextView       yearTv              = null;
    private TextView       tableTitleTv        = null;
    private RelativeLayout tablLay             = null;
    private LinearLayout   symbolLay           = null;
    private RelativeLayout emptyPageLayout     = null;
    /**
     * Loading overlay: each request method makes it visible and each handler hides it when its
     * response arrives.
     */
    private RelativeLayout bafflePlater        = null;
    private View           empPage             = null;

    private boolean      isSupervisor        = false;
    /**
     * Indicators from the server, with the combined entry inserted at index 0; positions here
     * match the legend item tags and symbolBgList.
     */
    private ArrayList<Indicator> indList       = null;
    /**
     * Colour map from the indicator response, passed to every statistics request; statistics are
     * requested only once it is non-null.
     */
    private HashMap<String, Integer> colorMap = null;
    /**
     * Per-staff statistics for the current period, replaced by each successful response; a
     * joint-chart bar index is an index into this list.
     */
    private ArrayList<MissionStatistics> msList = null;
    /**
     * Each buildDatas call stores its chart rows here under the indicator id.
     */
    private HashMap<String, ArrayList<HashMap<String, Object>>> datas = null;
    /**
     * Staff ids of the last single-indicator chart in sorted bar order, so a bar index maps to a
     * staff id.
     */
    private ArrayList<String>                   staffIdList         = new ArrayList<String>();
    /**
     * Id of the combined entry; switchIndicator compares against it to pick the joint chart
     * instead of a single-indicator chart.
     */
    private String indicatorIdCom = "indicatorid_com";
    
    private final String COLOR_GREEN = "#00c5ff";
    private final String COLOR_GRAY  = "#666666";
    /**
     * Period type: 0 month, 1 quarter, 3 year; the arrows also accept 2 and then leave the time
     * unchanged.
     */
    private int          timeType                  = 0;
    /**
     * Millisecond anchor inside the selected period; it starts at server time and moves by whole
     * periods.
     */
    private long         time                      = 0;
    private int          year                      = 0;
    private int          season                    = 0;
    private int          month                     = 0;
    /**
     * Selected legend position, where 0 is the combined entry; it survives period changes so
     * StatisfoHandler can reapply it.
     */
    private int          indicatorPos              = 0;
    /**
     * Width and height of the table are measured once in IndicatorHandler and passed to every
     * chart view.
     */
    private int          tableHeight               = 0;
    private int          tableWidth                = 0;
    private int          barCount                  = 0;
    /**
     * Background layouts of the legend items, added in the order they are built, used to highlight
     * the selected item.
     */
    private ArrayList<RelativeLayout> symbolBgList      = new ArrayList<RelativeLayout>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        isSupervisor = intent.getBooleanExtra("is_supervisor",
                false);
        String back = intent.getStringExtra("navi_back");
        String title = intent.getStringExtra("navi_title");
        
        // Order matters: initNavigationBar sets lp and body, initBody uses both, setView sets time
        // before the listeners read it, and the request is started only when all views exist.
        setContentView(R.layout.navigation_bar);
        initNavigationBar(back, title);
        initBody();
        setView();
        listener();

        postIndicator();
    }
    
    private void initBody()
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        // The body is built on its own and then added to the navigation layout's body container
        // further down.
        bodyView = (RelativeLayout) inflater.inflate(
                R.layout.body_mission_statistics_activity, null);
        timebar = (RelativeLayout) bodyView
                .findViewById(R.id.mission_statistics_timebar);
        timeTypeLay = (LinearLayout) bodyView.findViewById(R.id.mission_statistics_timetypebar);
        timeTv = (TextView) bodyView.findViewById(R.id.mission_statistics_time);
        timeLeft = (RelativeLayout) bodyView
                .findViewById(R.id.mission_statistics_time_left_layout);
        ImageView iw_left = (ImageView) bodyView
                .findViewById(R.id.mission_statistics_time_left);
        ImageView iw_right = (ImageView) bodyView
                .findViewById(R.id.mission_statistics_time_right);
        timeRight = (RelativeLayout) bodyView
                .findViewById(R.id.mission_statistics_time_right_layout);

        monthTv = (TextView) bodyView.findViewById(R.id.mission_statistics_month);
        seasonTv = (TextView) bodyView.findViewById(R.id.mission_statistics_season);
        yearTv = (TextView) bodyView.findViewById(R.id.mission_statistics_year);
        
        tableTitleTv = (TextView) bodyView.findViewById(R.id.mission_statistics_table_title);
        
        tablLay = (RelativeLayout) bodyView
                .findViewById(R.id.mission_statistics_table_layout);

        symbolLay = (LinearLayout) bodyView.findViewById(R.id.mission_statistics_symbol_layout);

        emptyPageLayout = (RelativeLayout) bodyView
                .findViewById(R.id.mission_statistics_empty_layout);

        bafflePlater = (RelativeLayout) bodyView
                .findViewById(R.id.baffle_plater_mission_statistics_layout);
        ProgressBar progressBar = (ProgressBar)bodyView.findViewById(R.id.progressbar);
        Helper.setProgressFor6(progressBar);
        
        empPage = (RelativeLayout) inflater.inflate(R.layout.body_no_data, null);
        LinearLayout height = (LinearLayout) empPage
                .findViewById(R.id.body_no_data_height);
        ImageView icon = (ImageView) empPage.findViewById(R.id.body_no_data_icon);
        TextView text = (TextView) empPage.findViewById(R.id.body_no_data_text);

        // Spacer height centres the empty-page icon: with layoutH 1000, itemH 80 and face 10 it is
        // 500 - (80+20)/2 = 450.
        height.getLayoutParams().height = lp.layoutH /2 - (lp.itemH + lp.face*2)/2;
        height.getLayoutParams().width = lp.titleH*5 / 2;
        // Keeps the icon at a 288:390 height-to-width ratio using integer steps from left to
        // right, e.g. titleH 100 gives width 250 and height 250*288/390 = 184.
        icon.getLayoutParams().height = lp.titleH*5 / 2*288/390;
        icon.getLayoutParams().width = lp.titleH*5 / 2;
        emptyPageLayout.addView(empPage);

        body.addView(bodyView);
        timebar.getLayoutParams().height = lp.tableRowH;
        // The period-type bar takes 0.382 of the screen width, and the arrow icons are half a
        // table row square.
        timeTypeLay.getLayoutParams().width = (int)(lp.screenW * 0.382);
        iw_left.getLayoutParams().width = (int)(lp.tableRowH * 0.5);
        iw_left.getLayoutParams().height = (int)(lp.tableRowH * 0.5);
        iw_right.getLayoutParams().width = (int)(lp.tableRowH * 0.5);
        iw_right.getLayoutParams().height = (int)(lp.tableRowH * 0.5);
        tablLay.getLayoutParams().width = (int)(lp.screenW*0.6);
        // Table height is what remains after 1.5 title heights, three table rows and the status
        // bar; e.g. screenH 1920, titleH 120, tableRowH 100 and statusH 60 give 1920-180-300-60 =
        // 1380.
        tablLay.getLayoutParams().height = (int) (lp.screenH - lp.titleH * 1.5 - lp.tableRowH * 3 - lp.statusH);
    }

    @SuppressWarnings("deprecation")
    private void initNavigationBar(String backStr, String titleStr)
    {
        // lp is read here, not in initBody, because initBody runs after this method and needs it.
        lp = CAMApp.getInstance().getProportion();
        layout = (RelativeLayout) findViewById(R.id.layout);

        titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
        title = (TextView) findViewById(R.id.navigation_title);
        body = (RelativeLayout) findViewById(R.id.navigation_body);
        backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
        backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
        backText = (TextView) findViewById(R.id.navigation_back_text);
        rightLayout = (RelativeLayout) findViewById(R.id.navigation_right_layout);
        rightIcon = (ImageView) findViewById(R.id.navigation_right_create);
        rightText = (TextView) findViewById(R.id.navigation_right_text);
        
        // The right area shows text only; tapping it opens the current user's own statistics.
        rightIcon.setVisibility(View.GONE);
        rightLayout.setVisibility(View.VISIBLE);
        backText.setText(backStr);
        title.setText(titleStr);
        rightText.setText("我的");

        titleLayout.getLayoutParams().height = lp.titleH;
        backIcon.getLayoutParams().height = lp.title_backH;
        backIcon.getLayoutParams().width = lp.title_backW;
    }

    private void setView(){
        
        // The period anchor starts at server time rather than device time, and the month tab is
        // highlighted to match timeType 0.
        time = CAMApp.getInstance().getServerTimeLong();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        setTimeText();
        monthTv.setTextColor(Color.parseColor(COLOR_GREEN));
    }
    
    @SuppressWarnings("deprecation")
    private void setTimeText(){
        String text = "";
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        // Builds the period label from time: year and month for 0, year and quarter for 1, year
        // only for 3; other types leave the label empty.
        if(timeType==0){
            text = cal.get(Calendar.YEAR)+"年"+(cal.get(Calendar.MONTH)+1)+"月 ";
        }else if(timeType==1){
            int month = cal.get(Calendar.MONTH) + 1;
            String str = "";
            // Quarter comes from the 1-based month: August gives 8, which fails <4 and <7 but
            // passes <10, so the third quarter is shown.
            if(month<4){
                str = "一";
            }else if(month<7){
                str = "二";
            }else if(month<10){
                str = "三";
            }else{
                str = "四";
            }
            text = cal.get(Calendar.YEAR)+"年"+str+"季度 ";
        }else if(timeType==3){
            text = cal.get(Calendar.YEAR)+"年";
        }
        CAMLog.e("statistics", "setTimeText="+MissionUtil.transferLongToDate(time));
        timeTv.setText(text);
    }
    
    private void listener(){
    	
    	bafflePlater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// swallow clicks while the loading overlay is shown
			}
		});
    	
        backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				whenback();
			}
		});
        rightLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.putExtra("navi_back", "返回");
                // Looks up the current user's own staff record in the tenant staff map by self id
                // to build the title of the next screen.
                Staff staff = CAMApp.getInstance().getStaffMap(
                        CAMApp.getInstance().getTenant(), false)
                        .get(CAMApp.getInstance().getSelfId());
                String staffname = staff.getName();
                // Names longer than four characters are cut to four plus "..", so a six-character
                // name shows its first four; an empty name falls back to a plain title.
                String title = !StringUtil.isEmpty(staffname) ? (staffname.length() > 4 ? staffname
                        .substring(0, 4) + ".." + "的任务统计" : staffname + "的任务统计") : "任务统计";
                intent.putExtra("navi_title",title);
                intent.setClass(MissionStatisticsActivity.this,
                        MissionStatisticsStaffActivity.class);
                // Passing timeType and time opens the staff screen on the same period; no staffid
                // extra is added, unlike jumpStaffStatistics.
                intent.putExtra("extra_time_type", timeType);
                intent.putExtra("extra_time", time);
                startActivity(intent);
                MissionStatisticsActivity.this.overridePendingTransition(
                        R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        timeLeft.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Moves the anchor back one period: one month, three months or one year;
                // Calendar.add rolls the year, so January minus one month gives December of the
                // previous year.
                Calendar now = Calendar.getInstance();
                now.setTimeInMillis(time);
                switch(timeType){
                case 0:
                    now.add(Calendar.MONTH, -1);
                    break;
                case 1:
                    now.add(Calendar.MONTH, -3);
                    break;
                case 2:
                    break;
                case 3:
                    now.add(Calendar.YEAR, -1);
                    break;
                default:
                }
                time = now.getTimeInMillis();
                setTimeText();
                // The old chart is cleared before refetching because StatisfoHandler adds a new
                // chart view without clearing first.
                tablLay.removeAllViews();
                postStatistics();
            }
        });
        timeRight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Mirrors the left arrow, moving forward one period, e.g. December plus one month
                // gives January of the next year.
                Calendar now = Calendar.getInstance();
                now.setTimeInMillis(time);
                switch(timeType){
                case 0:
                    now.add(Calendar.MONTH, 1);
                    break;
                case 1:
                    now.add(Calendar.MONTH, 3);
                    break;
                case 2:
                    break;
                case 3:
                    now.add(Calendar.YEAR, 1);
                    break;
                default:
                }
                time = now.getTimeInMillis();
                setTimeText();
                tablLay.removeAllViews();
                postStatistics();
            }
        });
        monthTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the type really changes; time is kept, so switching from a month
                // to a quarter shows the quarter that holds that month.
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
                // Same flow for the quarter tab: clear the chart, relabel, refetch, then highlight
                // this tab.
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
                // The year tab uses type 3, matching the year branch in setTimeText and the arrow
                // handlers.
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
    
    /**
     * Opens the staff screen for one person only if the staff record and its id are present,
     * passing the staff id, a shortened title and the current period.
     */
    private void jumpStaffStatistics(Staff staff){
        if(staff!=null && !StringUtil.isEmpty(staff.getId())){
            String staffname = staff.getName();
            String title = staffname.length() > 4 ? staffname
                    .substring(0, 4) + ".." + "的任务统计" : staffname + "的任务统计";
            Intent intent = new Intent();
            intent.putExtra("staffid", staff.getId());
            intent.putExtra("navi_title",title);
            intent.putExtra("navi_back", "返回");
            intent.putExtra("extra_time_type", timeType);
            intent.putExtra("extra_time", time);
            intent.setClass(MissionStatisticsActivity.this,
                    MissionStatisticsStaffActivity.class);
            startActivity(intent);
            MissionStatisticsActivity.this.overridePendingTransition(
                    R.anim.push_left_in, R.anim.push_left_out);
        }
    }
    
    /**
     * Builds one legend item per indicator, tagged with its index as a string, which
     * SymbolOnClickListener parses back into an indList position.
     */
    private void fillView(LinearLayout symbolLay,ArrayList<Indicator> indList){
        if(symbolLay==null || indList==null){
            return;
        }
        for(int i=0;i<indList.size();i++){
            Indicator ind = indList.get(i);
            if(ind==null){
                continue;
            }
            View v = LayoutInflater.from(this).inflate(R.layout.item_table_symbol, null);
            TextView symbName = (TextView)v.findViewById(R.id.item_symbol_name);
            ImageView symbIcon = (ImageView)v.findViewById(R.id.item_symbol_icon);
            RelativeLayout symbBgLay = (RelativeLayout)v.findViewById(R.id.item_symbol_bg_layout);
            if(!StringUtil.isEmpty(ind.getName())){
                symbName.setText(ind.getName());
            }
            // Index 0 is the combined entry: it gets a drawable icon and starts highlighted,
            // matching indicatorPos 0; other entries are coloured from BarChartConst.COLORS by
            // their colour index.
            if(i==0){
                symbIcon.setBackgroundResource(R.drawable.common_color);
                symbBgLay.setBackgroundColor(Color.parseColor("#f0f0f0"));
            }else{
                symbIcon.setBackgroundColor(BarChartConst.COLORS[ind.getColor()]);
            }
            v.setTag(String.valueOf(i));
            symbolBgList.add(symbBgLay);
            v.setOnClickListener(new SymbolOnClickListener());
            symbolLay.addView(v);
        }
    }
    
    /**
     * Builds rows for a single-indicator chart: it takes that indicator's colour from indList,
     * then each staff member's average score for it, sorts the rows and records the staff order.
     */
    private ArrayList<HashMap<String, Object>> buildDatas(String indicatorId)
    {
        if(datas==null){
            datas = new HashMap<String, ArrayList<HashMap<String,Object>>>();
        }
        
        // This local list hides the field of the same name; the field is reached as this.datas
        // when the result is cached at the end.
        ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
        int tempColor = 0;
        if(indList!=null){
            for(int j=0;j<indList.size();j++){
                Indicator ind = indList.get(j);
                String id = ind.getId();
                if(id.equals(indicatorId)){
                    tempColor = ind.getColor();
                    break;
                }
            }
        }
        // t1 is used only to log how long the build took.
        long t1 = System.currentTimeMillis();
        for (int i = 0; i < msList.size(); i++)
        {
            MissionStatistics statistics = msList.get(i);
            if(statistics!=null){
                ArrayList<Indicator> indicators = statistics.getIndicators();
                // A staff member with no entry for this indicator gets a score of 0, so every
                // non-null statistic still gets a bar.
                double score = 0;
                if(indicators!=null){
                    for(int j=0;j<indicators.size();j++){
                        Indicator ind = indicators.get(j);
                        String id = ind.getId();
                        if(id.equals(indicatorId)){
                            score = ind.getAveScore();
                            break;
                        }
                    }
                }
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("staffid", statistics.getStaff().getId());
                map.put("title", statistics.getStaff().getName());
                map.put("value", score);
                // Every bar takes the indicator's colour; if the id is not in indList, tempColor
                // stays 0 and the first colour is used.
                map.put("color", BarChartConst.COLORS[tempColor]);
                datas.add(map);
            }
        }
        // Sorting comes before setStaffIdList so that the recorded ids follow the bar order that
        // MyClickBarListener indexes into.
        MissionUtil.sortScore(datas);
        setStaffIdList(datas);
        CAMLog.e("missiontag", "buildDatas usetime="+(System.currentTimeMillis()-t1));
        this.datas.put(indicatorId, datas);
        return datas;
    }

    /**
     * Swaps in a new id list built from the rows in order, skipping null rows and empty ids; a
     * null argument keeps the previous list.
     */
    private void setStaffIdList(ArrayList<HashMap<String, Object>> datas){
        if(datas!=null){
            if(staffIdList!=null){
                staffIdList.clear();
                staffIdList = null;
            }
            staffIdList = new ArrayList<String>();
            for(int i=0;i<datas.size();i++){
                HashMap<String,Object> map = datas.get(i);
                if(map==null){
                    continue;
                }
                String staffid = (String)map.get("staffid");
                if(!StringUtil.isEmpty(staffid)){
                    staffIdList.add(staffid);
                }
            }
        }
    }
    
    /**
     * Highlights the legend item at pos, sets the chart title from the indicator name, then
     * replaces the table content with a joint chart over msList or a bar chart built from
     * buildDatas.
     */
    private void switchIndicator(int pos,Indicator ind){
    	
        // symbolBgList is in legend order, so pos selects the same item as indList.get(pos).
        for(int i=0;i<symbolBgList.size();i++){
            RelativeLayout rl = symbolBgList.get(i);
            if(i==pos){
                rl.setBackgroundColor(Color.parseColor("#f0f0f0"));
            }else{
                rl.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        }
        tableTitleTv.setText(ind.getName()+"评分");
        String id = ind.getId();
        if(id.equals(indicatorIdCom)){
            JointBarView view = new JointBarView(this, msList,null,
                    tableWidth, tableHeight, 4,new MyComClickBarListener(),MissionUtil.getScale(this,"示例应用",tableWidth));
            tablLay.removeAllViews();
            tablLay.addView(view);
        }else{
            BarView barView = new BarView(this, buildDatas(id), null,
                    tableWidth, tableHeight, 4, new MyClickBarListener(),MissionUtil.getScale(this,"示例应用",tableWidth));
            tablLay.removeAllViews();
            tablLay.addView(barView);
        }
    }
    
    /**
     * Starts the indicator request; IndicatorHandler gets the result and hides the overlay again.
     */
    private void postIndicator()
    {
        MissionIndicatorTask statistics = new MissionIndicatorTask(this, new IndicatorHandler(),
                null);
        statistics.exe();
        bafflePlater.setVisibility(View.VISIBLE);
    }

    /**
     * Each call uses the current timeType, time and colorMap, so callers update those first.
     */
    private void postStatistics()
    {
        MissionStatisticsListTask statistics = new MissionStatisticsListTask(this, new StatisfoHandler(),
                null,null,colorMap);
        CAMLog.e("missiontag", "postStatistics timetype="+timeType+"time="+time+MissionUtil.transferLongToDate(time));
        statistics.exe(null, timeType, time);
        bafflePlater.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    /**
     * Handles the indicator response: what 0 shows a failure toast, what 1 carries a MissionBean.
     */
    private class IndicatorHandler extends Handler
    {

        @Override
        public void handleMessage(Message msg)
        {
            CAMLog.i("missiontag", "--IndicatorHandler--");
            bafflePlater.setVisibility(View.GONE);
            if (msg != null)
            {

                switch (msg.what)
                {
                    case 0:
                    {
                        T.showShort(MissionStatisticsActivity.this, "获取评价指标失败，请稍后再试");
                        break;
                    }
                    case 1:
                    {
                        if (null != msg.obj)
                        {
                            MissionBean missionBean = (MissionBean) msg.obj;
                            indList = missionBean.getIndList();
                            colorMap = missionBean.getColorMap();
                            CAMLog.i("missiontag", "IndicatorHandler indList="+(indList!=null?indList.size():0));
                            // Continues only with a non-empty indicator list and a colour map;
                            // otherwise no statistics are requested and the legend stays empty.
                            if(indList!=null && indList.size()>0 && colorMap!=null){
                                Indicator com = new Indicator();
                                com.setId(indicatorIdCom);
                                com.setName("综合");
                                com.setColor(9);
                                // Putting the combined entry at index 0 is what makes legend index
                                // 0 and indicatorPos 0 mean the combined chart.
                                indList.add(0, com);
                                postStatistics();
                                fillView(symbolLay,indList);
                                // The table size is read here rather than in initBody because
                                // views have no measured size before a layout pass; the statistics
                                // response that uses it comes later through the handler.
                                tableWidth = tablLay.getMeasuredWidth();
                                tableHeight = tablLay.getMeasuredHeight();
                                CAMLog.i("statistics", "tableHeight="+tableHeight);
                            }
                        }
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Handles the statistics response: what 1 carries a MissionBean with the per-staff list, what
     * 0 means the request failed.
     */
    private class StatisfoHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            bafflePlater.setVisibility(View.GONE);
            if (msg != null)
            {

                switch (msg.what)
                {
                    case 1:
                    {
                        MissionBean missionBean = (MissionBean) msg.obj;
                        msList = missionBean.getMsList();
                        // With data, the combined chart is drawn first; if another indicator is
                        // selected, switchIndicator then clears the table and draws that one
                        // instead.
                        if(msList!=null && msList.size()>0){
                            tablLay.setVisibility(View.VISIBLE);
                            emptyPageLayout.setVisibility(View.GONE);
                            tableTitleTv.setText("综合评分");
                            JointBarView view = new JointBarView(MissionStatisticsActivity.this, msList,
                                    null, tableWidth, tableHeight, 3,
                                    new MyComClickBarListener(),MissionUtil.getScale(MissionStatisticsActivity.this,"示例应用",tableWidth));
                            tablLay.addView(view);
                            if(indicatorPos>0){
                                switchIndicator(indicatorPos,indList.get(indicatorPos));
                            }
                        }else{
                            // An empty or null list shows the empty page in place of a chart.
                            emptyPageLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    case 0:
                    {
                        // On failure, the previous period's list is dropped so it is not charted
                        // under the new period label.
                        msList = new ArrayList<MissionStatistics>();
                        emptyPageLayout.setVisibility(View.VISIBLE);
                        T.showShort(MissionStatisticsActivity.this, "获取统计数据失败，请稍后再试");
                        break;
                    }
                }
            }
        }
    }

    /**
     * Parses the index tag set in fillView back into a position, remembers it for later period
     * changes and switches the chart.
     */
    private class SymbolOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            String pos = (String)v.getTag();
            int position = Integer.parseInt(pos);
            indicatorPos = position;
            Indicator ind = indList.get(position);
            switchIndicator(position,ind);
        }
    }
    
    /**
     * The bar index is a position in staffIdList, whose order matches the sorted bars; the staff
     * record comes from the tenant staff map, and a missing record is ignored.
     */
    private class MyClickBarListener implements BarChartViewHo.TableClickBarListener{
        @Override
        public void onClickBar(int staffPos) {
            if(staffIdList!=null && !StringUtil.isEmpty(staffIdList.get(staffPos))){
                String instaffid = staffIdList.get(staffPos);
                HashMap<String, Staff> staffMap = CAMApp.getInstance().getStaffMap(
                        CAMApp.getInstance().getTenant(), false);
                Staff staff = staffMap.get(instaffid);
                if(staff!=null){
                    jumpStaffStatistics(staff);
                }
            }
        }
    }
    
    /**
     * Joint-chart bars follow msList order, so the index points straight at that staff member's
     * statistics.
     */
    private class MyComClickBarListener implements JointBarChartViewHo.ClickBarListener{
        @Override
        public void onClickBar(int staffPos) {
            Staff staff = msList.get(staffPos).getStaff();
            jumpStaffStatistics(staff);
        }
    }

    /**
     * Closes the screen with a rightward slide, the reverse of the leftward slide used when
     * opening staff screens.
     */
    private void whenback()
    {
        MissionStatisticsActivity.this.finish();
        MissionStatisticsActivity.this.overridePendingTransition(
                R.anim.push_right_in, R.anim.push_right_out);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	//返回键盘事件监听
		if(keyCode == KeyEvent.KEYCODE_BACK ){
			whenback();
			// Returning true stops the default back handling, so the screen closes only through
			// whenback with its animation.
			return true;
		}
		return super.onKeyDown(keyCode, event);
    }
}
