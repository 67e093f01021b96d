/*
 * Shows a paged list of RuleChange items loaded through RuleChangeTask. refreshList decides
 * whether to load, and requestData queries from startIndex. mHandler takes the reply and passes it
 * to updataView, which replaces or extends mList and shows either the list or the error page.
 * runRequest, startIndex and mList are inherited state shared by these steps, and removeById drops
 * one entry without reloading.
 */
package com.cyvonia.cam.android.needdealt.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.rulechange.adapter.RuleChangeAdapter;
import com.cyvonia.cam.android.rulechange.bean.RuleChange;
import com.cyvonia.cam.android.rulechange.task.RuleChangeTask;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;

public class RuleChangeFragment extends BasePageListFragment<RuleChange> {
    
    /**
     * Kept across view recreation, so the same inflated layout and list state are returned each
     * time.
     */
    private View mView;
    private RuleChangeAdapter adapter;
    /**
     * When true, refreshList reloads whatever the other flags say; onCreate resets it to false.
     */
    public boolean isNeedRefreshList = false;

    /**
     * Set once a view exists; refreshList loads nothing before that.
     */
    private boolean isPrepared;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNeedRefreshList = false;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (mView != null) {
            // A view can have only one parent, and Android throws when adding a view that still
            // has one, so the cached view is detached first.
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
    protected void requestData() {
        // Set before the query so refreshList starts no second request until mHandler clears the
        // flag.
        runRequest = true;
        new RuleChangeTask(getActivity(), mHandler, null).query(startIndex);
    }
    
    @Override
    protected void refreshList(boolean showRefreshView) {
        // && binds tighter than ||, so isNeedRefreshList alone starts a load, even while a request
        // is running.
        if (isPrepared && isVisible && !runRequest && !hasLoadOnce || isNeedRefreshList) {
            // Reset to the first page so updataView replaces the list instead of appending to it.
            startIndex = 0;
            if (showRefreshView) {
                showRefreshView();
            }
            requestData();
        }
    }

    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Cleared on success and failure alike, so the next refresh is not blocked.
            runRequest = false;
            if (msg.what == 0) {
                Bundle bundle = msg.getData();
                boolean hasmore = bundle.getBoolean("hasmore");
                ArrayList<RuleChange> list = (ArrayList<RuleChange>) msg.obj;
                updataView(list, hasmore);
            } else {
                showErrorPage();
                onFinishLoad();
                T.showShort(CAMApp.getInstance(), (String) msg.obj);
            }
            return true;
        }
    });
    
    private void updataView(ArrayList<RuleChange> list, boolean hasmore) {
        if (mListView == null) {
            return;
        }
        mListView.setPullLoadEnable(hasmore);
        // Page 0 replaces mList; later pages append, so 20 items followed by a page of 20 leaves
        // 40.
        if (startIndex == 0) {
            mList = list;
            if (adapter == null) {
                // Returns before onFinishLoad when the fragment has no activity to build the
                // adapter with.
                if (getActivity() == null) return;
                adapter = new RuleChangeAdapter(getActivity(), mList, baffleHandler);
            }
            else {
                adapter.setList(mList);
            }
            mListView.setAdapter(adapter);
        } else {
            mList.addAll(list);
            if (adapter == null) {
                if (getActivity() == null) return;
                adapter = new RuleChangeAdapter(getActivity(), mList, baffleHandler);
                mListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
        // The error page doubles as the empty view when the merged list has no entries.
        if (mList.size() == 0) {
            showErrorPage();
        } else {
            showListView();
        }
        onFinishLoad();
    }
    
    /**
     * Passed to the adapter: what 0 shows the baffle, what 1 hides it, and other codes are
     * ignored.
     */
    private Handler baffleHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                showHideBaffle(true);
            } else if (msg.what == 1) {
                showHideBaffle(false);
            }
        };
    };
    
    /**
     * Removes only the first entry whose id matches, skipping null entries; an empty or null id
     * changes nothing.
     */
    public void removeById(String id) {
        if (!TextUtils.isEmpty(id)) {
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i) != null && id.equals(mList.get(i).id)) {
                    mList.remove(i);
                    if (mList.size() == 0) {
                        showErrorPage();
                    }
                    break;
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    private class OnEmptyListListener implements OnEmptyList {

        @Override
        public void onEmptyList() {
            showErrorPage();
        }
    }
}
