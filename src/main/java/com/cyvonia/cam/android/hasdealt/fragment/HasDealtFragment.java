/*
 * Shows dealt items for one category code, loaded in pages of limit items through
 * HasDealtListTask. requestData copies the filter state held on the owning activity into a new
 * task, and the task answers through mHandler: what 0 carries the parsed list and has-more flag,
 * what 1 an error text, and what 4 only shows the error page. updataView either replaces the list
 * or appends a page to it, then sets startIndex to the list size so the next offset follows on.
 * setmActivity must run before any request, because requestData reads the filters from that
 * activity.
 */
package com.cyvonia.cam.android.hasdealt.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.hasdealt.activity.HasDealtActivity;
import com.cyvonia.cam.android.hasdealt.adapter.HasDealtAdapter;
import com.cyvonia.cam.android.hasdealt.bean.HasDealtBean;
import com.cyvonia.cam.android.hasdealt.commom.HasDealtConstant;
import com.cyvonia.cam.android.hasdealt.task.HasDealtListTask;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class HasDealtFragment extends BasePageListFragment<HasDealtBean> {
    private View mView;
    /**
     * Sent as typeid in every list request.
     */
    private String code; // 请求的类型 id

    private HasDealtAdapter adapter = null;

    /**
     * Set once the view exists; refreshList does not load before that.
     */
    private boolean isPrepared;
    private HasDealtActivity  mActivity;
    
    /**
     * When true, refreshList loads regardless of its other checks; each successful response clears
     * it.
     */
    public boolean isNeedRefreshList = false;
    /**
     * Page size sent as limit; the offset advances by the number of items already shown.
     */
    private int limit = 20;
    
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Cleared for every message, so refreshList may request again after any outcome.
            runRequest = false;
            switch (msg.what) {
                case 0:
                    // Stops refreshList from reloading automatically on later visits.
                    hasLoadOnce = true;
                    isNeedRefreshList = false;
                    HashMap<String, Object> datamap = (HashMap<String, Object>) msg.obj;
                    ArrayList<HasDealtBean> list = (ArrayList<HasDealtBean>) datamap.get(HasDealtConstant.HAS_DEALT);

                    // HasDealtListTask always puts this flag next to the list on success, so the
                    // unboxing gets a value.
                    boolean hasMore = ( Boolean) datamap.get(HasDealtConstant.HAS_MORE);
                    updataView(list, hasMore);
                    break;
                case 1:
                    showErrorPage();
                    onFinishLoad();
                    // The text may be empty when the response had neither an explanation nor a
                    // message.
                    if (getActivity() != null && msg.obj != null && msg.obj instanceof String) {
                        com.cyvonia.cam.android.phone.util.T.showShort(getActivity(), (String) msg.obj);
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNeedRefreshList = false;
    }
    
    public HasDealtFragment() {
        super();
    }
    
    public void setmActivity(HasDealtActivity mActivity) {
        this.mActivity = mActivity;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the existing view after the fragment's view is recreated; it is first detached
        // from its old parent, because Android rejects adding a view that still has a parent.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null)
                parent.removeView(mView);
        } else {
            mView = initUI(inflater, container);
        }
        isPrepared = true;
        return mView;
    }

    @Override
    protected void requestData() {
        // Marks a request in flight until the handler receives its result.
        runRequest = true;
        // 请求参数取自筛选条件
          HasDealtListTask task = new HasDealtListTask(getActivity(),
          mHandler, null);
          task.typeId = code;
          task.limit = limit;
          // startIndex is 0 for a fresh load, or the current list size when loading the next page.
          task.offset = startIndex;
          // Filters are read from the activity on each request, so changes there apply to the next
          // load.
          task.types = mActivity.typeList;
          task.staffs = mActivity.staffs;
          task.depts = mActivity.depts;
          task.startTime = mActivity.startTime;
          task.endTime = mActivity.endTime;
          task.number = mActivity.number;
          task.query();
    }

    @Override
    protected void refreshList(boolean showRefresh) {
        // && binds tighter than ||, so isNeedRefreshList alone forces a reload, even while hidden
        // or while a request runs.
        if (isPrepared && isVisible && !runRequest && !hasLoadOnce || isNeedRefreshList) {
            startIndex = 0;
            if (showRefresh) {
                showRefreshView();
            }
            requestData();
        }
    }
    
    /**
     * Removes the first bean whose id equals id and redraws the adapter; nothing changes if no
     * bean matches.
     */
    public void remoreById(String id){
        for (int i = 0; i < mList.size(); i++) {
            HasDealtBean bean = mList.get(i);
            if(bean.id.equals(id)){
                mList.remove(bean);
                adapter.notifyDataSetChanged();
                // Stops at the first match, so any later bean with the same id stays.
                break;
            }
        }
    }

    private void updataView(ArrayList<HasDealtBean> list, boolean hasMore) {
        // Pull-up loading is enabled only while the server reports more pages.
        mListView.setPullLoadEnable(hasMore);
        // Outside load-more, the new page replaces the whole list.
        if (!isLoadMore) {
            mList = list;
            if (adapter == null) {
                // If the fragment is detached, this returns before onFinishLoad and the view state
                // is left unchanged.
                if (getActivity() == null) {
                    return;
                }
                adapter = new HasDealtAdapter(getActivity(), list, mListView);
            } else {
                adapter.setList(mList);
            }
            mListView.setAdapter(adapter);
        } else {
            // Reset so that the next response replaces the list unless another load-more starts.
            isLoadMore = false;
            mList.addAll(list);
            if (adapter == null) {
                if (getActivity() == null) {
                    return;
                }
                adapter = new HasDealtAdapter(getActivity(), list, mListView);
                mListView.setAdapter(adapter);
            } else
                adapter.notifyDataSetChanged();
        }
        // Next offset: after two full pages of 20, startIndex is 40.
        startIndex = mList.size();
        // An empty result shows the error page as the empty state.
        if (mList.size() == 0) {
            showErrorPage();
        } else {
            showListView();
        }
        onFinishLoad();
    }
    
    /**
     * Reloads the first page without refreshList's checks, so it runs even when loaded already or
     * a request is in flight.
     */
    public void refresh(){
        startIndex = 0;
        showRefreshView();
        requestData();
    }
}
