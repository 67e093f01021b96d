/*
 * Paged list of WorkEntrustBean records shown through WorkEntrustListAdapter and loaded by
 * DelegationListTask with 1 as first argument. requestData starts a load at startIndex; mHandler
 * receives the reply and updataView either replaces the list when startIndex is 0 or appends to
 * it, then moves startIndex to the list size for the next page. The adapter can post MSG_CANCEL to
 * adapterHandler, which runs DelegationCancelTask; cancelHandler reports the outcome and reloads
 * from the start on success. runRequest, hasLoadOnce, isVisible, startIndex, mList and mListView
 * come from BasePageListFragment and are shared by all these steps.
 */
package com.cyvonia.cam.android.flowcenter.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.flowcenter.adapter.WorkEntrustListAdapter;
import com.cyvonia.cam.android.flowcenter.bean.WorkEntrustBean;
import com.cyvonia.cam.android.flowcenter.task.DelegationCancelTask;
import com.cyvonia.cam.android.flowcenter.task.DelegationListTask;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;

public class WorkCommissionedFragment extends
		BasePageListFragment<WorkEntrustBean>
{
	/**
	 * Message code adapterHandler treats as a request to cancel one entrust, with its id in obj.
	 */
	public final static int MSG_CANCEL = 101;

	private WorkEntrustListAdapter adapter = null;

	private int page;
	/**
	 * Public so other code can force the next refreshList to reload; cleared once a load succeeds.
	 */
	public boolean isNeedRefreshList = false;
    /**
     * Becomes true once onCreateView has a view, so refreshList never loads before the UI exists.
     */
    private boolean isPrepared;
    /**
     * Root view kept across onCreateView calls so the list UI is built only once.
     */
    private View mView;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		isNeedRefreshList = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
        // Requires arguments holding an int under "page"; if getArguments() is null this throws
        // NullPointerException.
        page = getArguments().getInt("page");
        // A reused view still attached to an old parent is detached first, since adding a View
        // that already has a parent throws IllegalStateException.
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

	@Override
	protected void requestData()
	{
		// Set before the task starts so refreshList won't start an overlapping load; mHandler
		// clears it on every reply.
		runRequest = true;
		// Arguments are 1 (WorkEntrustFragment passes 0), the page from arguments, and startIndex
		// as the offset.
		new DelegationListTask(getActivity(), mHandler, null).exe(1, page,
				startIndex);
	}

	@Override
    protected void refreshList(boolean needShow) {
        // && binds tighter than ||, so this reads (prepared and visible and idle and never loaded)
        // or isNeedRefreshList; a pending isNeedRefreshList forces a load even while hidden or
        // while a request runs.
        if (isPrepared && isVisible && !runRequest && !hasLoadOnce || isNeedRefreshList) {
            // Reset to 0 so updataView replaces the list instead of appending to it.
            startIndex = 0;
            if(needShow){
                showRefreshView();
            }
            requestData();
        }
    }

	private Handler mHandler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			// Cleared for every reply, including codes not handled below, so a later refresh can
			// start.
			runRequest = false;
			switch (msg.what)
			{
			case 0:
			{
				// hasLoadOnce stops refreshList from reloading on later visibility changes; the
				// forced-refresh flag is consumed here.
				hasLoadOnce = true;
				isNeedRefreshList = false;
				ArrayList<WorkEntrustBean> list = (ArrayList<WorkEntrustBean>) msg.obj;

				boolean hasItem = false;
				if (msg.getData() != null)
				{
					// "hasmore" from the task decides whether pull-to-load-more stays on; a
					// missing key reads as false.
					hasItem = msg.getData().getBoolean("hasmore");
				}
				updataView(list, hasItem);
				break;
			}
			// Code 1 is a failure; a String in obj is shown as a short toast, only while an
			// activity is attached.
			case 1:
			{
				showErrorPage();
				onFinishLoad();
				if (getActivity() != null && msg.obj != null
						&& msg.obj instanceof String)
				{
					T.showShort(getActivity(), (String) msg.obj);
				}
				break;
			}
			// Code 4 shows the error page without a message; any other code only clears
			// runRequest.
			case 4:
			{
				showErrorPage();
				onFinishLoad();
				break;
			}
			}
			return true;
		}
	});

	final private Handler adapterHandler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(@NonNull Message message)
		{
			if (message.what == MSG_CANCEL)
			{
				// toString() on obj throws if the sender left obj null, so a cancel message must
				// carry the id.
				String entrustId = message.obj.toString();
				new DelegationCancelTask(getActivity(), cancelHandler, null)
						.exe(entrustId);
			}
			return true;
		}
	});

	final private Handler cancelHandler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(@NonNull Message message)
		{
			// what 0 means the cancel succeeded: toast, then reload from the first page; any other
			// code toasts message.toString().
			if (message.what == 0)
			{
				T.showLong(getActivity(), "作废成功");
				refresh();
			} else
			{
				T.showLong(getActivity(), message.toString());
			}
			return true;
		}
	});

	private void updataView(ArrayList<WorkEntrustBean> mList, boolean hasItem)
	{
		// Load-more is enabled only while the last reply reported more rows.
		mListView.setPullLoadEnable(hasItem);

		// startIndex 0 means a fresh load: the reply becomes mList and a new or reused adapter is
		// set on the list view.
		if (startIndex == 0)
		{
			this.mList = mList;

			if (adapter == null)
			{
				// Without an attached activity no adapter can be built, so it returns before
				// onFinishLoad.
				if (getActivity() == null)
				{
					return;
				}
				adapter = new WorkEntrustListAdapter(getActivity(),
						mList,
						false,
						adapterHandler,
						false);
			} else
			{
				adapter.setList(this.mList);
			}
			mListView.setAdapter(adapter);
		} else
		{
			// Later pages are appended to mList; an existing adapter is only told to redraw.
			this.mList.addAll(mList);

			if (adapter == null)
			{
				if (getActivity() == null)
				{
					return;
				}
				adapter = new WorkEntrustListAdapter(getActivity(),
						mList,
						false,
						adapterHandler,
						false);
				mListView.setAdapter(adapter);
			} else
			{
				adapter.notifyDataSetChanged();
			}
		}

		// Next offset is the row count so far: 20 rows from the first page plus 15 more gives 35
		// for the following request.
		startIndex = this.mList.size();
		// An empty list shows the error page instead of the list view.
		if (this.mList.size() == 0)
		{
			showErrorPage();
		} else
		{
			showListView();
		}
		onFinishLoad();
	}

	/**
	 * Reloads unconditionally from offset 0, skipping refreshList's visibility, runRequest and
	 * hasLoadOnce checks.
	 */
	public void refresh()
	{
		startIndex = 0;
		requestData();
	}

}
