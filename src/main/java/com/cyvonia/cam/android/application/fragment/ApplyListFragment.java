/*
 * Shows a paged list of the user's own submitted applications, fetched from the apply query
 * endpoint with isAudit false and filtered by the "type" and "state" arguments. onCreateView
 * prepares the view, refreshList or refresh reset the offset and call requestData,
 * GetApplyListTask replies to mHandler, and updataView replaces or extends mList and the adapter.
 * Pages here are always 20 rows. removeById, updateAuditState and notifyChanged let the host
 * adjust the shown list without a new request.
 */
package com.cyvonia.cam.android.application.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.application.adapter.ApplyListAdapter;
import com.cyvonia.cam.android.application.bean.AuditListbean;
import com.cyvonia.cam.android.application.task.GetApplyListTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起申请
 */
public class ApplyListFragment extends BasePageListFragment<AuditListbean> {

    private View mView;
    private ApplyListAdapter applyListAdapter;
    /**
     * Set once the view exists; refreshList will not load before that unless isNeedRefreshList
     * forces it.
     */
    private boolean isPrepared;
    /**
     * The "type" argument, sent as "applytype" and handed to the adapter together with state.
     */
    private int type;
    private int state;
    /** 是否需要刷新列表 */
    public boolean isNeedRefreshList = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new fragment instance starts without a forced reload; within this class the flag is
        // otherwise only cleared after a successful page.
        isNeedRefreshList = false;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The arguments bundle must be set before the view is created; "type" and "state" default
        // to 0.
        Bundle b = getArguments();
        type = b.getInt("type", 0);
        state = b.getInt("state", 0);

        // A view can belong to one parent only, so a cached view is detached from its old
        // container before being returned; without this, adding it again would throw.
        if (mView != null) {
            ViewGroup parent = (ViewGroup)mView.getParent();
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
        runRequest = true;
        HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.applyQuery));
        JSONObject object = new JSONObject();
        try {
            // Fixed page size of 20; the offset is whatever startIndex holds, 0 for the first
            // page.
            object.put("limit", 20);
            object.put("offset", startIndex);
            object.put("state", state);
            object.put("applytype", type);
            object.put("isAudit", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = null;
        try {
            entity = new StringEntity(object.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        request.setEntity(entity);
        // Without an attached activity no task is started.
        if (getActivity() != null) {
            GetApplyListTask task = new GetApplyListTask(getActivity(),
                    mHandler, null);
            task.execute(new HttpJson(request));
        }
    }

    @Override
    protected void refreshList(boolean showRefresh) {
        // Loads only the first time the prepared fragment is visible with no request running;
        // isNeedRefreshList overrides all of these, even a running request.
        if ((isPrepared && isVisible && !runRequest && !hasLoadOnce)
                || isNeedRefreshList) {
            startIndex = 0;
            if (showRefresh) {
                showRefreshView();
            }
            requestData();
        } else {
            return;
        }
    }
    @SuppressWarnings("unchecked")
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Every reply ends the running request so refreshList can start another.
            runRequest = false;
            switch (msg.what) {
                // Code 0 carries the page in obj and a "hasmore" flag in the data bundle; it also
                // clears any forced reload.
                case 0:
                    hasLoadOnce = true;
                    isNeedRefreshList = false;
                    Bundle b = msg.getData();
                    ArrayList<AuditListbean> list = (ArrayList<AuditListbean>)msg.obj;
                    boolean hasMore = b.getBoolean("hasmore", false);
                    updataView(list, hasMore);
                    break;

                // Code 2 is a failure whose non-null obj is shown as a short toast; code 4 fails
                // without a message.
                case 2:
                    showErrorPage();
                    onFinishLoad();
                    if (getActivity() != null && msg.obj != null) {
                        T.showShort(getActivity(), (String)msg.obj);
                    }
                    break;
                case 4:
                    showErrorPage();
                    onFinishLoad();
                    break;
            }
            return true;
        }
    });
    private void updataView(ArrayList<AuditListbean> list, boolean hasMore) {
        // Pull-to-load-more stays enabled only while the server reports more rows.
        mListView.setPullLoadEnable(hasMore);
        // Offset 0 replaces mList with the new page and rebinds the adapter; later pages are
        // appended and only a change notice is sent. Example: pages of 20 at offsets 0 and 20
        // leave 40 rows.
        if (startIndex == 0) {
            mList = list;
            if (applyListAdapter == null) {
                // Without an activity no adapter can be built, so the method returns before the
                // page state is updated.
                if (getActivity() == null) {
                    return;
                }
                applyListAdapter = new ApplyListAdapter(getActivity(), mList,
                        type, state,new OnEmptyListListener(), baffleHandler);
            } else {
                applyListAdapter.setList(mList);
            }
            mListView.setAdapter(applyListAdapter);
        } else {
            mList.addAll(list);
            if (applyListAdapter == null) {
                if (getActivity() == null) {
                    return;
                }
                applyListAdapter = new ApplyListAdapter(getActivity(), mList,
                        type, state, new OnEmptyListListener(), baffleHandler);
                mListView.setAdapter(applyListAdapter);
            } else {
                applyListAdapter.notifyDataSetChanged();
            }
        }
        // An empty result shows the error page rather than an empty list.
        if (mList.size() == 0) {
            showErrorPage();
        } else {
            showListView();
        }
        onFinishLoad();
    }

    /**
     * Removes only the first row whose id matches; the adapter is notified only when a row was
     * removed.
     */
    public void removeById(String id) {
        if (StringUtil.isEmpty(id)) { return; }
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i) != null && id.equals(mList.get(i).getId())) {
                mList.remove(i);
                applyListAdapter.notifyDataSetChanged();
                if (mList.size() == 0) {
                    showErrorPage();
                }
                break;
            }
        }
    }
    public void updateAuditState(String id, int state, String reason) {
        if (applyListAdapter != null && mList != null
                && mList.size() == 0) {
            showErrorPage();
        }
    }

    /** 列表为空的回调 */
    private class OnEmptyListListener implements OnEmptyList {

        @Override
        public void onEmptyList() {
            showErrorPage();
        }

    }

    /**
     * Bypasses the refreshList guards and always reloads from offset 0, showing the refresh
     * indicator first.
     */
    public void refresh() {
        startIndex = 0;
        showRefreshView();
        requestData();
    }

    /**
     * Passed to the adapter so it can toggle the overlay: what 0 shows it, what 1 hides it, other
     * codes are ignored.
     */
    private Handler baffleHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                showHideBaffle(true);
            } else if (msg.what == 1) {
                showHideBaffle(false);
            }
        }
    };
    
    /**
     * 手动刷新列表显示
     */
    public void notifyChanged(){
        // Redraws the rows from the current mList without a new request, for rows changed in
        // place.
        if(applyListAdapter != null){
            applyListAdapter.notifyDataSetChanged();
        }
    }
}
