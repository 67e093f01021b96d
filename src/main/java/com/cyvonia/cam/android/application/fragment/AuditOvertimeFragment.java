/*
 * Shows a paged list of overtime entries awaiting audit, fetched from the queryAudit endpoint with
 * the "type" argument as filter. When the host is OverTimeAuditList, requestData also reads that
 * activity's time range and chosen departments and staff into the JSON body. Replies from
 * GetAuditOvertimeListTask reach mHandler, which passes a good page to updataView to replace or
 * extend mList and the adapter. It also forwards the page to NeedDealtActivity when that is the
 * host. removeById and updateAuditState change single rows in place without a new request.
 */
package com.cyvonia.cam.android.application.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.application.activity.OverTimeAuditList;
import com.cyvonia.cam.android.application.adapter.OvertimeListAdapter;
import com.cyvonia.cam.android.application.bean.OverTimeBean;
import com.cyvonia.cam.android.application.task.GetAuditOvertimeListTask;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加班待办
 */
public class AuditOvertimeFragment extends BasePageListFragment<OverTimeBean> {
    private OvertimeListAdapter auditExtworkAdapter;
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
     * The "type" argument, sent as the query's "filter"; when it equals 2 the adapter's
     * isOnTotalModel flag is turned on.
     */
    private int type;
    /** 是否需要刷新列表 */
    public boolean isNeedRefreshList = false;
    // 是否需要请求着红点数据
    private boolean isRequestBadge = false;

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

        // The arguments bundle must be set before the view is created; "type" defaults to 0 and
        // both flags to false.
        Bundle args = getArguments();
        type = args.getInt("type", 0);
        isRequestBadge = args.getBoolean("is_request_badge", false);
        isRequestAll = args.getBoolean("extra_request_all", false);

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
                .req(RequestURL.Path.queryAudit));
        JSONObject object = new JSONObject();
        try {
            // Request-all mode asks for up to 2000 rows in one page, otherwise pages hold 20; the
            // offset is whatever startIndex holds.
            if(isRequestAll){
                object.put("limit", 2000);
            }else{
                object.put("limit", 20);
            }
            object.put("offset", startIndex);
            object.put("filter", type);

            // 筛选条件：时间段、部门(type=0)和人员(type=1)
            if(getActivity() != null && getActivity() instanceof OverTimeAuditList){
                OverTimeAuditList activity = (OverTimeAuditList) getActivity();
                // Each time bound is sent only when positive, so a value of 0 leaves that field
                // out of the request.
                if(activity.startTime > 0){
                    object.put("filterstarttime", activity.startTime);
                }
                if(activity.finishTime > 0){
                    object.put("filterfinishtime", activity.finishTime);
                }
                
                // Departments come first with type 0, then staff with type 1, all in one array.
                // Example: two departments and one staff member give three entries in that order.
                // The array is sent even when empty.
                JSONArray staffDepts = new JSONArray();
                if (activity.bookDepts != null && activity.bookDepts.size() > 0) {
                    for (int i = 0; i < activity.bookDepts.size(); i++) {
                        JSONObject json = new JSONObject();
                        json.put("type", 0);
                        json.put("id", activity.bookDepts.get(i));
                        staffDepts.put(json);
                    }
                }
                if (activity.bookStaffs != null && activity.bookStaffs.size() > 0) {
                    for (int i = 0; i < activity.bookStaffs.size(); i++) {
                        JSONObject json = new JSONObject();
                        json.put("type", 1);
                        json.put("id", activity.bookStaffs.get(i));
                        staffDepts.put(json);
                    }
                }
                object.put("filterstaffdepts", staffDepts);
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The full request body is logged before sending.
        CAMLog.d("queryAudit", object.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(object.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        request.setEntity(entity);
        // Without an attached activity no task is started.
        if (getActivity() != null) {
            GetAuditOvertimeListTask task = new GetAuditOvertimeListTask(
                    getActivity(), mHandler, null);
            task.execute(new HttpJson(request));
        }

    }

    @Override
    protected void refreshList(boolean showRefresh) {
        // A running request blocks every reload here, including one forced by isNeedRefreshList;
        // otherwise it loads on the first prepared, visible showing, or whenever a reload is
        // forced.
        if (runRequest) { return; }
        if ((!isPrepared || !isVisible || hasLoadOnce) && !isNeedRefreshList) {
            return;
        }
        startIndex = 0;
        if (showRefresh) {
            showRefreshView();
        }
        requestData();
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
                    ArrayList<OverTimeBean> list = (ArrayList<OverTimeBean>)msg.obj;
                    boolean hasMore = b.getBoolean("hasmore", false);
                    updataView(list, hasMore);

                    // When hosted by NeedDealtActivity the fresh page is passed on together with
                    // the fixed code 3.
                    if (getActivity() != null
                            && getActivity() instanceof NeedDealtActivity) {
                        ((NeedDealtActivity)getActivity())
                                .setFunctionList(
                                        3,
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

    private void updataView(ArrayList<OverTimeBean> list, boolean hasMore) {
        // Pull-to-load-more stays enabled only while the server reports more rows.
        mListView.setPullLoadEnable(hasMore);
        // Offset 0 replaces mList with the new page and rebinds the adapter; later pages are
        // appended and only a change notice is sent. Example: pages of 20 at offsets 0 and 20
        // leave 40 rows.
        if (startIndex == 0) {
            mList = list;
            if (auditExtworkAdapter == null) {
                // Without an activity no adapter can be built, so the method returns before the
                // page state is updated.
                if (getActivity() == null) {
                    return;
                }
                auditExtworkAdapter = new OvertimeListAdapter(getActivity(), mList, new OnEmptyListListener(),baffleHandler,
                        true);
            } else {
                auditExtworkAdapter.updateList(mList);
            }
            mListView.setAdapter(auditExtworkAdapter);
        } else {
            mList.addAll(list);
            if (auditExtworkAdapter == null) {
                if (getActivity() == null) {
                    return;
                }
                auditExtworkAdapter = new OvertimeListAdapter(getActivity(), mList,new OnEmptyListListener(),baffleHandler,true);
                mListView.setAdapter(auditExtworkAdapter);
            } else {
                auditExtworkAdapter.notifyDataSetChanged();
            }
        }
        // Reapplied after every page, so the adapter's flag always follows the current type.
        auditExtworkAdapter.isOnTotalModel = type == 2;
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
        if (auditExtworkAdapter != null) {
            auditExtworkAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Delegates the row change to the adapter; if that leaves mList empty the error page is shown.
     */
    public void updateAuditState(String id, int state, String reason) {
        if (auditExtworkAdapter != null) {
            auditExtworkAdapter.updateItemState(id, state, reason);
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
     * Skips every refreshList guard, including a running request, and restarts from the first page
     * without showing the refresh indicator.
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
