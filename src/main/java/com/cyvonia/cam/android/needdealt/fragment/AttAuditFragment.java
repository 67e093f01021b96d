/*
 * Shows the pending attendance audit list and lets the user select items for batch checking.
 * requestData posts a JSON query on a thread-pool task whose reply arrives on mHandler. On
 * success, updataView replaces the list, the items are passed to NeedDealtActivity, and a
 * selection callback is installed that shows or hides the host's bottom bar. Each time the
 * selection changes, initBottomBtns rewires the host's buttons to cancel, select all and check;
 * check gathers the adapter's selected items and opens BatchAuditActivity. removeById and
 * removeByIds let the host drop items after they are processed.
 */
package com.cyvonia.cam.android.needdealt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.needdealt.adapter.AtdAuditListAdapter;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.activity.BatchAuditActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.DoQueryAtdAudTask;
import com.cyvonia.cam.android.phone.attend.managerlist.DataAttend4Aud;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 考勤记录Fragment
 *
 */
public class AttAuditFragment extends BasePageListFragment<DataAttend4Aud> {
    /**
     * Created on the first successful load and reused afterwards; null until then, which is why
     * callers check it.
     */
    private AtdAuditListAdapter adapter = null;
    private boolean isPrepared;
    public boolean isNeedRefreshList = false;// 是否需要再次刷新列表，如在审批后刷新了Tab徽章
    private View mView;
    private int type;
    private boolean isRequestBadge = false;
    private NeedDealtActivity needDealtActivity;
    /**
     * Count of selected rows, taken from the adapter's selection map or set to the full list size
     * by select all.
     */
    private int selectCount;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isNeedRefreshList = false;
	}

	
	/**
	 * Acts only inside NeedDealtActivity, and otherwise leaves needDealtActivity null; it replaces
	 * the host's button labels and listeners with this fragment's and hides the fourth button.
	 */
	private void initBottomBtns() {
		if (getActivity() instanceof NeedDealtActivity) {
			needDealtActivity = (NeedDealtActivity) getActivity();
			needDealtActivity.btnTv0.setText("取消");
			needDealtActivity.btnTv1.setText("全选");
			needDealtActivity.btnTv2.setText("核对");
			needDealtActivity.btnTv3.setVisibility(View.GONE);
			
			needDealtActivity.btnTv0.setOnClickListener(new SetSelectAll(false));
			needDealtActivity.btnTv1.setOnClickListener(new SetSelectAll(true));
			needDealtActivity.btnTv2.setOnClickListener(new AuditListener());
		}

	}
	
	/**
	 * One class serves both the select-all and cancel buttons: true marks every row selected,
	 * while false clears them, hides the bottom bar and leaves batch mode.
	 */
	class SetSelectAll implements View.OnClickListener {

		boolean result = false;

		public SetSelectAll(boolean result) {

			this.result = result;
		}

		@Override
		public void onClick(View v) {
			for (int i = 0; i < mList.size(); i++) {
				// Both the rows' own flags and the adapter's selection map are updated so the two
				// agree.
				mList.get(i).setSelect(result);
			}
			adapter.setSelectMap(result);
			// 全选时selectCount直接等于列表数量
			if (result) {
				selectCount = mList.size();
			} else {
				selectCount = 0;
				needDealtActivity.bottomLay.setVisibility(View.GONE);
				adapter.setAllowRedirect(true);
				adapter.setBatch(false);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// Expects non-null arguments; type defaults to 0 and the badge flag to false.
		type = bundle.getInt("type", 0);
		isRequestBadge = bundle.getBoolean("is_request_badge", false);
		// The view is built once and kept; on later calls it is detached from its old parent,
		// because a view can have only one parent.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		} else {
			mView = initUI(inflater, container);
		}
        // refreshList does nothing until this is set, so a visibility change before the view
        // exists starts no request.
        isPrepared = true;
		return mView;
	}

	private class OnEmptyListListener implements BasePageListFragment.OnEmptyList {
		@Override
		public void onEmptyList() {
			showErrorPage();
		}
	}

	@Override
	protected void requestData() {
		runRequest = true;
		DoQueryAtdAudTask atdRecordTask = new DoQueryAtdAudTask(getActivity(), mHandler);
		// The body is JSON with limit 0 and status 1; mHandler handles replies whose what is 0
		// (success), 2 or 4.
		HttpPost atdrequest = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.AtdAuditList));
		JSONObject pJsonObject = new JSONObject();
		try {
			pJsonObject.put("limit", 0);
			pJsonObject.put("status", 1);
			atdrequest.setEntity(new StringEntity(pJsonObject.toString(), "utf-8"));
			atdRecordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(atdrequest));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler mHandler = new Handler(new Handler.Callback() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			// Cleared first so that any reply, success or failure, allows the next request.
			runRequest = false;
			switch (msg.what) {
			case 0:
				// On success the bundle holds two serializable lists: the audit items and the raw
				// maps handed on to the adapter.
				hasLoadOnce = true;
				isNeedRefreshList = false;
				Bundle bundle = msg.getData();
				ArrayList<Map<String, Object>> atdresultlist = (ArrayList<Map<String, Object>>) bundle
						.getSerializable("atdresultlist");
				ArrayList<DataAttend4Aud> atdauditlist = (ArrayList<DataAttend4Aud>) bundle.getSerializable("atdauditlist");
				updataView(atdauditlist, atdresultlist);
				
				// 设置角标
				if (getActivity() != null && getActivity() instanceof NeedDealtActivity) {
					((NeedDealtActivity) getActivity()).setFunctionList(1, atdauditlist);
				}
				break;
			// what 2 may carry a String message, shown as a toast; what 4 shows the error page
			// with no message.
			case 2:
				showErrorPage();
				onFinishLoad();
				if (getActivity() != null && msg.obj != null && msg.obj instanceof String) {
					com.cyvonia.cam.android.phone.util.T.showShort(getActivity(), (String) msg.obj);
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
	
	private Handler showbadgeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				setTabBadge();
				break;
			}
		}
	};
	
	private Handler baffleHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 0 shows the covering baffle and 1 hides it; other values do nothing.
			switch (msg.what) {
			case 0:
				showHideBaffle(true);
				break;

			case 1:
				showHideBaffle(false);
				break;
			}
		}
	};

	@Override
	protected void refreshList(boolean clearOldInfo) {
		// Skips when the view isn't built, the fragment is hidden, a request is running or data
		// was already loaded, unless isNeedRefreshList forces the load; for example, prepared,
		// visible and idle but with hasLoadOnce true and the flag false, it returns at once.
		if ((!isPrepared || !isVisible || runRequest || hasLoadOnce) && !isNeedRefreshList) {
			return;
		}
		startIndex = 0;
		if (clearOldInfo) {
			showRefreshView();
		}
		requestData();
		if (isRequestBadge) {
			requestBadge();
		}
	}
	
	private void requestBadge() {
		getActivity();
	}

	private void updataView(ArrayList<DataAttend4Aud> alist, final ArrayList<Map<String, Object>> hashList) {
		// Load-more is turned off because the whole list comes back in one reply.
		mListView.setPullLoadEnable(false);
		// startIndex 0 replaces mList with the new list and reuses the adapter if there is one;
		// any other value appends the page.
		if (startIndex == 0) {
			mList = alist;
			if (adapter == null) {
				if (getActivity() == null) {
					// A detached fragment has no context for the adapter, so the update is
					// dropped.
					return;
				}
				adapter = new AtdAuditListAdapter(getActivity(), mList, hashList);
			} else {
				adapter.setList(mList);
			}
			mListView.setAdapter(adapter);
		} else {
			mList.addAll(alist);
			if (adapter == null) {
				if (getActivity() == null) {
					return;
				}
				adapter = new AtdAuditListAdapter(getActivity(), alist, hashList);
				mListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
		// Reinstalled on every load: when the selection map changes, selectCount follows its size
		// and the bottom bar shows for one or more selected rows.
		adapter.setSelectCallBack(new AtdAuditListAdapter.SelectCallBack() {

			@Override
			public void onListenSeleFiles(HashMap<String, DataAttend4Aud> map) {
				selectCount = map.size();

				if (getActivity() instanceof NeedDealtActivity) {
					initBottomBtns();

					if (selectCount > 0) {
						needDealtActivity.bottomLay.setVisibility(View.VISIBLE);

					} else {
						needDealtActivity.bottomLay.setVisibility(View.GONE);
					}
					
				}
			}
		});
		// An empty result shows the error page, which the user can tap to reload.
		if (mList.size() == 0) {
			showErrorPage();
		} else {
			showListView();
		}
		onFinishLoad();
	}

	/**
	 * Each row is compared with every non-empty id; on a match the row is removed and i steps back
	 * so the row that slid into its slot is checked too. For example, ids [a,b] on rows [a,b,c]
	 * remove a, recheck index 0 (now b), remove it, and leave [c].
	 */
	public void removeByIds(ArrayList<String> ids) {
		if (adapter != null) {
			if (mList != null) {
				for (int i = 0; i < mList.size(); i++) {
					DataAttend4Aud data = mList.get(i);
					if (data != null) {
						for (int j = 0; j < ids.size(); j++) {
							String id = ids.get(j);
							if (!StringUtil.isEmpty(id)) {
								if (id.equals(data.getId())) {
									mList.remove(i);
									i--;
									if (mList.size() == 0) {
										showErrorPage();
									}
									break;
								}
							}
						}
					}
				}
			}
			adapter.notifyDataSetChanged();
			// The adapter's selection is cleared afterwards because removed rows may have been
			// selected.
			adapter.setSelectMap(false);
		}
	}

	public void removeById(String id) {
		// Removes only the first row with this id; a null or empty id changes nothing.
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
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	public void refresh() {
		// Unlike refreshList, this calls requestData directly, so the visibility, running and
		// already-loaded checks are bypassed.
		startIndex = 0;
		requestData();
	}

	public void setTabBadge() {

		if (getActivity() != null && getActivity() instanceof NeedDealtActivity) {

		}
	}

	// 清除选中状态
	public void clearSelect() {
		// Clears each row's flag and returns the adapter to non-batch mode with row redirection
		// allowed; the host's bottom bar is left as it is.
		if (mList != null && mList.size() > 0) {
			for (int i=0; i<mList.size(); i++) {
				DataAttend4Aud audit = mList.get(i);
				if (audit != null) {
					audit.setSelect(false);
				}
			}

			if (adapter != null) {
				adapter.setAllowRedirect(true);
				adapter.setBatch(false);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	class AuditListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if (getActivity() != null && getActivity() instanceof NeedDealtActivity) {
				if (((NeedDealtActivity) getActivity()).bottomLay != null) {
					((NeedDealtActivity) getActivity()).bottomLay.setVisibility(View.GONE);
				}
			}

			// The list is built in the HashMap's iteration order, not the on-screen order, and is
			// sent even when nothing is selected.
			ArrayList<DataAttend4Aud> list = new ArrayList<DataAttend4Aud>();
			if (adapter != null && adapter.getSelectAudit() != null) {
				HashMap<String, DataAttend4Aud> tempMap = adapter.getSelectAudit();
				Set<String> keySet = tempMap.keySet();
				Iterator<String> it = keySet.iterator();
				while (it.hasNext()) {
					list.add(tempMap.get(it.next()));
				}

				Intent intent = new Intent(getActivity(), BatchAuditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("selectlist", list);
				bundle.putSerializable("audittype", adapter.getAuditTypeData());
				// BatchAuditActivity receives the selected items and the adapter's audit type data
				// inside one bundle stored under this extra key.
				intent.putExtra("batchaudtidata", bundle);
				startActivity(intent);
			}

		}
	}
}
