/*
 * Lists CustomerBean pages for the audit tab, requesting 20 items per GetListTask call with
 * list-kind argument 0 and the "type" argument. mHandler receives each result: a what of 0 brings
 * the items in obj plus a "hasmore" flag, and any other value brings a message string that is
 * shown as a toast over the error page. updataView replaces mList on a fresh load (startIndex 0)
 * or appends to it, then shows the list or the error page and calls onFinishLoad. The adapter
 * toggles the baffle through baffleHandler and reports emptiness through OnEmptyListListener.
 */
package com.cyvonia.cam.android.customeraudit.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.customeraudit.adapter.CAuditAdapter;
import com.cyvonia.cam.android.customeraudit.task.GetListTask;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;

public class CAuditFragment extends BaseCAuditFragment<CustomerBean> {
	public int type = 1;// 列表类型
	private CAuditAdapter adapter;
	private View mView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getArguments is dereferenced directly, so an arguments Bundle is required.
		Bundle extras = getArguments();
		type = extras.getInt("type", 0);
		isRequestAll = extras.getBoolean("extra_request_all", false);
		// Reuses the cached view after detaching it from its previous parent, since a view may
		// have only one parent.
		if (mView != null) {
			ViewGroup p = (ViewGroup) mView.getParent();
			if (p != null) {
				p.removeView(mView);
			}
		} else {
			mView = initUI(inflater, container);
			iv_none.setImageResource(R.drawable.no_data);
		}
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mList.size() == 0 || isNeedRefreshList) {
			if (!runRequest) {
				refreshList(true);
			}
		} 
	}

	@Override
	protected void requestData() {
		// Marks the request in flight; gesture callbacks and refreshList skip until mHandler
		// clears it.
		runRequest = true;
		GetListTask mGetListTask = new GetListTask(getActivity(), mHandler,
				null);
		mGetListTask.exe(20, startIndex, 0, type);
	}

	@Override
	protected void refreshList(boolean bol) {
		// A pending isNeedRefreshList forces the reload even when hidden, busy or already loaded.
		if ((isVisible && !runRequest && !hasLoadOnce) || isNeedRefreshList) {
			startIndex = 0;
			if (bol) {
				showRefreshView();
			}
			requestData();
		}
	}

	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Cleared first so that failures also unlock further requests.
			runRequest = false;
			switch (msg.what) {
			case 0:
				boolean hasMore = msg.getData().getBoolean("hasmore");
				ArrayList<CustomerBean> mList = (ArrayList<CustomerBean>) msg.obj;
				updataView(mList, hasMore);
				break;
			default:
				showErrorPage();
				onFinishLoad();
				String strInfo = (String) msg.obj;
				T.showShort(CAMApp.getInstance(), strInfo);
				break;
			}
			return true;
		}
	});

	/**
	 * A fresh load (startIndex 0) adopts the received list as mList; otherwise it is appended. For
	 * example, 20 items followed by a load-more of 15 leaves 35.
	 */
	private void updataView(ArrayList<CustomerBean> mList, boolean hasMore) {
		if (mListView == null) {
			return;
		}
		mListView.setPullLoadEnable(hasMore);
		if (startIndex == 0) {
			this.mList = mList;
			if (null == adapter) {
				// Without an activity no adapter can be built, so it returns before onFinishLoad.
				if(getActivity() == null){
					return;
				}
				adapter = new CAuditAdapter(getActivity(), this.mList, baffleHandler, new OnEmptyListListener());
			} else {
				adapter.setList(this.mList);
			}
			mListView.setAdapter(adapter);
		} else {
			this.mList.addAll(mList);
			if (null == adapter) {
				if(getActivity() == null){
					return;
				}
				adapter = new CAuditAdapter(getActivity(), this.mList, baffleHandler, new OnEmptyListListener());
				mListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}

		if (this.mList.size() == 0) {
			showErrorPage();
		} else {
			showListView();
		}
		onFinishLoad();
	}

	/**
	 * Deletes the first entry matching the audit id and shows the error page if none are left. An
	 * empty id does nothing.
	 */
	public void removeById(String id) {
		if (!StringUtil.isEmpty(id)) {
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i) != null
						&& id.equals(mList.get(i).getAuditId())) {
					mList.remove(i);
					if(mList.size() == 0){
						showErrorPage();
					}
					break;
				}
			}
			if (null != adapter) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Bypasses refreshList's guards and does not set runRequest. hideRefreshView runs right after
	 * the call is made rather than on the response.
	 */
	public void refresh(){
		startIndex = 0;
		showRefreshView();
		getMoreData();
		hideRefreshView();
	}
	
	/**
	 * Used by load-more and refresh. Unlike requestData, it does not set runRequest.
	 */
	@Override
	protected void getMoreData() {
		GetListTask mGetListContactor = new GetListTask(getActivity(), mHandler,
				null);
		mGetListContactor.exe(20, startIndex, 0, type);
	}

	private class OnEmptyListListener implements OnEmptyList {
		@Override
		public void onEmptyList() {
			showErrorPage();
		}
	}

	/**
	 * A what of 0 raises the baffle and 1 lowers it.
	 */
	private Handler baffleHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				showHideBaffle(true);
			} else if (msg.what == 1) {
				showHideBaffle(false);
			}
		}

	};
	
	public void notifyAdapterChanged() {
		if(adapter !=null){
			adapter.notifyDataSetChanged();
		}
	}

}
