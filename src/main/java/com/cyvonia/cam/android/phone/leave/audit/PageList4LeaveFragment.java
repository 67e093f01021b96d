/*
 * Abstract base fragment for paged list screens. It inflates the shared list layout and sends
 * pull-to-refresh and load-more to the subclass's refreshList and requestData. It also switches
 * between the list, error, refresh-banner and baffle views. The runRequest flag keeps requests
 * from overlapping: onLoadMore sets it and moves startIndex on by 20, and onFinishLoad clears it.
 * Loading starts when the fragment becomes visible, or in onActivityCreated if it was already
 * visible. initUI must run before onFinishLoad, which uses mListView and refreshLayout without
 * null checks.
 */
package com.cyvonia.cam.android.phone.leave.audit;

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
 * 分页列表基类Fragment
 */
public abstract class PageList4LeaveFragment<T> extends Fragment {

	protected XListView mListView;// 列表View
	protected LinearLayout layout_error;
	protected RelativeLayout baffle;
	private RelativeLayout refreshLayout;
	protected TextView tv_explain;
	protected ImageView iv_none;
	/**
	 * Banner slide-in and slide-out animations, loaded in onCreate and played by showRefreshView
	 * and hideRefreshView.
	 */
	private Animation showAction,hiddenAction;
	protected boolean runRequest = false;//是否正在请求
	/**
	 * Offset of the next page; load-more adds 20, matching the 20-item pages posted by the list
	 * task.
	 */
	protected int startIndex =0;// 分页参数起始index
	/**
	 * hasLoadOnce is cleared before every user-triggered reload. isVisible remembers the last
	 * visibility hint for onActivityCreated.
	 */
	protected boolean hasLoadOnce = false,isVisible;
	
	protected ArrayList<T> mList = new ArrayList<T>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showAction = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_in);
		hiddenAction = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_top_out);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The visibility hint can arrive before the activity is created; the stored isVisible lets
		// the first load happen here as well.
		if(isVisible){
			refreshList(true);
		}
	}
	
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		//刷新列表
		if (isVisibleToUser) {
			isVisible = true;
			refreshList(true);
		} else {
			isVisible = false;
		}
	}
	
	/**
	 * 初始化界面
	 */
	protected View initUI(LayoutInflater inflater, ViewGroup container) {
		LayoutProportion proportion = CAMApp.getInstance().getProportion();
		View view = inflater.inflate(R.layout.fragment_list, container,false);
		mListView = (XListView) view.findViewById(R.id.listview);
		refreshLayout = (RelativeLayout)view.findViewById(R.id.refreshLayout);
		Helper.setProgressFor6((ProgressBar) view.findViewById(R.id.fragment_progressbar));
		layout_error = (LinearLayout) view.findViewById(R.id.layout_error);
		baffle = (RelativeLayout) view.findViewById(R.id.fragment_baffle);
        tv_explain = (TextView) view.findViewById(R.id.sorry_textview);
        iv_none = (ImageView) view.findViewById(R.id.load_logo);
        // The empty-list icon is a square 2.5 times the title height, in integer math: titleH 45
        // gives 225/2 = 112.
        Helper.setHeightAndWidth(iv_none, proportion.titleH *5/2, proportion.titleH *5/2);

		mListView.setXListViewListener(new ListViewListener());
		mListView.setPullLoadEnable(true);
		mListView.setDivider(this.getResources().getDrawable(R.drawable.shepi_divider));
		mListView.setDividerHeight(1);

		layout_error.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps on the error page are ignored while a request runs; otherwise the banner is
				// shown and a reload starts with needClear true.
				if(!runRequest){
					showRefreshView();
					hasLoadOnce = false;
					refreshList(true);
					
				}
			}
		});
		
		return view;
	}
	
	/**
	 * 刷新列表
	 */
	protected abstract void refreshList(boolean needClear);
	
	/**
	 * 执行请求
	 */
	protected abstract void requestData();

	/**
	 * 列表刷新及加载监听类
	 */
	protected class ListViewListener implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
			if (!runRequest) {
				hasLoadOnce = false;
				// Pull-to-refresh passes false, whereas the error-page tap passes true; the
				// subclass decides what that flag means.
				refreshList(false);
			}
		}

		@Override
		public void onLoadMore() {
			if (!runRequest) {
				// runRequest is set before requestData, so a second load-more during the request
				// does nothing until onFinishLoad clears it.
				runRequest = true;
				startIndex = startIndex + 20;
				requestData();
			}

		}
	}

	/**
	 * 完成加载后的handler操作，停止刷新及加载效果、重置请求标识
	 */
	protected void onFinishLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		runRequest = false;
		// The banner is hidden only when visible, so the slide-out animation does not play on an
		// already hidden banner.
		if(refreshLayout.getVisibility() == View.VISIBLE){
			hideRefreshView();
		}
	}

	
	/**
	 * 显示错误页，隐藏列表
	 */
	protected void showErrorPage() {
		if(mListView != null)
			mListView.setVisibility(View.GONE);
		if(layout_error != null)
			layout_error.setVisibility(View.VISIBLE);
	}
	
	protected void showListView(){
		if(mListView != null)
			mListView.setVisibility(View.VISIBLE);
		if(layout_error != null)
			layout_error.setVisibility(View.GONE);
	}
	
	protected void showRefreshView(){
		if(refreshLayout != null){
			refreshLayout.setVisibility(View.VISIBLE);
			refreshLayout.startAnimation(showAction);
		}
	}
	
	protected void hideRefreshView(){
		if(refreshLayout != null){
			refreshLayout.setVisibility(View.GONE);
			refreshLayout.startAnimation(hiddenAction);
		}
	}

	protected void showHideBaffle(boolean needShow){
		if(needShow){
			if(baffle != null){
				baffle.setVisibility(View.VISIBLE);
			}
		}else{
			if(baffle != null){
				baffle.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 空列表监听器接口
	 */
	public interface OnEmptyList{
		public void onEmptyList();
	}
	
	/**
	 * 移除列表项监听器接口
	 */
	public interface OnRemoveListItem{
		public void onRemove();
	}
}
