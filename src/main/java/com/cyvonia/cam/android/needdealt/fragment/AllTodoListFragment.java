/*
 * Abstract base for paged list fragments built on an XListView. initUI inflates the layout and
 * wires pull-to-refresh, load-more and taps on the error page, and subclasses supply loadCache,
 * requestData and refreshList. The runRequest flag gates each user-triggered load so that only one
 * runs at a time. Subclasses must call onFinishLoad when a request ends; it stops the list's
 * spinners, clears that flag and hides the refresh banner. setUserVisibleHint records visibility
 * and calls refreshList(true) on becoming visible, while onActivityCreated loads the cache only if
 * the fragment is already visible.
 */
package com.cyvonia.cam.android.needdealt.fragment;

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
 * 页面显示Fragment
 * T 列表数据类型
 */
public abstract class AllTodoListFragment<T extends Object> extends Fragment {

	/**
	 * Set only by setUserVisibleHint, and read in onActivityCreated to decide whether the cache is
	 * loaded.
	 */
	protected boolean isVisible;
	/**
	 * True while a request is in flight; checked before any user-triggered load starts and cleared
	 * in onFinishLoad.
	 */
	protected boolean runRequest = false;
	private Animation showAction;
	private Animation hiddenAction;
    private RelativeLayout refreshLayout = null;
	protected LinearLayout layout_error;
	protected TextView tv_explain;
	protected RelativeLayout baffle = null;
	
	/**
	 * Offset of the next page: 0 means the next result replaces the list, and load-more sets it to
	 * mList.size(), so 20 loaded rows give 20.
	 */
	protected int startIndex = 0;
	/**
	 * Lets subclasses skip data already fetched; cleared before each user-forced refresh so that
	 * refresh is not skipped.
	 */
	protected boolean hasLoadOnce = false;
	
	protected XListView mListView;
	protected ArrayList<T> mList = new ArrayList<T>();
	 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both animations are loaded once and reused by showRefreshView and hideRefreshView, so
		// those must not run before onCreate.
		showAction = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_in);
		hiddenAction = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_out);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (isVisible) {
			loadCache();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			isVisible = true;
			// Runs on every becoming-visible event; the subclass's refreshList decides whether a
			// request actually starts.
			refreshList(true);
		} else {
			isVisible = false;
		}
	}
	
	protected View initUI(LayoutInflater inflater, ViewGroup container) {
		LayoutProportion lp = CAMApp.getInstance().getProportion();

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fragment_list, container, false);
		mListView = (XListView) v.findViewById(R.id.listview);
        refreshLayout = (RelativeLayout) v.findViewById(R.id.refreshLayout);
        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.fragment_progressbar);
        Helper.setProgressFor6(progressBar);
		layout_error = (LinearLayout) v.findViewById(R.id.layout_error);

        baffle = (RelativeLayout) v.findViewById(R.id.fragment_baffle);
        // The same local is reused for the baffle's own progress bar, so both bars get the same
        // setup.
        progressBar = (ProgressBar) baffle.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progressBar);

		tv_explain = (TextView) v.findViewById(R.id.sorry_textview);

		ImageView imageView = (ImageView) v.findViewById(R.id.load_logo);
		// The logo is a square 2.5 times the title height in integer math; for example, titleH 40
		// gives 40*5/2 = 100 on each side.
		Helper.setHeightAndWidth(imageView, lp.titleH * 5 / 2, lp.titleH * 5 / 2);

		mListView.setXListViewListener(new ListViewListener());
		mListView.setPullLoadEnable(true);
		mListView.setDivider(getResources().getDrawable(R.drawable.shepi_divider));
		mListView.setDividerHeight(1);

		// Tapping the error page forces a fresh load: the banner is shown first and hasLoadOnce is
		// cleared so refreshList does not skip.
		layout_error.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!runRequest) {
					showRefreshView();
					hasLoadOnce = false;
					refreshList(true);
				}
			}
		});
		return v;
	}

	protected abstract void loadCache();
	protected abstract void requestData();
	protected abstract void refreshList(boolean clearOldInfo);
	
	protected class ListViewListener implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
			// Pull-to-refresh keeps the current rows on screen (clearOldInfo false) but clears
			// hasLoadOnce so the reload goes ahead.
			if (!runRequest) {
				hasLoadOnce = false;
				refreshList(false);
			}
		}

		@Override
		public void onLoadMore() {
			if (!runRequest) {
				// Set before requestData so that a second load-more is ignored until onFinishLoad
				// resets it.
				runRequest = true;
				startIndex = mList.size();
				requestData();
			}
		}
	}

	/**
	 * Must be called once per finished request, whether it succeeded or failed; otherwise
	 * runRequest stays true and every later load is ignored.
	 */
	protected void onFinishLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		runRequest = false;
		// The banner is hidden only when it is showing, so the hide animation never plays on a
		// view that is already gone.
		if (refreshLayout.getVisibility() == View.VISIBLE) {
			hideRefreshView();
		}
	}

	protected void showErrorPage() {
		// These null checks let the method run before initUI has found the views.
		if (mListView != null) {
			mListView.setVisibility(View.GONE);
		}
		if(layout_error != null)
			layout_error.setVisibility(View.VISIBLE);
	}

	protected void showListView() {
		if (mListView != null) {
			mListView.setVisibility(View.VISIBLE);
		}
		if(layout_error != null)
			layout_error.setVisibility(View.GONE);
	}

	protected void showRefreshView() {
		if(refreshLayout != null){
			refreshLayout.setVisibility(View.VISIBLE);
			refreshLayout.startAnimation(showAction);
		}
	}

	protected void hideRefreshView()
	{
		if(refreshLayout != null){
			refreshLayout.setVisibility(View.GONE);
			refreshLayout.startAnimation(hiddenAction);
		}
	}

	/**
	 * The baffle covers the list with a progress bar; calls before initUI do nothing.
	 */
	protected void showHideBaffle(boolean show) {
		if (show){
			if (baffle!=null)
				baffle.setVisibility(View.VISIBLE);
		}else{
			if (baffle!=null)
				baffle.setVisibility(View.GONE);
		}
	}

	//当检测到改分类下数据为空，无法返回时
	public interface OnEmptyList {

		void onEmptyList();
	}

}
