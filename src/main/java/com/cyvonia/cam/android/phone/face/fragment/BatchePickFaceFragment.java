/*
 * Shows staff faces for batch capture, loaded from the StaffFaces endpoint by
 * GetBatchPickFaceListTask using the "state" argument. The reply comes back to mHandler, which
 * also tells BatchPickFaceActivity to show its add-member control when CAMApp holds project faces,
 * and then hands the list to updataView. updataView replaces or appends to mList by startIndex,
 * the same way as the audit list. The public remove and update methods let the host keep the shown
 * list in step with captures, matching entries by staff id and optionally project id.
 */
package com.cyvonia.cam.android.phone.face.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.face.activity.BatchPickFaceActivity;
import com.cyvonia.cam.android.phone.face.adapter.BatchPickFaceListAdapter;
import com.cyvonia.cam.android.phone.face.bean.CollectFace;
import com.cyvonia.cam.android.phone.face.bean.ProjectFaces;
import com.cyvonia.cam.android.phone.face.task.GetBatchPickFaceListTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;

public class BatchePickFaceFragment extends BasePageListFragment<CollectFace> {
	private boolean isPrepared;// ViewPager的一个管理工具：判断Fragment中的初始化控件是否完成
	public boolean isNeedRefreshList = false; // 是否需要刷新列表，默认false
	private BatchPickFaceListAdapter batchPickFaceListAdapter;
	/**
	 * Same protocol as the audit list: what 0 is success with the list in obj and "hasmore" in
	 * data, 2 is failure with a message, 4 is failure without one.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			runRequest = false;
			switch (msg.what) {
			case 0:
				// Casts the host without checking its type, so this fragment must live in
				// BatchPickFaceActivity.
				ArrayList<ProjectFaces> data = CAMApp.getInstance().getProjectFaces();
				if(getActivity()!=null){
					if(data!=null && data.size()>0){
						((BatchPickFaceActivity)getActivity()).showAddMember(true);
					}
				}
				
				hasLoadOnce = true;
				isNeedRefreshList = false;
				Bundle data1 = msg.getData();
				
				ArrayList<CollectFace> mList0 = (ArrayList<CollectFace>) msg.obj;
				boolean hasMore0 = data1.getBoolean("hasmore", false);
				updataView(mList0, hasMore0);
				break;
			case 4:
				showErrorPage();
				onFinishLoad();
				break;
			case 2:
				showErrorPage();
				onFinishLoad();
				if(getActivity() != null){
					if(msg != null && msg.obj != null){
						String msg0 = (String) msg.obj;
						com.cyvonia.cam.android.phone.util.T.showShort(getActivity(), msg0);
					}
				}
				break;
			default:
				break;
			}
			return true;
		}
	});

	/**
	 * Read from the "state" argument in onCreateView and passed to the list task as its filter.
	 */
	private int type;
	private View mView;
	

	/**
	 * Given to the adapter: what 0 shows the overlay, what 1 hides it.
	 */
	private Handler baffleHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				boolean isShow = true;
				showHideBaffle(isShow);
			} else if (msg.what == 1) {
				boolean isShow = false;
				showHideBaffle(isShow);
			}
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isNeedRefreshList = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		type = getArguments().getInt("state", 0);
		// The cached view is detached from its old parent before reuse, because a view that still
		// has a parent cannot be attached again.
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

	@Override
	protected void requestData() {
		runRequest = true;
		RequestURL requsetUrl = CAMApp.getInstance().getRequestUrl();
		// No request body is set; the only filter is the type handed to the task.
		final HttpPost request = new HttpPost(
				requsetUrl.req(RequestURL.Path.StaffFaces));
		if (getActivity() != null) {
			new GetBatchPickFaceListTask(getActivity(), mHandler, null,type)
					.execute(new HttpJson(request));
		}
	}

	@Override
	protected void refreshList(boolean manual) {
		// Auto-loads once per fragment while it is prepared, visible and idle; isNeedRefreshList
		// forces a load regardless.
		if ((isPrepared && isVisible && !runRequest && !hasLoadOnce) || isNeedRefreshList) {
			startIndex = 0;
			if (manual) {
				showRefreshView();
			}
			requestData();
		}
	}

	/**
	 * When startIndex is 0 the new list replaces mList, otherwise it is appended. Without an
	 * activity the method returns before the empty check and onFinishLoad.
	 */
	private void updataView(ArrayList<CollectFace> mList, boolean hasMore) {
		mListView.setPullLoadEnable(hasMore);
		if (startIndex == 0) {
			this.mList = mList;
			if (batchPickFaceListAdapter == null) {
				if(getActivity()!=null){
					batchPickFaceListAdapter = new BatchPickFaceListAdapter(getActivity(),
							this.mList,mListView, baffleHandler, new OnEmptyListListener());
				}else {
					return ;
				}
			} else {
				batchPickFaceListAdapter.setList(this.mList);
			}
			mListView.setAdapter( batchPickFaceListAdapter);
		} else {
			this.mList.addAll(mList);
			if ( batchPickFaceListAdapter == null) {
				if(getActivity()!=null){
					batchPickFaceListAdapter = new BatchPickFaceListAdapter(getActivity(), this.mList,
							 mListView,baffleHandler, new OnEmptyListListener() );
					mListView.setAdapter( batchPickFaceListAdapter);
				}else {
					return ;
				}
			} else {
				 batchPickFaceListAdapter.notifyDataSetChanged();
			}
		}

		if (this.mList.size() == 0) {
			showErrorPage();
		} else {
			showListView();
		}
		onFinishLoad();
	}

	/*****
	 * 根据Id删除人员
	 * 
	 * @param staffId
	 */
	public void removeById(String staffId, String projectId) {
		// Removes only the first entry that matches both the staff id and the project id; the
		// error page for an empty list is shown only when an adapter exists.
		if(StringUtil.isEmpty(staffId) || StringUtil.isEmpty(projectId)){
			return ;
		}
		for (int i = 0; i < mList.size(); i++) {
			if(mList.get(i)!=null){
				String staffId0 = mList.get(i).getStaffid();
				String projectId0 = mList.get(i).projectid;
				if (staffId.equals(staffId0) && projectId.equals(projectId0)) {
					mList.remove(i);
					break;
				}
			}
		}
		if ( batchPickFaceListAdapter != null) {
			 batchPickFaceListAdapter.notifyDataSetChanged();
			 if(mList.size()==0){
				 showErrorPage();
			 }
		}
	}
	
	/**
	 * 更新状态，并将filePath 添加进来
	 * @param staffId
	 */
	public void updateStatusById(String staffId,int status,String filePath){
		// Updates every entry with this staff id, not just the first. An empty filePath keeps the
		// entry's existing path.
		if(StringUtil.isEmpty(staffId)){
			return ;
		}
		for(int i=0;i<mList.size();i++){
			CollectFace cf = mList.get(i);
			if(cf!=null){
				if(staffId.equals(cf.getStaffid())){
					cf.setStatus(status);
					if(!StringUtil.isEmpty(filePath)){
						cf.setFilePath(filePath);
					}
				}
			}
		}
		if(batchPickFaceListAdapter!=null){
			batchPickFaceListAdapter.notifyDataSetChanged();
		}
	}
	

	/*****
	 * 根据Id删除人员
	 * 
	 * @param staffId
	 */
	public void removeById(String staffId) {
		// Removes every entry with this staff id; i-- rechecks the index after the remaining items
		// shift left.
		for (int i = 0; i < mList.size(); i++) {
			if(mList.get(i)!=null){
				String staffId0 = mList.get(i).getStaffid();
				if (staffId.equals(staffId0)) {
					mList.remove(i);
					i--;
				}
			}
		}
		if ( batchPickFaceListAdapter != null) {
			 batchPickFaceListAdapter.notifyDataSetChanged();
			 if(mList.size()==0){
				 showErrorPage();
			 }
		}
	}

	// 刷新
	public void refresh() {
		// Reloads unconditionally and shows the refresh view, bypassing the gating in refreshList.
		startIndex = 0;
		showRefreshView();
		requestData();
	}

	private class OnEmptyListListener implements OnEmptyList {

		@Override
		public void onEmptyList() {
			showErrorPage();
		}
	}


}
