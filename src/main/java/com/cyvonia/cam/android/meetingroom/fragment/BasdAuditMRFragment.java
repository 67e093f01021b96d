/*
 * Abstract base for a paged, pull-to-refresh list fragment of items of type T. It inflates the
 * shared list layout, holds the list, error page, refresh banner and overlay views, and keeps the
 * paging state. Showing the fragment, activity creation, a tap on the error page and a pull all
 * send a load to the subclass's refreshList. Scrolling to the end sets startIndex to the current
 * item count and calls getMoreData. runRequest marks a request in flight and is cleared by
 * onFinishLoad, which the subclass calls when a reply is handled.
 */
package com.cyvonia.cam.android.meetingroom.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;

import java.util.ArrayList;

public abstract class BasdAuditMRFragment<T> extends Fragment {
    protected XListView mListView;
    protected LinearLayout layout_error;
    protected ImageView iv_none;
    protected TextView tv_explain;
    protected RelativeLayout baffle;
    private RelativeLayout refreshLayout;
    private Animation showAction;
    private Animation hiddenAction;
    /**
     * True while a request is in flight; it stops pulls, load-more and error-page taps from
     * starting a second load.
     */
    protected boolean runRequest = false;
    protected boolean isVisible;
    /**
     * Offset of the next page; 0 means the page replaces the list instead of being added to it.
     */
    protected int startIndex = 0;
    protected int pageindex = 0;
    protected boolean hasLoadOnce = false;
    protected ArrayList<T> mList = new ArrayList<T>();
    protected boolean isUpdateAllTodo = false;
    protected boolean isRequestAll = false;
    public boolean isNeedRefreshList=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both animations are loaded once here and reused by the banner show and hide helpers.
        showAction = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_in);
        hiddenAction = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_out);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the fragment is already marked visible, it loads now and shows the banner.
        if (isVisible) {
            isUpdateAllTodo = true;
            refreshList(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        // Refreshes when the fragment is shown with an empty list, or shown with a pending
        // refresh. The flag is cleared before refreshList runs, so the subclass's check sees it as
        // false.
        if ((isVisibleToUser && mList.size() == 0) || (isNeedRefreshList && isVisibleToUser)) {
            isNeedRefreshList=false;
            refreshList(true);
        }
    }

    protected View initUI(LayoutInflater inflater,
                          ViewGroup container) {
        LayoutProportion proportion = CAMApp.getInstance().getProportion();
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        mListView = (XListView) view.findViewById(R.id.listview);
        refreshLayout = (RelativeLayout) view.findViewById(R.id.refreshLayout);
        ProgressBar pb = (ProgressBar) view.findViewById(R.id.fragment_progressbar);
        Helper.setProgressFor6(pb);
        layout_error = (LinearLayout) view.findViewById(R.id.layout_error);
        baffle = (RelativeLayout) view.findViewById(R.id.fragment_baffle);
        tv_explain = (TextView) view.findViewById(R.id.sorry_textview);
        iv_none = (ImageView) view.findViewById(R.id.load_logo);

        // The empty-state image is a square 2.5 title heights wide. Multiplying before dividing
        // keeps the half: a title height of 45 gives 225/2 = 112.
        Helper.setHeightAndWidth(iv_none,
                proportion.titleH * 5 / 2,
                proportion.titleH * 5 / 2);

        mListView.setXListViewListener(new ListViewListener());
        // Pull-to-load starts on; the subclass turns it off when a reply reports no more pages.
        mListView.setPullLoadEnable(true);
        mListView.setDivider(this.getResources()
                .getDrawable(R.drawable.shepi_divider));
        mListView.setDividerHeight(1);
        layout_error.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retries only when no request is running, and resets hasLoadOnce so the
                // subclass's guard lets the reload through.
                if (!runRequest) {
                    showRefreshView();
                    hasLoadOnce = false;
                    isUpdateAllTodo = false;
                    refreshList(true);
                }
            }
        });

        return view;
    }

    protected void onFinishLoad() {
        // Ends both pull indicators and clears runRequest; the banner is hidden only if it is
        // showing, so its exit animation does not play again.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        runRequest = false;
        if (refreshLayout.getVisibility() == View.VISIBLE) {
            hideRefreshView();
        }
    }

    protected abstract void refreshList(boolean isFromReqData);

    protected abstract void requestData();

    protected abstract void getMoreData();

    /**
     * Only one of the error page and the list is visible at a time; the null checks allow calls
     * before initUI.
     */
    protected void showErrorPage() {
        if (mListView != null) {
            mListView.setVisibility(View.GONE);
        }
        if (layout_error != null) {
            layout_error.setVisibility(View.VISIBLE);
        }
    }

    protected void showListView() {
        if (mListView != null) {
            mListView.setVisibility(View.VISIBLE);
        }
        if (layout_error != null) {
            layout_error.setVisibility(View.GONE);
        }
    }

    protected void showRefreshView() {
        if (refreshLayout != null) {
            refreshLayout.setVisibility(View.VISIBLE);
            refreshLayout.startAnimation(showAction);
        }
    }

    protected void hideRefreshView() {
        if (refreshLayout != null) {
            refreshLayout.setVisibility(View.GONE);
            refreshLayout.startAnimation(hiddenAction);
        }
    }

    protected void showHideBaffle(boolean is) {
        if (is) {
            if (baffle != null) {
                baffle.setVisibility(View.VISIBLE);
            }
        } else {
            if (baffle != null) {
                baffle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Links XListView gestures to the subclass hooks.
     */
    protected class ListViewListener implements XListView.IXListViewListener {
        public ListViewListener() {
        }

        /**
         * A pull reloads from the start without the banner, because the list header already shows
         * progress.
         */
        public void onRefresh() {
            if (!runRequest) {
                hasLoadOnce = false;
                isUpdateAllTodo = false;
                refreshList(false);
            }
        }

        public void onLoadMore() {
            // runRequest is set before fetching, so repeated scroll events start only one request.
            // startIndex becomes the current count: holding 20 items gives offset 20.
            if (!runRequest) {
                runRequest = true;
                startIndex = mList.size();
                pageindex++;
                getMoreData();
            }
        }
    }

    /**
     * Callback for reporting that a list has become empty; AuditMRFragment gives its adapter one
     * that shows the error page.
     */
    public interface OnEmptyList {
        void onEmptyList();
    }
}
