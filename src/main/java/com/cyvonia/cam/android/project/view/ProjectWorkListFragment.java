/*
 * Shows project work items in a pull-to-load list, fetched in pages of 20 from the
 * queryProjectWork endpoint and filtered by the "type" argument. requestData sends limit, offset
 * and filter as JSON through GetProWorkListTask, and its result comes back to mHandler. On success
 * updataView either replaces the list (startIndex 0) or appends a page, then shows the list or the
 * error page. The load state fields runRequest, hasLoadOnce, startIndex, isVisible, mList and
 * mListView are shared with the base class. No item click handler is set here.
 */
package com.cyvonia.cam.android.project.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.project.adapter.ProworkList4FragmentAdapter;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.project.task.GetProWorkListTask;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectWorkListFragment
        extends
            BasePageListFragment<ProjectWork> {

    /**
     * Cached root view so a recreated view keeps its list and adapter.
     */
    private View mView;
    private boolean isPrepared;
    private int type;
    /**
     * Forces refreshList to reload after the first load; cleared on a successful response.
     */
    public boolean isNeedRefreshList = false;
    private ProworkList4FragmentAdapter projectWorkListAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNeedRefreshList=false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Throws NullPointerException if the fragment was created without arguments.
        type = getArguments().getInt("type", 0);
        // A reused view still attached to its old parent is detached first, or adding it again
        // would fail.
        if (null != mView) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (null != parent) {
                parent.removeView(mView);
            }
        } else {
            mView = initUI(inflater, container);
        }
        isPrepared = true;
        return mView;
    }

    /**
     * Clears runRequest on every result. Code 0 brings the list in obj and "hasmore" in the
     * bundle, code 2 shows the error page and an optional message, and code 4 shows only the error
     * page.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            runRequest = false;
            switch (msg.what) {
                case 4 :
                    showErrorPage();
                    onFinishLoad();
                    break;
                case 0 :
                    // Once set, automatic loads stop until isNeedRefreshList is raised.
                    hasLoadOnce = true;
                    isNeedRefreshList = false;
                    Bundle bundle = msg.getData();
                    @SuppressWarnings("unchecked")
                    ArrayList<ProjectWork> mList = (ArrayList<ProjectWork>) msg.obj;
                    boolean hasMore = bundle.getBoolean("hasmore", false);
                    updataView(mList, hasMore);
                    break;
                case 2 :
                    showErrorPage();
                    onFinishLoad();
                    if (null != getActivity() && null != msg.obj) {
                        com.cyvonia.cam.android.phone.util.T.showShort(getActivity(), (String) msg.obj);
                    }
                    break;
                default :
                    break;
            }
            return true;
        }
    });
    /**
     * Driven by the adapter: what 0 shows the baffle and 1 hides it.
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
        // Marks a load in progress so refreshList won't start another.
        runRequest = true;
        HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.queryProjectWork));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("limit", 20);
            // startIndex 0 requests the first page.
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
            GetProWorkListTask getUserListTask = new GetProWorkListTask(getActivity(),
                    mHandler,null);
            getUserListTask.execute(new HttpJson(httpPost));
        }
    }

    @Override
    protected void refreshList(boolean showRefresh) {
        // Loads only on the first time the view is ready, visible and idle, or whenever
        // isNeedRefreshList is set. Unlike the fill-check list, it requests no badge.
        if ((isPrepared && isVisible && !runRequest && !hasLoadOnce) || isNeedRefreshList) {
            startIndex = 0;
            if (showRefresh) {
                showRefreshView();
            }
            requestData();
        }
    }

    private void updataView(ArrayList<ProjectWork> mList, boolean hasMore) {
        // Pull-to-load stays enabled only while the server reports more pages.
        mListView.setPullLoadEnable(hasMore);
        // A first page replaces the list; any other offset appends to it.
        if (startIndex == 0) {
            this.mList = mList;
            if (null == projectWorkListAdapter) {
                if (null == getActivity()) {
                    return;
                }
                projectWorkListAdapter = new ProworkList4FragmentAdapter(getActivity(),
                        this.mList,new OnEmptyListListener(), baffleHandler,type);
            } else {
                projectWorkListAdapter.updateList(this.mList);
            }
            // Rebinds the adapter on every first page, including when it is reused.
            mListView.setAdapter(projectWorkListAdapter);
        } else {
            this.mList.addAll(mList);
            if (null == projectWorkListAdapter) {
                if (null == getActivity()) {
                    return;
                }
                projectWorkListAdapter = new ProworkList4FragmentAdapter(getActivity(),
                        this.mList, new OnEmptyListListener(), baffleHandler,type);
                mListView.setAdapter(projectWorkListAdapter);
            } else {
                projectWorkListAdapter.notifyDataSetChanged();
            }
        }
        // An empty list shows the error page as the empty state.
        if (this.mList.size() == 0) {
            showErrorPage();
        } else {
            showListView();
        }
        onFinishLoad();
    }

    /**
     * Removes the first non-null entry with a matching id and stops, so index shifting after the
     * removal never matters.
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
     * Unconditional reload from offset 0 that skips the refreshList guards.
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
     * Lets the adapter switch to the error page once its list runs empty.
     */
    private class OnEmptyListListener implements OnEmptyList {

        @Override
        public void onEmptyList() {
            showErrorPage();
        }

    }

    /**
     * Ignored for a null bean or while no adapter exists yet.
     */
    public void addWork(ProjectWork bean) {
        if (null != bean) {
            if(null != projectWorkListAdapter){
                projectWorkListAdapter.addWork(bean);
            }
        }
    }

    public void updateWork(ProjectWork bean) {
        if (null != bean) {
            if (null != projectWorkListAdapter) {
                projectWorkListAdapter.updateWork(bean);
            }
        }
    }
}
