/*
 * Shows the mission list from CAMApp.missionList, the static list shared through CAMApp.
 * requestData runs NewMissionListTask with mHandler; on what 1 the list is read from
 * CAMApp.missionList, not from msg.obj, shown through updataView and passed to NeedDealtActivity,
 * and on what 0 the error page and a toast appear. getLocalData shows the same shared list without
 * sending a request, and refresh reloads without refreshList's guards. Pull-to-load is always
 * disabled because updataView always receives false, and getMoreData does nothing.
 */
package com.cyvonia.cam.android.needdealt.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.mission.fragment.MissionBasePageFragment;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.newmission.adapter.NewMissionListAdapter;
import com.cyvonia.cam.android.newmission.bean.NewMission;
import com.cyvonia.cam.android.newmission.task.NewMissionListTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;

public class MissionListFragment extends
		MissionBasePageFragment<NewMission> {
	private NewMissionListAdapter missionListAdapter;
	private int type;
	private boolean isPrepared;
	private View mView;
	/**
	 * Forces refreshList and getLocalData to run past their guards; a successful reply clears it.
	 */
	public boolean isNeedRefreshList = false;
	private boolean isRequestAll = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isNeedRefreshList = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Requires arguments; "type" and "extra_request_all" are read on every view creation.
		Bundle bundle = getArguments();
		type = bundle.getInt("type", 0);
		isRequestAll = bundle.getBoolean("extra_request_all",
				false);

		// A cached view must leave its old parent before it is returned, since a view can have
		// only one parent.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		} else {
			mView = initUI(inflater, container);
		}
		isPrepared = true;
		return mView;
	}

	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			runRequest = false;
			switch (msg.what) {
			case 0:
				// what 0 is the failure case here; the toast appears only when the fragment is
				// attached and msg.obj is a String.
				showErrorPage();
				onFinishLoad();
				if (getActivity() != null && msg.obj != null
						&& (msg.obj instanceof String)) {
					T.showShort(getActivity(), (String) msg.obj);
				}
				break;
			case 1:
				// Marking the load done and clearing the force flag keeps refreshList from
				// reloading until isNeedRefreshList is set again.
				hasLoadOnce = true;
				isNeedRefreshList = false;
				ArrayList<NewMission> list = new ArrayList<NewMission>();
				if (isRequestAll) {
					list = CAMApp.missionList;
					updataView(list, false);
				} else {
					list = CAMApp.missionList;
					updataView(list, false);
				}

				// The same list is handed to the activity, with the argument 12 passed as it
				// stands, only when the host is a NeedDealtActivity.
				if (getActivity() != null
						&& getActivity() instanceof NeedDealtActivity) {
					((NeedDealtActivity) getActivity()).setFunctionList(
							12, list);
				}
				break;
			default:
				break;
			}
			return true;
		}
	});
	/**
	 * what 0 shows the baffle and what 1 hides it.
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
		new NewMissionListTask(getActivity(), mHandler, null).exe();
	}

	@Override
	protected void getLocalData() {
		// Unlike refreshList, this ignores runRequest and hasLoadOnce; for example, with a request
		// pending it still redraws from CAMApp.missionList.
		if ((isPrepared && isVisible) || isNeedRefreshList) {
			startIndex = 0;
			pageindex = 0;
			showRefreshView();

			// The refresh view is hidden right after it is shown because no request is made; the
			// data is already local.
			hideRefreshView();
			ArrayList<NewMission> list = new ArrayList<NewMission>();
			if (isRequestAll) {
				list = CAMApp.missionList;
				updataView(list, false);
			} else {
				list = CAMApp.missionList;
				updataView(list, false);
			}
		}
	}

	@Override
	protected void refreshList(boolean isShow) {
		// The first load waits for a prepared, visible, idle fragment that has not loaded yet;
		// isNeedRefreshList bypasses all of these conditions.
		if ((isPrepared && isVisible && !runRequest && !hasLoadOnce)
				|| isNeedRefreshList) {
			startIndex = 0;
			pageindex = 0;
			if (isShow) {
				showRefreshView();
			}
			requestData();
		}
	}

	@Override
	protected void getMoreData() {
	}

	private class OnEmptyListListener implements OnEmptyList {

		@Override
		public void onEmptyList() {
			showErrorPage();
		}
	}

	private void updataView(ArrayList<NewMission> list, boolean hasmore) {
		// There is no null check on mListView here, so a view must already exist when this runs.
		mListView.setPullLoadEnable(hasmore);
		if (startIndex == 0) {
			mList = list;
			if (missionListAdapter == null) {
				if (getActivity() == null) {
					return;
				}
				// initAdapter builds the adapter over mList, stores it in missionListAdapter and
				// attaches it.
				initAdapter(missionListAdapter);
			} else {
				missionListAdapter.setList(mList);
			}
			mListView.setAdapter(missionListAdapter);
		} else {
			// For pages after the first, the items are appended to mList.
			mList.addAll(list);
			if (missionListAdapter == null) {
				if (getActivity() == null) {
					return;
				}
				initAdapter(missionListAdapter);
			} else {
				missionListAdapter.notifyDataSetChanged();
			}
		}
		// An empty list shows the error page in place of the list.
		if (mList.size() == 0) {
			showErrorPage();
		} else {
			showListView();
		}
		onFinishLoad();
	}

	private void initAdapter(NewMissionListAdapter adapter) {
		missionListAdapter = new NewMissionListAdapter(getActivity(), mList);
		mListView.setAdapter(missionListAdapter);
	}

	/**
	 * Removes the first mission whose id equals id; null or empty id does nothing.
	 */
	public void removeById(String id) {
		if (StringUtil.isEmpty(id)) {
			return;
		}
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i) != null && id.equals(mList.get(i).id)) {
				mList.remove(i);
				if (mList.size() == 0) {
					showErrorPage();
				}
				break;
			}
		}
		if (missionListAdapter != null) {
			missionListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Starts a request at once, without checking runRequest, hasLoadOnce or visibility.
	 */
	public void refresh() {
		startIndex = 0;
		pageindex = 0;
		showRefreshView();
		requestData();
	}

}
