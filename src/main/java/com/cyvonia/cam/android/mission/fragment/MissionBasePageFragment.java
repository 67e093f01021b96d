/*
 * Shared base for a paged mission list page; concrete pages do the loading through the abstract
 * refreshList, requestData, getLocalData and getMoreData methods. A subclass inflates its layout
 * through initUI, which binds the widgets and installs the pull-to-refresh and load-more listener.
 * Becoming visible triggers getLocalData, and activity creation triggers refreshList(true) if the
 * page is already visible. The runRequest flag gates refresh, load-more and error retry.
 * Subclasses call onFinishLoad when a load ends to stop the list indicators and clear that flag.
 */
package com.cyvonia.cam.android.mission.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;

import java.util.ArrayList;

public abstract class MissionBasePageFragment<T> extends Fragment {

	protected XListView mListView;
	/**
	 * Set while a request is in flight; onLoadMore sets it, onFinishLoad clears it, and refresh,
	 * load-more and error retry all return early while it is true.
	 */
	protected boolean runRequest = false;
	protected boolean isVisible;
	protected ImageView iv_none;
	protected TextView tv_explain;
	protected LinearLayout layout_error;
	protected RelativeLayout baffle;
	protected LinearLayout sortLay;
	protected RelativeLayout defaultLay;
	protected RelativeLayout endtimeLay;
	protected ImageView defaultImg;
	protected ImageView endtimeImg;
	/**
	 * Offset for the next page, taken from the current list size on each load-more; e.g. 20 loaded
	 * items give startIndex 20.
	 */
	protected int startIndex = 0;
	protected int pageindex = 0;
	/**
	 * Reset to false by pull-to-refresh and by the error-page retry before refreshList runs.
	 */
	protected boolean hasLoadOnce = false;
	protected ArrayList<T> mList = new ArrayList<T>();

	/**
	 * Sort modes stored in sort, which starts at VIEW_DEFAULT.
	 */
	final int VIEW_DEFAULT = 0;
	final int VIEW_ENDTIME = 1;
	
	int sort = VIEW_DEFAULT; // 默认排序
	
	// 创建人
	protected RelativeLayout creatorLay;
	protected ImageView creatorImg;
	protected TextView creatorTv;
	protected ListView creatorLv;
	
	protected TextView defaultTv;
	protected TextView endtimeTv;

	/**
	 * Loaded in onCreate, so showRefreshView and hideRefreshView need onCreate to have run first.
	 */
	private Animation showAction;
	private Animation hiddenAction;

	/**
	 * Bound only in initUI and used without a null check by onFinishLoad and both refresh-view
	 * methods, so initUI must run before any of them.
	 */
	private RelativeLayout refreshLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showAction = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_top_in);
		hiddenAction = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_top_out);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts the first refreshList(true) only if setUserVisibleHint has already marked this
		// page visible.
		if (isVisible) {
			refreshList(true);
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the page becomes visible, getLocalData runs again; hiding the page only clears
		// the flag.
		if (isVisibleToUser) {
			isVisible = true;
			getLocalData();
		} else {
			isVisible = false;
		}
		
	}

	protected abstract void refreshList(boolean isCache);
	
	protected abstract void requestData();

	protected View initUI(LayoutInflater inflater, ViewGroup container) {
		LayoutProportion pro = CAMApp.getInstance().getProportion();
		View view = inflater.inflate(R.layout.fragment_list, container, false);
		
		sortLay = (LinearLayout) view.findViewById(R.id.mission_sort_layout);
		defaultLay = (RelativeLayout) view.findViewById(R.id.sort_default_lay);
		endtimeLay = (RelativeLayout) view.findViewById(R.id.sort_endtime_lay);
		creatorLay = (RelativeLayout) view
				.findViewById(R.id.sort_creator_lay);


		defaultImg = (ImageView) view.findViewById(R.id.sort_default_icon); // 默认
		endtimeImg = (ImageView) view.findViewById(R.id.sort_endtime_icon);
		creatorImg = (ImageView) view.findViewById(R.id.sort_creator_arrow);
		creatorTv = (TextView) view.findViewById(R.id.sort_creator_text);

		defaultTv = (TextView) view.findViewById(R.id.sort_default_text);
		endtimeTv = (TextView) view.findViewById(R.id.sort_endtime_text);

		creatorLv = (ListView) view.findViewById(R.id.creator_list);
		ViewGroup.LayoutParams lpees = creatorLv.getLayoutParams();
		// The creator dropdown is fixed at 30% of screen width, truncated to int; e.g. a
		// 1080-pixel screen gives 324.
		lpees.width = (int) (pro.screenW * 0.3);
		creatorLv.setFadingEdgeLength(0);
		creatorLv.setCacheColorHint(0x00000000);

		mListView = (XListView) view.findViewById(R.id.listview);
		refreshLayout = (RelativeLayout) view.findViewById(R.id.refreshLayout);
		ProgressBar bar = (ProgressBar) view
				.findViewById(R.id.fragment_progressbar);
		Helper.setProgressFor6(bar);

		layout_error = (LinearLayout) view.findViewById(R.id.layout_error);
		baffle = (RelativeLayout) view.findViewById(R.id.fragment_baffle);
		tv_explain = (TextView) view.findViewById(R.id.sorry_textview);

		iv_none = (ImageView) view.findViewById(R.id.load_logo);
		// The empty-state logo is a square 2.5 title heights wide, using integer math; e.g. titleH
		// 75 gives 75*5/2 = 187.
		Helper.setHeightAndWidth(iv_none, pro.titleH * 5 / 2,
				pro.titleH * 5 / 2);

		mListView.setXListViewListener(new ListViewListener());
		mListView.setPullLoadEnable(true);

		layout_error.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry is ignored while a request runs; otherwise it shows the refresh banner and
				// reloads as a first load.
				if (!runRequest) {
					showRefreshView();
					hasLoadOnce = false;
					refreshList(true);
				}
			}
		});

		return view;
	}

	/**
	 * Until this runs after a load-more, runRequest stays true, and every further refresh,
	 * load-more and retry is ignored.
	 */
	protected void onFinishLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		runRequest = false;
		// The banner is hidden only if it is shown, so the hide animation never plays on a view
		// that is already gone.
		if (refreshLayout.getVisibility() == View.VISIBLE) {
			hideRefreshView();
		}
	}

	protected class ListViewListener implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
			// Unlike onLoadMore, this does not set runRequest itself; marking the request in
			// flight is left to refreshList(false).
			if (!runRequest) {
				hasLoadOnce = false;
				refreshList(false);
			}
		}

		@Override
		public void onLoadMore() {
			if (!runRequest) {
				runRequest = true;
				startIndex = mList.size();
				// pageindex rises by one for each accepted load-more and is not reset here.
				pageindex = pageindex + 1;
				getMoreData();
			}
		}

	}

	protected abstract void getLocalData();

	protected abstract void getMoreData();

	protected void showErrorPage() {
		if (mListView != null) {
			mListView.setVisibility(View.GONE);
		}
		if (layout_error != null) {
			layout_error.setVisibility(View.VISIBLE);
		}
	}

	protected void showListView() {
		if (mListView != null) {
			mListView.setVisibility(View.VISIBLE);
		}
		if (layout_error != null) {
			layout_error.setVisibility(View.GONE);
		}
	}

	protected void showRefreshView() {
		refreshLayout.setVisibility(View.VISIBLE);
		refreshLayout.startAnimation(showAction);
	}

	protected void hideRefreshView() {
		refreshLayout.setVisibility(View.GONE);
		refreshLayout.startAnimation(hiddenAction);
	}

	protected void showHideBaffle(boolean isShow) {
		if (isShow) {
			if (baffle != null) {
				baffle.setVisibility(View.VISIBLE);
			}
		} else {
			if (baffle != null) {
				baffle.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Null views are ignored; setTextGray below applies the matching gray.
	 */
	public void setTextBlue(TextView tv) {
		if (tv != null) {
			tv.setTextColor(Color.parseColor("#0AC7FF"));
		}
	}

	public void setTextGray(TextView tv) {
		if (tv != null) {
			tv.setTextColor(Color.parseColor("#888888"));
		}
	}

	/**
	 * Callback for a list that has become empty; nothing in this class invokes it.
	 */
	public interface OnEmptyList {
		public void onEmptyList();
	}
}
