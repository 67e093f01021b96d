/*
 * Paged list fragment for one type of pending item, given as typeid in its arguments. requestData
 * posts that typeid as a JSON body to the to-do endpoint and runs a list task on a shared thread
 * pool; the reply reaches mHandler, which on success rebuilds or extends the list through
 * updataView and hands the page to the hosting NeedDealtActivity. As in the article fragment,
 * refreshList loads once after the view is ready and visible unless isNeedRefreshList forces a
 * reload. removeById drops one item by id and redraws.
 */
package com.cyvonia.cam.android.nvwa.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.nvwa.adapter.NvwaTodoAdapter;
import com.cyvonia.cam.android.nvwa.bean.NvwaTodo;
import com.cyvonia.cam.android.nvwa.task.NvwaTodoListTask;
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

public class NvwaTodoFragment extends BasePageListFragment<NvwaTodo> {
    private String typeid;// 类型id
    private NeedDealtActivity needDealtActivity;
    private boolean isPrepared;
    private View mView;
    private NvwaTodoAdapter nvwaTodoAdapter;
    public boolean isNeedRefreshList = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNeedRefreshList = false;
        // Kept only when hosted by NeedDealtActivity, so its bottom bars can be hidden on reload;
        // stays null under any other host.
        if (getActivity() instanceof NeedDealtActivity) {
            needDealtActivity = (NeedDealtActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Bundle args = getArguments();
        typeid = args.getString("typeid");
        // A kept view is detached from its old parent before reuse, since Android won't add a view
        // that still has a parent.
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

    @Override
    protected void requestData() {
        runRequest = true;
        // Body sent to the endpoint is {"typeid": typeid}, encoded as UTF-8.
        HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.Todo));
        JSONObject json = new JSONObject();
        try {
            json.put("typeid", typeid);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        StringEntity entity = null;
        try {
            entity = new StringEntity(json.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        request.setEntity(entity);
        // The task needs a context, so nothing is sent while no activity is attached.
        if (null != getActivity()) {
            NvwaTodoListTask nvwaTodoListTask = new NvwaTodoListTask(
                    getActivity(), mHandler, null, typeid);
            // Runs the task on the pool from ThreadUtilUnlimited instead of AsyncTask's default
            // executor.
            nvwaTodoListTask.executeOnExecutor(
                    ThreadUtilUnlimited.getThreadPoolExecutor(),
                    new HttpJson(request));
        }
    }

    @Override
    protected void refreshList(boolean showRefreshView) {
        // Loads only when prepared, visible, idle and never loaded, or when forced; a forced
        // reload skips the in-flight check.
        if ((isPrepared && isVisible && !runRequest && !hasLoadOnce)
                || isNeedRefreshList) {
            startIndex = 0;
            if (showRefreshView) {
                showRefreshView();
            }
            // Hides the host's bottom bar and the layout set by setEBLayoutVisibility while the
            // list reloads.
            if (needDealtActivity != null) {
                needDealtActivity.bottomLay.setVisibility(View.GONE);
                needDealtActivity.setEBLayoutVisibility(View.GONE);
            }

            requestData();
            return;
        }
    }

    private void updataView(ArrayList<NvwaTodo> list, boolean hasmore) {
        mListView.setDividerHeight(0);
        mListView.setPullLoadEnable(hasmore);
        // A first page replaces mList and reattaches the adapter; later pages append to mList in
        // place.
        if (startIndex == 0) {
            mList = list;

            if (null == nvwaTodoAdapter) {
                if (null == getActivity()) {
                    return;
                }
                nvwaTodoAdapter = new NvwaTodoAdapter(getActivity(), mList,
                        mListView, new OnEmptyListListener());
            } else {
                nvwaTodoAdapter.setList(mList);
            }
            mListView.setAdapter(nvwaTodoAdapter);
        } else {
            mList.addAll(list);
            if (null == nvwaTodoAdapter) {
                if (null == getActivity()) {
                    return;
                }
                nvwaTodoAdapter = new NvwaTodoAdapter(getActivity(), mList,
                        mListView, new OnEmptyListListener());
                mListView.setAdapter(nvwaTodoAdapter);
            } else {
                nvwaTodoAdapter.notifyDataSetChanged();
            }
        }
        if (mList.size() == 0) {
            showErrorPage();
        } else {
            showListView();
        }
        onFinishLoad();
    }

    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            runRequest = false;
            // what 0 is success, with the page in obj and hasmore in the data bundle; 2 is an
            // error that may carry a message string; 4 is an error without one; other codes only
            // clear runRequest.
            switch (msg.what) {
            case 0:
                hasLoadOnce = true;
                isNeedRefreshList = false;
                Bundle b = msg.getData();
                @SuppressWarnings("unchecked")
                ArrayList<NvwaTodo> list = (ArrayList<NvwaTodo>) msg.obj;
                boolean hasmore = b.getBoolean("hasmore", false);
                updataView(list, hasmore);
                // The host also receives this page, keyed by typeid.
                if (getActivity() != null
                        && getActivity() instanceof NeedDealtActivity) {
                    ((NeedDealtActivity) getActivity()).setFunctionList(typeid,
                            list);
                }
                break;
            case 2:
                // Unlike success, errors always show the error page, even when items are already
                // loaded.
                showErrorPage();
                onFinishLoad();
                if (null != getActivity() && null != msg.obj
                        && msg.obj instanceof String) {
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

    /**
     * Removes only the first item whose id equals deleteId, skipping null entries; an id that
     * StringUtil.isEmpty accepts does nothing. E.g. ids [a, b, b] with deleteId b removes index 1,
     * leaving [a, b].
     */
    public void removeById(String deleteId) {
        if (StringUtil.isEmpty(deleteId)) {
            return;
        }
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i) == null) {
                continue;
            }
            if (deleteId.equals(mList.get(i).id)) {
                mList.remove(i);
                // Removing the last item switches to the error page.
                if (mList.size() == 0) {
                    showErrorPage();
                }
                break;
            }
        }
        if (nvwaTodoAdapter != null) {
            nvwaTodoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads from the first page unconditionally, bypassing the checks in refreshList.
     */
    public void refresh() {
        startIndex = 0;
        showRefreshView();
        requestData();
    }

    /**
     * Given to the adapter so it can switch the fragment to the error page when its list runs
     * empty.
     */
    private class OnEmptyListListener implements BasePageListFragment.OnEmptyList {

        @Override
        public void onEmptyList() {
            showErrorPage();
        }

    }
}
