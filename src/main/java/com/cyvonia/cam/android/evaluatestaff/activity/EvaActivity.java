/*
 * Displays evaluation summaries as a row of selectable items and, under two tabs, a paged detail
 * list and a paged ranking list for the selected item and time range. A summary request
 * (EvaSumTask) comes first, and its handler picks the selected Eva and then loads or reuses the
 * active tab's list. List pages come from EvaListTask and EvaRankingTask. Their adapters, next
 * offsets and more-pages flags are cached in maps keyed by the Eva id string joined with the time
 * type, so switching item, tab or range reuses loaded pages. Adding an evaluation clears that
 * Eva's cached pages before refetching, while deleting edits the cached adapter and summary count
 * in place.
 */
package com.cyvonia.cam.android.evaluatestaff.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.evaluatestaff.adapter.EvaStaffAdapter;
import com.cyvonia.cam.android.evaluatestaff.adapter.Rankingdapter;
import com.cyvonia.cam.android.evaluatestaff.bean.Eva;
import com.cyvonia.cam.android.evaluatestaff.bean.EvaStaff;
import com.cyvonia.cam.android.evaluatestaff.bean.Ranking;
import com.cyvonia.cam.android.evaluatestaff.task.EvaDelTask;
import com.cyvonia.cam.android.evaluatestaff.task.EvaListTask;
import com.cyvonia.cam.android.evaluatestaff.task.EvaRankingTask;
import com.cyvonia.cam.android.evaluatestaff.task.EvaSumTask;
import com.cyvonia.cam.android.evaluatestaff.util.EvaUtil;
import com.cyvonia.cam.android.evaluatestaff.view.NavigationViewCommon;
import com.cyvonia.cam.android.evaluatestaff.view.NoDataView;
import com.cyvonia.cam.android.attendsts.view.WaitingForView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 评价员工
 */
public class EvaActivity extends BaseWatcherActivity {

    /**
     * Page size passed as the limit to EvaListTask and EvaRankingTask for every page request.
     */
    private final int LIMIT = 20;

    /**
     * Up to this many summary items share the screen width equally; with more, fillView gives each
     * item a fixed fraction of the width.
     */
    public static final int EVA_SHOW_MAX = 3;

    /**
     * Values stored in the tab field and given to TabOnClickListener; the switch statements in
     * this class branch on them to pick the detail or ranking list.
     */
    private final int TAB_DETAIL = 0;
    private final int TAB_RANKING = 1;

    private RelativeLayout actLay;
    private NavigationViewCommon navView = null;
    private RelativeLayout waitforLay = null;
    private RelativeLayout nodataLay = null;
    private XListView detailXlv = null;
    private XListView rankXlv = null;

    private LinearLayout evaSumLay;
    private LinearLayout tabLay;
    private TextView tabLine;
    private TextView detailTab;
    private TextView rankTab;
    private TextView detailLine;
    private TextView rankLine;

    private LinearLayout timeMenu;
    private TextView menuMonth;
    private TextView menu3Month;
    private TextView menuYear;

    /**
     * Screen measurements from CAMApp, used by fillView to size each summary item.
     */
    private LayoutProportion lp = null;
    /**
     * Selected time range, 0, 1 or 2, bound in setListener to menu_month, menu_three_month and
     * menu_year; it is appended to the Eva id to form every cache key.
     */
    private int timeType = 0;
    private boolean isTimeMenuVisible = false; // 是否有下拉菜单显示标志
    /**
     * Summary list from the last successful EvaSumTask; evaIndex is a position in it, and eva
     * holds the item at that position.
     */
    private ArrayList<Eva> evaList;
    private Eva eva;
    private int evaIndex = 0;
    /**
     * Active tab; it starts on detail, which matches initData hiding the ranking list.
     */
    private int tab = TAB_DETAIL;

    /**
     * Keys under which onActivityResult reads the EvaStaff and the Eva id from the add screen's
     * result intent.
     */
    public static final String EXTRA_DATA = "extra_data";
    public static final String EXTRA_EVA_ID = "extra_eva_id";
    /**
     * Request code passed to startActivityForResult when opening EvaAddActivity, and matched again
     * in onActivityResult.
     */
    private static final int REQUEST_CODE_ADD = 2017;

    /**
     * Detail-list caches keyed by the Eva id plus time type as a string, e.g. id "12" with time
     * type 1 gives "121". They hold the adapter with the loaded rows, the offset for the next page
     * request, and whether the last reply reported more pages.
     */
    private HashMap<String, EvaStaffAdapter> detailMap;
    private HashMap<String, Integer> detailOffset;
    private HashMap<String, Boolean> detailHasMore;

    /**
     * The same three caches for the ranking list, using the same key format.
     */
    private HashMap<String, Rankingdapter> rankMap;
    private HashMap<String, Integer> rankOffset;
    private HashMap<String, Boolean> rankHasMore;

    /**
     * Set by ListViewListener when it starts a page request and cleared by the list and delete
     * handlers; while it is set, further refresh and load-more gestures are ignored, so
     * gesture-driven page requests do not overlap.
     */
    private boolean runRequest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evastaff);
        // initView must run before initData, which hides rankXlv, and before queryEvaSum, whose
        // handler writes to the views. The first summary request uses evaIndex 0, so the first
        // item is selected once the summary arrives.
        initView();
        initData();
        queryEvaSum(null, timeType, evaIndex);
        setListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result from any started screen is ignored, and the caches stay as
        // they were.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case REQUEST_CODE_ADD:
                waitforLay.setVisibility(View.VISIBLE);
                // The evaluation and its Eva id come back from EvaAddActivity; both must be
                // present before any cache is cleared.
                EvaStaff evaStaff = (EvaStaff) data.getSerializableExtra(EXTRA_DATA);
                String evaid = data.getStringExtra(EXTRA_EVA_ID);
                CAMLog.e("evaluatestaff", "onactresult evaid=" + evaid + "name="
                        + (evaStaff == null ? null : evaStaff.getEvaName()));
                waitforLay.setVisibility(View.GONE);
                // Only the returned Eva's adapters and offsets are dropped, and other Evas keep
                // their pages. The detailHasMore and rankHasMore entries stay, but the next page
                // reply for each key overwrites them.
                if (evaStaff != null && !StringUtil.isEmpty(evaid)) {
                    waitforLay.setVisibility(View.VISIBLE);
                    // cached pages are keyed by eva id + time type (0, 1, 2)
                    if (detailMap.get(evaid + 0) != null) {
                        detailMap.remove(evaid + 0);
                        detailOffset.remove(evaid + 0);
                    }
                    if (detailMap.get(evaid + 1) != null) {
                        detailMap.remove(evaid + 1);
                        detailOffset.remove(evaid + 1);
                    }
                    if (detailMap.get(evaid + 2) != null) {
                        detailMap.remove(evaid + 2);
                        detailOffset.remove(evaid + 2);
                    }

                    if (rankMap.get(evaid + 0) != null) {
                        rankMap.remove(evaid + 0);
                        rankOffset.remove(evaid + 0);
                    }
                    if (rankMap.get(evaid + 1) != null) {
                        rankMap.remove(evaid + 1);
                        rankOffset.remove(evaid + 1);
                    }
                    if (rankMap.get(evaid + 2) != null) {
                        rankMap.remove(evaid + 2);
                        rankOffset.remove(evaid + 2);
                    }
                    waitforLay.setVisibility(View.GONE);
                    CAMLog.e("evaluatestaff", "onactresult 开始刷新");
                    // The summary is refetched for the current range and selection. If the
                    // selected Eva is the one just cleared, the summary handler finds no cached
                    // adapter and requests its first page again.
                    queryEvaSum(eva.getId(), timeType, evaIndex);
                }
                break;

            default:
                break;
        }

    }

    private void initData() {
        // Created after initView. With empty maps, the first view of each Eva and time range goes
        // to the network.
        detailMap = new HashMap<String, EvaStaffAdapter>();
        rankMap = new HashMap<String, Rankingdapter>();
        detailOffset = new HashMap<String, Integer>();
        rankOffset = new HashMap<String, Integer>();
        rankXlv.setVisibility(View.GONE);

        detailHasMore = new HashMap<String, Boolean>();
        rankHasMore = new HashMap<String, Boolean>();
    }

    /**
     * Each tab and time item gets its own listener instance that carries a fixed value. Tapping
     * the activity background or the menu itself closes an open time menu.
     */
    private void setListener() {
        detailTab.setOnClickListener(new TabOnClickListener(TAB_DETAIL));
        rankTab.setOnClickListener(new TabOnClickListener(TAB_RANKING));

        menuMonth.setOnClickListener(new TimeOnClickListener(0));
        menu3Month.setOnClickListener(new TimeOnClickListener(1));
        menuYear.setOnClickListener(new TimeOnClickListener(2));

        actLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTimeMenuVisible) { // 有下拉菜单显示
                    isTimeMenuVisible = false;
                    timeMenu.setVisibility(View.GONE);
                }
            }
        });

        timeMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setTimeMenuGone();
            }
        });
    }

    private void initView() {
        lp = CAMApp.getInstance().getProportion();
        String back = getIntent().getStringExtra("back");
        RelativeLayout navLay = (RelativeLayout) findViewById(R.id.navi_lay);

        actLay = (RelativeLayout) findViewById(R.id.activity_eva);
        nodataLay = (RelativeLayout) findViewById(R.id.nodata_lay);
        waitforLay = (RelativeLayout) findViewById(R.id.waitfor_lay);

        evaSumLay = (LinearLayout) findViewById(R.id.eva_sum);
        tabLay = (LinearLayout) findViewById(R.id.tab);
        tabLine = (TextView) findViewById(R.id.tab_divider);
        detailTab = (TextView) findViewById(R.id.tab_detail);
        rankTab = (TextView) findViewById(R.id.tab_ranking);
        detailLine = (TextView) findViewById(R.id.tab_detail_underline);
        rankLine = (TextView) findViewById(R.id.tab_ranking_underline);
        detailXlv = (XListView) findViewById(R.id.list_detail);
        detailXlv.setXListViewListener(new ListViewListener());
        detailXlv.setPullRefreshEnable(false);
        rankXlv = (XListView) findViewById(R.id.list_ranking);
        rankXlv.setFadingEdgeLength(0);
        rankXlv.setCacheColorHint(0);
        rankXlv.setXListViewListener(new ListViewListener());
        rankXlv.setPullRefreshEnable(false);

        navView = new NavigationViewCommon(this, naviHandler, back,
                EvaUtil.getTitleByTimeType(timeType));
        navView.showAddImg();
        CAMLog.e("evaluatestaff", "isvisible=" + CAMApp.isEvaStaffVisible);
        if (CAMApp.isEvaStaffVisible) {
            navView.showMineImg();
        }
        navView.setTitleArrowDown();
        navLay.addView(navView);
        WaitingForView waitingForView = new WaitingForView(this, null);
        waitforLay.addView(waitingForView);
        NoDataView nodataView = new NoDataView(this, 1);
        nodataLay.addView(nodataView);

        timeMenu = (LinearLayout) findViewById(R.id.title_menu);
        menuMonth = (TextView) findViewById(R.id.menu_month);
        menu3Month = (TextView) findViewById(R.id.menu_three_month);
        menuYear = (TextView) findViewById(R.id.menu_year);
    }

    /**
     * Handed to NavigationViewCommon in initView. Every case except 4 first closes the time menu;
     * case 4 toggles the menu and flips the title arrow.
     */
    Handler naviHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: // 左键
                    setTimeMenuGone();
                    whenback();
                    break;

                // Opening sets the flag, shows the menu and points the arrow up. Closing goes
                // through setTimeMenuGone, so the flag, menu and arrow change together.
                case 4: // 切换年月时间菜单
                    if (isTimeMenuVisible) { // 有下拉菜单显示
                        setTimeMenuGone();
                    } else {
                        isTimeMenuVisible = true;
                        timeMenu.setVisibility(View.VISIBLE);
                        navView.setTitleArrowUp();
                    }
                    break;

                // Opens the add screen for a result. A RESULT_OK reply with REQUEST_CODE_ADD
                // reaches onActivityResult, which drops that Eva's cached pages and reloads.
                case 2:
                    setTimeMenuGone();
                    Intent addIntent = new Intent();
                    addIntent.setClass(EvaActivity.this, EvaAddActivity.class);
                    addIntent.putExtra("extra_title", "发表评价");
                    addIntent.putExtra("back", "评价员工");
                    startActivityForResult(addIntent, REQUEST_CODE_ADD);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                // Opens EvaMeActivity without waiting for a result.
                case 3:
                    setTimeMenuGone();
                    Intent intent = new Intent();
                    intent.setClass(EvaActivity.this, EvaMeActivity.class);
                    intent.putExtra("back", "评价员工");
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Puts a detail page into the cached adapter for evaid plus timeType, and initAdapter creates
     * and registers the adapter if it is missing. On an existing adapter, a stored offset of 0
     * replaces the rows and any other offset appends them. Example: a first page of 20 with more
     * pages moves the offset from 0 to 20 in DetailHandler and creates the adapter. A second page
     * of 7 with none left keeps the offset at 20, so the 7 rows are appended, giving 27.
     */
    private void setDetailAdapter(String evaid, int timeType, ArrayList<EvaStaff> datas) {
        EvaStaffAdapter detailAdapter = detailMap.get(evaid + timeType);
        if (detailAdapter == null) {
            detailAdapter = initAdapter(evaid, timeType, datas);
            detailXlv.setAdapter(detailAdapter);
        } else {
            // Unboxing needs an offset entry for this key. queryDetail always puts one before
            // requesting, and onActivityResult removes an offset only together with its adapter.
            if (detailOffset.get(evaid + timeType) == 0) {
                detailAdapter.setList(datas);
                detailXlv.setAdapter(detailAdapter);
            } else {
                detailAdapter.getList().addAll(datas);
                detailAdapter.notifyDataSetChanged();
            }
        }
        // Pull-to-load stays on only while the last reply for this key reported more pages;
        // DetailHandler stores that flag before it calls here.
        detailXlv.setPullLoadEnable(detailHasMore.get(evaid + timeType));
    }

    /**
     * Unlike the detail list, rows are always appended to an existing ranking adapter whatever the
     * offset, and the adapter is set on the list on every call.
     */
    private void setRankAdapter(Eva eva, int timeType, ArrayList<Ranking> datas) {

        // The adapter is read from rankMap here; initRankAdapter also puts it into the map, so a
        // later lookup for this key reuses it.
        Rankingdapter rankAdapter = rankMap.get(eva.getId() + timeType);
        if (rankAdapter == null) {
            rankAdapter = initRankAdapter(eva, timeType, datas);
        } else {
            rankAdapter.getList().addAll(datas);
            rankAdapter.notifyDataSetChanged();
        }
        rankXlv.setAdapter(rankAdapter);
        rankXlv.setPullLoadEnable(rankHasMore.get(eva.getId() + timeType));
    }

    /**
     * Builds the detail adapter and caches it under evaid plus timeType before returning, so later
     * pages for that key reuse it. Its callback opens EvaDetailActivity for a tapped row with
     * detail type 0, or asks to confirm deleting a row by its id. The delete passes the id of the
     * Eva selected at tap time, read from the field eva.
     */
    private EvaStaffAdapter initAdapter(final String evaid, final int timeType,
            ArrayList<EvaStaff> datas) {
        final EvaStaffAdapter detailAdapter = new EvaStaffAdapter(this, datas);
        detailAdapter.setCallBack(new EvaStaffAdapter.CallBack() {

            @Override
            public void onListenDetail(EvaStaff evaStaff) {
                Intent intent = new Intent();
                intent.putExtra("extra_titile", evaStaff.getEvaName()
                        + evaStaff.getStaffName());
                intent.setClass(EvaActivity.this, EvaDetailActivity.class);
                intent.putExtra("back", "评价员工");
                intent.putExtra("extra_data", evaStaff);
                intent.putExtra("extra_detail_type", 0);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }

            @Override
            public void onListenDelete(String id) {
                // An empty id is dropped, so neither the dialog nor a delete task starts.
                if (!StringUtil.isEmpty(id)) {
                    showDialog(eva.getId(), detailAdapter, id);
                }
            }
        });

        detailMap.put(evaid + timeType, detailAdapter);
        return detailAdapter;
    }

    /**
     * Builds the ranking adapter and caches it under the Eva id plus timeType. A tapped row opens
     * StaffRankDetailActivity with that row's staff and with the time range and Eva captured when
     * the adapter was built.
     */
    private Rankingdapter initRankAdapter(final Eva eva, final int timeType,
            ArrayList<Ranking> datas) {
        CAMLog.i("evaluatestaff", "-----initRankAdapter-----");
        final Rankingdapter rankingdapter = new Rankingdapter(this, datas);
        rankingdapter.setCallBack(new Rankingdapter.CallBack() {

            @Override
            public void onListenStaff(Ranking ranking) {
                Intent intent = new Intent();
                intent.setClass(EvaActivity.this, StaffRankDetailActivity.class);
                intent.putExtra("back", "评价员工");
                intent.putExtra("extra_time_type", timeType);
                intent.putExtra("extra_staff", ranking.getStaff());
                intent.putExtra("extra_eva", eva);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }

        });

        rankMap.put(eva.getId() + timeType, rankingdapter);
        return rankingdapter;
    }

    /**
     * Switches only when the tapped tab differs from the active one, so tapping the active tab
     * just closes the time menu. The outer tab field is set before switchTab because EvaSumHandler
     * and ListViewListener read it later.
     */
    private class TabOnClickListener implements View.OnClickListener {
        private int tab;

        public TabOnClickListener(int tab) {
            this.tab = tab;
        }

        @Override
        public void onClick(View v) {
            setTimeMenuGone();
            if (tab != EvaActivity.this.tab) {
                EvaActivity.this.tab = tab;
                switchTab(tab);
                CAMLog.d("evaluatestaff", "--TabOnClickListener--");
            }

        }

    }

    /**
     * Reads the item's position from the string tag set in fillView. Tapping the selected item
     * does nothing; otherwise evaIndex and eva are updated before switchEvaSum redraws the row and
     * shows that Eva's list.
     */
    private class EvaSwitchOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            setTimeMenuGone();
            int index = Integer.parseInt((String) v.getTag());
            CAMLog.i("evaluatestaff", "EvaSwitchOnClickListener index=" + index);
            if (evaIndex == index)
                return;
            int old = evaIndex;
            evaIndex = index;
            eva = evaList.get(evaIndex);
            switchEvaSum(index, old, timeType);
        }

    }

    /**
     * Rebuilds the summary row from scratch with one inflated item per non-null Eva, highlighting
     * the one at evaIndex2. Null entries are skipped but still count a position, so each tag stays
     * equal to the item's index in the list.
     */
    private void fillView(ArrayList<Eva> evaList2, int evaIndex2) {
        if (evaSumLay == null || evaList2 == null) {
            return;
        }
        evaSumLay.removeAllViews();
        for (int i = 0; i < evaList2.size(); i++) {
            Eva eva = evaList2.get(i);
            if (eva != null) {
                View v = LayoutInflater.from(this).inflate(R.layout.item_evastaff_sum, null);
                TextView sumType = (TextView) v.findViewById(R.id.sum_type);
                TextView sum = (TextView) v.findViewById(R.id.sum);
                TextView ci = (TextView) v.findViewById(R.id.ci);
                RelativeLayout sumLay = (RelativeLayout) v.findViewById(R.id.sum_lay);
                ViewGroup.LayoutParams layParam = sumLay.getLayoutParams();
                // Item height is 0.1612 of the layout height; for example, 1600 px gives 257 after
                // truncation.
                layParam.height = (int) (lp.layoutH * 0.1612);
                // With at most three items they split the width, e.g. 1080 px and two items give
                // 540 each. With four or more, each gets 1080 / 3.3333 = 324 px, so three items
                // and a third of a fourth fill the width. The division by size only runs inside
                // the loop, so an empty list never reaches it.
                if (evaList2.size() <= EvaActivity.EVA_SHOW_MAX) {
                    sumLay.getLayoutParams().width = lp.screenW / evaList2.size();
                } else {
                    sumLay.getLayoutParams().width = (int) (lp.screenW / 3.3333);
                }
                if (!StringUtil.isEmpty(eva.getName())) {
                    sumType.setText(eva.getName());
                }

                // The item at the selected position gets the darker background and accent text;
                // all others get the pale background and grey text.
                if (i == evaIndex2) {
                    sumLay.setBackgroundColor(Color.parseColor("#DDF7FF"));
                    setEvaSumSelect(sumType);
                    setEvaSumSelect(ci);
                    setEvaSumSelect(sum);
                } else {
                    sumLay.setBackgroundColor(Color.parseColor("#EFFBFF"));
                    setEvaSumUnselect(sumType);
                    setEvaSumUnselect(sum);
                    setEvaSumUnselect(ci);
                }
                // The count shown is formatted by EvaUtil.getSum from the Eva's sum, which
                // DeleteHandler lowers locally after a delete.
                sum.setText(EvaUtil.getSum(eva.getSum()));

                v.setTag(String.valueOf(i));
                v.setOnClickListener(new EvaSwitchOnClickListener());
                evaSumLay.addView(v);
            }

        }

    }

    private void setEvaSumSelect(TextView txt) {
        if (txt != null) {
            txt.setTextColor(Color.parseColor("#01779A"));
        }
    }

    private void setEvaSumUnselect(TextView txt) {
        if (txt != null) {
            txt.setTextColor(Color.parseColor("#A6AFB2"));
        }
    }

    /**
     * Shows a newly selected Eva. It redraws the summary row, then for the active tab it either
     * reuses the cached adapter for that Eva's id plus timeType, restoring its pull-to-load flag
     * and no-data state, or requests the first page.
     */
    private void switchEvaSum(int index, int lastIndex, int timeType) {
        fillView(evaList, index);

        Eva targetEva = evaList.get(index);
        switch (tab) {
            case TAB_DETAIL:
                if (detailMap.get(targetEva.getId() + timeType) == null) {
                    queryDetail(targetEva.getId(), timeType);
                } else {
                    detailXlv.setAdapter(detailMap.get(targetEva.getId() + timeType));
                    detailXlv.setPullLoadEnable(detailHasMore.get(targetEva.getId() + timeType));
                    showNodataView(detailMap.get(targetEva.getId() + timeType).getCount());
                }
                break;

            case TAB_RANKING:
                if (rankMap.get(targetEva.getId() + timeType) == null) {
                    queryRanking(targetEva, timeType);
                } else {
                    rankXlv.setAdapter(rankMap.get(targetEva.getId() + timeType));
                    rankXlv.setPullLoadEnable(rankHasMore.get(targetEva.getId() + timeType));
                    showNodataView(rankMap.get(targetEva.getId() + timeType).getCount());
                }
                break;
        }

    }

    /**
     * Each instance holds one time type. A different choice is stored as the current range before
     * switchTime is called, because setTimeMenuItemSelect reads the field rather than a parameter.
     * eva is null until a summary has loaded, and switchTime then passes null through.
     */
    private class TimeOnClickListener implements View.OnClickListener {
        private int timeType;

        public TimeOnClickListener(int timeType) {
            this.timeType = timeType;
        }

        @Override
        public void onClick(View v) {
            setTimeMenuGone();
            if (timeType != EvaActivity.this.timeType) {
                int lastTimeType = EvaActivity.this.timeType;
                EvaActivity.this.timeType = timeType;
                switchTime(eva == null ? null : eva.getId(), timeType, evaIndex, lastTimeType);
            }
        }
    }

    /**
     * Retitles the screen for the new range and moves the highlight from the old menu item to the
     * new one. It then refetches the summary for that range, and the summary handler shows or
     * loads the matching list.
     */
    private void switchTime(String eva, int newTimeType, int evaIndex, int oldTimeType) {
        navView.setTitile(EvaUtil.getTitleByTimeType(newTimeType));
        setTimeMenuItemUnselect(oldTimeType);
        setTimeMenuItemSelect();
        queryEvaSum(eva, newTimeType, evaIndex);
    }

    /**
     * Highlights the item for the current timeType field; a value outside 0 to 2 highlights
     * nothing.
     */
    private void setTimeMenuItemSelect() {
        switch (timeType) {
            case 0:
                menuMonth.setTextColor(Color.parseColor(COLOR_TIME_SELECT));

                break;
            case 1:
                menu3Month.setTextColor(Color.parseColor(COLOR_TIME_SELECT));

                break;
            case 2:
                menuYear.setTextColor(Color.parseColor(COLOR_TIME_SELECT));
                break;

            default:
                break;
        }

    }

    /**
     * Greys out the item of the range being left, so exactly one item stays highlighted after a
     * switch.
     */
    private void setTimeMenuItemUnselect(int oldTimeType) {
        switch (oldTimeType) {
            case 0:
                menuMonth.setTextColor(Color.parseColor(COLOR_TIME_UNSELECT));
                break;
            case 1:
                menu3Month.setTextColor(Color.parseColor(COLOR_TIME_UNSELECT));
                break;
            case 2:
                menuYear.setTextColor(Color.parseColor(COLOR_TIME_UNSELECT));
                break;
            default:
                break;
        }
    }

    private static final String COLOR_TIME_SELECT = "#06B0E2";
    private static final String COLOR_TIME_UNSELECT = "#666666";

    /**
     * Shows one list and its underline and hides the other. Once a summary has set eva, it then
     * shows the cached adapter for eva plus timeType or requests the first page. Before any
     * summary has loaded only visibility changes, and EvaSumHandler loads the active tab later.
     */
    private void switchTab(int index) {
        switch (index) {
            case TAB_DETAIL:
                detailXlv.setVisibility(View.VISIBLE);
                detailTab.setTextColor(Color.parseColor("#06B0E2"));
                detailLine.setVisibility(View.VISIBLE);

                rankXlv.setVisibility(View.GONE);
                rankLine.setVisibility(View.INVISIBLE);
                rankTab.setTextColor(Color.parseColor("#666666"));

                if (eva == null)
                    break;
                if (detailMap.get(eva.getId() + timeType) == null) {
                    queryDetail(eva.getId(), timeType);
                } else {
                    detailXlv.setAdapter(detailMap.get(eva.getId() + timeType));
                    detailXlv.setPullLoadEnable(detailHasMore.get(eva.getId() + timeType));
                    showNodataView(detailMap.get(eva.getId() + timeType).getCount());
                }
                break;

            case TAB_RANKING:
                detailXlv.setVisibility(View.GONE);
                detailTab.setTextColor(Color.parseColor("#666666"));
                detailLine.setVisibility(View.INVISIBLE);

                rankXlv.setVisibility(View.VISIBLE);
                rankTab.setTextColor(Color.parseColor("#06B0E2"));
                rankLine.setVisibility(View.VISIBLE);

                if (eva == null)
                    break;
                if (rankMap.get(eva.getId() + timeType) == null) {
                    queryRanking(eva, timeType);
                } else {
                    rankXlv.setAdapter(rankMap.get(eva.getId() + timeType));
                    showNodataView(rankMap.get(eva.getId() + timeType).getCount());
                    rankXlv.setPullLoadEnable(rankHasMore.get(eva.getId() + timeType));
                }
                break;
        }

    }

    /**
     * A count of zero or less shows the no-data overlay, and any positive count hides it.
     */
    private void showNodataView(int size) {
        if (size > 0) {
            nodataLay.setVisibility(View.GONE);
        } else {
            nodataLay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the summary request, with its arguments held by a new EvaSumHandler. The waiting
     * overlay stays up until that handler hides it.
     */
    private void queryEvaSum(String evaid, int timeType, int evaIndex) {
        new EvaSumTask(this, new EvaSumHandler(evaid, timeType, evaIndex), null).exe(
                0, timeType);
        waitforLay.setVisibility(View.VISIBLE);
    }

    /**
     * Requests one detail page of LIMIT rows from the stored offset, putting 0 the first time a
     * key is seen. The Eva name sent with it comes from the field eva, so eva must be set before
     * any call. DetailHandler keeps evaId and timeType so the reply updates the key that was
     * requested.
     */
    private void queryDetail(String evaId, int timeType) {
        if ((Integer) detailOffset.get(evaId + timeType) == null) {
            detailOffset.put(evaId + timeType, 0);
        }
        new EvaListTask(this, new DetailHandler(evaId, timeType), null).exe(null, evaId, timeType,
                LIMIT, detailOffset.get(evaId + timeType), eva.getName());
        waitforLay.setVisibility(View.VISIBLE);
    }

    /**
     * Same as queryDetail for the ranking list; RankHandler keeps the whole Eva so the reply can
     * build the adapter and form the cache key.
     */
    private void queryRanking(Eva eva, int timeType) {
        if ((Integer) rankOffset.get(eva.getId() + timeType) == null) {
            rankOffset.put(eva.getId() + timeType, 0);
        }
        new EvaRankingTask(this, new RankHandler(eva, timeType), null).exe(eva.getId(), timeType,
                LIMIT, rankOffset.get(eva.getId() + timeType), eva.getName());
        waitforLay.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the time type and selection index from when the request was made, and the reply is
     * applied with those values rather than the current fields.
     */
    private class EvaSumHandler extends Handler {
        String evaId;
        int timeType;
        int evaIndex;

        public EvaSumHandler(String evaid, int timeType, int evaIndex) {
            this.evaId = evaid;
            this.timeType = timeType;
            this.evaIndex = evaIndex;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // The waiting overlay is hidden for every outcome. What 0 carries the summary list in
            // obj, and what 2 carries an error text that is shown as a toast, leaving the views as
            // they were.
            waitforLay.setVisibility(View.GONE);
            switch (msg.what) {
                case 0:
                    evaList = (ArrayList<Eva>) msg.obj;
                    // A null or empty list shows the no-data overlay and hides the tabs and
                    // divider; evaList is still overwritten with that value.
                    if (evaList == null || evaList.size() == 0) {
                        nodataLay.setVisibility(View.VISIBLE);
                        tabLay.setVisibility(View.GONE);
                        tabLine.setVisibility(View.GONE);
                    } else {
                        EvaActivity.this.evaList = evaList;
                        // The stored index must be below the new list's size, since ArrayList.get
                        // throws otherwise.
                        eva = EvaActivity.this.evaList.get(evaIndex);

                        // Loading the summary also shows the active tab's list, reusing a cached
                        // adapter or loading the first page, so the list always follows the
                        // current type and time range.
                        switch (tab) {
                            case TAB_DETAIL:
                                if (detailMap.get(eva.getId() + timeType) == null) {
                                    queryDetail(eva.getId(), timeType);
                                } else {
                                    detailXlv.setAdapter(detailMap.get(eva.getId() + timeType));
                                    detailXlv.setPullLoadEnable(detailHasMore.get(eva.getId() + timeType));
                                    showNodataView(detailMap.get(eva.getId() + timeType).getCount());
                                }
                                break;

                            case TAB_RANKING:
                                if (rankMap.get(eva.getId() + timeType) == null) {
                                    queryRanking(eva, timeType);
                                } else {
                                    rankXlv.setAdapter(rankMap.get(eva.getId() + timeType));
                                    rankXlv.setPullLoadEnable(rankHasMore.get(eva.getId() + timeType));
                                    showNodataView(rankMap.get(eva.getId() + timeType).getCount());
                                }
                                break;
                        }
                        // The summary row is redrawn after the list load starts, and the tabs are
                        // shown only when there is data.
                        fillView(evaList, evaIndex);
                        tabLay.setVisibility(View.VISIBLE);
                        tabLine.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    String error = (String) msg.obj;
                    T.showLong(EvaActivity.this, error);
                    break;
                default:
                    break;
            }

        }
    }

    private class DetailHandler extends Handler {
        String evaId;
        int timeType;

        public DetailHandler(String evaId, int timeType) {
            this.evaId = evaId;
            this.timeType = timeType;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Clears the request guard and stops both XListView loading states before reading the
            // result, so a failed or empty reply still allows another load.
            runRequest = false;
            waitforLay.setVisibility(View.GONE);
            detailXlv.stopLoadMore();
            detailXlv.stopRefresh();

            switch (msg.what) {
                case 0:
                    ArrayList<EvaStaff> list = (ArrayList<EvaStaff>) msg.obj;
                    // dataOver is true when arg1 is 0, and this code treats that as more pages
                    // remaining: it turns pull-to-load on and records the flag for this key.
                    boolean dataOver = (msg.arg1 == 0 ? true : false);
                    detailXlv.setPullLoadEnable(dataOver);
                    detailHasMore.put(evaId + timeType, dataOver);

                    // An empty page shows the no-data overlay and leaves the cached adapter and
                    // offset unchanged.
                    if (list == null || list.size() == 0) {
                        nodataLay.setVisibility(View.VISIBLE);
                    } else {
                        nodataLay.setVisibility(View.GONE);
                        // The offset moves forward by the rows received only when another page is
                        // expected, e.g. 0 + 20 = 20 for the next request. On a last page it keeps
                        // its value, which setDetailAdapter uses to choose between replacing and
                        // appending.
                        if (dataOver) { // 还有下一页
                            int offset = detailOffset.get(evaId + timeType);
                            offset += list.size();
                            detailOffset.put(evaId + timeType, offset);
                        }
                        setDetailAdapter(evaId, timeType, list);
                    }
                    break;

                case 2:
                    String error = (String) msg.obj;
                    T.showLong(EvaActivity.this, error);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Follows the same steps as DetailHandler for the ranking list, using the Eva captured at
     * request time to form the keys and to build the adapter.
     */
    private class RankHandler extends Handler {
        Eva eva;
        int timeType;

        public RankHandler(Eva eva, int timeType) {
            this.eva = eva;
            this.timeType = timeType;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            runRequest = false;
            waitforLay.setVisibility(View.GONE);
            rankXlv.stopLoadMore();
            rankXlv.stopRefresh();
            switch (msg.what) {
                case 0:
                    ArrayList<Ranking> list = (ArrayList<Ranking>) msg.obj;
                    boolean hasMore = false;
                    // As in DetailHandler, arg1 of 0 means more pages; the flag drives both
                    // pull-to-load and the offset update below.
                    if (msg.arg1 == 0) {
                        hasMore = true;
                    }
                    rankXlv.setPullLoadEnable(hasMore);
                    rankHasMore.put(eva.getId() + timeType, hasMore);

                    if (list == null || list.size() == 0) {
                        nodataLay.setVisibility(View.VISIBLE);
                    } else {
                        nodataLay.setVisibility(View.GONE);
                        // Example: an offset of 40 and a full page of 20 give 60 for the next
                        // load-more request.
                        if (hasMore) {
                            int offset = rankOffset.get(eva.getId() + timeType);
                            offset += list.size();
                            rankOffset.put(eva.getId() + timeType, offset);
                        }
                        setRankAdapter(eva, timeType, list);
                    }
                    break;

                case 2:
                    String error = (String) msg.obj;
                    T.showLong(EvaActivity.this, error);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Closes the time menu only when it is open, resetting the flag, the menu and the title arrow
     * together.
     */
    private void setTimeMenuGone() {
        if (isTimeMenuVisible) {
            timeMenu.setVisibility(View.GONE);
            isTimeMenuVisible = false;
            navView.setTitleArrowDown();
        }
    }

    /**
     * A single instance type serves both XListViews; the active tab, not the view that fired,
     * decides which list reloads. Both gestures read the field eva, so they rely on a summary
     * having selected one.
     */
    protected class ListViewListener implements XListView.IXListViewListener {

        @Override
        public void onRefresh() {
            // While a gesture request is pending, later gestures do nothing until a handler clears
            // runRequest.
            if (runRequest) {
                return;
            }
            runRequest = true;
            switch (tab) {
                case TAB_DETAIL:
                    // Refresh restarts this key from offset 0 before requesting.
                    detailOffset.put(eva.getId() + timeType, 0);
                    queryDetail(eva.getId(), timeType);
                    break;

                case TAB_RANKING:
                    rankOffset.put(eva.getId() + timeType, 0);
                    queryRanking(eva, timeType);
                    break;
            }
        }

        @Override
        public void onLoadMore() {
            if (runRequest) {
                return;
            }
            runRequest = true;
            switch (tab) {
                case TAB_DETAIL:
                    // Load-more reuses the offset stored by the last page that reported more rows.
                    queryDetail(eva.getId(), timeType);
                    break;

                case TAB_RANKING:
                    queryRanking(eva, timeType);
                    break;
            }
        }
    }

    private static final String RECORD_DEL_TIP = "确定删除这条评价员工记录吗？";

    /**
     * Shows a confirmation that cannot be cancelled by going back. Only the positive button starts
     * EvaDelTask for the row id, with a DeleteHandler that remembers the Eva id and adapter to
     * update on success.
     */
    private void showDialog(final String evaId, final EvaStaffAdapter adapter, final String id) {
        final CustomDialog dialog = new CustomDialog(EvaActivity.this);
        RelativeLayout customView = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.dialog_evastaff_del, null);
        TextView delTip = (TextView) customView.findViewById(R.id.del_tip);
        delTip.setText(RECORD_DEL_TIP);
        dialog.setTitle("提示");
        dialog.setView(customView);
        dialog.setCancelable(false);
        dialog.setPositiveButton("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                waitforLay.setVisibility(View.VISIBLE);
                EvaDelTask delTask = new EvaDelTask(EvaActivity.this,
                        new DeleteHandler(evaId, adapter, id), null);
                delTask.exe(id);
            }
        });

        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.showDialog();
    }

    /**
     * On success it lowers the matching Eva's sum by one, redraws the summary row, and removes the
     * first adapter row whose id matches. No list or summary request is made, so the deletion is
     * applied to the cached data in place.
     */
    private class DeleteHandler extends Handler {
        String evaId;
        String id;
        EvaStaffAdapter adapter;

        public DeleteHandler(String evaId, EvaStaffAdapter adapter, String id) {
            this.id = id;
            this.adapter = adapter;
            this.evaId = evaId;
        }

        @Override
        public void handleMessage(Message msg) {
            runRequest = false;
            waitforLay.setVisibility(View.GONE);
            switch (msg.what) {
                case 0:
                    T.showShort(EvaActivity.this, "删除成功");
                    waitforLay.setVisibility(View.VISIBLE);

                    for (int i = 0; i < evaList.size(); i++) {
                        Eva e = evaList.get(i);
                        if (evaId.equals(e.getId())) {
                            int num = e.getSum() - 1;
                            e.setSum(num);
                            // A sum that reaches 0 shows the no-data overlay.
                            if (num == 0) {
                                nodataLay.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                    }

                    fillView(evaList, evaIndex);
                    waitforLay.setVisibility(View.GONE);
                    if (adapter != null) {
                        waitforLay.setVisibility(View.VISIBLE);
                        for (int i = 0; i < adapter.getList().size(); i++) {
                            EvaStaff s = adapter.getList().get(i);
                            if (s.getId().equals(id)) {
                                adapter.getList().remove(i);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                        waitforLay.setVisibility(View.GONE);
                    }
                    break;

                case 2:
                    String error = (String) msg.obj;
                    T.showLong(EvaActivity.this, error);
                    break;

                default:
                    break;
            }

        }

    };

    /**
     * Closes the screen with the slide-right animation, the reverse of the push-left animation
     * used when other screens are opened from here.
     */
    private void whenback() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
