/*
 * Pages through shift-change requests for an audit screen and shows them through
 * ChangeShiftListAdapter. It loads either a to-do list or a list filtered by the type argument.
 * onCreateView reads the fragment arguments and reuses one root view across re-creations.
 * refreshList loads only once the view is prepared and visible, no request is in flight and
 * nothing has loaded yet, unless isNeedRefreshList forces a load. Replies arrive in mHandler,
 * which clears runRequest and passes results to updataView; page 0 replaces the list and later
 * pages append. A second task fetches the audit badge count and asks the hosting activity to
 * redraw its tab badge.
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
import com.cyvonia.cam.android.schedulemanager.activity.ShiftAuditFragmentActivity;
import com.cyvonia.cam.android.schedulemanager.adapter.ChangeShiftListAdapter;
import com.cyvonia.cam.android.schedulemanager.model.ChangeShift;
import com.cyvonia.cam.android.schedulemanager.task.ChangeShiftListTask;
import com.cyvonia.cam.android.schedulemanager.task.TodoChangeShiftListTask;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;

public class ScheduleAuditPageFragment extends BasePageListFragment<ChangeShift> {
	private View mView;
    /**
     * Arguments key that makes requestData load the to-do list instead of the typed audit list.
     */
    public static final String IS_TODO = "is_todo";
	private boolean isPrepared;
	/**
	 * Set from outside to force the next refreshList. Only a successful load clears it.
	 */
	public boolean isNeedRefreshList = false;
	private int type;
	private boolean isTodo;
	
	private ChangeShiftListAdapter scheduleListAdapter;
	private boolean isRequestBadge = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNeedRefreshList = false;
    }
    
    @Override
	public View onCreateView(LayoutInflater inflator, ViewGroup group, Bundle bundle) {
    	// The arguments Bundle is required, because the getInt call on it would throw if it were
    	// null.
    	Bundle bd = getArguments();
		type = bd.getInt("type", 0);
		isRequestBadge = bd.getBoolean("is_request_badge", false);
		isTodo = bd.getBoolean(IS_TODO);
		// On re-creation the cached view is detached from its old parent first, since Android
		// throws IllegalStateException when a view that already has a parent is added to another
		// one.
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
		// Marks a request as in flight so refreshList will not start another. mHandler clears the
		// flag on any reply.
		runRequest = true;
		if(getActivity() != null){
			ChangeShiftListTask mTask = new ChangeShiftListTask(getActivity(), mHandler, null);
			// The to-do task takes no paging arguments. The audit list asks for pages of 20,
			// starting at startIndex.
			if (isTodo) {
			    TodoChangeShiftListTask task = new TodoChangeShiftListTask(getActivity(), mHandler, null);
			    task.getChangeShiftTodo();
			} else {
			    mTask.getChangeShiftAuditList(type, null, 20, startIndex);
			}
		}
	}
	
	@Override
	protected void refreshList(boolean showRefresh) {
		// For example, a first visible refresh with nothing loaded passes the check. A later
		// refresh after a load is skipped unless isNeedRefreshList is true.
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
			// Passes 12 to the count task; the list fragment passes 11 for its own badge.
			mTask.exe(12);
		}
	}

	private Handler showbadgeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The unaudit count is stored app-wide before the activity redraws its badge. The
			// redraw still runs if the Bundle is null.
			if (msg.what == 0) {
				Bundle bd = msg.getData();
				if(bd != null){
					CAMApp.getInstance().setChangeShiftAuditApproval(bd.getInt("unaudit"));
				}
				setTabBadge();
			}
		}
	};
	
	public void setTabBadge() {
		if(getActivity() != null && getActivity() instanceof ShiftAuditFragmentActivity) {
			((ShiftAuditFragmentActivity)getActivity()).setTabBadge();
		}
	}
	
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			ArrayList<ChangeShift> list;
			// Cleared for every message code, including codes not handled below, so a new request
			// can start.
			runRequest = false;
			switch(msg.what) {
			// list loaded
			case 0:
				// Marking the list as loaded keeps later refreshList calls from reloading unless
				// forced.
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
			// Same error display as case 2, but with no message shown.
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
			// Message code 0 shows the baffle, 1 hides it, and other codes are ignored.
			if(msg.what == 0) {
				showHideBaffle(true);
			} else if(msg.what == 1) {
				showHideBaffle(false);
			}
		}
	};
	
	private void updataView(ArrayList <ChangeShift> mList, boolean hasmore) {
		// Pull-to-load-more stays enabled only while the server reports more pages.
		mListView.setPullLoadEnable(hasmore);
        // Page 0 replaces the shared list. Later pages append to it, so with startIndex 20 a reply
        // of 20 items grows the list from 20 to 40.
        if (startIndex == 0) {
            this.mList = mList;
            if (scheduleListAdapter == null) {
                // If the activity is gone, the method returns before onFinishLoad and before the
                // empty or list view is chosen.
                if (getActivity() == null) {
                    return;
                }
                scheduleListAdapter = new ChangeShiftListAdapter(getActivity(),
                        this.mList, mListView, new OnEmptyListListener(), baffleHandler,true);
                // Type 3 puts the adapter in its CC2Me mode.
                scheduleListAdapter.setCC2Me(type == 3);
            } else {
                scheduleListAdapter.setList(this.mList);
            }
            mListView.setAdapter(scheduleListAdapter);
        } else {
            // Appending to the list the adapter already holds means notifyDataSetChanged is enough
            // to show the new page.
            this.mList.addAll(mList);
            if (scheduleListAdapter == null) {
                if (getActivity() == null) {
                    return;
                }
                scheduleListAdapter = new ChangeShiftListAdapter(getActivity(),
                        this.mList, mListView, new OnEmptyListListener(), baffleHandler, true);
                scheduleListAdapter.setCC2Me(type == 3);
				mListView.setAdapter(scheduleListAdapter);
            } else {
                scheduleListAdapter.notifyDataSetChanged();
            }
        }
        // Set after every load so the adapter follows the current type; type 2 turns the total
        // model on.
        scheduleListAdapter.isOnTotalModel = (type == 2);
        
		// An empty result shows the error page instead of the list.
		if(this.mList.size() == 0){
			showErrorPage();
		} else {
			showListView();
		}
		onFinishLoad();
	}
	
	/**
	 * The adapter holds the same list object as mList. If updateItemState removed the item, the
	 * size check here sees it and shows the error page.
	 */
	public void updateAuditState(String id, int state, String staffId) {
	    if (scheduleListAdapter != null) {
	        scheduleListAdapter.updateItemState(id, state, staffId);
	        if (mList != null && mList.size() == 0){
				showErrorPage();
			}
	    }
	}
	
	/**
	 * Removes only the first entry whose id matches. Entries with a null id or a null slot are
	 * skipped.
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
	 * Unlike refreshList, this reloads from page 0 with no checks on visibility or requests in
	 * flight.
	 */
	public void refresh(){
		startIndex = 0;
		showRefreshView();
		requestData();
	}
	
	/**
	 * Passed to the adapter so that it can switch the page to the error view.
	 */
	private class OnEmptyListListener implements OnEmptyList {

		@Override
		public void onEmptyList() {
			showErrorPage();
		}
		
	}
}
