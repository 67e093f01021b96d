/*
 * Base class for fragments that show a paged XListView with a refresh overlay, an empty or error
 * page and a blocking overlay. It holds the loaded list, the paging offset and the flags that
 * decide when subclasses load: isVisible, hasLoadOnce, runRequest and isNeedRefreshList.
 * setUserVisibleHint and onActivityCreated start the first load through the abstract getLocalData
 * and refreshList. ListViewListener turns pull-down and pull-up gestures into refreshList and
 * getMoreData calls. Subclasses must call initUI from onCreateView before the show and hide
 * helpers can do anything, since each helper checks its view for null.
 */
package com.cyvonia.cam.android.meeting.fragment;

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

public abstract class MeetBasePageFragment<T> extends Fragment {

    /**
     * Starts empty, so a fresh fragment counts as needing data in setUserVisibleHint.
     */
    protected ArrayList<T> mList = new ArrayList<T>();
    protected XListView mListView;
    /**
     * Guards against overlapping requests; it is set by the subclass's requestData or by
     * onLoadMore and cleared in onFinishLoad.
     */
    protected boolean runRequest = false;
    /**
     * Offset of the next page; 0 means the first page, and onLoadMore sets it to the number of
     * entries already loaded.
     */
    protected int startIndex = 0;
    protected int pageindex = 0;

    protected boolean hasLoadOnce = false;
    /**
     * True only when the page became visible while the list was empty or a refresh was pending; a
     * visible page whose list already has entries leaves it false.
     */
    protected boolean isVisible;
    protected LinearLayout layout_error;
    private RelativeLayout refreshLayout;

    protected RelativeLayout baffle;
    protected boolean isUpdateAllTodo = false;

    protected ImageView iv_none;

    protected TextView tv_explain;

    protected boolean isRequestAll = false;

    public boolean isNeedRefreshList = false;

    private Animation showAction;
    private Animation hiddenAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showAction = AnimationUtils.loadAnimation(getActivity(),
                R.anim.slide_top_in);
        hiddenAction = AnimationUtils.loadAnimation(getActivity(),
                R.anim.slide_top_out);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A visibility hint that arrived before the view existed is acted on here, once the
        // activity has been created.
        if (isVisible) {
            isUpdateAllTodo = true;
            refreshList(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Loads on becoming visible only when there is no data yet or a refresh was requested.
        // Hiding the page, or showing it with data already loaded, just clears isVisible.
        if ((isVisibleToUser && mList.size() == 0) || (isNeedRefreshList && isVisibleToUser)) {
            isVisible = true;
            // The flag is cleared before getLocalData runs, so a subclass that checks
            // isNeedRefreshList in refreshList sees false here; hasLoadOnce is reset instead.
            if (isNeedRefreshList) {
                hasLoadOnce = false;
            }
            isNeedRefreshList = false;
            getLocalData();
        } else {
            isVisible = false;
        }

    }

    protected View initUI(LayoutInflater inflater, ViewGroup container) {
        LayoutProportion p = CAMApp.getInstance().getProportion();
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        mListView = (XListView) view.findViewById(R.id.listview);
        refreshLayout = (RelativeLayout) view
                .findViewById(R.id.refreshLayout);
        ProgressBar fragment_progressbar = (ProgressBar) view
                .findViewById(R.id.fragment_progressbar);
        Helper.setProgressFor6(fragment_progressbar);
        layout_error = (LinearLayout) view.findViewById(R.id.layout_error);
        baffle = (RelativeLayout) view.findViewById(R.id.fragment_baffle);
        ProgressBar fragment_progressbar1 = (ProgressBar) baffle
                .findViewById(R.id.progressBar1);
        Helper.setProgressFor6(fragment_progressbar1);

        tv_explain = (TextView) view.findViewById(R.id.sorry_textview);
        iv_none = (ImageView) view.findViewById(R.id.load_logo);
        // The empty-state icon is a square two and a half title heights wide, with integer
        // division, so a titleH of 41 gives 205 / 2 = 102 pixels.
        Helper.setHeightAndWidth(iv_none, p.titleH * 5 / 2, p.titleH * 5 / 2);
        mListView.setXListViewListener(new ListViewListener());
        mListView.setPullLoadEnable(true);
        mListView.setDivider(getResources().getDrawable(R.drawable.shepi_divider));
        mListView.setDividerHeight(1);

        // Tapping the error page retries by clearing hasLoadOnce, so refreshList's load-once check
        // lets the request through.
        layout_error.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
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
        if (mListView != null) {
            mListView.stopRefresh();
            mListView.stopLoadMore();
        }
        runRequest = false;
        // The overlay is hidden and its exit animation played only when it is actually showing.
        if (refreshLayout != null && refreshLayout.getVisibility() == View.VISIBLE) {
            hideRefreshView();
        }
    }

    protected void showErrorPage() {
        if (mListView != null) {
            mListView.setVisibility(View.GONE);
        }
        if (layout_error != null){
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
            // The overlay is made visible before its slide-in animation starts.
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

    protected void showHideBaffle(boolean show) {
        if (show) {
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
     * Maps XListView gestures onto the abstract loading methods, ignoring any gesture while a
     * request is running.
     */
    protected class ListViewListener implements XListView.IXListViewListener {

        @Override
        public void onRefresh() {
            if (!runRequest) {
                hasLoadOnce = false;
                isUpdateAllTodo = false;
                // Setting this flag lets refreshList pass its guard even after a previous load.
                // refreshList(false) is then called, so the separate refresh overlay stays hidden
                // during a pull.
                isNeedRefreshList = true;

                refreshList(false);
            }
        }

        @Override
        public void onLoadMore() {

            if (!runRequest) {
                // Set here before getMoreData so a second pull-up cannot start another request;
                // with 20 entries loaded, the next page is requested from offset 20.
                runRequest = true;
                startIndex = mList.size();
                pageindex++;
                getMoreData();
            }
        }
    }

    protected abstract void refreshList(boolean needRefreshView);

    protected abstract void requestData();

    protected abstract void getLocalData();

    protected abstract void getMoreData();

    public interface OnEmptyList {
        void onEmptyList();
    }
}
