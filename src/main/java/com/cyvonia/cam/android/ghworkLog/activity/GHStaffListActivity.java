/*
 * Shows a paged list of GHSum rows for one department in an XListView with pull-to-refresh and
 * load-more. The intent gives the department id, a time value (default 1), a type (default 0) and
 * an optional back label. Each list gesture sets offset and one of the isRefresh/loadmore flags,
 * then calls query. query builds a GHSumTask from the current fields, and the task replies through
 * sumHandler. The handler uses those flags to decide whether to reset the list before appending
 * the returned rows. It enables load-more from the "hasmore" value and shows the no-data layer
 * when the list is empty.
 */
package com.cyvonia.cam.android.ghworkLog.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cyvonia.cam.android.ghworkLog.adapter.GHStaffListAdapter;
import com.cyvonia.cam.android.ghworkLog.bean.GHSum;
import com.cyvonia.cam.android.ghworkLog.task.GHSumTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class GHStaffListActivity extends NavigationBaseActivity{
    private LayoutProportion lp;
    private CAMApp app;
    private ArrayList<GHSum> sunList;
    private XListView staffListView;
    private GHStaffListAdapter adapter;
    /**
     * Page size sent with every query.
     */
    private int limit = 20;// 加载更多条数
    private int offset;
    private boolean isRefresh,loadmore;
    /**
     * curType is overwritten in onCreate from the intent, and curTab is sent unchanged as the sum
     * type.
     */
    private int curType = 1, curTab = 0;
    private String deptId;
    private int curTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (CAMApp) getApplication();
        lp = app.getProportion();
        deptId = getIntent().getStringExtra("deptid");
        curTime = getIntent().getIntExtra("cur_time", 1);
        curType = getIntent().getIntExtra("cur_type", 0);
        initTitle();
        initListView();
        // The first query runs with both flags false and offset 0, so its rows are appended to the
        // empty list under the baffle.
        baffleLayer.setVisibility(View.VISIBLE);
        query();
    }

    private void initTitle() {
        String back = getIntent().getStringExtra("back");
        title.setText("工作日志");
        if (!StringUtil.isEmpty(back)) {
            backText.setText(back);
        } else {
            backText.setText("返回");
        }
    }

    private void initListView() {
        sunList = new ArrayList<GHSum>();
        staffListView = new XListView(this);
        staffListView.setDividerHeight(0);
        // Load-more stays off until a reply reports "hasmore" as true.
        staffListView.setPullLoadEnable(false);
        body.addView(staffListView);
        adapter = new GHStaffListAdapter(this, sunList, staffListView,curType);
        staffListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        staffListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                offset = 0;
                isRefresh = true;
                loadmore = false;
                query();
            }

            @Override
            public void onLoadMore() {
                isRefresh = false;
                // The next page starts after the rows already shown, e.g. with 20 rows loaded the
                // offset becomes 20 and limit stays 20.
                offset = sunList.size();
                loadmore = true;
                query();
            }
        });
    }
    
    /**
     * Only what 0 changes the list. Other codes hide the baffle and stop any refresh or load-more
     * spinner, clearing its flag.
     */
    private Handler sumHandler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    ArrayList<GHSum> sum = (ArrayList<GHSum>) map.get("sum");
                    boolean hasMore = (Boolean) map.get("hasmore");
                    staffListView.setPullLoadEnable(hasMore);
                    if (isRefresh) {
                        // On refresh a fresh adapter is bound to the same list, and the list is
                        // cleared before the new rows are added, so old rows are replaced rather
                        // than duplicated.
                        adapter = new GHStaffListAdapter(GHStaffListActivity.this, sunList,
                                staffListView,curType);
                        staffListView.setAdapter(adapter);
                        sunList.clear();
                        staffListView.stopRefresh();
                        isRefresh = false;
                    }
                    if (loadmore) {
                        staffListView.stopLoadMore();
                        loadmore = false;
                    }
                    // In the load-more case the returned rows are appended after the existing
                    // ones.
                    sunList.addAll(sum);
                    adapter.notifyDataSetChanged();
                    if(sunList.size()>0){
                        nodataLay.setVisibility(View.GONE);
                    }else{
                        nodataLay.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            if (isRefresh) {
                staffListView.stopRefresh();
                isRefresh = false;
            }
            if (loadmore) {
                staffListView.stopLoadMore();
                loadmore = false;
            }
            baffleLayer.setVisibility(View.GONE);
            super.handleMessage(msg);
        }
    };
    
    /**
     * query reads offset and the other fields at call time, so callers set them before calling.
     */
    public void query() {
        GHSumTask task = new GHSumTask(this, sumHandler, null);
        task.setDeptid(deptId);
        task.setType(curType);
        task.setTime(curTime);
        task.setLimit(limit);
        task.setOffset(offset);
        task.setSumType(curTab);
        task.query();
    }
}
