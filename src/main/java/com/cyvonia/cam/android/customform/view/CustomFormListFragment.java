/*
 * Displays one tab's custom-form data rows as a paged list with pull-to-load. onCreateView reads
 * the tab id from the fragment arguments and the form id from the host activity, and keeps a
 * single cached view. refreshList and refresh call requestData, which starts GetListDataTask with
 * mHandler. The handler passes each returned page to updataView, which either replaces or appends
 * rows and then moves startIndex to the row count. delData and removeById drop rows locally
 * without a new query.
 */
package com.cyvonia.cam.android.customform.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.customform.activity.CustomFormListActivity;
import com.cyvonia.cam.android.customform.adapter.FormDataListAdapter;
import com.cyvonia.cam.android.customform.bean.CustfListData;
import com.cyvonia.cam.android.customform.task.GetListDataTask;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;

/**
 * 自主表单数据列表
 */
public class CustomFormListFragment extends
	BasePageListFragment<CustfListData> {
    private FormDataListAdapter adapter = null;
    private String tabId;
    private boolean isPrepared;
    private View mView;
    private CustomFormListActivity mActivity;
    private String formId;
    public boolean isNeedRefreshList = false;// 是否需要刷新列表
    private int limit = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	isNeedRefreshList = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	// Arguments must be set; their "id" string selects the tab sent with every query.
	tabId = getArguments().getString("id");
	// The host must be a CustomFormListActivity, or this cast throws.
	mActivity = (CustomFormListActivity) getActivity();
	formId = mActivity.functionBean.getId();
	// A cached view must be detached from its old parent before it is returned again, because a
	// view cannot have two parents.
	if (mView != null) {
	    ViewGroup parent = (ViewGroup) mView.getParent();
	    if (parent != null) {
		parent.removeView(mView);
	    }
	} else {
	    mView = initUI(inflater, container);
	    mListView.setDividerHeight(1);
	}
	// refreshList will not load until this flag is set, so no request runs before mListView
	// exists.
	isPrepared = true;
	return mView;
    }
    
    @Override
    protected void requestData() {
	runRequest = true;
	GetListDataTask task = new GetListDataTask(getActivity(), mHandler,
		null);
	// Each request asks for at most limit (20) rows, starting at offset startIndex.
	task.query(formId, tabId, null, limit, startIndex);
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
	@Override
	public boolean handleMessage(Message msg) {
	    // Every reply clears runRequest so that refreshList can start the next request.
	    runRequest = false;
	    switch (msg.what) {
	    // Success: obj holds the rows, and the "hasmore" extra turns pull-to-load on or off.
	    case 0:
		hasLoadOnce = true;
		isNeedRefreshList = false;
		ArrayList<CustfListData> list = (ArrayList<CustfListData>) msg.obj;
		boolean hasMore = false;
		Bundle bundle = msg.getData();
		if (bundle != null) {
		    hasMore = bundle.getBoolean("hasmore");
		}
		updataView(list, hasMore);
		break;
	    case 1:
		showErrorPage();
		onFinishLoad();
		// The message is shown as a toast only while the fragment is attached and obj is a String.
		if (getActivity() != null && msg.obj != null) {
		    if (msg.obj instanceof String) {
			T.showShort(getActivity(), (String) msg.obj);
		    }
		}
		break;
	    case 4:
		showErrorPage();
		onFinishLoad();
		break;
	    case 5:
		break;
	    }
	    return true;
	}
    });
    @Override
    protected void refreshList(boolean showRefreshView) {
	// A normal load runs once, on the first visible, idle pass; isNeedRefreshList forces a reload
	// even after that.
	if ((isPrepared && isVisible && !this.runRequest && !hasLoadOnce)
		|| isNeedRefreshList) {
	    startIndex = 0;
	    if(showRefreshView){
		showRefreshView();
	    }
	    requestData();
	}
    }
    
    public void delData(String dataId){
	// Removes only the first matching row and notifies the adapter.
	for(int i =0; i<mList.size();i++){
	    CustfListData listData = mList.get(i);
	    if(listData.id.equals(dataId)){
		mList.remove(listData);
		if (adapter != null) {
		    adapter.notifyDataSetChanged();
		}
		break;
	    }
	}
    }
    
    public void removeById(String id) {
	for (int i = 0; i < mList.size(); i++) {
	    for (int j = 0; j < mList.size(); j++) {
		if (mList.get(i).id.equals(id)) {
		    mList.remove(i);
		    adapter.notifyDataSetChanged();
		    break;
		}
	    }
	}
	// Once the last row is gone, the activity shows its empty layout.
	if(mList.size()<=0){
	    mActivity.noneLay.setVisibility(View.VISIBLE);
	}
    }
 

    private void updataView(ArrayList<CustfListData> list, boolean hasMore) {
	mListView.setPullLoadEnable(hasMore);
	// An offset of 0 means a fresh load, so the list is replaced rather than appended to.
	if (startIndex == 0) {
	    this.mList = list;
	    if (adapter == null) {
		if (getActivity() == null) {
		    return;
		}
		adapter = new FormDataListAdapter(getActivity(), list,
			mListView, formId);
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
		adapter = new FormDataListAdapter(getActivity(), list,
			mListView, formId);
		mListView.setAdapter(adapter);
	    } else {
		adapter.notifyDataSetChanged();
		
	    }
	}

	// For example, a first page of 20 rows gives startIndex 20; a following page of 7 gives 27.
	startIndex = mList.size();
	if (mList.size() == 0) {
	    showErrorPage();
	} else {
	    showListView();
	}
	onFinishLoad();

    }
    /**
     * Unlike refreshList, this reloads from offset 0 with no visibility or in-progress checks.
     */
    public void refresh(){
	startIndex = 0;
	requestData();
    }
    
    
    

}
