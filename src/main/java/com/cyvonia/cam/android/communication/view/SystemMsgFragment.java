/*
 * A list fragment for one type of system message, read from its "type" argument, loaded page by
 * page through SystemMsgListTask. Requests go out from requestData, and replies come back on
 * mHandler, which clears runRequest and feeds the parsed list to updataView. updataView either
 * replaces the list (when startIndex is 0) or appends to it, and then moves startIndex to the new
 * size for the next page. Load is lazy: refreshList only fires once the view exists and is
 * visible, unless isNeedRefreshList forces it.
 */
package com.cyvonia.cam.android.communication.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.communication.activity.MsgListActivity;
import com.cyvonia.cam.android.communication.adapter.MsgAdapter;
import com.cyvonia.cam.android.communication.bean.ActionBean;
import com.cyvonia.cam.android.communication.bean.Msgbean;
import com.cyvonia.cam.android.communication.task.SystemMsgListTask;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class SystemMsgFragment extends
        BasePageListFragment<Msgbean> {

    private MsgAdapter adapter = null;

    private int type;
    private View mView;
    private MsgListActivity mActivity;
    public boolean isNeedRefreshList = false;
    private boolean isPrepared;
    /**
     * Page size sent with each request.
     */
    private int limit = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNeedRefreshList = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Bundle args = getArguments();
        mActivity = (MsgListActivity) getActivity();
        type = args.getInt("type");
        // The view is built once and reused. Before it is returned again it is removed from any
        // old parent, because a view can have only one parent.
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

    public void setAllRead() {
        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).setHasRead(true);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void requestData() {
        runRequest = true;
        SystemMsgListTask task = new SystemMsgListTask(getActivity(), mHandler, null);
        task.query(type, limit, startIndex, mActivity.superviseId, mActivity.urgeTodoId);
    }

    @Override
    protected void refreshList(boolean showLoadingPage) {
        // Returns early unless this is the first load of a prepared, visible fragment with no
        // request running, or isNeedRefreshList forces a reload.
        if (!(isPrepared && isVisible && !runRequest && !hasLoadOnce) && !isNeedRefreshList) {
            return;
        }
        startIndex = 0;
        if (showLoadingPage) {
            showRefreshView();
        }
        requestData();
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @SuppressWarnings("unchecked")
        public boolean handleMessage(Message msg) {
            // runRequest is cleared for every reply, including errors, so another refresh can
            // start.
            runRequest = false;
            switch (msg.what) {
                case 0:
                    hasLoadOnce = true;
                    isNeedRefreshList = false;
                    // A successful reply carries a map holding the page under "sysmsglist" and the
                    // more-pages flag under "hasmore".
                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    ArrayList<Msgbean> msgBeans = (ArrayList<Msgbean>) map.get("sysmsglist");
                    boolean hasmore = (Boolean) map.get("hasmore");
                    updataView(msgBeans, hasmore);
                    break;
                case 1:
                    showErrorPage();
                    onFinishLoad();
                    if (getActivity() != null && msg.obj != null && msg.obj instanceof String) {
                        T.showShort(getActivity(), (String) msg.obj);
                    }
                    break;
                case 4:
                    showErrorPage();
                    onFinishLoad();
                    break;

                default:
                    break;
            }
            return true;
        }
    });

    private void updataView(ArrayList<Msgbean> tempList, boolean hasmore) {
        mListView.setPullLoadEnable(hasmore);

        // A request from offset 0 replaces the whole list; any later page is appended. If no
        // activity is attached when the adapter would first be created, the update stops here
        // without moving startIndex.
        if (startIndex == 0) {
            mList = tempList;
            if (adapter == null) {
                if (getActivity() == null) {
                    return;
                }
                adapter = new MsgAdapter(getActivity(), mList);
            } else {
                adapter.setList(mList);
            }
            mListView.setAdapter(adapter);
        } else {
            mList.addAll(tempList);
            if (adapter == null) {
                if (getActivity() == null) {
                    return;
                }
                adapter = new MsgAdapter(getActivity(), tempList);
                mListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
        // The next request starts where this list ends. A first page of 20 sets startIndex to 20,
        // and a following page of 5 sets it to 25.
        startIndex = mList.size();

        // An empty result shows the error page rather than an empty list.
        if (mList.size() == 0) {
            showErrorPage();
        } else {
            showListView();
        }
        onFinishLoad();
    }

    /**
     * Reloads from the first page without any of refreshList's checks.
     */
    public void refresh() {
        startIndex = 0;
        requestData();
    }

    public void updateActions(String msgId, ArrayList<ActionBean> ActionBeans) {
        if (adapter != null) {
            adapter.updateList(msgId, ActionBeans);
        }
    }

}
