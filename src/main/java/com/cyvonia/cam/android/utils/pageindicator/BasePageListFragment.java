/*
 * Base fragment for paged lists shown in an XListView. Subclasses supply refreshList and
 * requestData, and the base class routes pull-to-refresh, load-more, error-page taps and
 * visibility changes to them. The runRequest flag keeps requests from overlapping: onLoadMore sets
 * it before calling requestData, and onFinishLoad clears it, so a subclass must call onFinishLoad
 * when each request ends. A subclass must call initUI to inflate and wire the views; until then
 * the show and hide helpers do nothing, because they skip null views.
 */
package com.cyvonia.cam.android.utils.pageindicator;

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
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;

import java.util.ArrayList;

public abstract class BasePageListFragment<T> extends Fragment {

    protected XListView mListView;
    /**
     * Set by onLoadMore and cleared by onFinishLoad. While it is true, pull-to-refresh, load-more
     * and error-page taps are all ignored.
     */
    protected boolean runRequest = false;
    /**
     * Offset of the next page. onLoadMore sets it to mList.size(), so with 20 rows loaded the next
     * request starts at 20.
     */
    protected int startIndex = 0;
    // 是否已经请求过接口
    protected boolean hasLoadOnce = false;
    // 是否处于前景
    protected boolean isVisible;
    protected ArrayList<T> mList = new ArrayList<T>();
    protected boolean isRequestAll = false;
    private RelativeLayout refreshLayout;
    // 是否是加载更多
    protected boolean isLoadMore = false;
    protected LinearLayout layout_error;
    protected ImageView iv_none;
    protected TextView tv_explain;
    private Animation showAction;
    private Animation hiddenAction;
    private ProgressBar screenProgressBar;
    // 加载进度条时，黑屏
    protected RelativeLayout baffle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The animations are loaded here, before any view exists, so that showRefreshView and
        // hideRefreshView always have them to play.
        showAction = AnimationUtils.loadAnimation(getActivity(),
                R.anim.slide_top_in);
        hiddenAction = AnimationUtils.loadAnimation(getActivity(),
                R.anim.slide_top_out);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs the first load once the activity exists if the page was already marked visible.
        // setUserVisibleHint also calls refreshList(true), so a subclass can see this call more
        // than once.
        if (isVisible) {
            refreshList(true);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every switch to visible triggers refreshList(true). Becoming hidden only clears the flag
        // and starts no request.
        if (isVisibleToUser) {
            this.isVisible = true;
            refreshList(true);
        } else {
            isVisible = false;
        }
    }

    /**
     * Inflates fragment_list and binds the list, refresh banner, error page, baffle and progress
     * bars. It then attaches ListViewListener and enables pull-to-load.
     */
    protected View initUI(LayoutInflater inflater, ViewGroup container) {
        LayoutProportion layoutProportion;
        layoutProportion = CAMApp.getInstance().getProportion();
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        mListView = (XListView) view.findViewById(R.id.listview);
        refreshLayout = (RelativeLayout) view.findViewById(R.id.refreshLayout);
        ProgressBar progressBar = (ProgressBar) view
                .findViewById(R.id.fragment_progressbar);
        Helper.setProgressFor6(progressBar);
        layout_error = (LinearLayout) view.findViewById(R.id.layout_error);
        baffle = (RelativeLayout) view.findViewById(R.id.fragment_baffle);
        screenProgressBar = (ProgressBar) baffle
                .findViewById(R.id.progressBar1);
        Helper.setProgressFor6(screenProgressBar);
        tv_explain = (TextView) view.findViewById(R.id.sorry_textview);
        iv_none = (ImageView) view.findViewById(R.id.load_logo);

        // The empty-state icon is a square 2.5 times the title height, in integer math: titleH 40
        // gives 40*5/2 = 100 by 100.
        Helper.setHeightAndWidth(iv_none, layoutProportion.titleH * 5 / 2,
                layoutProportion.titleH * 5 / 2);

        mListView.setXListViewListener(new ListViewListener());
        mListView.setPullLoadEnable(true);
        mListView.setDivider(getResources().getDrawable(R.drawable.shepi_divider));
        mListView.setDividerHeight(DensityUtil.dip2px(getActivity(), 1));
        // A tap retries only when no request is running. It shows the refresh banner and clears
        // hasLoadOnce so that the retry counts as a first load.
        layout_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!runRequest) {
                    showRefreshView();
                    hasLoadOnce = false;
                    refreshList(true);
                }
            }
        });
        return view;
    }

    protected abstract void refreshList(boolean refreshFlag);

    protected abstract void requestData();

    /**
     * Pull-down clears hasLoadOnce and calls refreshList(false). Load-more skips refreshList and
     * calls requestData directly, with isLoadMore and runRequest set and startIndex at the current
     * row count.
     */
    protected class ListViewListener implements XListView.IXListViewListener {

        @Override
        public void onRefresh() {
            if (!runRequest) {
                hasLoadOnce = false;
                refreshList(false);
            }
        }

        @Override
        public void onLoadMore() {
            if (!runRequest) {
                isLoadMore = true;
                runRequest = true;
                startIndex = mList.size();
                requestData();
            }
        }
    };

    /**
     * Stops both the header and footer animations of XListView and clears runRequest so that new
     * gestures are accepted. This happens only once mListView exists. It also hides the refresh
     * banner if it is showing.
     */
    protected void onFinishLoad() {
        if (mListView != null) {
            mListView.stopRefresh();
            mListView.stopLoadMore();
            runRequest = false;
            if (refreshLayout.getVisibility() == View.VISIBLE) {
                hideRefreshView();
            }
        }
    }

    public interface OnEmptyList {
        public void onEmptyList();
    }

    /**
     * showErrorPage and showListView switch between the list and the error page, so only one of
     * them is visible at a time.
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
            // The view is set to GONE before the slide-out animation starts on it.
            refreshLayout.setVisibility(View.GONE);
            refreshLayout.startAnimation(hiddenAction);
        }
    }

    /**
     * Shows or hides the baffle overlay, which holds a full-screen progress bar. It does nothing
     * before initUI has set baffle.
     */
    protected void showHideBaffle(boolean ifShow) {
        if (ifShow) {
            if (baffle != null) {
                baffle.setVisibility(View.VISIBLE);
            }

        } else {
            if (baffle != null) {
                baffle.setVisibility(View.GONE);
            }
        }
    }
}
