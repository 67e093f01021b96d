/*
 * Shows a paged list of applications awaiting this user's audit, fetched from the apply query
 * endpoint with isAudit set to true. onCreateView reads the fragment arguments and marks the view
 * prepared. refreshList or refresh then reset the offset and call requestData, which posts a JSON
 * body through GetApplyListTask. The task replies to mHandler, which hands a good page to
 * updataView to replace or extend mList and the adapter, or shows the error page on failure. The
 * host can later drop or change single rows through removeById and updateAuditState without a new
 * request.
 */
package com.cyvonia.cam.android.application.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.application.adapter.ApplyAuditListAdapter;
import com.cyvonia.cam.android.application.bean.AuditListbean;
import com.cyvonia.cam.android.application.task.GetApplyListTask;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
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
 * 申请待办
 */
public class ApplyAuditListFragment extends BasePageListFragment<AuditListbean> {
    private ApplyAuditListAdapter applyAuditListAdapter;
    /**
     * Kept across view recreation so the inflated view is reused instead of inflated again.
     */
    private View mView;
    /**
     * Set once the view exists; refreshList will not load before that unless isNeedRefreshList
     * forces it.
     */
    private boolean isPrepared;
    /**
     * Taken from the "type" argument but sent as the query's "state" field; when it equals 2 the
     * adapter's isOnTotalModel flag is turned on.
     */
    private int state;
    /** 是否需要刷新列表 */
    public boolean isNeedRefreshList = false;
    // 是否需要请求红点
    private boolean isRequestBadge = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new fragment instance starts without a forced reload; within this class the flag is
        // otherwise only cleared, after a successful page.
        isNeedRefreshList = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The arguments bundle must be set before the view is created; "type" defaults to 0 and
        // both flags to false when absent.
        Bundle args = getArguments();
        state = args.getInt("type", 0);
        isRequestBadge = args.getBoolean("is_request_badge", false);
        isRequestAll = args.getBoolean("extra_request_all", false);

        // A view can belong to one parent only, so a cached view is detached from its old
        // container before being returned; without this, adding it to the new container would
        // throw.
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
        HttpPost request = new HttpPost(
                CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.applyQuery));

        JSONObject object = new JSONObject();
        try {
            // Request-all mode asks for up to 2000 rows in one page, otherwise pages hold 20; the
            // offset is whatever startIndex holds, 0 for the first page.
            if(isRequestAll){
                object.put("limit", 2000);
            }else{
                object.put("limit", 20);
            }
            object.put("offset", startIndex);
            object.put("state", state);
            object.put("isAudit", true);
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
        // isNeedRefreshList overrides all of these, even a running request. Example: after a
        // successful load hasLoadOnce is true, so becoming visible again does nothing unless
        // isNeedRefreshList was set.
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
            // Every reply, success or failure, ends the running request so refreshList can start
            // another.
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

                    // When hosted by NeedDealtActivity the fresh page is passed on together with
                    // the fixed code 7.
                    if (getActivity() != null
                            && getActivity() instanceof NeedDealtActivity) {
                        ((NeedDealtActivity)getActivity())
                                .setFunctionList(
                                        7,
                                        list);
                    }
                    break;
                // Code 2 is a failure that may carry a String message for a short toast; code 4 is
                // a failure without one.
                case 2:
                    showErrorPage();
                    onFinishLoad();
                    if (getActivity() != null && msg.obj != null
                            && msg.obj instanceof String) {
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
        // Offset 0 means a fresh first page: the new list replaces mList and the adapter is
        // rebound; any later page is appended to mList and only a change notice is sent. Example:
        // pages of 20 at offsets 0 and 20 leave 40 rows.
        if (startIndex == 0) {
            mList = list;
            if (applyAuditListAdapter == null) {
                // Without an activity no adapter can be built, so the method returns before the
                // page state is updated.
                if (getActivity() == null) {
                    return;
                }
                applyAuditListAdapter = new ApplyAuditListAdapter(getActivity(), mList,new OnEmptyListListener(),baffleHandler);
            } else {
                applyAuditListAdapter.setList(mList);
            }
            mListView.setAdapter(applyAuditListAdapter);
        } else {
            mList.addAll(list);
            if (applyAuditListAdapter == null) {
                if (getActivity() == null) {
                    return;
                }
                applyAuditListAdapter = new ApplyAuditListAdapter(
                        getActivity(), mList, new OnEmptyListListener(), baffleHandler);
                mListView.setAdapter(applyAuditListAdapter);
            } else {
                applyAuditListAdapter.notifyDataSetChanged();
            }
        }
        applyAuditListAdapter.isOnTotalModel = state == 2;
        // An empty result shows the error page rather than an empty list.
        if (mList.size() == 0) {
            showErrorPage();
        } else {
            showListView();
        }
        onFinishLoad();
    }

    /**
     * Removes only the first row whose id matches; on no match the list is unchanged, though the
     * adapter is still notified.
     */
    public void removeById(String id) {
        if (StringUtil.isEmpty(id)) { return; }
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i) != null && id.equals(mList.get(i).getId())) {
                mList.remove(i);
                if (mList.size() == 0) {
                    showErrorPage();
                }
                break;
            }
        }
        if (applyAuditListAdapter != null) {
            applyAuditListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Delegates the row change to the adapter; if that leaves mList empty the error page is shown.
     */
    public void updateAuditState(String id, int state, String reason, String revokeReason,int oldState, ArrayList<String> cancelers) {
        if (applyAuditListAdapter != null) {
            applyAuditListAdapter.updateItemState(id, state, reason, revokeReason, oldState,cancelers);
            if (mList != null && mList.size() == 0) {
                showErrorPage();
            }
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
     * Unlike refreshList, this skips the visibility, loaded-once and running-request checks and
     * always restarts from the first page, without showing the refresh indicator.
     */
    public void refresh() {
        startIndex = 0;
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
}
