/*
 * Shows fill-check records in a pull-to-load list, fetched from the server in pages of 20 and
 * filtered by the "type" argument. requestData posts a JSON body with limit, offset and filter and
 * runs QueryFillCheckListTask, which reports back through mHandler. On success updataView replaces
 * the list when startIndex is 0 and otherwise appends to it, then shows either the list or the
 * error page. The fields runRequest, hasLoadOnce, startIndex, isVisible, mList and mListView
 * belong to the base class and are shared with it. The public methods let callers remove, add or
 * update entries, or force a reload.
 */
package com.cyvonia.cam.android.project.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.project.activity.FillCheckDetaillActivity;
import com.cyvonia.cam.android.project.activity.ProjectFillCheckList;
import com.cyvonia.cam.android.project.adapter.ProjectFileCheckAdapter;
import com.cyvonia.cam.android.project.bean.ProjectFillCheckBean;
import com.cyvonia.cam.android.project.task.QueryFillCheckListTask;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectFillCheckFragment
        extends BasePageListFragment<ProjectFillCheckBean> {

    /**
     * Root view kept across onCreateView calls so the list and its adapter survive when the view
     * is recreated.
     */
    private View mView;
    private boolean isPrepared;
    /**
     * Read from the arguments on each onCreateView; sent as the request filter and handed to the
     * adapter.
     */
    private int type;
    /**
     * When true, refreshList reloads even after the first load has finished; a successful response
     * clears it.
     */
    public boolean isNeedRefreshList = false;
    private ProjectFillCheckList mActivity;
    private ProjectFileCheckAdapter projectWorkListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNeedRefreshList = false;
        // The cast throws ClassCastException unless the host activity is a ProjectFillCheckList.
        mActivity = (ProjectFillCheckList) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // getArguments() must be non-null here, or this line throws NullPointerException.
        type = getArguments().getInt("type", 0);
        // A cached view must be detached from its old parent before it is returned, because
        // Android refuses to add a view that still has a parent.
        if (null != mView) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (null != parent) {
                parent.removeView(mView);
            }
        } else {
            mView = initUI(inflater, container);
        }
        // From here on refreshList may start the first automatic load.
        isPrepared = true;
        return mView;
    }

    /**
     * Every result clears runRequest so another load may start. Code 0 carries the page list in
     * obj and a "hasmore" flag in the data bundle, code 2 an optional message string, and code 4
     * nothing.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            runRequest = false;
            switch (msg.what) {
                case 4:
                    showErrorPage();
                    onFinishLoad();
                    break;
                case 0:
                    // With hasLoadOnce set, later refreshList calls load again only if
                    // isNeedRefreshList is set.
                    hasLoadOnce = true;
                    isNeedRefreshList = false;
                    Bundle bundle = msg.getData();
                    @SuppressWarnings("unchecked")
                    ArrayList<ProjectFillCheckBean> mList = (ArrayList<ProjectFillCheckBean>) msg.obj;
                    // A missing "hasmore" counts as false, which turns off pull-to-load.
                    boolean hasMore = bundle.getBoolean("hasmore", false);
                    updataView(mList, hasMore);
                    break;
                case 2:
                    showErrorPage();
                    onFinishLoad();
                    if (null != getActivity() && null != msg.obj) {
                        com.cyvonia.cam.android.phone.util.T.showShort(getActivity(), (String) msg.obj);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });
    /**
     * Given to the adapter: what 0 shows the baffle, 1 hides it, and any other value is ignored.
     */
    private Handler baffleHandler = new Handler() {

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

    @Override
    protected void requestData() {
        // Set before the request is built so that refreshList will not start a second load while
        // this one runs.
        runRequest = true;
        HttpPost httpPost = new HttpPost(CAMApp
                .getInstance().getRequestUrl()
                .req(RequestURL.Path.FillCheckList));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("limit", 20);
            // startIndex 0 asks for the first page of 20.
            jsonObject.put("offset", startIndex);
            jsonObject.put("filter", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpPost.setEntity(stringEntity);
        if (null != getActivity()) {
            QueryFillCheckListTask getUserListTask = new QueryFillCheckListTask(
                    getActivity(), mHandler, null);
            getUserListTask.execute(new HttpJson(httpPost));
        }
    }

    @Override
    protected void refreshList(boolean showRefresh) {
        // Example: on the first visible pass isPrepared=true, isVisible=true, runRequest=false and
        // hasLoadOnce=false, so a load starts. After success hasLoadOnce=true, so only
        // isNeedRefreshList can trigger another load.
        if ((isPrepared && isVisible && !runRequest && !hasLoadOnce)
                || isNeedRefreshList) {
            startIndex = 0;
            if (showRefresh) {
                showRefreshView();
            }
            // The host activity is asked to refresh its badge each time the list reloads from the
            // start.
            mActivity.requestExtworkBadge();
            requestData();
        }
    }

    private void updataView(ArrayList<ProjectFillCheckBean> mList,
            boolean hasMore) {
        // hasMore from the server decides whether pulling up can fetch another page.
        mListView.setPullLoadEnable(hasMore);
        // startIndex 0 means a fresh first page, which replaces the whole list.
        if (startIndex == 0) {
            this.mList = mList;
            if (null == projectWorkListAdapter) {
                if (null == getActivity()) {
                    return;
                }
                projectWorkListAdapter = new ProjectFileCheckAdapter(
                        getActivity(),
                        this.mList, new OnEmptyListListener(), baffleHandler,
                        type);
                // The click listener is attached only when the adapter is first created, so
                // whichever branch creates it decides how taps map to items.
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // A tap at position 1 opens mList item 0. The list is read when the tap
                        // happens, so later appends and removals are seen.
                        int count = position - 1;
                        ProjectFillCheckBean bean = ProjectFillCheckFragment.this.mList.get(count);
                        if (null != bean) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(),
                                    FillCheckDetaillActivity.class);
                            // The whole bean travels to FillCheckDetaillActivity under the key
                            // "fillcheck".
                            intent.putExtra("fillcheck", bean);
                            startActivity(intent);
                            getActivity().overridePendingTransition(
                                                        R.anim.push_left_in,
                                                        R.anim.push_left_out);
                        }
                    }

                });
            } else {
                projectWorkListAdapter.updateList(this.mList);
            }
            // The adapter is set again even when it is reused, which rebinds the list to the new
            // data.
            mListView.setAdapter(projectWorkListAdapter);
        } else {
            // Later pages are appended to the current list and never replace it.
            this.mList.addAll(mList);
            if (null == projectWorkListAdapter) {
                if (null == getActivity()) {
                    return;
                }
                projectWorkListAdapter = new ProjectFileCheckAdapter(
                        getActivity(),
                        this.mList, new OnEmptyListListener(), baffleHandler,
                        type);
                mListView.setAdapter(projectWorkListAdapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // On this path the tap position is used directly as the mList index.
                        ProjectFillCheckBean bean = ProjectFillCheckFragment.this.mList.get(position);
                        if (null != bean) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(),
                                    FillCheckDetaillActivity.class);
                            intent.putExtra("fillcheck", bean);
                            startActivity(intent);
                            getActivity().overridePendingTransition(
                                                        R.anim.push_left_in,
                                                        R.anim.push_left_out);
                        }
                    }

                });
            } else {
                projectWorkListAdapter.notifyDataSetChanged();
            }
        }
        // An empty result shows the error page, which also serves as the empty state.
        if (this.mList.size() == 0) {
            showErrorPage();
        } else {
            showListView();
        }
        onFinishLoad();
    }

    /**
     * Removes only the first entry whose id matches, skipping null entries, and ids that
     * StringUtil.isEmpty rejects do nothing. The loop stops right after the removal, so the
     * shifted indexes are never visited.
     */
    public void removeById(String id) {
        if (!StringUtil.isEmpty(id)) {
            for (int i = 0; i < mList.size(); i ++) {
                if(null != mList.get(i)){
                    if (id.equals(mList.get(i).getId())) {
                        mList.remove(i);
                        projectWorkListAdapter.notifyDataSetChanged();
                        if (mList.size() == 0) {
                            showErrorPage();
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Reloads from offset 0 and bypasses the guards in refreshList, even while a request is
     * running.
     */
    public void refresh() {
        startIndex = 0;
        showRefreshView();
        requestData();
    }

    public void hideErrPage() {
        showListView();
    }

    /**
     * The adapter calls this when its list becomes empty, so the error page replaces the list.
     */
    private class OnEmptyListListener implements OnEmptyList {

        @Override
        public void onEmptyList() {
            showErrorPage();
        }

    }

    /**
     * Does nothing for a null bean or before the first load has created the adapter.
     */
    public void addWork(ProjectFillCheckBean bean) {
        if (null != bean) {
            if(null != projectWorkListAdapter){
                projectWorkListAdapter.addWork(bean);
            }
        }
    }

    public void updateWork(ProjectFillCheckBean bean) {
        if (null != bean) {
            if (null != projectWorkListAdapter) {
                projectWorkListAdapter.updateWork(bean);
            }
        }
    }
}
