/*
 * Shows a pull-to-refresh list of statistics beans, using the same layout as the searchable list
 * view but with the search bar hidden and no date range. The constructor inflates the layout and
 * connects the list to a ProFewListAdapter. Pull-to-refresh sends what = 1 to the handler passed
 * in, and the owner answers by calling setList with the new data.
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

public class ProStaMineFewView extends RelativeLayout {

	private Context mContext = null;

	private LayoutProportion lp = null;

	private RelativeLayout bodyView = null;

	private RelativeLayout schLayout = null;
	
	private XListView mListView = null;

	private ProFewListAdapter adapter = null;

	private ArrayList<StatisticsBean> list = new ArrayList<StatisticsBean>();
	private Handler mHandler;

	public ProStaMineFewView(Context context, Handler handler) {
		super(context);
		mContext = context;
		mHandler = handler;
		initView();
		setLayoutParams(Helper.fillparent);
		addView(bodyView);
		
	}

	private void initView() {
		lp = CAMApp.getInstance().getProportion();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// This layout comes with a search bar, but it is set to GONE here and nothing in this
		// class makes it visible again.
		bodyView = (RelativeLayout) inflater.inflate(R.layout.view_project_statistics_many, null);
		schLayout = (RelativeLayout) bodyView.findViewById(R.id.project_statistics_many_search_layout);
		schLayout.setVisibility(View.GONE);
		mListView = (XListView) bodyView.findViewById(R.id.project_statistics_many_list);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(1);
				}
			}
			
			@Override
			public void onLoadMore() {
				
			}
		});
		// The adapter starts on this class's own empty list; later data goes in through setList,
		// not through this field.
		adapter = new ProFewListAdapter(mContext, list, true);
		mListView.setAdapter(adapter);
		lp = CAMApp.getInstance().getProportion();
		schLayout.getLayoutParams().height = lp.searchH;
	}

	/**
	 * Stops the refresh indicator, then passes the list straight to the adapter; unlike the
	 * searchable view, there is no null check and no empty-state layout.
	 */
	public void setList(ArrayList<StatisticsBean> list) {
		if (mListView != null) {
			mListView.stopRefresh();
		}
		if (adapter != null) {
			adapter.setList(list);
		}
	}
}
