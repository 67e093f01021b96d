/*
 * Base for paged list fragments: it builds an XListView with pull-to-refresh and load-more, an
 * error panel, and a sliding refresh banner, and leaves requestData and refreshList to subclasses.
 * runRequest keeps requests from overlapping: the list listener and the error-panel tap only start
 * work while it is false, and onFinishLoad clears it. Load-more sets startIndex to the number of
 * rows already held, so the next page continues after them. onCreate must run before initUI,
 * because it loads the animations the banner uses.
 */
package com.cyvonia.cam.android.fecolibrary.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.cyvonia.cam.android.fecolibrary.bean.BookBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;

import java.util.ArrayList;

public abstract class BaseBorrowHistoryFragment extends Fragment
{
	protected CAMApp mApp;
	protected XListView mListView;
	private Animation showAction, hiddenAction;
	private RelativeLayout refreshLayout;
	protected LinearLayout layout_error;
	/**
	 * Holds every row loaded so far; its size becomes the offset for the next page.
	 */
	protected ArrayList<BookBean> dataList = new ArrayList<BookBean> ();
	/**
	 * Offset of the page being requested; 0 means a fresh load that replaces the list.
	 */
	protected int startIndex = 0;
	protected boolean runRequest = false;
	/**
	 * Shown as the list's last refresh time; it starts at creation time until a subclass stores a
	 * response time.
	 */
	protected long serverTime = System.currentTimeMillis ();
	protected ProgressDialog progressDialog;

	@Override public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		mApp = (CAMApp) getActivity ().getApplication ();
		progressDialog = new ProgressDialog(getActivity()) ;
		progressDialog.setMessage ("请求中...");

		showAction = AnimationUtils.loadAnimation (getActivity () , R.anim.slide_top_in);
		hiddenAction = AnimationUtils.loadAnimation (getActivity () , R.anim.slide_top_out);
	}

	protected View initUI (LayoutInflater inflater , ViewGroup container)
	{

		View view = inflater.inflate (R.layout.fragment_list , container , false);

		int screenWidth = getResources ().getDisplayMetrics ().widthPixels;

		mListView = (XListView) view.findViewById (R.id.listview);
		refreshLayout = (RelativeLayout) view.findViewById (R.id.refreshLayout);
		layout_error = (LinearLayout) view.findViewById (R.id.layout_error);

		mListView.setXListViewListener (new ListViewListener ());
		// Load-more starts enabled; subclasses can turn it off when the server reports no further
		// pages.
		mListView.setPullLoadEnable (true);
		mListView.setDividerHeight (0);

		layout_error.setOnClickListener (new View.OnClickListener()
		{
			@Override public void onClick (View v)
			{
				// A tap on the error panel retries only when no request is already running.
				if (!runRequest)
				{
					showRefreshView ();
					refreshList ();
				}
			}
		});

		return view;
	}

	protected void onFinishLoad ()
	{
		// Both the header and footer indicators are stopped, whichever one started the load, and
		// the refresh time is stamped from serverTime.
		mListView.stopRefresh ();
		mListView.stopLoadMore ();
		mListView.setRefreshTime (DateFormatUtil.LEAVE_FULL_FORMATE.format (serverTime));
		runRequest = false;
		// The banner is hidden only when isShown reports it on screen, so the hide animation does
		// not start on an already hidden banner.
		if (refreshLayout.isShown ())
		{
			hideRefreshView ();
		}
	}

	protected void showErrorPage ()
	{
		if (mListView != null)
		{ mListView.setVisibility (View.GONE); }
		if (layout_error != null)
		{ layout_error.setVisibility (View.VISIBLE); }
	}

	protected void showListView ()
	{
		if (mListView != null)
		{ mListView.setVisibility (View.VISIBLE); }
		if (layout_error != null)
		{ layout_error.setVisibility (View.GONE); }
	}

	protected void showRefreshView ()
	{
		if (refreshLayout != null)
		{
			refreshLayout.setVisibility (View.VISIBLE);
			refreshLayout.startAnimation (showAction);
		}
	}

	protected void hideRefreshView ()
	{
		if (refreshLayout != null)
		{
			refreshLayout.setVisibility (View.GONE);
			refreshLayout.startAnimation (hiddenAction);
		}
	}

	protected abstract void requestData ();

	protected abstract void refreshList ();

	protected class ListViewListener implements XListView.IXListViewListener
	{
		@Override public void onRefresh ()
		{
			// Refresh does not set runRequest here; refreshList in the subclass resets the offset
			// and marks the request as running.
			if (!runRequest)
			{
				refreshList ();
			}
		}

		@Override public void onLoadMore ()
		{
			if (!runRequest)
			{
				// The flag is set before the request starts, so repeated footer pulls are ignored;
				// for example, with 20 rows held, startIndex becomes 20.
				runRequest = true;
				startIndex = dataList.size ();
				requestData ();
			}
		}
	}
}
