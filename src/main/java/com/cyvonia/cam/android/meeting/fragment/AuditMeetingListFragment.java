/*
 * Shows a paged list of audit entries that GetAuditListTask loads in pages of 20, with the results
 * delivered to mHandler. The base class's visibility and pull gestures call refreshList and
 * getMoreData. refreshList resets startIndex to 0 and reloads the first page, while getMoreData
 * requests the next page from the offset the base class has set. mHandler either replaces the list
 * or appends a page to it, then switches between the list and the empty page. baffleHandler lets
 * the adapter show or hide the full-screen overlay.
 */
package com.cyvonia.cam.android.meeting.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.meeting.adapter.AuditMeetAdapter;
import com.cyvonia.cam.android.meetingroom.bean.MRAuditBean;
import com.cyvonia.cam.android.meetingroom.task.GetAuditListTask;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;

public class AuditMeetingListFragment extends MeetBasePageFragment<MRAuditBean> {
	private AuditMeetAdapter meetListAdapter;
	private View mView;
	private int type;
	private boolean isPrepared;
	public AuditMeetingListFragment() {

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// Read on every view creation and passed to each task call; it defaults to 0 when absent.
		type = bundle.getInt("type", 0);
		isRequestAll = bundle.getBoolean("extra_request_all", false);
		// The view is kept across onCreateView calls; it is detached from its old parent first,
		// because returning a view that still has a parent makes the framework throw
		// IllegalStateException.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		} else {
			mView = initUI(inflater, container);
			// Runs after initUI because initUI is what assigns iv_none and tv_explain.
			iv_none.setImageResource(R.drawable.no_meeting);
			initErrText();
		}
		isPrepared = true;
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Asks for a reload when nothing is shown or a refresh was requested, but refreshList
		// still applies its own visibility and load-once checks.
		if (mList.size() == 0 || isNeedRefreshList) {
            if (!runRequest){
            	refreshList(true);
            }
        }
	}

	private void initErrText() {
		tv_explain.setText("暂时还没有任何数据哦!");
	}

	@Override
	protected void requestData() {
		runRequest = true;
		
		new GetAuditListTask(getActivity(), mHandler, null).exe(20, startIndex, type);
	}

	@SuppressWarnings("unchecked")
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			// Cleared for both success and failure so later pulls and taps can start a new
			// request.
			runRequest = false;
			onFinishLoad();
			if (msg.what == 0) {
				hasLoadOnce = true;
				isNeedRefreshList = false;
				ArrayList<MRAuditBean> list = (ArrayList<MRAuditBean>) msg.obj;
				// An offset of 0 means a fresh first page that replaces the list; otherwise, for
				// example after onLoadMore set startIndex to 20, the page is appended to the 20
				// existing entries.
				if (startIndex == 0) {
					mList = list;
					if (meetListAdapter == null) {
						meetListAdapter = new AuditMeetAdapter(getActivity(), mList, baffleHandler);
						mListView.setAdapter(meetListAdapter);
					} else {
						meetListAdapter.setList(mList);
					}
				} else {
					mList.addAll(list);
					if (meetListAdapter == null) {
						meetListAdapter = new AuditMeetAdapter(getActivity(), mList, baffleHandler);
						mListView.setAdapter(meetListAdapter);
					} else {
						meetListAdapter.notifyDataSetChanged();
					}
				}
				// Pull-up loading stays enabled only while the task reports more pages; a missing
				// flag counts as no more.
				boolean hasmore = msg.getData().getBoolean("hasmore", false);
				mListView.setPullLoadEnable(hasmore);
				if (mList == null || mList.size() == 0) {
					showErrorPage();
				} else {
					showListView();
				}
			} else {
				// On failure the current list is kept, and the empty page appears only when there
				// is nothing to show.
				String errStr = (String) msg.obj;
				if (!TextUtils.isEmpty(errStr) && getActivity()!=null) {
					T.showShort(getActivity(), errStr);
				}
				if (mList == null || mList.size() == 0) {
					showErrorPage();
				}
			}
			return true;
		}
	});
	@Override
	protected void getLocalData() {
		refreshList(true);
	}
	
	@Override
	protected void refreshList(boolean needReflash) {
		// Loads only when the view exists, the page is visible, no request is running and nothing
		// has loaded yet, unless isNeedRefreshList forces a reload, which is how pull-to-refresh
		// gets past the other checks.
		if ((isPrepared && isVisible && !runRequest && !hasLoadOnce) || isNeedRefreshList) {
			startIndex = 0;
			if (needReflash) {
				showRefreshView();
			}
			requestData();
		}
	}

	public void removeById(String id) {
		if (!StringUtil.isEmpty(id)) {
			// Removes only the first entry whose audit id matches and skips null entries; stopping
			// after the removal avoids walking indices that have shifted.
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i) == null || !id.equals(mList.get(i).getAuditid()))
					continue;
				mList.remove(i);
				
				if (mList.size() == 0) {
					showErrorPage();
				}
				break;
			}
			if (meetListAdapter != null) {
				meetListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Unlike refreshList, this always reloads the first page, whatever the visibility,
	 * running-request or loaded-once flags say.
	 */
	public void refresh() {
		startIndex = 0;
		showRefreshView();
		requestData();
	}
	@Override
	protected void getMoreData() {
		// startIndex and runRequest were already set by ListViewListener.onLoadMore before this
		// call.
		requestData();
	}

	public void notifyAdapterChanged() {
		if (meetListAdapter != null) {
			meetListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Message 0 shows the overlay and 1 hides it; any other value is consumed without effect.
	 */
	private Handler baffleHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				showHideBaffle(true);
			} else if (msg.what == 1) {
				showHideBaffle(false);
			}
			return true;
		}
	});

}
