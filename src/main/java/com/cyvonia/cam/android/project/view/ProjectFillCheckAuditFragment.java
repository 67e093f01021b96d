/*
 * Shows a paged list of fill-check entries awaiting audit. Each page is fetched by POSTing a JSON
 * filter through QueryFillCheckListTask, and the result returns through mHandler into updataView.
 * The host may be ProjectFillCheckAuditList or NeedDealtActivity; each branch casts getActivity()
 * into one of two fields and drives that host's bottom bar. The selection lives in selectWork,
 * which the adapter's callback replaces and which selectAll and cancel rebuild or clear. pass
 * sends the selected ids with action 0 through FillCheckAutitTask and auditHandler broadcasts the
 * outcome, while reject hands the selected map to FillCheckRejectActivity.
 */
package com.cyvonia.cam.android.project.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.project.activity.FillCheckRejectActivity;
import com.cyvonia.cam.android.project.activity.ProjectFillCheckAuditList;
import com.cyvonia.cam.android.project.adapter.ProjectFileCheckAuditAdapter;
import com.cyvonia.cam.android.project.bean.ProjectFillCheckBean;
import com.cyvonia.cam.android.project.task.FillCheckAutitTask;
import com.cyvonia.cam.android.project.task.QueryFillCheckListTask;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目填报审批的列表页面
 */
public class ProjectFillCheckAuditFragment extends BasePageListFragment<ProjectFillCheckBean>  {
	
	/**
	 * Created lazily on the first successful load, so removeById and selectAll, which use it
	 * without a null check, need a load to have finished.
	 */
	private ProjectFileCheckAuditAdapter projectWorkListAdapter;
	/**
	 * When true, refreshList reloads regardless of visibility or earlier loads; it is reset in
	 * onCreate and after each successful page.
	 */
	public boolean isNeedRefreshList = false;
	private boolean isPrepared;//用于加载完view
	/**
	 * Only the field matching the host's type is assigned; the other stays null, so every use is
	 * guarded by the same instanceof test.
	 */
	private ProjectFillCheckAuditList mActivity;
	/**
	 * Cached root view, reused when onCreateView runs again for this instance.
	 */
	private View mView;
	
	/**
	 * Keyed by bean id; pass and reject read it, so it must hold the current selection before
	 * either runs.
	 */
	private HashMap<String, ProjectFillCheckBean> selectWork;
	private JSONArray ids;
	/**
	 * Filled by pass and read by auditHandler, so it holds the ids of the most recent approval.
	 */
	private ArrayList<String> idList;
	private NeedDealtActivity needDealtActivity;
	
	
	/**
	 * The same host casts are repeated in onCreate, which runs once the fragment is attached.
	 */
	public ProjectFillCheckAuditFragment(){
		if (getActivity() instanceof ProjectFillCheckAuditList) {
			mActivity = (ProjectFillCheckAuditList) getActivity();
		}else if (getActivity() instanceof NeedDealtActivity) {
			needDealtActivity = (NeedDealtActivity) getActivity();
		}
	}
	/**
	 * The branch is chosen by getActivity()'s type but the cast applies to the given context, so
	 * the context must be an activity of that same type.
	 */
	public void setCotext(Context context){
		if (getActivity() instanceof ProjectFillCheckAuditList) {
			mActivity = (ProjectFillCheckAuditList) context;
		}else if (getActivity() instanceof NeedDealtActivity) {
			needDealtActivity = (NeedDealtActivity) context;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isNeedRefreshList = false;
		if (getActivity() instanceof ProjectFillCheckAuditList) {
			mActivity = (ProjectFillCheckAuditList) getActivity();
		}else if (getActivity() instanceof NeedDealtActivity) {
			needDealtActivity = (NeedDealtActivity) getActivity();
		}
		// A fresh, empty selection per creation; the adapter callback later swaps in the adapter's
		// own map.
		this.selectWork = new HashMap<String, ProjectFillCheckBean>();
	}
	
	/**
	 * 初始化底部按钮
	 */
	private void initBottomBtns() {
		// Relabels the host's four shared bottom buttons as cancel, select all, reject and
		// approve, and binds them to this fragment; it only applies under NeedDealtActivity.
		if (getActivity() instanceof NeedDealtActivity) {
			needDealtActivity = (NeedDealtActivity) getActivity();
			needDealtActivity.btnTv3.setVisibility(View.VISIBLE);
			needDealtActivity.btnTv0.setText("取消");
			needDealtActivity.btnTv1.setText("全选");
			needDealtActivity.btnTv2.setText("驳回");
			needDealtActivity.btnTv3.setText("同意");
			needDealtActivity.btnTv0.setOnClickListener(new Cancel());
			needDealtActivity.btnTv1.setOnClickListener(new SetSelectAll());
			needDealtActivity.btnTv2.setOnClickListener(new Reject());
			needDealtActivity.btnTv3.setOnClickListener(new Pass());
		}
	}
	
	/**
	 * 当前的tabType，作为列表请求的过滤条件
	 */
	private int type;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getArguments() must be non-null; type defaults to 0 and is sent as the request's filter.
		type=getArguments().getInt("type",0);
		// A cached view must be detached from its old parent before it is returned, since Android
		// refuses to add a view that already has a parent.
		if (mView != null) {  
            ViewGroup parent = (ViewGroup) mView.getParent();  
            if (parent != null)  
                parent.removeView(mView);  
        } else {  
        	mView = initUI(inflater, container);
        }  
        // One of the conditions refreshList checks before its first automatic load.
        isPrepared=true;
        return mView;
	}
	@Override
	protected void requestData() {
		// Stays true until mHandler receives any reply, which keeps refreshList's first-load path
		// from firing twice.
		runRequest = true;
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.FillCheckList));
		StringEntity entity = null;
		JSONObject params = new JSONObject();
		try {
			// Page size is fixed at 20; offset comes from startIndex, so 0 requests the first
			// page.
			params.put("isaudit",true);
			params.put("limit", 20);
			params.put("offset", this.startIndex);
			params.put("filter", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			entity = new StringEntity(params.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpPost.setEntity(entity);
		if(getActivity()!=null){
			new QueryFillCheckListTask(getActivity(), mHandler, null)
			.execute(new HttpJson(httpPost));
		}
		
	}
	@Override
	protected void refreshList(boolean isShowAnim) {
		// Loads either on the first visible pass (view built, visible, nothing in flight, never
		// loaded) or when forced by isNeedRefreshList; both paths reset the offset so the list is
		// replaced.
		if((isPrepared&&isVisible&&!runRequest&&!hasLoadOnce)||isNeedRefreshList){
			this.startIndex = 0;
			if(isShowAnim)
				this.showRefreshView();
			// Only the dedicated audit list host has a badge to refresh.
			if(getActivity() instanceof ProjectFillCheckAuditList){
				mActivity.requestExtworkBadge();
			}
			requestData();
		}
	}

	/**
	 * 更新数据
	 * 
	 * @param mList
	 * @param hasmore
	 */
	private void updataView(ArrayList<ProjectFillCheckBean> mList, boolean hasmore) {
		// Pull-to-load is enabled only when the server reported more pages.
		this.mListView.setPullLoadEnable(hasmore);
		// Offset 0 means a first page, which replaces mList; any other offset appends the page to
		// the existing list.
		if(this.startIndex == 0){
			this.mList = mList;
			if(projectWorkListAdapter == null){
				if(getActivity() == null){
					return;
				}
				projectWorkListAdapter =  new ProjectFileCheckAuditAdapter(getActivity(), this.mList, new OnEmptyListListener(),baffleHandler,type);
				mListView.setVerticalScrollBarEnabled(true);
			}
			else{
				projectWorkListAdapter.updateList(this.mList);
			}
			// Set on every first-page load, even when the adapter is reused.
			mListView.setAdapter(projectWorkListAdapter);
			
		}else{ // 加载下一页
			this.mList.addAll(mList);
			if(projectWorkListAdapter == null){
				if(getActivity() == null){
					return;
				}
				projectWorkListAdapter =  new ProjectFileCheckAuditAdapter(getActivity(), this.mList, new OnEmptyListListener(),baffleHandler,type);
				mListView.setAdapter(projectWorkListAdapter);
			}
			else{
				projectWorkListAdapter.notifyDataSetChanged();
			}
		}
		// An empty result, on either path, shows the error page instead of the list.
		if(this.mList.size() == 0){
			showErrorPage();
		}
		else{
			showListView();
		}
		// Registered after every load; it adopts the adapter's map as selectWork and shows the
		// host's bottom bar only while something is selected, rebinding the NeedDealtActivity
		// buttons each time.
		projectWorkListAdapter.setSelectCallBack(new ProjectFileCheckAuditAdapter.SelectCallBack() {
			
			@Override
			public void onListenSeleFiles(HashMap<String, ProjectFillCheckBean> seleFiles) {
				selectWork = seleFiles;
				if (getActivity() instanceof ProjectFillCheckAuditList) {
					if(seleFiles!=null&&seleFiles.size()>0){
						mActivity.bottomLay.setVisibility(View.VISIBLE);
					}else{
						mActivity.bottomLay.setVisibility(View.GONE);
					}
				}else if (getActivity() instanceof NeedDealtActivity) {
					initBottomBtns();
					if(seleFiles!=null&&seleFiles.size()>0){
						needDealtActivity.bottomLay.setVisibility(View.VISIBLE);
					}else{
						needDealtActivity.bottomLay.setVisibility(View.GONE);
					}
				}
			}
		});
		onFinishLoad();
	}
	/**
	 * 列表为空的回调接口
	 * 
	 */
	private class OnEmptyListListener implements OnEmptyList {

		@Override
		public void onEmptyList() {
			showErrorPage();
		}

	}
	
	
	/**
	 * Code 0 carries the list in obj and hasmore in the data bundle, code 2 is a failure with an
	 * optional message in obj, and code 4 is a failure without one; runRequest is cleared for
	 * every code.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			runRequest = false;
			switch (msg.what) {
			case 0:
				// Prevents refreshList's first-visible path from loading again.
				hasLoadOnce = true;
				isNeedRefreshList = false;
				Bundle bundle = msg.getData();
				ArrayList<ProjectFillCheckBean> list = (ArrayList<ProjectFillCheckBean>) msg.obj;
				boolean hasmore = bundle.getBoolean("hasmore", false);
				updataView(list, hasmore);
				break;
			case 2:
				showErrorPage();
				onFinishLoad();
				if (getActivity() != null && msg.obj != null) {
					T.showShort(getActivity(), (String) msg.obj);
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
	
	/**
	 * Removes only the first entry whose id matches, skipping null entries; an empty id does
	 * nothing, and emptying the list shows the error page.
	 */
	public void removeById(String id){
		if(StringUtil.isEmpty(id))
			return;

		for(int i = 0 ; i < mList.size() ; i++){
			if(mList.get(i) != null){
				if(id.equals(mList.get(i).getId())){
					mList.remove(i);
					projectWorkListAdapter.notifyDataSetChanged();
					if(mList.size() == 0){
						showErrorPage();
					}
					return;
				}
			}
		}
	}
	
	/**
	 * Keeps the entries whose ids are not in the given list and drops null entries; for example,
	 * [a, null, b, c] with [b] becomes [a, c]. Clearing and refilling keeps the same mList
	 * instance the adapter holds. Unlike removeById, an emptied list does not switch to the error
	 * page.
	 */
	public void removeByIds(ArrayList<String> list) {
		ArrayList<ProjectFillCheckBean> data = new ArrayList<ProjectFillCheckBean>();
		for (int i = 0; i < mList.size(); i++) {
			ProjectFillCheckBean myList = mList.get(i);
			if(myList!=null){
				boolean contact =false;
				for(int j=0;j<list.size();j++){
					if(list.get(j).equals(myList.getId())){
						contact = true;
						break;
					}
				}
				if(!contact){
					data.add(myList);
				}
			}
		}
		mList.clear();
		mList.addAll(data);
		if (projectWorkListAdapter != null) {
			projectWorkListAdapter.setList(mList);
			projectWorkListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 全选
	 */
	public void selectAll(){
		// Only beans in state 0 are selected, and each is put into both this map and the adapter's
		// map; for example, states [0, 1, 0] select two entries. The bottom bar is not changed
		// here.
		selectWork = new HashMap<String, ProjectFillCheckBean>();
		for (int i = 0; i < mList.size(); i++) {
			ProjectFillCheckBean bean = mList.get(i);
			if(bean.getState()==0){
				bean.setSelect(true);
				selectWork.put(bean.getId(), bean);
				projectWorkListAdapter.getSeleWork().put(bean.getId(), bean);
			}
		}
		projectWorkListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 驳回
	 */
	public void reject() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), FillCheckRejectActivity.class);
		// The whole selection map goes to the reject screen; the extra function 15 is added only
		// under NeedDealtActivity.
		intent.putExtra("fillchecks", selectWork);
		if (getActivity() instanceof ProjectFillCheckAuditList) {
			mActivity.startActivity(intent);
			mActivity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		}else if (getActivity() instanceof NeedDealtActivity) {
			intent.putExtra("function", 15);
			needDealtActivity.startActivity(intent);
			needDealtActivity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
		
	}
	
	/**
	 * 取消
	 */
	public void cancel() {
		// Clears the flags, the adapter's map and selectWork, which may be the same map after the
		// adapter callback, then hides the host's bottom bar.
		for (int i = 0; i < mList.size(); i++) {
			mList.get(i).setSelect(false);
		}
		if (projectWorkListAdapter != null) {
			if (projectWorkListAdapter.getSeleWork() != null) {
				projectWorkListAdapter.getSeleWork().clear();
			}
		}
		if (selectWork != null) {
			selectWork.clear();
		}

		if (projectWorkListAdapter != null) {
			projectWorkListAdapter.notifyDataSetChanged();
		}
		if (getActivity() instanceof ProjectFillCheckAuditList) {
			mActivity.bottomLay.setVisibility(View.GONE);
		} else if (getActivity() instanceof NeedDealtActivity) {
			needDealtActivity.bottomLay.setVisibility(View.GONE);
		}
		
	}

	/**
	 * 同意
	 */
	public void pass() {
		Iterator<Map.Entry<String, ProjectFillCheckBean>> iterator;
		// Rebuilt on each call: null keys are skipped, and every other key goes into both the JSON
		// array and idList.
		ids = new JSONArray();
		idList = new ArrayList<String>();
		iterator = selectWork.entrySet().iterator();
		while (iterator.hasNext()) {
			JSONObject object = new JSONObject();
			Map.Entry<String, ProjectFillCheckBean> next = iterator.next();

			if (next.getKey() != null) {
				try {
					ids.put(next.getKey());
					idList.add(next.getKey());
				} catch (Exception e) {
				}
			}
		}
		StringEntity entity;
		try {
			// The body is {"action":0,"ids":[...]}; an empty selection still sends an empty array,
			// and any exception here is swallowed without feedback.
			HttpPost httpPost = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.FillCheckAudit));
			JSONObject obj = new JSONObject();
			obj.put("action", 0);
			obj.put("ids", ids);
			entity = new StringEntity(obj.toString(), "utf-8");
			httpPost.setEntity(entity);
			new FillCheckAutitTask(getActivity(), auditHandler, null)
			.execute(new HttpJson(httpPost));
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * 操作按钮的监听器
	 */
	class SetSelectAll implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			selectAll();
		}
	}
	class Reject implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			reject();
		}
	}
	class Cancel implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			cancel();
		}

	}
	
	
	class Pass implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			pass();
		}

	}
	
	/**
	 * 刷新列表
	 */
	public void refresh() {
		// Unlike refreshList, this reloads unconditionally.
		this.startIndex = 0;
		showRefreshView();
		requestData();
	}
	
	/**
	 * 隐藏空页面
	 */
	public void hideErrPage() {
		showListView();
	}
	
	/**
	 * 清理掉界面上的选中状态
	 */
	public void clearSelect() {
		// Unlike cancel, this leaves selectWork and the bottom bar untouched, and does nothing
		// when the list is empty.
		if (mList != null && mList.size() > 0) {
			for (int i = 0; i < mList.size(); i++) {
				ProjectFillCheckBean bean = mList.get(i);
				if (bean != null) {
					bean.setSelect(false);
				}
			}
			if (projectWorkListAdapter != null) {
				projectWorkListAdapter.getSeleWork().clear();
				projectWorkListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	
	/**
	 * Code 0 means the approval succeeded and code 1 means it failed with a message in obj; other
	 * codes are ignored.
	 */
	Handler auditHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// ok
				if (getActivity() == null) {
					break;
				}
				// 发送审批完成的广播
				Intent intent = new Intent("project_fill_check_audit_filter");
				// The check above returns early when the fragment is detached, so getActivity()
				// is not null here.
				getActivity().sendBroadcast(intent);
				
				// 通知待办列表移除已审批的条目
				if (getActivity() instanceof NeedDealtActivity) {
					// Carries the idList from the latest pass call, so the to-do list drops
					// exactly the entries that were approved.
					Intent intent2 = new Intent("upload_todo_list_filter");
					intent2.putExtra("function", 15);
					intent2.putExtra("ids", idList);
					getActivity().sendBroadcast(intent2);
				}
				
				Toast.makeText(getActivity(), "审批成功", Toast.LENGTH_LONG)
						.show();
				break;
			case 1:// Fail
				if (getActivity() != null)
					Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Handed to the adapter; it handles no message codes of its own.
	 */
	private Handler baffleHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
}
