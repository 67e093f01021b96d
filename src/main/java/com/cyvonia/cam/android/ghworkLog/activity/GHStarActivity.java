/*
 * Shows a workload ranking screen built from two requests: GHStatisticalTask fills a row of four
 * statistic tiles, and GHSumTask fills a paged list of per-staff or per-department sums. Both
 * tasks report back through main-thread Handlers. For each, what 0 carries data, and what 1
 * (statistics) or any non-zero code (list) means failure. Three fields steer every list query:
 * curType (the selected tile, 1–4), curTime (0 or 1 from the title drop-down) and curTab (staff or
 * department). Any change to them goes through Refresh, which resets paging and makes the reply
 * rebuild the adapter, while reaching the list end calls loadMore to append the next page into the
 * shared sunList.
 */
package com.cyvonia.cam.android.ghworkLog.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.evaluatestaff.view.NoDataView;
import com.cyvonia.cam.android.attendsts.view.WaitingForView;
import com.cyvonia.cam.android.ghworkLog.adapter.GHDeptListAdapter;
import com.cyvonia.cam.android.ghworkLog.adapter.GHStaffListAdapter;
import com.cyvonia.cam.android.ghworkLog.bean.GHSum;
import com.cyvonia.cam.android.ghworkLog.task.GHStatisticalTask;
import com.cyvonia.cam.android.ghworkLog.task.GHSumTask;
import com.cyvonia.cam.android.ghworkLog.utils.GHUtils;
import com.cyvonia.cam.android.ghworkLog.view.TitlePullView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 工作量之星
 */
public class GHStarActivity extends BaseWatcherActivity
{
    /**
     * Read once in onCreate for the layout proportions, and again in initView for the managed
     * department count that decides whether the tabs appear.
     */
    private CAMApp app;

    private TextView titleTv, backTv, zjlTv, tyxlTv, yzsfTv, kstxlTv,
            tabStaffTv, tabDeptTv, tabStaffLine, tabDeptLine;

    private ImageView titleImg, backIcon;

    private RelativeLayout backLay, titleLay, zjlLay, tyxlLay, yzsfLay,
            kstxlLay, tabStaffLay, tabDeptLay, pullLay, noDataLay, topLay,
            bafflerLay;

    private LinearLayout statisticsLay, tablay;

    private View tabLine;

    private XListView staffListView, deptListView;

    private NoDataView noDataView;

    private WaitingForView waitView;

    private LayoutProportion lp;

    private TitlePullView pullView;

    /**
     * Tab codes; the value of curTab is also sent to GHSumTask as the sum type, so 0 asks for
     * staff rows and 1 for department rows.
     */
    private final int TAB_STAFF = 0, TAB_DEPT = 1;

    /**
     * Defaults to 0, so the staff tab is the active one until switchTab changes it.
     */
    private int curTab;

    /**
     * Number of statistic tiles that share the screen width in initParam.
     */
    private final int count = 4;

    /**
     * isPullViewVisible mirrors whether the time drop-down is open. isRefresh and loadmore record
     * what kind of list request is in flight, so sumHandler knows whether to replace or append
     * rows and which list animation to stop. With both false, as on the first load at startup, the
     * reply simply appends into the empty list.
     */
    private boolean isPullViewVisible = false, isRefresh, loadmore;

    /**
     * curType starts at 1 to match the first tile, curTime at 0 to match the first drop-down row;
     * offset is the row index the next page starts from and limit is the page size.
     */
    private int curType = 1, curTime, offset, limit = 20;

    private GHDeptListAdapter deptAdapter;

    private GHStaffListAdapter staffAdapter;

    /**
     * One backing list for both adapters; it only ever holds the visible tab's rows, because every
     * tab switch goes through Refresh, whose reply clears it first.
     */
    private ArrayList<GHSum> sunList;
    
    
    /**
     * Tile codes; each equals the statistic type that statisticalHandler maps to a tile, and the
     * curType sent with the list query.
     */
    public static final int LAY_ZJL = 1,LAY_TYXL = 2,LAY_YZSF = 3,LAY_KSTXL=4;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Must run before setContentView, after which Android no longer accepts window feature
        // requests.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gh_start);
        app = (CAMApp) this.getApplication();
        lp = app.getProportion();
        // Views must be bound before the title, sizes and listeners use them, and initListView
        // must create sunList before the reply to querySum reaches sumHandler.
        initView();
        initTitle();
        initParam();
        initEvent();
        initListView();
        // Both requests start from the initial state: staff tab, first tile, first period, offset
        // 0. The overlay shown by queryStatistical is hidden only when the list reply arrives.
        queryStatistical();
        querySum();
    }

    private void initTitle()
    {
        // The caller may pass a back-button label in the back extra; an empty or missing value
        // falls back to a fixed label.
        Intent intent = getIntent();
        String backStr = intent.getStringExtra("back");
        if (!StringUtil.isEmpty(backStr))
        {
            backTv.setText(backStr);
        }
        else
        {
            backTv.setText("\u8fd4\u56de");
        }
    }

    /**
     * 工作之星—统计
     */
    private void queryStatistical()
    {
        // Covers the screen with the waiting view; statisticalHandler never hides it, so it stays
        // up until sumHandler runs.
        bafflerLay.setVisibility(View.VISIBLE);
        GHStatisticalTask statisticalTask = new GHStatisticalTask(
                GHStarActivity.this, statisticalHandler, null);
        // The period is 0 or 1, as set by the two drop-down rows.
        statisticalTask.setTime(curTime);
        statisticalTask.query();
    }

    private Handler statisticalHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg)
        {
            // what 0 carries a list of GHSum for the tiles, what 1 a failure message for a toast.
            switch (msg.what)
            {
                case 0:
                {
                    ArrayList<GHSum> statisticalList = (ArrayList<GHSum>) msg.obj;
                    // A null or empty list leaves every tile's earlier text unchanged.
                    if (statisticalList != null && statisticalList.size() > 0)
                    {
                        for (int i = 0; i < statisticalList.size(); i++)
                        {
                            GHSum statistical = statisticalList.get(i);
                            // Each entry's type picks its tile and types outside 1–4 are skipped;
                            // the value is turned into a string, formatted, then given that tile's
                            // unit suffix.
                            switch (statistical.getType())
                            {
                                case 1:
                                    zjlTv.setText(GHUtils.formatSum(""
                                            + statistical.getValue())
                                            + "\u4eba");
                                    break;
                                case 2:
                                    tyxlTv.setText(GHUtils.formatSum(""
                                            + statistical.getValue())
                                            + "\u4ef6");
                                    break;
                                case 3:
                                    // Type 3 goes through formatMoney, while the other three tiles
                                    // use formatSum.
                                    yzsfTv.setText(GHUtils.formatMoney(""
                                            + statistical.getValue())
                                            + "\u5143");
                                    break;
                                case 4:
                                    kstxlTv.setText(GHUtils.formatSum(""
                                            + statistical.getValue())
                                            + "\u4ef6");
                                    break;
                            }
                        }
                    }
                }
                    break;
                case 1:
                {
                    String reason = (String) msg.obj;
                    T.showShort(GHStarActivity.this, reason);
                }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 【工作之星-部门成员求和】
     * 
     */
    private void querySum()
    {
        // Every call sends the whole current query state, so callers set curType, curTime, curTab
        // or offset first and only then call this.
        GHSumTask task = new GHSumTask(this, sumHandler, null);
        task.setType(curType);
        task.setTime(curTime);
        task.setLimit(limit);
        task.setOffset(offset);
        // curTab doubles as the sum type: 0 for staff rows, 1 for department rows.
        task.setSumType(curTab);
        task.query();
    }

    private Handler sumHandler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 0)
            {
                // A success reply is a map holding the page of rows under sum and a flag under
                // hasmore telling whether further pages exist.
                HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                ArrayList<GHSum> sunList1 = (ArrayList<GHSum>) map.get("sum");
                boolean hasmore = (Boolean) map.get("hasmore");
                // The target list is chosen by curTab as it stands when the reply arrives, not
                // when the query was sent.
                if (curTab == TAB_STAFF)
                {
                    // Load-more is enabled only while the server reports further pages.
                    staffListView.setPullLoadEnable(hasmore);
                    if (isRefresh)
                    {
                        // On refresh a new adapter is built so it takes the current curType. It
                        // wraps the same sunList, which is then emptied before the new page is
                        // added.
                        staffAdapter = new GHStaffListAdapter(
                                GHStarActivity.this, sunList, staffListView,
                                curType);
                        staffListView.setAdapter(staffAdapter);
                        sunList.clear();
                        staffListView.stopRefresh();
                        isRefresh = false;
                    }
                    if (loadmore)
                    {
                        staffListView.stopLoadMore();
                        loadmore = false;
                    }
                    // For a refresh this adds the whole first page; for load-more it adds the next
                    // page after the rows already shown.
                    sunList.addAll(sunList1);
                    staffAdapter.notifyDataSetChanged();
                }
                else
                {
                    // Same steps as the staff branch, applied to the department list and its
                    // adapter.
                    deptListView.setPullLoadEnable(hasmore);
                    if (isRefresh)
                    {
                        deptAdapter = new GHDeptListAdapter(GHStarActivity.this,
                                sunList, curType);
                        deptListView.setAdapter(deptAdapter);
                        sunList.clear();
                        deptListView.stopRefresh();
                        isRefresh = false;
                    }
                    if (loadmore)
                    {
                        deptListView.stopLoadMore();
                        loadmore = false;
                    }
                    sunList.addAll(sunList1);
                    deptAdapter.notifyDataSetChanged();
                }
                // The empty-state layer shows whenever the visible list ends up with no rows.
                if (sunList.size() > 0)
                {
                    noDataLay.setVisibility(View.GONE);
                }
                else
                {
                    noDataLay.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // On failure the rows stay as they were; only the running pull animation is
                // stopped and its flag cleared, so a later pull can retry.
                XListView listView = curTab == TAB_STAFF ? staffListView
                        : deptListView;
                if (isRefresh)
                {
                    listView.stopRefresh();
                    isRefresh = false;
                }
                if (loadmore)
                {
                    listView.stopLoadMore();
                    loadmore = false;
                }
            }
            // Runs on success and failure alike, ending the waiting overlay started by
            // queryStatistical or by the tile and period handlers.
            bafflerLay.setVisibility(View.GONE);
            super.handleMessage(msg);
        }
    };

    private void initListView()
    {
        // Both adapters start on this same empty list, and sumHandler later fills it in place.
        sunList = new ArrayList<GHSum>();
        staffListView.setDividerHeight(0);
        // Load-more stays off until a reply reports more pages.
        staffListView.setPullLoadEnable(false);
        staffAdapter = new GHStaffListAdapter(GHStarActivity.this, sunList,
                staffListView, curType);
        staffListView.setAdapter(staffAdapter);
        staffAdapter.notifyDataSetChanged();
        deptAdapter = new GHDeptListAdapter(GHStarActivity.this, sunList,
                curType);
        deptListView.setAdapter(deptAdapter);

        // Both lists share one refresh path and one load-more path; which rows come back depends
        // on curTab.
        staffListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh()
            {
                Refresh();
            }

            @Override
            public void onLoadMore()
            {
                loadMore();
            }
        });
        deptListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh()
            {
                Refresh();
            }

            @Override
            public void onLoadMore()
            {
                loadMore();
            }

        });
    }

    private void Refresh()
    {
        // Example: after two pages of 20, a refresh resets offset from 40 to 0, and the reply
        // replaces all 40 rows with the first 20.
        offset = 0;
        isRefresh = true;
        loadmore = false;
        querySum();
    }

    private void loadMore()
    {
        isRefresh = false;
        // The next page starts after the rows already held: with 20 rows loaded, offset becomes 20
        // and the query asks for up to 20 more from there.
        offset = sunList.size();
        loadmore = true;
        querySum();
    }

    private void initEvent()
    {
        backLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
                // Slide-right exit animation; it is given right after finish so it applies to this
                // activity closing.
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });

        titleLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Opens or closes the period drop-down and flips the arrow icon to match.
                if (!isPullViewVisible)
                {
                    isPullViewVisible = true;
                    pullLay.setVisibility(View.VISIBLE);
                    titleImg.setBackgroundResource(R.drawable.arrow_up_white_2x);
                }
                else
                {
                    isPullViewVisible = false;
                    pullLay.setVisibility(View.GONE);
                    titleImg.setBackgroundResource(R.drawable.arrow_down_white_2x);
                }
            }

        });

        zjlLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                switchLay(LAY_ZJL);
            }
        });

        tyxlLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                switchLay(LAY_TYXL);
            }
        });

        yzsfLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                switchLay(LAY_YZSF);
            }
        });

        kstxlLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                switchLay(LAY_KSTXL);
            }
        });

        // A click on the drop-down view itself closes it without changing the period.
        pullView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                isPullViewVisible = false;
                pullLay.setVisibility(View.GONE);
                titleImg.setBackgroundResource(R.drawable.arrow_down_white_2x);
            }
        });

        // First row selects period 0: highlight it, close the drop-down, set the title, then
        // reload both the tiles and the list from offset 0.
        pullView.setRow0Listener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                pullView.setRow0Color("#0BB2E3");
                pullView.setRow1Color("#666666");
                isPullViewVisible = false;
                pullLay.setVisibility(View.GONE);
                titleImg.setBackgroundResource(R.drawable.arrow_down_white_2x);
                titleTv.setText("\u5f53\u65e5");
                bafflerLay.setVisibility(View.VISIBLE);
                curTime = 0;
                queryStatistical();
                Refresh();
            }
        });

        // Second row repeats the same steps for period 1.
        pullView.setRow1Listener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                pullView.setRow1Color("#0BB2E3");
                pullView.setRow0Color("#666666");
                isPullViewVisible = false;
                pullLay.setVisibility(View.GONE);
                titleImg.setBackgroundResource(R.drawable.arrow_down_white_2x);
                titleTv.setText("\u5f53\u6708");
                bafflerLay.setVisibility(View.VISIBLE);
                curTime = 1;
                queryStatistical();
                Refresh();
            }
        });

        tabStaffLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                switchTab(TAB_STAFF);
            }
        });

        tabDeptLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                switchTab(TAB_DEPT);
            }
        });

        deptListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int position, long id)
            {
                // The adapter position runs one ahead of the data rows, so position - 1 is used to
                // index sunList.
                GHSum obj = sunList.get(position - 1);
                Intent intent = new Intent();
                // Opens the staff list for the tapped department, passing the current period and
                // tile type so it shows the same measure.
                intent.setClass(GHStarActivity.this, GHStaffListActivity.class);
                intent.putExtra("deptid", obj.getId());
                intent.putExtra("cur_time", curTime);
                intent.putExtra("cur_type", curType);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
    }

    private void switchLay(int index)
    {
        // Highlights the chosen tile, dims the other three and sets curType to the tile's code. A
        // code outside 1–4 changes no tile but still reloads.
        switch (index)
        {
            case LAY_ZJL:
                setSelect(zjlLay, zjlTv, true);
                setSelect(tyxlLay, tyxlTv, false);
                setSelect(yzsfLay, yzsfTv, false);
                setSelect(kstxlLay, kstxlTv, false);
                curType = 1;
                break;
            case LAY_TYXL:
                setSelect(zjlLay, zjlTv, false);
                setSelect(tyxlLay, tyxlTv, true);
                setSelect(yzsfLay, yzsfTv, false);
                setSelect(kstxlLay, kstxlTv, false);
                curType = 2;
                break;
            case LAY_YZSF:
                setSelect(zjlLay, zjlTv, false);
                setSelect(tyxlLay, tyxlTv, false);
                setSelect(yzsfLay, yzsfTv, true);
                setSelect(kstxlLay, kstxlTv, false);
                curType = 3;
                break;
            case LAY_KSTXL:
                setSelect(zjlLay, zjlTv, false);
                setSelect(tyxlLay, tyxlTv, false);
                setSelect(yzsfLay, yzsfTv, false);
                setSelect(kstxlLay, kstxlTv, true);
                curType = 4;
                break;
        }
        bafflerLay.setVisibility(View.VISIBLE);
        // The reload is needed for the new type to take effect, since adapters take curType only
        // when sumHandler rebuilds them on refresh.
        Refresh();
    }

    /**
     * 设置统计项选中与未选中的颜色
     */
    public void setSelect(RelativeLayout lay, TextView tv, boolean isSelected)
    {
        // A selected tile gets the darker background and highlight text colour; an unselected one
        // gets the pale background and grey text.
        if (isSelected)
        {
            lay.setBackgroundColor(Color.parseColor("#DDF7FF"));
            tv.setTextColor(Color.parseColor("#32C0EC"));
        }
        else
        {
            lay.setBackgroundColor(Color.parseColor("#EFFBFF"));
            tv.setTextColor(Color.parseColor("#A6AFB2"));
        }
    }

    private void switchTab(int index)
    {
        // Swaps tab colours and underlines, shows only the chosen list and records curTab before
        // the refresh that fills it.
        switch (index)
        {
            case TAB_STAFF:
                tabStaffTv.setTextColor(Color.parseColor("#06B0E2"));
                tabStaffLine.setVisibility(View.VISIBLE);
                tabDeptTv.setTextColor(Color.parseColor("#666666"));
                tabDeptLine.setVisibility(View.INVISIBLE);
                deptListView.setVisibility(View.GONE);
                staffListView.setVisibility(View.VISIBLE);
                curTab = TAB_STAFF;
                break;
            case TAB_DEPT:
                tabDeptTv.setTextColor(Color.parseColor("#06B0E2"));
                tabDeptLine.setVisibility(View.VISIBLE);
                tabStaffTv.setTextColor(Color.parseColor("#666666"));
                tabStaffLine.setVisibility(View.INVISIBLE);
                deptListView.setVisibility(View.VISIBLE);
                staffListView.setVisibility(View.GONE);
                curTab = TAB_DEPT;
                break;
        }
        // The reply clears sunList and rebuilds the chosen list's adapter. Unlike tile and period
        // changes, this path does not show the waiting overlay.
        Refresh();
    }

    private void initView()
    {
        // Binds every view from activity_gh_start; every other init step depends on these fields.
        topLay = (RelativeLayout) findViewById(R.id.gh_start_top);
        titleLay = (RelativeLayout) findViewById(R.id.gh_start_title_lay);
        backLay = (RelativeLayout) findViewById(R.id.gh_start_goback);
        backTv = (TextView) findViewById(R.id.gh_start_goback_tv);
        backIcon = (ImageView) findViewById(R.id.gh_start_goback_icon);
        statisticsLay = (LinearLayout) findViewById(R.id.gh_start_statistics_lay);
        zjlLay = (RelativeLayout) findViewById(R.id.gh_start_zjl_lay);
        kstxlLay = (RelativeLayout) findViewById(R.id.gh_start_kstxl_lay);
        tyxlLay = (RelativeLayout) findViewById(R.id.gh_start_tyxl_lay);
        yzsfLay = (RelativeLayout) findViewById(R.id.gh_start_yzsf_lay);
        tablay = (LinearLayout) findViewById(R.id.gh_start_tab);
        tabStaffLay = (RelativeLayout) findViewById(R.id.gh_start_tab_taff_lay);
        tabDeptLay = (RelativeLayout) findViewById(R.id.gh_start_tab_dept_lay);
        pullLay = (RelativeLayout) findViewById(R.id.gh_start_pull_lay);
        tabLine = (View) findViewById(R.id.gh_start_tab_divider);
        staffListView = (XListView) findViewById(R.id.gh_start_staff_listview);
        deptListView = (XListView) findViewById(R.id.gh_start_dept_listview);
        noDataLay = (RelativeLayout) findViewById(R.id.gh_start_nodata_lay);
        bafflerLay = (RelativeLayout) findViewById(R.id.gh_start_baffler_lay);
        tabStaffLine = (TextView) findViewById(R.id.gh_start_tab_staff_underline);
        tabDeptLine = (TextView) findViewById(R.id.gh_start_tab_dept_underline);
        tabStaffTv = (TextView) findViewById(R.id.gh_start_tab_taff);
        tabDeptTv = (TextView) findViewById(R.id.gh_start_tab_dept);
        titleTv = (TextView) findViewById(R.id.gh_start_title_tv);
        zjlTv = (TextView) findViewById(R.id.gh_start_zjl_value);
        yzsfTv = (TextView) findViewById(R.id.gh_start_yzsf_value);
        tyxlTv = (TextView) findViewById(R.id.gh_start_tyxl_value);
        kstxlTv = (TextView) findViewById(R.id.gh_start_kstxl_value);
        titleImg = (ImageView) findViewById(R.id.gh_start_title_pull);
        // 初始化等待界面
        waitView = new WaitingForView(this, null);
        // The waiting view lives inside bafflerLay, so that layer's visibility alone shows or
        // hides it.
        bafflerLay.addView(waitView, Helper.fillparent);
        waitView.showWaiting();
        // 初始化无数据界面
        noDataView = new NoDataView(this, 1);
        noDataView.showNoData();
        // The empty-state view sits inside noDataLay, whose visibility sumHandler toggles by row
        // count.
        noDataLay.addView(noDataView, Helper.fillparent);
        // 初始化筛选界面
        pullView = new TitlePullView(this);
        // The two rows correspond to curTime 0 and 1 in the row listeners.
        pullView.setRow0("\u5f53\u65e5");
        pullView.setRow1("\u5f53\u6708");
        pullLay.addView(pullView, Helper.fillparent);

        // The staff and department tabs show only when the user manages more than one department;
        // otherwise the default staff list is the only one reachable.
        if (app.getManagerDeptSize() > 1)
        {
            tablay.setVisibility(View.VISIBLE);
            tabLine.setVisibility(View.VISIBLE);
        }
        else
        {
            tablay.setVisibility(View.GONE);
            tabLine.setVisibility(View.GONE);
        }
    }

    private void initParam()
    {
        // All sizes come from the app's LayoutProportion, so they scale with the device.
        Helper.setHeightAndWidth(backIcon, lp.title_backH, lp.title_backW);
        topLay.getLayoutParams().height = lp.titleH;
        // The statistics row is 16.12% of the layout height, e.g. 161 px for a layoutH of 1000.
        statisticsLay.getLayoutParams().height = (int) (0.1612 * lp.layoutH);
        // The four tiles split the screen width evenly: a screenW of 1080 divided by count 4 gives
        // 270 px each, and the int cast drops any fraction.
        zjlLay.getLayoutParams().width = (int) (lp.screenW / count);
        tyxlLay.getLayoutParams().width = (int) (lp.screenW / count);
        yzsfLay.getLayoutParams().width = (int) (lp.screenW / count);
        kstxlLay.getLayoutParams().width = (int) (lp.screenW / count);
    }
}
