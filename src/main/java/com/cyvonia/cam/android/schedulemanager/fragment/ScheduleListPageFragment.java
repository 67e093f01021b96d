/*
 * Pages through the user's shift-change requests of a given type and shows them through
 * ChangeShiftListAdapter. onCreateView reads the type and badge flag from the arguments and keeps
 * one root view across re-creations. refreshList loads only when the view is prepared and visible,
 * no request is running and nothing has loaded yet, unless isNeedRefreshList forces it. Replies
 * from ChangeShiftListTask come back through mHandler into updataView, which replaces the list for
 * page 0 and appends later pages. An optional badge request stores the pending confirmation count
 * and tells the hosting activity to redraw its badge.
 */
package com.cyvonia.cam.android.schedulemanager.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.remind.GetApplyRedCountTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.schedulemanager.activity.ChangeShiftFragmentActivity;
import com.cyvonia.cam.android.schedulemanager.adapter.ChangeShiftListAdapter;
import com.cyvonia.cam.android.schedulemanager.model.ChangeShift;
import com.cyvonia.cam.android.schedulemanager.task.ChangeShiftListTask;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;

public class ScheduleListPageFragment extends BasePageListFragment<ChangeShift>{

	private View mView;
	private boolean isPrepared;
	/**
	 * Public switch that forces the next refreshList to reload. Only a successful reply resets it.
	 */
	public boolean isNeedRefreshList = false;
	private int type;

	private ChangeShiftListAdapter scheduleListAdapter;
	
	private boolean isRequestBadge = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNeedRefreshList = false;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup group, Bundle bundle) {
    	// Arguments must be set before the view is created; a null Bundle would throw on getInt.
    	Bundle bd = getArguments();
		type = bd.getInt("type", 0);
		isRequestBadge = bd.getBoolean("is_request_badge", false);
		// A cached view is removed from its previous parent before being returned, because Android
		// refuses to add a view that still has a parent.
		if(mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if(parent != null) {
				parent.removeView(mView);
			}
		} else {
			mView = initUI(inflator, group);
		}
		isPrepared = true;
		return mView;
	}
	
	@Override
	protected void requestData() {
		// Blocks further refreshList loads until mHandler receives a reply.
		runRequest = true;
		if(getActivity() != null){
			ChangeShiftListTask mTask = new ChangeShiftListTask(getActivity(), mHandler, null);
			// Requests a page of 20 entries of the given type, starting at startIndex.
			mTask.getChangeShiftList(type, null, 20, startIndex);
		}
	}
	
	@Override
	protected void refreshList(boolean showRefresh) {
		// Loads only once, the first time the page is both prepared and visible with no request
		// running. Setting isNeedRefreshList bypasses all of these checks.
		if ((isPrepared && isVisible && !runRequest && !hasLoadOnce) || isNeedRefreshList) {
			startIndex = 0;
			if(showRefresh){
				showRefreshView();
			}
			requestData();
			if(isRequestBadge){
				requestBadge();
			}
		}
	}
	
	private void requestBadge(){
		if(getActivity() != null) {
			GetApplyRedCountTask mTask = new GetApplyRedCountTask(getActivity(), showbadgeHandler, null);
			// Passes 11; the audit fragment passes 12 for its count.
			mTask.exe(11);
		}
	}
	
	private Handler showbadgeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Stores the unaudit value as the app-wide affirm count, then asks the activity to
			// redraw its badge.
			if (msg.what == 0) {
				Bundle bd = msg.getData();
				if(bd != null){
					CAMApp.getInstance().setChangeShiftAffirmApproval(bd.getInt("unaudit"));
				}
				setTabBadge();
			}
		}
	};
	
	public void setTabBadge() {
		if(getActivity() != null && getActivity() instanceof ChangeShiftFragmentActivity) {
			((ChangeShiftFragmentActivity)getActivity()).setBadge();
		}
	}
	
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			ArrayList<ChangeShift> list;
			// Reset for every message so a failed or unknown reply does not block later loads.
			runRequest = false;
			switch(msg.what) {
			// list loaded
			case 0:
				// A successful load stops the automatic first-load path in refreshList.
				hasLoadOnce = true;
				isNeedRefreshList = false;
				Bundle bd = msg.getData();
				list = (ArrayList<ChangeShift>)msg.obj;
				boolean hasmore = bd.getBoolean("hasmore", false);
				updataView(list, hasmore);
				break;
			// request failed, message text in obj
			case 2: {
				showErrorPage();
				onFinishLoad();
				if (getActivity() == null) {
					break;
				}
				if (msg.obj == null) {
					break;
				}
				String msgs = (String) msg.obj;
				T.showShort(getActivity(), msgs);
				break;
			}
			// Same error path as case 2 without a message.
			case 4:
				showErrorPage();
				onFinishLoad();
				break;
			}
			return true;
		}
	});
	
	/**
	 * handler动态控制挡板显示 隐藏
	 * **/
	private Handler baffleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 0 shows the baffle, 1 hides it, and any other code does nothing.
			if(msg.what == 0) {
				showHideBaffle(true);
			} else if(msg.what == 1) {
				showHideBaffle(false);
			}
		}
	};
	
	private void updataView(ArrayList <ChangeShift> mList, boolean hasmore) {
		// More pages can be pulled only while hasmore is true.
		mListView.setPullLoadEnable(hasmore);
        // At startIndex 0 the reply becomes the whole list. Otherwise it is appended, so a second
        // page of 20 grows the list to 40.
        if (startIndex == 0) {
            this.mList = mList;
            if (scheduleListAdapter == null) {
                // Returns early when detached, leaving the loading state unfinished.
                if (getActivity() == null) {
                    return;
                }
                scheduleListAdapter = new ChangeShiftListAdapter(getActivity(),
                        this.mList, mListView, new OnEmptyListListener(), baffleHandler, false);
                // Type 3 enables the adapter's CC2Me mode.
                scheduleListAdapter.setCC2Me(type == 3);
            } else {
                scheduleListAdapter.setList(this.mList);
            }
            mListView.setAdapter(scheduleListAdapter);
        } else {
            this.mList.addAll(mList);
            if (scheduleListAdapter == null) {
                if (getActivity() == null) {
                    return;
                }
                scheduleListAdapter = new ChangeShiftListAdapter(getActivity(),
                        this.mList, mListView, new OnEmptyListListener(), baffleHandler, false);
                scheduleListAdapter.setCC2Me(type == 3);
                mListView.setAdapter(scheduleListAdapter);
            } else {
                scheduleListAdapter.notifyDataSetChanged();
            }
        }
		// An empty list shows the error page instead of the list.
		if(this.mList.size() == 0){
			showErrorPage();
		} else {
			showListView();
		}
		onFinishLoad();
	}
	
	/**
	 * Only the first matching id is removed. An empty id is ignored.
	 */
	public void removeById(String id) {
	    if (StringUtil.isEmpty(id)) {
	        return;
	    }
	    for (int i = 0; i < mList.size(); i++) {
	        if (mList.get(i) != null && id.equals(mList.get(i).getId())) {
	            mList.remove(i);
	            scheduleListAdapter.notifyDataSetChanged();
	            if (mList.size() == 0) {
	                showErrorPage();
	            }
	            break;
	        }
	    }
	}

	/**
	 * Forces a reload from the first page, skipping the checks in refreshList.
	 */
	public void refresh(){
		startIndex = 0;
		showRefreshView();
		requestData();
	}
	
	/**
	 * Lets the adapter switch this page to the error view when its list becomes empty.
	 */
	private class OnEmptyListListener implements OnEmptyList {

		@Override
		public void onEmptyList() {
			showErrorPage();
		}
		
	}
}
