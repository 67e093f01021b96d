/*
 * Shows a paged list of patch-check items awaiting audit and lets the user open one item, reject a
 * selection, or agree to a selection in bulk. refreshList or refresh calls requestData, which
 * posts a JSON body to the patcheckAuditList endpoint through GetAuditPatchListTask. Results come
 * back on mHandler, which passes them to updataView to bind the adapter. It shares paging state
 * (startIndex, runRequest, hasLoadOnce, mList) with BasePageListFragment. The host can be
 * PatcheckAuditListActivity or NeedDealtActivity, and each launched screen is started on the host
 * with request code 9797.
 */
package com.cyvonia.cam.android.patchcheck.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.patchcheck.activity.BatAgreeActivity;
import com.cyvonia.cam.android.patchcheck.activity.PatcheckAuditFormActivity;
import com.cyvonia.cam.android.patchcheck.activity.PatcheckAuditListActivity;
import com.cyvonia.cam.android.patchcheck.activity.PatcheckRejectActvity;
import com.cyvonia.cam.android.patchcheck.adapter.PatcheckAuditListAdapter;
import com.cyvonia.cam.android.patchcheck.bean.Patcheck;
import com.cyvonia.cam.android.patchcheck.task.GetAuditPatchListTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.leave.http.RequestLeave;
import com.cyvonia.cam.android.phone.remind.GetAttdRemindTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AuditPatchCheckFragment extends BasePageListFragment<Patcheck> {

	private PatcheckAuditListAdapter auditPatchCheckAdapter;
	/**
	 * Holds the map most recently reported by the adapter's selection callback, keyed by item id;
	 * it stays null until the adapter first reports a selection.
	 */
	private HashMap<String, Patcheck> selectWorkMap;
	/**
	 * Assigned only in initBottomBtns when the host is a PatcheckAuditListActivity, so it stays
	 * null under any other host.
	 */
	private PatcheckAuditListActivity activity;
	/**
	 * Assigned only in initBottomBtns when the host is a NeedDealtActivity.
	 */
	private NeedDealtActivity needDealtActivity;
	private boolean isRequestBadge = false;
	/**
	 * Sent to the server as "filter"; a value of 2 also switches the adapter to isOnTotalModel.
	 */
	private int type;
	/**
	 * Set once the view exists, so refreshList never fires a request before mListView is
	 * available.
	 */
	private boolean isPrepared;
	/**
	 * Cached so repeated onCreateView calls reuse the same view tree instead of inflating it
	 * again.
	 */
	private View mView;

	/**
	 * When true, refreshList skips its visibility and load-once checks; a successful load resets
	 * it.
	 */
	public boolean isNeedRefreshList = false;//从后台刷新list

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isNeedRefreshList = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		type = bundle.getInt("type", 0);
		isRequestBadge = bundle.getBoolean("is_request_badge", false);
		isRequestAll = bundle.getBoolean("extra_request_all",false);
		// A reused view must be detached from its old parent first, because Android throws when a
		// view that already has a parent is added to a new container.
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
		// Marks a request as in flight so refreshList will not start another; every message
		// handled by mHandler clears it.
		runRequest = true;
		HttpPost httppost = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.patcheckAuditList));
		JSONObject object = new JSONObject();
		try {
			// Request-all mode asks for up to 2000 rows in one call, while the normal mode pages
			// 20 at a time. For example, startIndex 20 sends offset 20 with limit 20.
			if(isRequestAll){
				object.put("limit", 2000);
			}else{
				object.put("limit", 20);
			}
			object.put("offset", startIndex);
			object.put("filter", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(object.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httppost.setEntity(entity);
		if(getActivity()!=null){
			GetAuditPatchListTask task = new GetAuditPatchListTask(getActivity(), mHandler,null);
			task.execute(new HttpJson(httppost));
		}
		
	}

	@Override
	protected void refreshList(boolean showRefresh) {
		// Loads only the first time the fragment is ready, visible and idle, unless
		// isNeedRefreshList forces it. Once hasLoadOnce is true, becoming visible again does not
		// reload.
		if ((isPrepared && isVisible && !runRequest && !hasLoadOnce)||isNeedRefreshList) {
			// Resetting to 0 makes updataView replace mList rather than append to it.
			startIndex = 0;
			if (showRefresh) {
				showRefreshView();
			}
			requestData();
			if (isRequestBadge) {
				requestBadge();
			}
		}
	}

	/**
	 * Requests the tab badge count; the reply arrives on showbadgeHandler.
	 */
	private void requestBadge() {
		//获取补签角标
		if(getActivity()!=null){
			new GetAttdRemindTask(getActivity(), showbadgeHandler,null)
			.exe(8);
		}
	}

	private Handler mHandler = new Handler(new Handler.Callback() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			// Cleared for every message, including errors, so a failed load does not block later
			// refreshes.
			runRequest = false;
			switch (msg.what) {
			case 0: { // 请求成功
				hasLoadOnce = true;
				isNeedRefreshList = false;
				Bundle bundle = msg.getData();
				ArrayList<Patcheck> list = (ArrayList<Patcheck>) msg.obj;
				// The task's "hasmore" flag decides whether pull-to-load-more is enabled.
				boolean hasMore = bundle.getBoolean("hasmore", false);
				updataView(list, hasMore);
				// The bottom bar is hidden after every successful load and only reappears when a
				// selection callback reports a non-empty map.
				if(getActivity()!=null&&getActivity() instanceof NeedDealtActivity){
					((NeedDealtActivity)getActivity()).setFunctionList(5, list);
					((NeedDealtActivity)getActivity()).bottomLay.setVisibility(View.GONE);
				}
				if(getActivity()!=null&&getActivity() instanceof PatcheckAuditListActivity){
					((PatcheckAuditListActivity)getActivity()).bottomLay.setVisibility(View.GONE);
				}
				
			}
				break;

			case 4: {
				showErrorPage();
				onFinishLoad();
			}
				break;
			case 2: {
				showErrorPage();
				onFinishLoad();
				// Error text is shown only when the message carries a String payload.
				if (getActivity() != null && msg.obj != null && msg.obj instanceof String) {
					T.showShort(getActivity(), (String) msg.obj);
				}

			}
				break;
			}
			return true;
		}
	});

	/**
	 * Only a what of 0 triggers the badge update; any other reply is ignored.
	 */
	private Handler showbadgeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				setTabBadge();
			}
		}
	};

	/**
	 * 刷新列表
	 * @param list
	 * @param hasMore
	 */
	private void updataView(ArrayList<Patcheck> list, boolean hasMore) {
		mListView.setPullLoadEnable(hasMore);
		// With offset 0, the new list replaces mList. Any other offset appends to the same mList
		// the adapter already holds, so notifying it is enough.
		if (startIndex == 0) {
			mList = list;
			if (auditPatchCheckAdapter == null) {
				// If the fragment is detached, the method returns before onFinishLoad, so no list
				// binding or loading-state change happens.
				if (getActivity() == null) {
					return;
				}
				auditPatchCheckAdapter = new PatcheckAuditListAdapter(
						getActivity(), mList, new OnEmptyListListener(),baffleHandler);
			} else {
				auditPatchCheckAdapter.setList(mList);
			}
			mListView.setAdapter(auditPatchCheckAdapter);
		} else {
			mList.addAll(list);
			if (auditPatchCheckAdapter == null) {
				if (getActivity() == null) {
					return;
				}
				auditPatchCheckAdapter = new PatcheckAuditListAdapter(
						getActivity(), mList, new OnEmptyListListener(),baffleHandler);
				mListView.setAdapter(auditPatchCheckAdapter);
			} else {
				auditPatchCheckAdapter.notifyDataSetChanged();
			}
		}
		// Recomputed on each update because the adapter may outlive a single load.
		auditPatchCheckAdapter.isOnTotalModel = type == 2;
		// Callbacks are set again on every update, replacing the earlier ones.
		auditPatchCheckAdapter.setCallBack(new PatcheckAuditListAdapter.CallBack() {

			@Override
			public void onListenClick(Patcheck work) {
				if (work != null) {
					Intent intent = new Intent();
					intent.putExtra("object", work);
					intent.putExtra("from", type);
					intent.putExtra("function", 5);
					if(getActivity() instanceof NeedDealtActivity){
						intent.putExtra("is_from_needdealt", true);
					}
					intent.setClass(getActivity(),
							PatcheckAuditFormActivity.class);
					// Started on the host activity, so the result for 9797 goes to the host's
					// onActivityResult.
					getActivity().startActivityForResult(intent, 9797);
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);

				}
			}
		});
		//选择回调
		auditPatchCheckAdapter
				.setSelectCallBack(new com.cyvonia.cam.android.patchcheck.adapter.PatcheckAuditListAdapter.SelectCallBack() {

					@Override
					public void onListenSeleFiles(String name) {
					}

					@Override
					public void onListenSeleFiles(
							HashMap<String, Patcheck> selectWorkMap) {
						// Keeps the adapter's map so RejectListener and PassListener can read the
						// current selection.
						AuditPatchCheckFragment.this.selectWorkMap = selectWorkMap;
						// Selection changes drive the bottom bar when the host is
						// PatcheckAuditListActivity or NeedDealtActivity; initBottomBtns binds
						// that host's buttons first.
						if(getActivity() instanceof PatcheckAuditListActivity || getActivity() instanceof NeedDealtActivity){
							// Buttons are bound again on each selection change, and this call also
							// sets the activity fields checked just below.
							initBottomBtns();
							if (activity != null) {
								if (selectWorkMap != null && selectWorkMap.size() > 0) {
									activity.bottomLay.setVisibility(View.VISIBLE);
									
								} else {
									activity.bottomLay.setVisibility(View.GONE);
								}
							}
							if (needDealtActivity != null) {
								if (selectWorkMap != null && selectWorkMap.size() > 0) {
									needDealtActivity.bottomLay.setVisibility(View.VISIBLE);
									
								} else {
									needDealtActivity.bottomLay.setVisibility(View.GONE);
								}
							}
						}
					}
				});

		// An empty result shows the error page as the empty state.
		if (mList.size() == 0) {
			showErrorPage();
		} else {
			showListView();
		}
		onFinishLoad();
	}

	/**
	 * Under NeedDealtActivity the four generic buttons are relabelled Cancel, Select all, Reject
	 * and Agree, and the fourth is made visible.
	 */
	private void initBottomBtns() {
		//初始化底部按钮
			if(getActivity() instanceof PatcheckAuditListActivity){
				activity = (PatcheckAuditListActivity) getActivity();
				activity.cancelTv.setOnClickListener(new SetSelectAll(false));
				activity.allTv.setOnClickListener(new SetSelectAll(true));
				activity.rejectTv.setOnClickListener(new RejectListener());
				activity.agreeTv.setOnClickListener(new PassListener());
			}
			if(getActivity() instanceof NeedDealtActivity){
				needDealtActivity = (NeedDealtActivity) getActivity();
				needDealtActivity.btnTv3.setVisibility(View.VISIBLE);
				needDealtActivity.btnTv0.setText("取消");
				needDealtActivity.btnTv1.setText("全选");
				needDealtActivity.btnTv2.setText("驳回");
				needDealtActivity.btnTv3.setText("同意");
				
				needDealtActivity.btnTv0.setOnClickListener(new SetSelectAll(false));
				needDealtActivity.btnTv1.setOnClickListener(new SetSelectAll(true));
				needDealtActivity.btnTv2.setOnClickListener(new RejectListener());
				needDealtActivity.btnTv3.setOnClickListener(new PassListener());
			}
	}

	/**
	 * 空列表回调
	 */
	private class OnEmptyListListener implements OnEmptyList {

		@Override
		public void onEmptyList() {
			showErrorPage();
		}

	}

	/**
	 * 全选
	 */
	class SetSelectAll implements View.OnClickListener {
		boolean result;

		public SetSelectAll(boolean select) {
			this.result = select;
		}

		@Override
		public void onClick(View v) {
			// Deselecting clears the adapter's map and hides the bar of a
			// PatcheckAuditListActivity host. Selecting writes every item into both maps by id, so
			// items with the same id collapse to one entry.
			if(!result){
				//全不选
				auditPatchCheckAdapter.selectWorkMap.clear();
				if (activity != null) {
					activity.bottomLay.setVisibility(View.GONE);
				}
			}
			for (int i = 0; i < mList.size(); i++) {
				Patcheck work = mList.get(i);
				// The per-item flag is updated in both modes so the redrawn rows match the maps.
				work.isSelect = result;
				if(result){
					auditPatchCheckAdapter.selectWorkMap.put(work.getId(),
							work);
					selectWorkMap.put(work.getId(),
							work);
				}
			}
			if (auditPatchCheckAdapter != null) {
				auditPatchCheckAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 驳回
	 */
	class RejectListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (getActivity() == null) {
				return ;
			}
			Intent intent = new Intent();
			
			ArrayList<String> ids = new ArrayList<String>();
			// The reject screen receives only the ids of selected entries with non-null keys.
			intent.putExtra("from", 3);
			for (Map.Entry<String, Patcheck> en : selectWorkMap.entrySet()) {
				if (en.getKey() != null) {
					ids.add((String) en.getKey());
				}
			}
			intent.putExtra("ids", ids);
			intent.putExtra("function", 5);
			intent.setClass(getActivity(),
					PatcheckRejectActvity.class);
			getActivity().startActivityForResult(intent, 9797);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);

		}
	}
	
	/**
	 * 批量同意
	 */
	class PassListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (getActivity() == null) {
				return ;
			}
			// Gathers the selected Patcheck objects with non-null keys and passes them to
			// BatAgreeActivity as "list".
			Iterator<Map.Entry<String, Patcheck>> iter = selectWorkMap.entrySet().iterator();
			ArrayList<Patcheck> list = new ArrayList<Patcheck>();
			while (iter.hasNext()) {
				@SuppressWarnings("rawtypes")
				Map.Entry entry = (Map.Entry) iter
						.next();
				if (entry.getKey() != null) {
					list.add(selectWorkMap.get(entry
							.getKey()));
				}
			}
			Intent intent = new Intent();
			intent.putExtra("list", list);
			intent.putExtra("function", 5);
			intent.setClass(getActivity(), BatAgreeActivity.class);
			getActivity().startActivityForResult(intent, 9797);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);

		}
	}

	/**
	 * 根据ID删除
	 * @param id
	 */
	public void removeById(String id) {
		// An empty id is ignored.
		if(StringUtil.isEmpty(id)){
			return;
		}
		// Removes only the first item whose id matches and skips null entries; the error page
		// appears when the removal leaves the list empty.
		for(int i = 0;i < mList.size();i++){
			if(mList.get(i) == null){
				continue;
			}
			if(id.equals(mList.get(i).getId())){
				mList.remove(i);
				if(mList.size()==0){
					showErrorPage();
				}
				break;
			}
		}
		
		if (auditPatchCheckAdapter != null) {
			auditPatchCheckAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * 批量审批后更新状态
	 *
	 * @param id：更新状态的ID
	 * @param fromType：表示来自于哪个tab名称。0初始，1同意，2驳回
	 */
	public void updateAuditState(String id, int fromType, String exception, String authResult, ArrayList<String> err_reids) {
		// Nothing happens before the adapter exists. Otherwise the adapter updates the row, and
		// the error page appears if that leaves mList empty.
		if(auditPatchCheckAdapter!=null){
			auditPatchCheckAdapter.updateItemState(id, fromType, exception, authResult, err_reids);
			if(mList!=null&&mList.size()==0){
				showErrorPage();
			}
		}
	}
	/**
	 * 刷新页面
	 */
	public void refresh() {
		// Goes straight to requestData, bypassing refreshList's checks, the refresh indicator and
		// the badge request.
		startIndex = 0;
		requestData();
	}
	/**
	 * 根据ID查询请假审批信息
	 * @param handler
	 * @param id
	 */
	public void doQueryAuditLeaveById(Context context,Handler handler, String id) {
		// Forwards to RequestLeave only when a context is given; the reply arrives on the caller's
		// handler.
		if(context!=null){
			RequestLeave.postLeaveAuditById(context, handler, id);
		}
	}
	public void setTabBadge(){
		// Only PatcheckAuditListActivity hosts have a badge updated.
		if(getActivity()!=null&&getActivity() instanceof PatcheckAuditListActivity){
			((PatcheckAuditListActivity)getActivity()).setTabBadge();
		}
	}
	/**
	 * 取消选择列表
	 */
	public void clearSelect() {
		// The adapter's map is cleared only when mList has items, because that step is nested
		// inside the non-empty check.
		if(selectWorkMap!=null){
			selectWorkMap.clear();
		}
		if(mList!=null&&mList.size()>0){
			for (int i = 0; i < mList.size(); i++) {
				Patcheck work = mList.get(i);
				if(work!=null){
					work.isSelect = false;
				}
			}
			if(auditPatchCheckAdapter!=null){
				auditPatchCheckAdapter.selectWorkMap.clear();
				auditPatchCheckAdapter.notifyDataSetChanged();
			}
		}
	}
	
	public void removeByIds(ArrayList<String> ids) {
		// Keeps the items whose id is not in ids and drops null entries. For example, [A,B,C] with
		// ids [B] becomes [A,C].
		ArrayList<Patcheck> l = new ArrayList<Patcheck>();
		for(int i = 0;i < mList.size();i++){
			Patcheck w = mList.get(i);
			if(w!=null){
				boolean isExist = false;
				for(int j = 0;j<ids.size();j++){
					if(ids.get(j).equals(w.getId())){
						isExist = true;
						break;
					}
				}
				if(!isExist){
					l.add(w);
				}
			}
		}
		// The same mList instance is refilled in place, so the adapter's reference stays valid; no
		// error page is shown if the list ends up empty.
		mList.clear();
		mList.addAll(l);
		if(auditPatchCheckAdapter!=null){
			auditPatchCheckAdapter.setList(mList);
			auditPatchCheckAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The adapter sends what 0 to show the baffle and what 1 to hide it; any other value is
	 * ignored.
	 */
	private Handler baffleHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0){
				showHideBaffle(true);
			}else if(msg.what == 1){
				showHideBaffle(false);
			}
		};
	};
}
