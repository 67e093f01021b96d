/*
 * Shows one tab of flow-center entries as a paged list loaded through FlowCenterListTask.
 * startIndex 0 replaces the rows, any other offset appends them, and startIndex then becomes the
 * list size. When the hosting FlowCenterListActivity has isFilter set, each request also carries
 * that activity's filter fields. The request time returned by a reply is sent with later requests
 * until refreshList or refresh clears it. Every reply hides the activity's baffler view, and
 * remove drops one row by id without reloading.
 */
package com.cyvonia.cam.android.flowcenter.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.flowcenter.activity.FlowCenterListActivity;
import com.cyvonia.cam.android.flowcenter.adapter.FlowCenterListAdapter;
import com.cyvonia.cam.android.flowcenter.bean.FlowCenterBean;
import com.cyvonia.cam.android.flowcenter.task.FlowCenterListTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class FlowCenterFragment extends BasePageListFragment<FlowCenterBean> {

    private int page;
    /**
     * A value of 0 means no request time is known. It is set from a reply's "reqtime" and reset to
     * 0 whenever loading restarts from the first row.
     */
    public long firestReqTime;
    private FlowCenterListActivity mActivity;

    private FlowCenterListAdapter adapter = null;
    public boolean isNeedRefreshList = false;

    private boolean isPrepared;
    private View mView;

    /**
     * Rows per request, so the third page is requested at offset 40.
     */
    private int limit = 20;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNeedRefreshList = false;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        mActivity = (FlowCenterListActivity) getActivity();
        // Tab index sent to the task as its tag.
        page = bundle.getInt("page");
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

    protected void requestData() {
        // Read again here, so filter values come from the activity attached now even when refresh
        // is called before onCreateView.
        mActivity = (FlowCenterListActivity) getActivity();
        runRequest = true;
        FlowCenterListTask listTask = new FlowCenterListTask(getActivity(),
                mHandler, null);
        listTask.limit = limit;
        listTask.offset = startIndex;
        listTask.tag = page;
        // Only a positive time is sent; otherwise the task's own reqTime is left unchanged.
        if (firestReqTime > 0) {
            listTask.reqTime = firestReqTime;
        }

        if (mActivity != null && mActivity.isFilter) {
            // -1 marks an unset bound, so only values above it are passed as start or end times.
            if (mActivity.startTime > -1) {
                listTask.starttime = mActivity.startTime;
            }

            if (mActivity.endTime > -1) {
                listTask.endtime = mActivity.endTime;
            }

            // Staff, state and function filters are sent only when the activity has chosen one.
            if (mActivity.staff != null) {
                listTask.staffid = mActivity.staff.getId();
            }
            if (mActivity.stateBean != null) {
                listTask.state = mActivity.stateBean.state;
            }

            if (mActivity.functionBean != null) {
                listTask.form = mActivity.functionBean;
            }
        }
        listTask.query();
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            runRequest = false;
            switch (msg.what) {
            case 0:
                hasLoadOnce = true;
                isNeedRefreshList = false;
                // The reply map holds the rows under "list", the more-rows flag under "hasmore"
                // and, optionally, the request time under "reqtime".
                HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                ArrayList<FlowCenterBean> tempDatas = (ArrayList<FlowCenterBean>) map
                        .get("list");
                boolean hasMore = (Boolean) map.get("hasmore");
                // A reply without "reqtime" keeps the earlier time.
                if (map.get("reqtime") != null) {
                    firestReqTime = (Long) map.get("reqtime");
                }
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
            // Runs after every message code, including ones the switch ignores, so the baffler is
            // hidden whenever a reply arrives.
            if (getActivity() != null) {
                ((FlowCenterListActivity) getActivity()).setBafflerVisible(false);
            }
            return true;
        }
    });

    protected void refreshList(boolean show) {
        // && binds tighter than ||, so isNeedRefreshList alone forces a reload. Otherwise this
        // loads only once, when the view is prepared, visible and no request runs.
        if (isPrepared && isVisible && !runRequest && !hasLoadOnce || isNeedRefreshList) {
            // Cleared together with startIndex so the first page is not sent an older request
            // time.
            firestReqTime = 0;
            startIndex = 0;
            if (show) {
                showRefreshView();
            }
            requestData();
        }
    }

    private void updataView(ArrayList<FlowCenterBean> list, boolean hasMore) {
        mListView.setPullLoadEnable(hasMore);
        if (startIndex == 0) {
            mList = list;
            if (adapter == null) {
                // Without an attached activity the method returns before the page state or
                // onFinishLoad is updated.
                if (getActivity() == null) {
                    return;
                }
                adapter = new FlowCenterListAdapter(getActivity(), list,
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
                adapter = new FlowCenterListAdapter(getActivity(), list,
                        mListView);
                mListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
        // Next offset, for example 20 rows plus 20 appended rows gives 40.
        startIndex = mList.size();
        if (mList.size() == 0) {
            showErrorPage();
        } else {
            showListView();
        }
        onFinishLoad();
    }

    public void remove(String id) {
        // A null or empty id leaves the list unchanged.
        if (!StringUtil.isEmpty(id)) {
            // The loop stops at the first matching id. The break also ends the for-each right
            // after the removal, since continuing to iterate an ArrayList after removing from it
            // can throw ConcurrentModificationException.
            for (FlowCenterBean bean : mList) {
                if (id.equals(bean.id)) {
                    mList.remove(bean);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Reloads from the first row with no request time, without the checks refreshList makes.
     */
    public void refresh() {
        startIndex = 0;
        firestReqTime = 0;
        requestData();
    }
}
