/*
 * Paged list of WorkEntrustBean records with the same load cycle as WorkCommissionedFragment, but
 * DelegationListTask gets 0 as first argument. requestData loads from startIndex, mHandler hands
 * the reply to updataView, which replaces or appends rows and moves startIndex to the list size. A
 * MSG_CANCEL from the adapter calls setBaffLay(View.VISIBLE) on a host WorkEntrustListActivity and
 * runs DelegationCancelTask; cancelHandler sets it back to GONE and, on success, reloads this list
 * and asks the activity to refresh fragment 3. The adapter gets a flag that is true only for pages
 * 0 and 1, and a last flag of true.
 */
package com.cyvonia.cam.android.flowcenter.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.flowcenter.activity.WorkEntrustListActivity;
import com.cyvonia.cam.android.flowcenter.adapter.WorkEntrustListAdapter;
import com.cyvonia.cam.android.flowcenter.bean.WorkEntrustBean;
import com.cyvonia.cam.android.flowcenter.task.DelegationCancelTask;
import com.cyvonia.cam.android.flowcenter.task.DelegationListTask;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;

public class WorkEntrustFragment extends BasePageListFragment<WorkEntrustBean>
{
	/**
	 * Message code adapterHandler treats as a cancel request, with the entrust id in obj.
	 */
	public final static int MSG_CANCEL = 101;

	private WorkEntrustListAdapter adapter = null;

	private int page;
    private boolean isPrepared;
    private View mView;
	/**
	 * Public so other code can force the next refreshList to load; cleared once a load succeeds.
	 */
	public boolean isNeedRefreshList = false;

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
        // Needs arguments with an int under "page"; null arguments throw NullPointerException
        // here.
        page = getArguments().getInt("page");
        // A cached view still attached to an old parent is detached first, because adding a View
        // that has a parent throws IllegalStateException.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        } else {
            mView = initUI(inflater, container);
        }
        // Lets refreshList load only once the view exists.
        isPrepared = true;
        return mView;
    }

	@Override
	protected void requestData()
	{
		// Marks a request in flight so refreshList won't overlap it; mHandler clears it on every
		// reply.
		runRequest = true;
		// First argument 0 here, where WorkCommissionedFragment passes 1; then page and startIndex
		// as offset.
		new DelegationListTask(getActivity(), mHandler, null).exe(0, page,
				startIndex);
	}

	@Override
    protected void refreshList(boolean needShow) {
        // Reads as (prepared and visible and idle and never loaded) or isNeedRefreshList, because
        // && binds tighter than ||.
        if (isPrepared && isVisible && !runRequest && !hasLoadOnce || isNeedRefreshList) {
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
			// Cleared for every reply code, handled or not.
			runRequest = false;
			switch (msg.what)
			{
			case 0:
			{
				// Stops automatic reloads on later visibility changes and consumes the
				// forced-refresh flag.
				hasLoadOnce = true;
				isNeedRefreshList = false;
				ArrayList<WorkEntrustBean> list = (ArrayList<WorkEntrustBean>) msg.obj;

				boolean hasItem = false;
				if (msg.getData() != null)
				{
					// A missing "hasmore" key reads as false, turning load-more off.
					hasItem = msg.getData().getBoolean("hasmore");
				}
				updataView(list, hasItem);
				break;
			}
			// Failure: error page, end of loading, and a toast only when obj is a String and an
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
			// Code 4 fails silently with the error page.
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
				String entrustId = message.obj.toString();
				// The setBaffLay call is skipped when the host is another activity type.
				if (getActivity() instanceof WorkEntrustListActivity)
				{
					((WorkEntrustListActivity) getActivity()).setBaffLay(View.VISIBLE);
				}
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
			// Runs before the result check, so setBaffLay(GONE) undoes the VISIBLE for success and
			// failure alike.
			if (getActivity() instanceof WorkEntrustListActivity)
			{
				((WorkEntrustListActivity) getActivity()).setBaffLay(View.GONE);
			}
			if (message.what == 0)
			{
				T.showLong(getActivity(), "作废成功");
				refresh();
				// After a successful cancel, the host activity also refreshes fragment 3.
				if (getActivity() instanceof WorkEntrustListActivity)
				{
					((WorkEntrustListActivity) getActivity())
							.refreshFragment(3);
				}
			} else
			{
				T.showLong(getActivity(), message.toString());
			}
			return true;
		}
	});

	private void updataView(ArrayList<WorkEntrustBean> mList, boolean hasItem)
	{
		// mListView may be null if the reply arrives before the list UI exists.
		if (mListView != null)
		{
			mListView.setPullLoadEnable(hasItem);
		} else
		{
			// With nothing to show, hasLoadOnce is reset so refreshList may load again once the
			// view is ready.
			hasLoadOnce = false;
		}
		// Offset 0 means a fresh load that replaces mList; otherwise rows are appended.
		if (startIndex == 0)
		{
			this.mList = mList;
			if (adapter == null)
			{
				if (getActivity() == null)
				{
					return;
				}
				// Third argument is true only for pages 0 and 1, e.g. page 2 passes false; the
				// last argument is true, where WorkCommissionedFragment passes false.
				adapter = new WorkEntrustListAdapter(getActivity(),
						mList,
						page == 0 || page == 1,
						adapterHandler,
						true);
			} else
			{
				adapter.setList(this.mList);
			}
			if (mListView != null)
			{
				mListView.setAdapter(adapter);
			}
		} else
		{
			// Appended rows reach an existing adapter through notifyDataSetChanged.
			this.mList.addAll(mList);
			if (adapter == null)
			{
				if (getActivity() == null)
				{
					return;
				}
				adapter = new WorkEntrustListAdapter(getActivity(),
						mList,
						page == 0 || page == 1,
						adapterHandler,
						true);
				if (mListView != null)
				{
					mListView.setAdapter(adapter);
				}
			} else
			{
				adapter.notifyDataSetChanged();
			}
		}

		// Next offset is the total rows held, e.g. 20 then 15 more gives 35.
		startIndex = this.mList.size();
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
	 * Forces a reload from offset 0 regardless of visibility or a running request.
	 */
	public void refresh()
	{
		startIndex = 0;
		requestData();
	}

}
