/*
 * Shows one tab of entrust records as a paged list. requestData starts an EntrustListTask at
 * offset startIndex, asking for up to 20 rows, and the task's reply comes back through mHandler.
 * On success, mHandler hands the rows to updataView, which replaces the list when startIndex is 0
 * and appends otherwise. updataView then moves startIndex to the list size, so the next request
 * continues after the rows already shown.
 */
package com.cyvonia.cam.android.flowcenter.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.flowcenter.activity.EntrustListActivity;
import com.cyvonia.cam.android.flowcenter.adapter.EntrustListAdapter;
import com.cyvonia.cam.android.flowcenter.bean.Entrust;
import com.cyvonia.cam.android.flowcenter.task.EntrustListTask;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class EntrustListFragment extends BasePageListFragment<Entrust> {

    /**
     * Tab index taken from the "page" argument and sent to the task as its tag.
     */
    private int page;

    private EntrustListAdapter adapter = null;
    public boolean isNeedRefreshList = false;

    private boolean isPrepared;
    private View mView;
    private EntrustListActivity mActivity;

    /**
     * Rows asked for in each request, so a second page is requested at offset 20.
     */
    private int limit = 20;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNeedRefreshList = false;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        mActivity = (EntrustListActivity) getActivity();
        page = bundle.getInt("page");
        // The inflated view is kept when the fragment's view is recreated, and it is detached from
        // its old parent first because Android rejects adding a view that already has a parent.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        } else {
            mView = initUI(inflater, container);
        }

        // Lets refreshList start the first load once a view exists.
        isPrepared = true;
        return mView;
    }

    protected void requestData() {
        runRequest = true;
        EntrustListTask listTask = new EntrustListTask(getActivity(), mHandler,
                null);
        listTask.limit = limit;
        listTask.offset = startIndex;
        listTask.tag = page;
        listTask.query();
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            // Cleared for every reply so refreshList may start another request.
            runRequest = false;
            switch (msg.what) {
            case 0:
                hasLoadOnce = true;
                isNeedRefreshList = false;
                // The reply map carries the rows under "list" and whether more rows exist under
                // "hasmore".
                HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                ArrayList<Entrust> tempDatas = (ArrayList<Entrust>) map
                        .get("list");
                boolean hasMore = (Boolean) map.get("hasmore");
                updataView(tempDatas, hasMore);
                break;
            case 1:
                showErrorPage();
                onFinishLoad();
                if (getActivity() != null) {
                    if (msg.obj != null && msg.obj instanceof String) {
                        T.showShort(getActivity(),
                                (String) msg.obj);
                    }
                }
                break;
            // Code 4 shows the error page without a toast.
            case 4:
                showErrorPage();
                onFinishLoad();
                break;
            }
            return true;
        }
    });

    protected void refreshList(boolean show) {
        // && binds tighter than ||, so isNeedRefreshList alone forces a reload even while a
        // request runs or after data was loaded. Otherwise loading happens only once, when the
        // view is prepared, visible and idle.
        if (isPrepared && isVisible && !runRequest && !hasLoadOnce || isNeedRefreshList) {
            startIndex = 0;
            if (show) {
                showRefreshView();
            }
            requestData();
        }
    }

    private void updataView(ArrayList<Entrust> list, boolean hasMore) {
        mListView.setPullLoadEnable(hasMore);
        // Offset 0 means a fresh load, so the new rows replace mList instead of being added to it.
        if (startIndex == 0) {
            mList = list;
            if (adapter == null) {
                // With no attached activity no adapter can be built, so the method returns before
                // updating the page state or calling onFinishLoad.
                if (getActivity() == null) {
                    return;
                }
                adapter = new EntrustListAdapter(getActivity(), list,
                        mListView);
            } else {
                adapter.setList(mList);
            }
            mListView.setAdapter(adapter);
        } else {
            mList.addAll(list);
            if (adapter == null) {
                if (getActivity() == null) {
                    return;
                }
                adapter = new EntrustListAdapter(getActivity(), list,
                        mListView);
                mListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
        // Sets the next offset: after two pages of 20 rows, startIndex is 40.
        startIndex = mList.size();
        if (mList.size() == 0) {
            showErrorPage();
        } else {
            showListView();
        }
        onFinishLoad();
    }

    /**
     * Unlike refreshList, reloads from the first row without checking any flags.
     */
    public void refresh() {
        startIndex = 0;
        requestData();
    }
}
