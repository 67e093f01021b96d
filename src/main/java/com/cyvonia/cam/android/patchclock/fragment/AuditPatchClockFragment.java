/*
 * Shows a paged list of patch-clock items awaiting audit and lets the user open or agree to each
 * one. requestData posts a JSON body with limit, offset and filter to the audit-list endpoint
 * through GetAuditPatchClockListTask, and the reply comes back through mHandler into updataView.
 * refreshList loads only when the view is prepared, visible, idle and not yet loaded, unless
 * isNeedRefreshList forces it. An agree runs PatchClockAuditTask, and its AuditHandler removes the
 * item and updates counters and the badge on success. A badge refresh goes through
 * GetAttdRemindTask to showbadgeHandler and then to the hosting activity.
 */
package com.cyvonia.cam.android.patchclock.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.patchclock.activity.PatchClockAuditFormActivity;
import com.cyvonia.cam.android.patchclock.activity.PatchClockAuditListActivity;
import com.cyvonia.cam.android.patchclock.adapter.PatchClockAuditListAdapter;
import com.cyvonia.cam.android.patchclock.bean.PatchClock;
import com.cyvonia.cam.android.patchclock.task.GetAuditPatchClockListTask;
import com.cyvonia.cam.android.patchclock.task.PatchClockAuditTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.leave.http.RequestLeave;
import com.cyvonia.cam.android.phone.remind.GetAttdRemindTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: AuditPatchClockFragment
 * @Description: 补时审批列表
 * 
 */
public class AuditPatchClockFragment extends BasePageListFragment<PatchClock> {
	/**
	 * Created on the first successful load that has an activity, then reused and given new lists.
	 */
	private PatchClockAuditListAdapter auditPatchCheckAdapter;

	/** 是否视图准备好了 */
	private boolean isPrepared;

	/**
	 * Cached across onCreateView calls so the list survives view recreation.
	 */
	private View mView;

	/** 是否需要刷新列表，供外部调用：用于在外部做出操作后需要请求列表. */
	public boolean isNeedRefreshList = false;

	/** 是否需要获取角标 */
	private boolean isRequestBadge = false;

	/** fragment类型，作为请求的filter */
	private int type;

	/**
	 * Every reply clears runRequest so refreshList can fire again. Codes 4 and 2 show the error
	 * page, and 2 may carry a message. Code 0 carries the list in obj and "hasmore" in its data.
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
			case 2:
				showErrorPage();
				onFinishLoad();
				if (getActivity() != null && msg.obj != null
						&& msg.obj instanceof String) {
					T.showShort(getActivity(), (String) msg.obj);
				}
				break;
			case 0:
				// Marking loaded and clearing the forced flag stops later visibility changes from
				// reloading the first page.
				hasLoadOnce = true;
				isNeedRefreshList = false;
				Bundle bundle = msg.getData();
				ArrayList<PatchClock> mList = (ArrayList<PatchClock>) msg.obj;
				boolean showMoreFlag = bundle.getBoolean("hasmore", false);
				updataView(mList, showMoreFlag);
				// When hosted by NeedDealtActivity, the fresh page is also handed up together with
				// the value 5.
				if (getActivity() != null
						&& getActivity() instanceof NeedDealtActivity) {
					((NeedDealtActivity) getActivity()).setFunctionList(
							5, mList);
				}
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments must be set before the view is created, because reading from a null bundle
		// throws.
		Bundle bundle = getArguments();
		type = bundle.getInt("type", 0);
		isRequestBadge = bundle.getBoolean("is_request_badge",false);
		isRequestAll = bundle.getBoolean("extra_request_all",false);
		// 第一次创建生成mView，否则使用之前创建好的View
		if (mView != null) {
			// A View can have only one parent, so the cached view is detached before it is
			// returned again.
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		} else {
			mView = initUI(inflater, container);
		}
		// Set only once mView exists, so refreshList never loads before the list view is built.
		isPrepared = true;
		return mView;
	}

	@Override
	protected void requestData() {
		// Set before sending and reset by mHandler, which blocks duplicate loads in refreshList
		// meanwhile.
		runRequest = true;
		HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.patchClockAuditList));
		JSONObject json = new JSONObject();
		StringEntity entity = null;
		try {
			// With isRequestAll a single request asks for up to 2000 rows instead of a page of 20.
			// For example, the first page sends offset 0 and limit 20.
			if (isRequestAll) {
				json.put("limit", 2000);
			} else {
				json.put("limit", 20);
			}
			json.put("offset", startIndex);
			json.put("filter", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			entity = new StringEntity(json.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		request.setEntity(entity);
		// The task needs an activity context, so nothing is sent while the fragment is detached.
		if (getActivity() != null) {
			new GetAuditPatchClockListTask(getActivity(), mHandler, null)
					.execute(new HttpJson(request));
		}
	}

	@Override
	protected void refreshList(boolean isClearList) {
		// 1.必须初始化了，2.可见 3.没有执行过还是另一个专门手动触发刷新的机制，都满足了的才能执行刷新
		if ((isPrepared && isVisible && !runRequest && !hasLoadOnce)
				|| isNeedRefreshList) {
			// Offset 0 makes updataView replace the list instead of appending to it.
			startIndex = 0;
			if (isClearList) {
				showRefreshView();
			}
			requestData();
			if (isRequestBadge) {
				requestBadge();
			}
		}
	}
	
	private void requestBadge(){
		if(getActivity()!=null){
			// The reply goes to showbadgeHandler, which updates the tab badge when its code is 0.
			new GetAttdRemindTask(getActivity(), showbadgeHandler, null).exe(9);
		}
	}
	
	
	/**
	 * @Description: 设置角标
	 * @return void
	 */
	public void setTabBadge(){
		// Only a PatchClockAuditListActivity host gets its tab badge updated, and other hosts are
		// ignored.
		if(getActivity()!=null && getActivity() instanceof PatchClockAuditListActivity){
			((PatchClockAuditListActivity)getActivity()).setTabBadge();
		}
	}
	
	private Handler showbadgeHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				setTabBadge();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * @Description: 更新列表
	 * @return void
	 */
	private void updataView(ArrayList<PatchClock> listData, boolean showMoreFlag) {
		// Pull-to-load more is enabled only when the server reported more rows.
		mListView.setPullLoadEnable(showMoreFlag);
		if (startIndex == 0) {
			mList = listData;
			if (auditPatchCheckAdapter == null) {
				if (getActivity() != null) {
					auditPatchCheckAdapter = new PatchClockAuditListAdapter(
							getActivity(), mList, new OnEmptyListListener(),baffleHandler);
				} else {
					// Without an activity the method stops here, so the list and the load
					// indicator are left unchanged.
					return;
				}
			} else {
				auditPatchCheckAdapter.setList(mList);
			}

			mListView.setAdapter(auditPatchCheckAdapter);
		} else {
			// Later pages are appended to the existing list, and the adapter is refreshed in
			// place.
			mList.addAll(listData);
			if (auditPatchCheckAdapter == null) {
				if (getActivity() != null) {
					auditPatchCheckAdapter = new PatchClockAuditListAdapter(
							getActivity(), mList, new OnEmptyListListener(),baffleHandler);
				} else {
					return;
				}
				mListView.setAdapter(auditPatchCheckAdapter);
			} else {
				auditPatchCheckAdapter.notifyDataSetChanged();
			}

		}
		//判断是不是总体审批
		auditPatchCheckAdapter.isOnTotalModel = type == 2;
		// The callback is set again on every load, so a click always uses the current type.
		auditPatchCheckAdapter
				.setCallBack(new PatchClockAuditListAdapter.CallBack() {

					@Override
					public void onListenClick(PatchClock patchClock) {
						if (patchClock != null) {
							Intent intent = new Intent();
							intent.putExtra("object", patchClock);
							intent.putExtra("from", type);
							intent.putExtra("function", 5);
							if (getActivity() instanceof NeedDealtActivity) {
								intent.putExtra("is_from_needdealt", true);
							}
							intent.setClass(getActivity(),
									PatchClockAuditFormActivity.class);
							// Started on the activity, so the form's result is delivered to the
							// activity and not to this fragment.
							getActivity().startActivityForResult(intent,
									9797);
							getActivity().overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}
					}

					/**
					 * @Description: 点击了同意
					 * @param patchClock
					 * @return void
					 */
					@Override
					public void onListenAgree(PatchClock patchClock) {
						if (patchClock != null) {
							// Sends the item's id, the value 0, its reason and cc, and binds the
							// reply to this item through a new AuditHandler.
							new PatchClockAuditTask(getActivity(),
									new AuditHandler(patchClock), null).exe(
									patchClock.getId(), 0, patchClock
											.getReason(), patchClock.getCc());
							// The refresh view stays visible until AuditHandler hides it.
							showRefreshView();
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
	 * Holds the item that was agreed on so the reply can update that row.
	 */
	private class AuditHandler extends Handler {
		private PatchClock pc;
		private int action;

		public AuditHandler(PatchClock pc) {
			this.pc = pc;
		}

		@Override
		public void handleMessage(Message msg) {
			// Hidden for every reply, whether it succeeds or fails.
			hideRefreshView();
			if (msg != null) {
				if (msg.obj != null) {
					JSONObject json = (JSONObject) msg.obj;
					if (json != null) {
						// Helper.check decides success. On success the pending count drops by 1, a
						// "upload_todo_list_filter" broadcast carries the id and the value 17, the
						// row is removed, and a full reload is forced.
						if (Helper.check(json)) {
							if (getActivity() != null) {
								T.showShort(getActivity(), "已同意");
							}
							CAMApp.getInstance().minusPatchcheckApproval(1);
							Intent intent = new Intent("upload_todo_list_filter");
							intent.putExtra("id", pc.getId());
							intent.putExtra("function", 17);
							CAMApp.getInstance().sendBroadcast(intent);
							setTabBadge();
							removeById(pc.getId());
							updateAuditState(pc.getId(), pc.getState(), pc
									.getReason(),pc.getCc());
							isNeedRefreshList = true;
						} else {
							// The server's explanation is shown when present, otherwise a generic
							// failure message.
							String explanation = json
									.optString("explanation");
							if (!StringUtil.isEmpty(explanation)) {
								T.showLong(getActivity(),
										explanation);
							} else {
								T.showLong(getActivity(),
										"审批失败，请稍候再试");
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Removes only the first item with a matching id, and shows the error page if that empties the
	 * list. An empty id leaves everything unchanged.
	 */
	public void removeById(String id) {
		if (!StringUtil.isEmpty(id)) {
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i) != null && id.equals(mList.get(i).getId())) {
					mList.remove(i);
					if (mList.size() == 0) {
						showErrorPage();
					}
					break;
				}
			}
		} else {
			return;
		}
		if (auditPatchCheckAdapter != null) {
			auditPatchCheckAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * @Description: 更新列表项的审批状态
	 * @param id
	 * @param state
	 * @param opinion
	 * @return void
	 */
	public void updateAuditState(String id, int state, String opinion,ArrayList<String> cc) {
		// Does nothing until the adapter exists.
		if (auditPatchCheckAdapter != null) {
			auditPatchCheckAdapter.updateItemState(id, state, opinion,cc);
			if (mList != null && mList.size() == 0) {
				showErrorPage();
			}
		}
	}

	/**
	 * @Description: 从第一页重新请求列表
	 * @return void
	 */
	public void refresh() {
		// Skips refreshList's gates, the refresh view and the badge request.
		startIndex = 0;
		requestData();
	}

	// -----外部功能

	/**
	 * @Description: 调查询单个审批接口
	 * @param id
	 * @return void
	 */
	public void doQueryAuditLeaveById(Context context, Handler handler,
			String id) {
		// Delegates to RequestLeave with the caller's handler, and a null context sends nothing.
		if (context != null) {
			RequestLeave.postLeaveAuditById(context, handler, id);
		}
	}

	// ------listener

	/**
	 * @ClassName: OnEmptyListListener
	 * @Description:接口：列表为空时的回调
	 * 
	 */
	private class OnEmptyListListener implements OnEmptyList {
		/**
		 * Called by the adapter when its list becomes empty.
		 */
		@Override
		public void onEmptyList() {
			showErrorPage();
		}

	}

	/**
	 * Code 0 shows the baffle and code 1 hides it. The handler is handed to the adapter.
	 */
	private Handler baffleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				showHideBaffle(true);
				break;
			case 1:
				showHideBaffle(false);
				break;

			default:
				break;
			}
		}
	};
	
}
