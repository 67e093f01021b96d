/*
 * Shows a paged list of CustomerBean, fetching 20 items per GetListTask call with list-kind
 * argument 1 and the "type" argument as the list type. Results come back to mHandler: what 0
 * carries the list in obj and a "hasmore" flag in its data, and any other what carries an error
 * string. updataView then replaces or extends mList according to startIndex, chooses between the
 * list and the error page, and ends loading. The adapter reports back through baffleHandler and
 * OnEmptyListListener, and the host can edit the list with removeById or notifyAdapterChanged.
 */
package com.cyvonia.cam.android.customeraudit.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.customeraudit.activity.CApplyFragmentActivity;
import com.cyvonia.cam.android.customeraudit.adapter.CApplyAdapter;
import com.cyvonia.cam.android.customeraudit.task.GetListTask;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;

public class CApplyFragment extends BaseCAuditFragment<CustomerBean> {
	public int type = 1;// 列表类型
	private CApplyAdapter adapter;
	private View mView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments are read without a null check, so the fragment needs an arguments Bundle.
		Bundle extras = getArguments();
		type = extras.getInt("type", 0);
		isRequestAll = extras.getBoolean("extra_request_all", false);
		// The first inflated view is cached and reused; it is detached from its old parent first,
		// because Android rejects adding a view that already has a parent.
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
		// Reloads on resume when nothing is loaded or a refresh is flagged, unless a request is
		// already running.
		if (mList.size() == 0 || isNeedRefreshList) {
			if (!runRequest) {
				refreshList(true);
			}
		} 
	}

	@Override
	protected void requestData() {
		runRequest = true;
		GetListTask mGetListTask = new GetListTask(getActivity(), mHandler,
				null);
		mGetListTask.exe(20, startIndex, 1, type);
	}

	@Override
	protected void refreshList(boolean bol) {
		// isNeedRefreshList bypasses the visibility, in-flight and hasLoadOnce checks.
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
			// Cleared before the switch, so the error branch also re-enables requests.
			runRequest = false;
			switch (msg.what) {
			case 0:
				boolean hasMore = msg.getData().getBoolean("hasmore");
				ArrayList<CustomerBean> mList = (ArrayList<CustomerBean>) msg.obj;
				updataView(mList, hasMore);
				// After a successful load of type 2 or 0, this clears the host activity's tab
				// badge when the host is a CApplyFragmentActivity.
				if ((type == 2
						|| type == 0) &&
						getActivity() != null && 
						getActivity() instanceof CApplyFragmentActivity) {
					((CApplyFragmentActivity) getActivity()).tabBadgeClean();
				}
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
	 * The mList parameter shadows the field. For example, a fresh load with startIndex 0 and 20
	 * items replaces the field; a load-more at startIndex 20 with 20 more items appends them,
	 * giving 40.
	 */
	private void updataView(ArrayList<CustomerBean> mList, boolean hasMore) {
		if (mListView == null) {
			return;
		}
		mListView.setPullLoadEnable(hasMore);
		if (startIndex == 0) {
			this.mList = mList;
			if (null == adapter) {
				// Returns before onFinishLoad when detached from the activity, so the indicators
				// are not stopped on this path.
				if(getActivity() == null){
					return;
				}
				adapter = new CApplyAdapter(getActivity(), this.mList, baffleHandler, new OnEmptyListListener());
			} else {
				adapter.setList(this.mList);
			}
			// The adapter is set again even when it is reused, so the list is rebound to the new
			// data.
			mListView.setAdapter(adapter);
		} else {
			this.mList.addAll(mList);
			if (null == adapter) {
				if(getActivity() == null){
					return;
				}
				adapter = new CApplyAdapter(getActivity(), this.mList, baffleHandler, new OnEmptyListListener());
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
	 * Removes only the first item whose audit id matches and ignores an empty id. The adapter is
	 * notified even when nothing matched.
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
	 * Calls getMoreData directly, skipping refreshList's guards and runRequest. The refresh layout
	 * is hidden as soon as getMoreData returns, not when the response arrives.
	 */
	public void refresh(){
		startIndex = 0;
		showRefreshView();
		getMoreData();
		hideRefreshView();
	}
	
	/**
	 * Issues the same request as requestData but leaves runRequest unchanged; onLoadMore sets it
	 * beforehand.
	 */
	@Override
	protected void getMoreData() {
		GetListTask mGetListContactor = new GetListTask(getActivity(), mHandler,
				null);
		mGetListContactor.exe(20, startIndex, 1, type);
	}

	private class OnEmptyListListener implements OnEmptyList {
		@Override
		public void onEmptyList() {
			showErrorPage();
		}
	}

	/**
	 * Message what 0 shows the baffle and 1 hides it; any other value is ignored.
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
