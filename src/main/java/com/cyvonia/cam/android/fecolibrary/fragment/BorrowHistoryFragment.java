/*
 * Shows the user's borrow history in pages of 20, filtered by state, using BookTask.lendRecord and
 * the base class's paging. Responses reach mHandler: what 0 carries a list and a hasmore flag,
 * which updataView either uses to replace dataList (startIndex 0) or appends to it. Any other code
 * only shows the error page when nothing has been loaded yet. onResume starts a load when the list
 * is empty or isNeedRefreshList has been set from outside.
 */
package com.cyvonia.cam.android.fecolibrary.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.fecolibrary.adapter.BorrowHistoryAdapter;
import com.cyvonia.cam.android.fecolibrary.bean.BookBean;
import com.cyvonia.cam.android.fecolibrary.task.BookTask;
import com.cyvonia.cam.android.phone.CAMApp;

import java.util.ArrayList;

public class BorrowHistoryFragment  extends BaseBorrowHistoryFragment
{
	/**
	 * Set from outside to force a reload on the next onResume; it is cleared on each successful
	 * response.
	 */
	public boolean isNeedRefreshList;
	private BorrowHistoryAdapter adapter;
    /**
     * Sent to the server as the record filter; a change through setState takes effect with the
     * next request.
     */
    public int state = 0 ;
	private Handler mHandler = new Handler (new Handler.Callback()
	{
		@Override public boolean handleMessage (Message msg)
		{
			// Every message, including the cancel code 4 and error messages, clears the running
			// flag and stops the indicators.
			runRequest = false;
			onFinishLoad ();
			if (msg.what == 0)
			{
				isNeedRefreshList = false;

				Bundle data = msg.getData ();
				// BookTask's bundle carries only canadd and hasmore, so this falls back to the
				// current time.
				serverTime = data.getLong ("time" , System.currentTimeMillis ());
				// This local dataList hides the field; updataView reaches the field through
				// this.dataList.
				@SuppressWarnings("unchecked")
				ArrayList<BookBean> dataList = (ArrayList<BookBean>) msg.obj;
				boolean hasMore = data.getBoolean ("hasmore" , false);


				updataView (dataList, hasMore);
			}
			else
			{
				// On failure, rows that are already shown stay visible; the error page appears
				// only when nothing has been loaded.
				if (dataList.size () == 0)
				{
					showErrorPage ();
				}
			}
			return true;
		}
	});

	private View mView;

	@Override public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);

		mApp = (CAMApp) getActivity ().getApplication ();

		isNeedRefreshList = false;
	}

	@Override public View onCreateView (LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState)
	{
		// The view is kept across view recreation and detached from its old parent before it is
		// returned, because a view can have only one parent.
		if (mView != null)
		{
			ViewGroup parent = (ViewGroup) mView.getParent ();
			if (parent != null)
			{
				parent.removeView (mView);
			}
		}
		else
		{
			mView = initUI (inflater , container);
		}
		return mView;
	}

	public void setState (int state)
	{
		this.state = state;
	}

	@Override public void onResume ()
	{
		super.onResume ();
		if ((dataList.size () == 0 || isNeedRefreshList) && !runRequest)
		{
			showRefreshView ();
			refreshList ();
		}
	}

	@Override protected void requestData ()
	{
		runRequest = true;
		BookTask task = new BookTask (getActivity () , mHandler , null);
		// Asks for 20 records starting at startIndex, which is 0 after refreshList or the held row
		// count after load-more.
		task.lendRecord (state , 20 , startIndex);
	}

	@Override protected void refreshList ()
	{
		startIndex = 0;
		requestData ();
	}

	private void updataView(ArrayList<BookBean> dataList, boolean hasMore){
		mListView.setPullLoadEnable (hasMore);

		// A page at offset 0 replaces the held list with the received one instead of appending to
		// it.
		if (startIndex == 0)
		{

			this.dataList = dataList;
			if (adapter == null)
			{
				// The adapter is only created while attached to an activity; otherwise the data is
				// kept, and a later response creates the adapter.
				if (getActivity () != null)
				{
					adapter = new BorrowHistoryAdapter (getActivity () , this.dataList);
					mListView.setAdapter (adapter);
				}
			}
			else
			{
				adapter.updateList (this.dataList);
			}
		}
		else
		{
			// Appends the page and scrolls to its first row; for example, with 20 rows held and 20
			// more received, the selection moves to position 20.
			this.dataList.addAll (dataList);
			if (adapter == null)
			{

				if (getActivity () != null)
				{
					adapter = new BorrowHistoryAdapter (getActivity () , this.dataList);
					mListView.setAdapter (adapter);
					mListView.setSelection (startIndex);
				}
			}
			else
			{
				adapter.updateList (this.dataList);
				mListView.setSelection (startIndex);
			}
		}

		if (this.dataList.size () == 0)
		{
			showErrorPage ();
		}
		else
		{
			showListView ();
		}

		onFinishLoad ();
	}
}
