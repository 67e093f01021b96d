/*
 * Shows a paged list of phone-number change requests fetched from the audit-record endpoint, and
 * lets the user select records to pass or reject. refreshList or refresh resets the offset and
 * calls requestData, which posts filter, limit and offset as JSON; mHandler parses the reply into
 * PhoneNO items and updataView replaces or appends to mList. The fragment can be hosted by
 * PhoneAuditListActivity or NeedDealtActivity, and setEvent wires that host's bottom buttons to
 * cancel, select-all, reject and pass. selectCount, each item's select flag and the adapter's
 * editing mode are kept in step by setSelect, SetSelectAll, clearSelect and AuditHandler.
 */
package com.cyvonia.cam.android.phonenumber.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.business.task.BusinessAsyncTask;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.remind.GetPhoneAuditRemindTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phonenumber.activity.PhoneAuditListActivity;
import com.cyvonia.cam.android.phonenumber.activity.PhoneRejectActvity;
import com.cyvonia.cam.android.phonenumber.adapter.PhoneAuditListAdapter;
import com.cyvonia.cam.android.phonenumber.bean.PhoneNO;
import com.cyvonia.cam.android.phonenumber.common.PhoneHttpCon;
import com.cyvonia.cam.android.phonenumber.http.PhoneHttp;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mList, mListView, startIndex, runRequest, hasLoadOnce, isVisible and isRequestAll are inherited
 * from BasePageListFragment.
 */
public class PhoneAuditFragment extends BasePageListFragment<PhoneNO> {
	private PhoneAuditListActivity phoneAuditActivity;
	private PhoneAuditListAdapter adapter = null;
	/**
	 * Count of selected items; it decides whether the adapter is in editing mode and whether the
	 * host's bottom bar shows.
	 */
	private int selectCount;	
	
	/**
	 * When true, refreshList reloads even after a first load; a what 0 reply sets it back to
	 * false.
	 */
	public boolean isNeedRefreshList = false;
	/**
	 * Sent as the request's filter; in PhoneAuditListActivity only type 0 shows the multi-select
	 * bottom bar.
	 */
	private int type;	
	/**
	 * When true, each refreshList load also fetches the tab badge count.
	 */
	private boolean isRequestBadge = false;
	private View mView;
	/**
	 * Set once the view exists; refreshList will not start the first load before then.
	 */
	private boolean isPrepared;

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		isNeedRefreshList = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// The fragment must be created with an arguments Bundle; type defaults to 0.
		type = bundle.getInt("type", 0);
		isRequestBadge = bundle.getBoolean("is_request_badge",false);
		isRequestAll = bundle.getBoolean("extra_request_all", false);
		
		// The view is kept across calls: an existing one is detached from its old parent so it can
		// be returned again, otherwise it is inflated once.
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
		// Marks a request in flight so refreshList does not start another first load; mHandler
		// clears it on any message.
		runRequest = true;
		
		HttpPost method = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.PhoneAuditRecord));
		BaseAsyncTask task = new BusinessAsyncTask(
				getActivity(), mHandler, null);

		JSONObject json = new JSONObject();
		try {
			json.put(PhoneHttpCon.FILTER, type);
			
			// Request-all mode asks for up to 2000 records in one call, otherwise a page of 20
			// starting at startIndex.
			if( isRequestAll ) {
				json.put(PhoneHttpCon.LIMIT, 2000);
			}else {
				json.put(PhoneHttpCon.LIMIT, 20);
			}
			
			json.put(PhoneHttpCon.OFFSET, startIndex);
			StringEntity entity = new StringEntity(json.toString(), "utf-8");
			method.setEntity(entity);
			task.execute(new HttpJson(method));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives the task result on the main thread: what 0 carries the JSON reply; 2 and 4 both
	 * show the error page, and 2 also toasts msg.obj when it is a String.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			runRequest = false;
			switch (msg.what) {
			case 0:
				// Set even when the reply is null or reports failure, so this tab is not
				// auto-loaded again unless isNeedRefreshList is set.
				hasLoadOnce = true;
				isNeedRefreshList = false;
				JSONObject jsonObj = (JSONObject) msg.obj;
				if (jsonObj != null) {
					if (Helper.check(jsonObj)) {
						JSONArray listArray = jsonObj
								.optJSONArray(PhoneHttpCon.LIST);
						boolean hasmore = jsonObj.optBoolean(
								PhoneHttpCon.HAS_MORE, false);
						ArrayList<PhoneNO> phones = new ArrayList<PhoneNO>();
						if (listArray != null) {
							for (int i = 0; i < listArray.length(); i++) {
								try {
									JSONObject obj = (JSONObject) listArray
											.get(i);
									if (obj != null) {
										PhoneNO phone = new PhoneNO();
										phone.setId(obj.optString(PhoneHttpCon.ID));
										phone.setStatus(obj.optInt(PhoneHttpCon.STATE));
										phone.setStaffId(obj.optString(PhoneHttpCon.STAFF_ID));
										phone.setStaffName(obj.optString(PhoneHttpCon.STAFF_NAME));
										phone.setDeptName(obj.optString(PhoneHttpCon.DEPT));
										phone.setOld(obj.optString(PhoneHttpCon.OLD_PHONE));
										phone.setYoung(obj.optString(PhoneHttpCon.NEW_PHONE));
										phone.setTime(obj.optLong(PhoneHttpCon.APPLY_TIME));
										phone.setAuditor(obj.optString(PhoneHttpCon.AUDITOR));
										phone.setReason(obj.optString(PhoneHttpCon.REASON));
										// Records with an empty id are dropped, since selection,
										// removal and approval all find items by id.
										if(!StringUtil.isEmpty(phone.getId())) {
											phones.add(phone);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						//更新UI
						updataView(phones, hasmore);

						//更新代办列表
						if( getActivity() != null ) {
							// The to-do host also receives the parsed records under function code
							// 8, the code used by the reject intent and the update broadcast.
							if( getActivity() instanceof NeedDealtActivity ) {
								((NeedDealtActivity)getActivity()).setFunctionList(8, phones);
							}
						}
					} else {//错误处理
						// The server's explanation text is shown when present, and an empty update
						// follows, which clears the list when on the first page.
						String s = jsonObj.optString(PhoneHttpCon.EXPLANATION);
						if (!StringUtil.isEmpty(s)) {
							T.showLong(getActivity(), s);
						} else {
							T.showLong(getActivity(), "加载数据失败");
						}
						//更新UI
						updataView( new ArrayList<PhoneNO>(), false );
					}
				}
				// Also reached for a null reply, so both pull indicators stop after every what 0
				// message.
				mListView.stopLoadMore();
				mListView.stopRefresh();
				break;
			case 2:
				showErrorPage();
				onFinishLoad();
				if( getActivity() != null ) {
					if( msg.obj != null && msg.obj instanceof String ) {
						T.showShort(getActivity(), (String)msg.obj);
					}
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
	protected void refreshList(boolean needShowLoading) {
		// Loads only if the view is ready, visible, idle and never loaded, or if isNeedRefreshList
		// forces it; e.g. revisiting an already loaded tab sends no request.
		if ((isPrepared && isVisible
				&& runRequest == false && hasLoadOnce == false)
				|| isNeedRefreshList) {
			//下拉刷新
			startIndex = 0;
			if( needShowLoading ) {
				showRefreshView();
			}
			requestData();
			
			if( isRequestBadge ) {
				requestBadge();
			}
		}
	}
	
	/**
	 * Starts the reminder-count task; a what 0 reply makes showbadgeHandler update the host's tab
	 * badge. Nothing happens when detached.
	 */
	public void requestBadge() {
		if( getActivity() != null ) {
			new GetPhoneAuditRemindTask(getActivity(), showbadgeHandler, null).exe();
		}
	}

	private Handler showbadgeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				setTabBadge();
			}
		}
	};
	
	/**
	 * Applies one page of results: with startIndex 0 the page replaces mList, otherwise it is
	 * appended. The item callback is reinstalled on every call, and the error page shows when
	 * mList ends up empty. With no adapter and no host activity it returns early and skips
	 * onFinishLoad.
	 */
	private void updataView(final ArrayList<PhoneNO> list, boolean hasMore) {
		// Load-more is enabled only when the server reported hasmore.
		mListView.setPullLoadEnable(hasMore);

		if ( startIndex == 0 ) {
			mList = list;
			if ( adapter == null ) {
				if( getActivity() == null ) {
					return;
				}
				adapter = new PhoneAuditListAdapter(getActivity(), mList, mListView, baffleHandler);
			} else {
				adapter.setList(mList);
			}
			mListView.setAdapter(adapter);
		} else {
			mList.addAll(list);
			if ( adapter == null ) {
				if( getActivity() == null ) {
					return;
				}
				adapter = new PhoneAuditListAdapter(getActivity(), list, mListView, baffleHandler);
				mListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}

		// A tap toggles the item, rewires the host buttons, then shows the bottom bar only while
		// something is selected; PhoneAuditListActivity also requires type 0.
		adapter.setCallBack(new PhoneAuditListAdapter.CallBack() {
			@Override
			public void onListenClickItem(String id) {
				setSelect(id);
				setEvent();

				// setEvent has just assigned phoneAuditActivity, which this branch uses.
				if( getActivity() instanceof PhoneAuditListActivity ) {
					//审批列表的选择逻辑
					if (selectCount > 0 && type == 0) {
						adapter.setEditting(true);
						phoneAuditActivity.bottomLay.setVisibility(View.VISIBLE);
					} else {
						adapter.setEditting(false);
						phoneAuditActivity.bottomLay.setVisibility(View.GONE);
					}
				}else if ( getActivity() instanceof NeedDealtActivity ) {
					//待办事项的选择逻辑
					if (selectCount > 0) {
						adapter.setEditting(true);
						((NeedDealtActivity)getActivity()).bottomLay
								.setVisibility(View.VISIBLE);
					} else {
						adapter.setEditting(false);
						((NeedDealtActivity)getActivity()).bottomLay
								.setVisibility(View.GONE);
					}
				}
			}
		});

		if (mList.size() == 0) {
			showErrorPage();
		} else {
			showListView();
		}
		onFinishLoad();
	}
	
	/**
	 * Labels the host's four bottom buttons cancel, select all, reject and pass, and attaches the
	 * matching listeners. PhoneAuditListActivity gets them on its btnLay containers;
	 * NeedDealtActivity gets them on the text views, and btnTv3 is made visible.
	 */
	public void setEvent() {
		if (getActivity() instanceof PhoneAuditListActivity) {
			// Kept so AuditHandler, SetSelectAll and the item callback can reach this host's
			// bottom bar later.
			phoneAuditActivity = (PhoneAuditListActivity) getActivity();
			phoneAuditActivity.btnTv0.setText("取消");
			phoneAuditActivity.btnTv1.setText("全选");
			phoneAuditActivity.btnTv2.setText("驳回");
			phoneAuditActivity.btnTv3.setText("通过");
			phoneAuditActivity.btnLay0.setOnClickListener(new SetSelectAll(false));
			phoneAuditActivity.btnLay1.setOnClickListener(new SetSelectAll(true));
			phoneAuditActivity.btnLay2.setOnClickListener(new RejectListener());
			phoneAuditActivity.btnLay3.setOnClickListener(new PassListener());
		} else {
			if( getActivity() instanceof NeedDealtActivity ) {
				((NeedDealtActivity)getActivity()).btnTv0.setOnClickListener(new SetSelectAll(false));
				((NeedDealtActivity)getActivity()).btnTv1.setOnClickListener(new SetSelectAll(true));
				((NeedDealtActivity)getActivity()).btnTv2.setOnClickListener(new RejectListener());
				((NeedDealtActivity)getActivity()).btnTv3.setOnClickListener(new PassListener());
				((NeedDealtActivity)getActivity()).btnTv3.setVisibility(View.VISIBLE);
				
				((NeedDealtActivity)getActivity()).btnTv0.setText("取消");
				((NeedDealtActivity)getActivity()).btnTv1.setText("全选");
				((NeedDealtActivity)getActivity()).btnTv2.setText("驳回");
				((NeedDealtActivity)getActivity()).btnTv3.setText("通过");
			}
		}
	}

	/**
	 * Collects the ids of selected items and opens PhoneRejectActvity with them under function
	 * code 8; this listener removes nothing from the list itself.
	 */
	class RejectListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ArrayList<String> ids = new ArrayList<String>();
			for (int i = 0; i < mList.size(); i++) {
				PhoneNO no = mList.get(i);
				if (no.isSelect()) {
					ids.add(no.getId());
				}
			}
			Intent rejectIntent = new Intent();
			rejectIntent.putExtra("function", 8);
			rejectIntent.putExtra("ids", ids);
			rejectIntent.setClass(PhoneAuditFragment.this.getActivity(),
					PhoneRejectActvity.class);
			PhoneAuditFragment.this.getActivity().startActivity(rejectIntent);
			PhoneAuditFragment.this.getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}
	
	/**
	 * Sends a pass action for the selected ids and raises the baffle until AuditHandler lowers it;
	 * with nothing selected no request is sent.
	 */
	class PassListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			JSONArray ids = getPhoneIds();
			if ( ids != null && ids.length() > 0 ) {
				baffleHandler.sendEmptyMessage(0);
				PhoneHttp.post(new AuditHandler(), getActivity(),
						PhoneHttpCon.ACTION_PASS, null, ids);
			}
		}
	}
	
	/**
	 * Handles the pass reply. On success it leaves editing mode and drops the selected items from
	 * mList. It then reloads through PhoneAuditListActivity with a badge refresh, or broadcasts
	 * the passed ids to the to-do list. The baffle is lowered on every path, including a null
	 * message or reply.
	 */
	private class AuditHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				JSONObject json = (JSONObject) msg.obj;
				if (json != null) {
					if (Helper.check(json)) {
						T.showLong(getActivity(), "审批成功");
						if ( getActivity() instanceof PhoneAuditListActivity ) {
							phoneAuditActivity.bottomLay.setVisibility(View.GONE);
							selectCount = 0;
							adapter.setEditting(false);
						}
						
						if( getActivity() != null ) {
							if( getActivity() instanceof NeedDealtActivity ) {
								((NeedDealtActivity)getActivity()).bottomLay.setVisibility(View.GONE);
								selectCount = 0;
								adapter.setEditting(false);
							}
						}
						
						//更新数据
						//准备id集合
						ArrayList<PhoneNO> auditList = new ArrayList<PhoneNO>();
						// Splits mList: unselected items are kept and selected ones become passed
						// ids; e.g. A (selected), B, C (selected) leaves [B] and ids [A, C].
						ArrayList<String> ids = new ArrayList<String>();
						for (int i = 0; i < mList.size(); i++) {
							PhoneNO no = mList.get(i);
							if (!no.isSelect()) {
								auditList.add(no);
							} else {
								ids.add(no.getId());
							}
						}

						mList.clear();
						mList.addAll(auditList);
						adapter.setList(mList);
						adapter.notifyDataSetChanged();
						
						if ( getActivity() instanceof PhoneAuditListActivity ) {
							phoneAuditActivity.refresh();
							requestBadge();
						} else if (getActivity() instanceof NeedDealtActivity) {
							//发送广播以更新待办列表
							Intent taskFilter = new Intent("upload_todo_list_filter");
							taskFilter.putExtra("function", 8);
							taskFilter.putExtra("ids", ids);
							getActivity().sendBroadcast(taskFilter);
						}
					} else {
						String s = json.optString("explanation");
						if (!StringUtil.isEmpty(s)) {
							T.showLong(getActivity(), s);
						} else {
							T.showLong(getActivity(), "审批失败");
						}
					}
				}
			}
			baffleHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Returns the selected ids for the pass request; the array is empty, never null, when nothing
	 * is selected.
	 */
	private JSONArray getPhoneIds() {
		JSONArray ids = new JSONArray();
		for (int i = 0; i < mList.size(); i++) {
			PhoneNO no = mList.get(i);
			if (no.isSelect()) {
				ids.put(no.getId());
			}
		}
		return ids;
	}
	
	/**
	 * Marks every item selected (true) or unselected (false). Selecting all sets selectCount to
	 * the list size and enters editing mode without showing the bottom bar. Clearing sets it to 0,
	 * leaves editing mode and hides the host's bottom bar.
	 */
	class SetSelectAll implements View.OnClickListener {
		boolean result;
		
		public SetSelectAll(boolean result) {
			super();
			this.result = result;
		}

		@Override
		public void onClick(View v) {
			// 设置选择结果
			for (int i = 0; i < mList.size(); i++) {
				mList.get(i).setSelect(result);
			}
			if (result) {
				selectCount = mList.size();
				adapter.setEditting(true);
			} else {
				selectCount = 0;
				adapter.setEditting(false);
			}
			adapter.notifyDataSetChanged();
			if (!result) {
				if( getActivity() instanceof PhoneAuditListActivity ) {
					phoneAuditActivity.bottomLay.setVisibility(View.GONE);
				} else {
					((NeedDealtActivity)getActivity()).bottomLay.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Removes the first item whose id equals the given one and refreshes the adapter. Each item
	 * checked needs a non-null id, and unlike removeById it never shows the error page.
	 */
	public void updata(String id) {
		for (int i = 0; i < mList.size(); i++) {
			PhoneNO no = mList.get(i);
			String s = no.getId();
			if (s.equals(id)) {
				mList.remove(i);   
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * Toggles the first item with this id and keeps selectCount in step. E.g. with 2 selected,
	 * tapping a selected one leaves 1 and editing stays on; tapping the last leaves 0 and editing
	 * turns off. An unknown id changes nothing.
	 */
	public void setSelect(String id) {
		for (int i = 0; i < mList.size(); i++) {
			PhoneNO no = mList.get(i);
			String s = no.getId();
			if (s.equals(id)) {
				if (no.isSelect()) {
					no.setSelect(false);
					selectCount--;
				} else {
					no.setSelect(true);
					selectCount++;
				}
				if (selectCount <= 0) {
					adapter.setEditting(false);
				} else {
					adapter.setEditting(true);
				}
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * Removes the first item with this id and shows the error page if the list becomes empty. An
	 * empty id is ignored and null items are skipped.
	 */
	public void removeById(String id) {
		if (StringUtil.isEmpty(id)) {
			return;
		}
		for (int i = 0; i < mList.size(); i++) {
			if ( mList.get(i) == null ) {
				continue;
			}

			String s = mList.get(i).getId();
			if (id.equals(s)) {
				mList.remove(i);
				if (mList.size() == 0) {
					showErrorPage();
				}
				break;
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Rebuilds mList without any item whose id is in ids; e.g. [A, B, C] with ids [B] leaves [A,
	 * C]. Null items are also dropped.
	 */
	public void removeByIds(ArrayList<String> ids) {
		ArrayList<PhoneNO> curList = new ArrayList<PhoneNO>();
		for (int i = 0; i < mList.size(); i++) {
			PhoneNO no = mList.get(i);
			if( no == null ) {
				continue;
			}
			
			boolean isRemove = false;
			for (int j = 0; j < ids.size(); j++) {
				String s = ids.get(j);
				if (s.equals(no.getId())) {
					isRemove = true;
					break;
				}
			}
			if(!isRemove) {
				curList.add(no);
			}
		}
		mList.clear();
		mList.addAll(curList);
		if (adapter != null) {
			adapter.setList(mList);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * what 0 shows the input-blocking baffle and 1 hides it; PassListener and AuditHandler send
	 * these as a pair, and the adapter also gets this handler.
	 */
	private Handler baffleHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				showHideBaffle(true);
			} else if ( msg.what == 1 ) {
				showHideBaffle(false);
			}
		}
	};

	/**
	 * Reloads the first page at once, skipping refreshList's checks and the refresh view.
	 */
	public void refresh() {
		startIndex = 0;
		requestData();
	}
	
	/**
	 * Only PhoneAuditListActivity hosts get the badge update.
	 */
	public void setTabBadge() {
		if( getActivity() != null ) {
			if( getActivity() instanceof PhoneAuditListActivity ) {
				((PhoneAuditListActivity)getActivity()).setTabBadge();
			}
		}
	}
	
	/**
	 * Deselects every item, zeroes selectCount and leaves editing mode. A null or empty list is
	 * left as is, selectCount included.
	 */
	public void clearSelect() {
		if( mList != null && mList.size() > 0 ) {
			for (int i = 0; i < mList.size(); i++) {
				PhoneNO no = mList.get(i);
				if( no != null ) {
					no.setSelect(false);
				}
			}
			
			selectCount = 0;
			
			if( adapter != null ) {
				adapter.setEditting(false);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
}
