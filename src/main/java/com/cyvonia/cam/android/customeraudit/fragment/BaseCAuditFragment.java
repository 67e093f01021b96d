/*
 * Implements the shared paging and view-state logic for list tabs built on an XListView.
 * Subclasses supply requestData, refreshList and getMoreData, while this class keeps the common
 * state: runRequest, startIndex, pageindex, mList and the refresh flags. Pull-to-refresh,
 * load-more and taps on the error layout all check runRequest first, so only one request is
 * started at a time. onFinishLoad releases that lock and stops both list indicators. Tab
 * visibility arrives through setUserVisibleHint, which starts a load when a visible tab is empty
 * or has been flagged for refresh.
 */
package com.cyvonia.cam.android.customeraudit.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * T is the item type held in mList and fetched page by page by the subclass.
 */
public abstract class BaseCAuditFragment<T> extends Fragment {

	/**
	 * 数据是否为空判断接口
	 * 
	 */
	public interface OnEmptyList {
		public void onEmptyList();
	}

	/** 当前tab是否显示 */
	protected boolean isVisible;
	protected XListView mListView;
	protected LinearLayout layout_error;
	protected TextView tv_explain;
	protected ImageView iv_none;

	/**
	 * Private, so subclasses reach it only through showRefreshView, hideRefreshView and
	 * onFinishLoad.
	 */
	private RelativeLayout refreshLayout;
	protected RelativeLayout baffle;

	/** 动画 */
	private Animation showAction;
	private Animation hiddenAction;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showAction = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_top_in);
		hiddenAction = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_top_out);
	}
	
	/**
	 * Covers the case where the visibility hint arrived before the activity existed: the first
	 * load is started here instead, and isUpdateAllTodo is set to true, which user-triggered
	 * reloads set back to false.
	 */
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated (savedInstanceState);
		if (isVisible) {
    	    isUpdateAllTodo = true;
    	    refreshList(true);
        }
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		isVisible = isVisibleToUser;
		// Loads when a tab becomes visible while empty, or while flagged by outside code through
		// the public isNeedRefreshList. The flag is cleared before refreshList, so the subclass
		// guard then depends only on isVisible, runRequest and hasLoadOnce.
		if ((isVisibleToUser && mList.size() == 0) || (isNeedRefreshList && isVisibleToUser)) {
			isNeedRefreshList = false;
			refreshList(true);
		}
	}

	protected abstract void getMoreData();

	/**
	 * 重新加载数据
	 * 
	 * @param b
	 *            (true:显示提示框 ,false:不提示)
	 */
	protected abstract void refreshList(boolean b);

	/**
	 * 请求获取数据
	 */
	protected abstract void requestData();

	/**
	 * Set to true while a request is in flight, by the subclasses' requestData and by onLoadMore.
	 * It is cleared by onFinishLoad and by the subclasses' response handlers.
	 */
	protected boolean runRequest = false;

	/**
	 * Offset of the page being requested. 0 means a fresh load that replaces mList; any other
	 * value means the results are appended.
	 */
	protected int startIndex = 0;
	protected int pageindex = 0;
	/**
	 * When true, the subclasses' refreshList ignores the call; pull-to-refresh and the error-page
	 * tap reset it to false.
	 */
	protected boolean hasLoadOnce = false;
	protected ArrayList<T> mList = new ArrayList<T>();
	protected boolean isUpdateAllTodo = false;

	protected boolean isRequestAll = false;
	public boolean isNeedRefreshList = false;

	/**
	 * Bridges XListView gestures to the subclass. Both callbacks do nothing while runRequest is
	 * set.
	 */
	protected class ListViewListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			if (!runRequest) {
				hasLoadOnce = false;
				isUpdateAllTodo = false;
				// Passes false so the sliding refresh layout stays hidden during a pull refresh.
				refreshList(false);
			}
		}

		@Override
		public void onLoadMore() {
			if (!runRequest) {
				runRequest = true;
				// Continues after the loaded items: with 20 items already in mList, the next
				// request starts at offset 20.
				startIndex = mList.size();
				pageindex++;
				getMoreData();
			}
		}
	}

	/**
	 * Inflates fragment_list, binds the views and wires up the listeners. It must run before
	 * onFinishLoad, which uses refreshLayout without a null check.
	 */
	protected View initUI(LayoutInflater inflater, ViewGroup container) {
		LayoutProportion layoutProportion = CAMApp.getInstance()
				.getProportion();
		View view = inflater.inflate(R.layout.fragment_list, container, false);
		mListView = (XListView) view.findViewById(R.id.listview);
		refreshLayout = (RelativeLayout) view.findViewById(R.id.refreshLayout);
		ProgressBar progress = (ProgressBar) view
				.findViewById(R.id.fragment_progressbar);
		Helper.setProgressFor6(progress);

		layout_error = (LinearLayout) view.findViewById(R.id.layout_error);
		baffle = (RelativeLayout) view.findViewById(R.id.fragment_baffle);

		tv_explain = (TextView) view.findViewById(R.id.sorry_textview);
		iv_none = (ImageView) view.findViewById(R.id.load_logo);
		// Sizes the empty-state icon to 2.5 title heights; for example, titleH 40 gives 40*5/2 =
		// 100, so the icon is 100 by 100.
		Helper.setHeightAndWidth(iv_none, layoutProportion.titleH * 5 / 2,
				layoutProportion.titleH * 5 / 2);
		mListView.setXListViewListener(new ListViewListener());
		// Load-more starts enabled; subclasses later set it from each response's hasmore flag.
		mListView.setPullLoadEnable(true);
		mListView.setDivider(getResources().getDrawable(
				R.drawable.shepi_divider));
		mListView.setDividerHeight(1);
		// Tapping the error page retries with the refresh layout shown. Taps are ignored while a
		// request is running.
		layout_error.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!runRequest) {
					showRefreshView();
					hasLoadOnce = false;
					isUpdateAllTodo = false;
					refreshList(true);
				}
			}
		});
		return view;
	}

	/**
	 * Stops both indicators, since either a pull refresh or a load-more may have started the
	 * request, then lets new requests run.
	 */
	protected void onFinishLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		runRequest = false;
		if (refreshLayout.getVisibility() == View.VISIBLE) {
			hideRefreshView();
		}
	}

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
		if (refreshLayout != null) {
			refreshLayout.setVisibility(View.VISIBLE);
			refreshLayout.startAnimation(showAction);
		}
	}

	protected void hideRefreshView() {
		if (refreshLayout != null) {
			refreshLayout.setVisibility(View.GONE);
			refreshLayout.startAnimation(hiddenAction);
		}
	}

	/**
	 * true shows the baffle overlay and false hides it; subclasses call this from adapter
	 * messages.
	 */
	protected void showHideBaffle(boolean bol) {
		if (bol) {
			if (baffle != null) {
				baffle.setVisibility(View.VISIBLE);
			}
		} else {
			if (baffle != null) {
				baffle.setVisibility(View.GONE);
			}
		}
	}
}
