/*
 * Shows a paged list of meeting-room audit entries (MRAuditBean). requestData launches
 * GetAuditListTask for the page at startIndex, with mHandler receiving the outcome. what 0
 * delivers the list and a "hasmore" flag to updataView, and any other value shows the error page
 * and a toast built from msg.obj. updataView swaps in a new mList on the first page, appends on
 * later ones, and creates MRAuditAdapter lazily with baffleHandler and an empty-list callback.
 * runRequest is set in requestData and cleared by mHandler, so refreshList skips while a load is
 * pending unless isNeedRefreshList overrides it.
 */
package com.cyvonia.cam.android.needdealt.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.meetingroom.adapter.MRAuditAdapter;
import com.cyvonia.cam.android.meetingroom.bean.MRAuditBean;
import com.cyvonia.cam.android.meetingroom.fragment.BasdAuditMRFragment;
import com.cyvonia.cam.android.meetingroom.task.GetAuditListTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;

public class MRAuditFragment extends BasePageListFragment<MRAuditBean> {
	private View mView;
	private MRAuditAdapter adapter;
	private boolean isPrepared;
	/**
	 * Forces refreshList to reload past its usual guards; onCreate resets it.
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
		// Reusing the cached view requires taking it out of its previous parent, because a view
		// can belong to only one parent.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		} else {
			mView = initUI(inflater, container);
		}
		// Lets refreshList proceed now that initUI has built the views.
		isPrepared = true;
		return mView;
	}
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Cleared on any reply so the next refreshList is not held back.
			runRequest = false;
			switch (msg.what) {
			case 0:
				boolean hasmore = msg.getData().getBoolean("hasmore");
				@SuppressWarnings("unchecked")
				ArrayList<MRAuditBean> list = (ArrayList<MRAuditBean>) msg.obj;
				updataView(list, hasmore);
				break;
			default:
				showErrorPage();
				onFinishLoad();
				// On failure msg.obj is cast to String for the toast text.
				T.showShort(CAMApp.getInstance(),
						(String) msg.obj);
				break;
			}
			return true;
		}
	});
	/**
	 * The adapter posts what 0 to show the baffle and what 1 to hide it; other values do nothing.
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
		GetAuditListTask task = new GetAuditListTask(getActivity(),
				mHandler, null);
		// The fixed arguments are passed unchanged; startIndex selects the page.
		task.exe(20, startIndex, 1);
	}
	
	@Override
	protected void refreshList(boolean isShow) {
		// Reloads only when prepared, visible, idle and not yet loaded; for example, isPrepared
		// false skips the load unless isNeedRefreshList is true.
		if ((isPrepared && isVisible && !runRequest && !hasLoadOnce) || isNeedRefreshList) {
			startIndex = 0;
			if (isShow) {
				showRefreshView();
			}
			requestData();
		}
	}
	
	private class OnEmptyListListener implements BasdAuditMRFragment.OnEmptyList {
		@Override
		public void onEmptyList() {
			showErrorPage();
		}
	}
	
	private void updataView(ArrayList<MRAuditBean> list, boolean hasmore) {
		// Guards against a reply that arrives after the list view has been released.
		if(mListView == null){
			return ;
		}
		mListView.setPullLoadEnable(hasmore);
		// Page zero replaces mList outright and reattaches the adapter to the list view.
		if (startIndex == 0) {
			mList = list;
			if (adapter == null) {
				if(getActivity() == null){
					return;
				}
				adapter = new MRAuditAdapter(getActivity(), mList,
						baffleHandler, new OnEmptyListListener());
			} else {
				adapter.setList(mList);
			}
			mListView.setAdapter(adapter);
		} else {
			// Later pages grow mList in place; a new adapter is built only if none exists yet.
			mList.addAll(list);
			if (adapter == null) {
				if(getActivity() == null){
					return;
				}
				adapter = new MRAuditAdapter(getActivity(), mList,
						baffleHandler,
						new OnEmptyListListener());
				mListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
		// When nothing remains to show, the error page is displayed instead.
		if (mList.size() == 0) {
			showErrorPage();
		}else{
			showListView();
		}
		onFinishLoad();
	}
	
	public void removeById(String id){
		if (TextUtils.isEmpty(id)) {
			return;
		}
		for(int i=0; i< mList.size(); i++){
			// Compares against getAuditid and removes only the first match, skipping null entries.
			if(mList.get(i) != null && id.equals(mList.get(i).getAuditid())){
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
