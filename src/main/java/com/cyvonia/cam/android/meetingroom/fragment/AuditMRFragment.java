/*
 * Shows one paged list of audit records, chosen by the type argument, on top of the shared list
 * fragment base. Each load runs GetAuditListTask, and mHandler handles its replies. A success
 * reply carries a page and a has-more flag and goes to updataView. A failure reply carries text
 * that is shown as a toast next to the error page. startIndex decides whether a page replaces
 * mList (0) or is added to it. The adapter gets baffleHandler to show or hide the overlay, and an
 * empty-list callback that switches to the error page.
 */
package com.cyvonia.cam.android.meetingroom.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.meetingroom.adapter.MRAuditAdapter;
import com.cyvonia.cam.android.meetingroom.bean.MRAuditBean;
import com.cyvonia.cam.android.meetingroom.task.GetAuditListTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;

public class AuditMRFragment extends BasdAuditMRFragment<MRAuditBean> {
    private MRAuditAdapter adapter;
    public int type = 1;//0待我审批 ,1我已审批 ,2抄送我的;
    private View mView;
    /**
     * Every reply clears runRequest first, so a new request can start after a success or a
     * failure.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(android.os.Message msg) {
            runRequest = false;
            if (msg.what == 0) {
                // Despite the local name, this is the has-more flag that turns pull-to-load on or
                // off.
                boolean pagesize = msg.getData().getBoolean("hasmore");
                ArrayList<MRAuditBean> mList = (ArrayList<MRAuditBean>) msg.obj;
                updataView(mList, pagesize);
            } else {
                showErrorPage();
                onFinishLoad();
                T.showShort(CAMApp.getInstance(), (String) msg.obj);
            }
            return true;
        }
    });
    /**
     * A what of 0 shows the overlay and a what of 1 hides it; other codes are ignored.
     */
    private Handler baffleHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                showHideBaffle(true);
            } else {
                if (msg.what == 1) {
                    showHideBaffle(false);
                }
            }
        }
    };

    public AuditMRFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Read each time the view is created; a missing key gives 0, not the field's starting
        // value of 1.
        type = bundle.getInt("type", 0);
        isRequestAll = bundle.getBoolean("extra_request_all", false);
        // The view is built once and reused; when it is recreated it is first removed from its old
        // parent, because a view can have only one parent.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        } else {
            mView = initUI(inflater, container);
            iv_none.setImageResource(R.drawable.no_data);
        }
        return mView;
    }

    protected void requestData() {
        // Marks a request in flight so the base's pull and tap handlers do not start another one.
        runRequest = true;
        new GetAuditListTask(getActivity(), mHandler, null)
                .exe(20, startIndex, type);
    }


    protected void refreshList(boolean isFromReqData) {
        // Since && binds tighter than ||, isNeedRefreshList alone forces a reload from index 0.
        // Otherwise the fragment must be visible, idle and not yet loaded.
        if (isVisible
                && !runRequest
                && !hasLoadOnce || isNeedRefreshList) {
            startIndex = 0;
            // The banner is shown only for refreshes that do not come from a pull, because a pull
            // already shows the list header.
            if (isFromReqData) {
                showRefreshView();
            }
            requestData();
        }
    }

    private void updataView(ArrayList<MRAuditBean> listInfo, boolean hasLoadOnce) {
        if (mListView == null) {
            return;
        }
        // The second parameter is the has-more flag, not the field of the same name.
        mListView.setPullLoadEnable(hasLoadOnce);
        // Index 0 means a first page or a refresh: the page replaces mList and the adapter is set
        // on the list view again.
        if (startIndex == 0) {
            mList = listInfo;
            if (adapter == null) {
                // Without an attached activity no adapter can be built, so the method returns
                // before onFinishLoad runs.
                if (getActivity() == null)
                    return;
                adapter = new MRAuditAdapter(getActivity(), mList,
                        baffleHandler, new OnEmptyListListener());
            } else {
                adapter.setList(mList);
            }
            mListView.setAdapter(adapter);
        } else {
            // Later pages are added to the same list the adapter holds, so a change notice is
            // enough.
            mList.addAll(listInfo);
            if (adapter == null) {
                if (getActivity() == null)
                    return;
                adapter = new MRAuditAdapter(getActivity(), mList,
                        baffleHandler, new OnEmptyListListener());
                mListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
        // An empty list after merging shows the error page instead of the list.
        if (mList.size() == 0) {
            showErrorPage();
        } else {
            showListView();
        }
        onFinishLoad();
    }

    //显示没数据
    private class OnEmptyListListener implements OnEmptyList {
        @Override
        public void onEmptyList() {
            showErrorPage();
        }
    }

    /**
     * Removes the first record whose audit id matches, skipping null entries; a null or empty id
     * does nothing. The adapter is notified even when nothing matched.
     */
    public void removeById(String id) {
        if (!StringUtil.isEmpty(id)) {
            int size = mList.size();
            int position = -1;
            for (int i = 0; i < size; i++) {
                if (mList.get(i) != null && id.equals(mList.get(i).getAuditid())) {
                    position = i;
                    break;
                }
            }
            if (position != -1) {
                mList.remove(position);
                if (mList.size() == 0)
                    showErrorPage();
            }
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Restarts from index 0 through getMoreData, which, unlike requestData, leaves runRequest
     * unchanged. The banner is hidden right after the task starts.
     */
    public void refresh() {
        startIndex = 0;
        showRefreshView();
        getMoreData();
        hideRefreshView();

    }

    @Override
    protected void getMoreData() {
        new GetAuditListTask(getActivity(), mHandler, null)
                .exe(20, startIndex, type);
    }

    public void notifyAdapterChanged() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

}
