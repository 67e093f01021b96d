/*
 * Shows a paged list of BaoXiaoBean audit items. refreshList resets startIndex to 0 and calls
 * requestData, which runs QueryBXAuditListTask with mHandler as its reply target. On mHandler,
 * what 0 carries the list and a "hasmore" flag into updataView, and any other what shows the error
 * page and toasts msg.obj. updataView replaces mList for the first page, appends for later pages,
 * and builds the adapter lazily, handing it baffleHandler and an empty-list callback. runRequest
 * stays true from requestData until mHandler gets a reply, which blocks refreshList unless
 * isNeedRefreshList is set.
 */
package com.cyvonia.cam.android.needdealt.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.expensemanage.adapter.BXAuditAdapter;
import com.cyvonia.cam.android.expensemanage.bean.BaoXiaoBean;
import com.cyvonia.cam.android.expensemanage.task.QueryBXAuditListTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;

public class BaoXiaoAuditFragment extends BasePageListFragment<BaoXiaoBean> {
	private View mView;
	private BXAuditAdapter adapter;
	private boolean isPrepared;
	/**
	 * Public switch that makes refreshList reload even while a request runs or after a load has
	 * happened; onCreate clears it.
	 */
	public boolean isNeedRefreshList = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNeedRefreshList = false;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is cached across view recreation, and Android lets a view have only one parent,
		// so it is detached from any old container before it is returned again.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		} else {
			mView = initUI(inflater, container);
		}
		// Marks that initUI has run, so refreshList may now touch the list views.
		isPrepared = true;
		return mView;
	}
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Cleared before the switch so that both success and failure replies free refreshList
			// for the next load.
			runRequest = false;
			switch (msg.what) {
			case 0:
				boolean hasmore = msg.getData().getBoolean("hasmore");
				@SuppressWarnings("unchecked")
				ArrayList<BaoXiaoBean> list = (ArrayList<BaoXiaoBean>) msg.obj;
				updataView(list, hasmore);
				break;
			default:
				showErrorPage();
				onFinishLoad();
				// A failure reply must carry its message as a String in msg.obj; the application
				// context keeps the toast working after the fragment detaches.
				T.showShort(CAMApp.getInstance(),
						(String) msg.obj);
				break;
			}
			return true;
		}
	});
	/**
	 * Given to the adapter: what 0 shows the baffle, what 1 hides it, and other values are
	 * ignored.
	 */
	private Handler baffleHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				showHideBaffle(true);
			} else if (msg.what == 1) {
				showHideBaffle(false);
			}
		};
	};
	
	@Override
	protected void requestData() {
		runRequest = true;
		QueryBXAuditListTask task = new QueryBXAuditListTask(getActivity(),
				mHandler, null);
		task.query(startIndex);
	}
	
	@Override
	protected void refreshList(boolean isShow) {
		// Loads once, when the view is ready, visible, idle and not yet loaded; for example, with
		// a request running (runRequest true), nothing happens unless isNeedRefreshList is true.
		if ((isPrepared && isVisible && !runRequest && !hasLoadOnce) || isNeedRefreshList) {
			startIndex = 0;
			if (isShow) {
				showRefreshView();
			}
			requestData();
		}
	}
	
	private class OnEmptyListListener implements OnEmptyList {
		@Override
		public void onEmptyList() {
			showErrorPage();
		}
	}
	
	@SuppressWarnings("unchecked")
	private void updataView(ArrayList<BaoXiaoBean> list, boolean hasmore) {
		// A reply can arrive after the view is gone; it is dropped then.
		if(mListView == null){
			return ;
		}
		mListView.setPullLoadEnable(hasmore);
		// startIndex 0 means the first page, so the list from the reply becomes mList itself
		// rather than being merged.
		if (startIndex == 0) {
			mList = list;
			if (adapter == null) {
				// With no activity no adapter can be built, so the update stops here.
				if(getActivity() == null){
					return;
				}
				adapter = new BXAuditAdapter(getActivity(), mList,
						baffleHandler, new OnEmptyListListener());
			} else {
				adapter.setList(mList);
			}
			mListView.setAdapter(adapter);
		} else {
			// Later pages are appended to mList; an existing adapter only needs to be told the
			// data changed.
			mList.addAll(list);
			if (adapter == null) {
				if(getActivity() == null){
					return;
				}
				adapter = new BXAuditAdapter(getActivity(), mList,
						baffleHandler,
						new OnEmptyListListener());
				mListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
		// The error page also serves as the empty state when the merged list has no items.
		if (mList.size() == 0) {
			showErrorPage();
		}else{
			showListView();
		}
		onFinishLoad();
	}
	
	/**
	 * Removes only the first entry whose id equals id, skipping null entries; null or empty id
	 * does nothing, and the adapter is notified whether or not a match was found.
	 */
	public void removeById(String id){
		if (TextUtils.isEmpty(id)) {
			return;
		}
		for(int i=0; i< mList.size(); i++){
			if(mList.get(i) != null && id.equals(mList.get(i).id)){
				mList.remove(i);
				if(mList.size() == 0){
					showErrorPage();
				}
				break;
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
}
