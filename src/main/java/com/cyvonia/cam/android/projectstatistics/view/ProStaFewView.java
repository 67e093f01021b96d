/*
 * Shows statistics items in a pull-to-refresh list with the search bar hidden and paging turned
 * off. A pull to refresh only sends message 1 to the given handler. setList ends the refresh
 * indicator and hands the new list to the adapter.
 */
package com.cyvonia.cam.android.projectstatistics.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.projectstatistics.adapter.ProFewListAdapter;
import com.cyvonia.cam.android.projectstatistics.bean.StatisticsBean;

import java.util.ArrayList;

public class ProStaFewView extends RelativeLayout {
    
    private Context mContext = null;
    private Handler mHandler;
    private LayoutProportion lp = null; 

    private RelativeLayout bodyView = null;
    private RelativeLayout schLayout = null;
    private XListView mListView = null;
    
    private ProFewListAdapter adapter = null;
    
    private ArrayList<StatisticsBean> list = new ArrayList<StatisticsBean>();

    public ProStaFewView(Context context, Handler handler) {
        super(context);
        mContext = context;
        mHandler = handler;
        this.setLayoutParams(Helper.fillparent);
        initView();
        // initView inflates bodyView without a parent, so it is attached here, and initView must
        // run first for bodyView to be set.
        this.addView(bodyView);
    }

    private void initView() {
        lp = CAMApp.getInstance().getProportion();
        bodyView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.view_project_statistics_many, null);
        schLayout = (RelativeLayout)bodyView.findViewById(R.id.project_statistics_many_search_layout);
        // The search layout is hidden, yet it still gets its height from the shared proportions at
        // the end of this method.
        schLayout.setVisibility(View.GONE);
        mListView = (XListView) bodyView.findViewById(R.id.project_statistics_many_list);
        // Loading more is disabled, so onLoadMore is left empty.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // With no handler a pull to refresh sends nothing, and the refresh indicator is
                // still stopped only by setList.
                if(mHandler!=null){
                    // 通知刷新
                    mHandler.sendEmptyMessage(1);
                }
            }
            @Override
            public void onLoadMore() {
            }
        });
        // The adapter starts with the empty initial list.
        adapter = new ProFewListAdapter(mContext, list, false);
        mListView.setAdapter(adapter);
        this.lp = CAMApp.getInstance().getProportion();
        schLayout.getLayoutParams().height = lp.searchH;
    }
    
    public void setList(ArrayList<StatisticsBean> datas) {
        if(mListView!=null){
            // The refresh indicator stops even when datas is null, and in that case the current
            // list is kept.
            mListView.stopRefresh();
        }
        if(datas!=null){
            // The field now holds the caller's list reference.
            list = datas;
            if(adapter!=null){
                adapter.setList(list);
            }
        }
    }
}
