/*
 * Shows the overtime confirmations waiting for the user, lets the user select them, and either
 * confirms them as a batch or opens a void screen for them. refreshList decides whether to load
 * through QueryOvertimeCheckTask, whose reply arrives on mHandler and is put into mList and the
 * adapter by updataView. When the host is NeedDealtActivity, each selection change in the adapter
 * wires the host's four bottom buttons to clear, select-all, void and confirm. Confirming shows an
 * overlay through baffleHandler and sends the selected ids. AuditHandler then hides the overlay,
 * removes the confirmed rows from mList and broadcasts their ids.
 */
package com.cyvonia.cam.android.application.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.application.activity.OvertimeCheckRejectActivity;
import com.cyvonia.cam.android.application.adapter.OvertimeCheckAffiramFragmentAdapter;
import com.cyvonia.cam.android.application.bean.OvertimeCheckBean;
import com.cyvonia.cam.android.application.task.OvertimeCheckRejectTask;
import com.cyvonia.cam.android.application.task.QueryOvertimeCheckTask;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * 待处理确认加班Fragment
 */
public class OvertimeCheckAffiramFragment extends
		BasePageListFragment<OvertimeCheckBean> {
	private View mView;
	private OvertimeCheckAffiramFragmentAdapter adapter = null;
	/**
	 * Makes refreshList load even after a first load or while a query is still running; a
	 * successful reply sets it back to false.
	 */
	public boolean isNeedRefreshList = false; // 是否需要重新刷新
	/**
	 * Set once onCreateView has a view, so refreshList cannot load before the list view exists.
	 */
	private boolean isPrepared;
	private int type;
	/**
	 * Only compared against zero, to show or hide the bottom bar.
	 */
	private int selectCount;

	/**
	 * Set by initBottomBtns. The button listeners and AuditHandler only exist after initBottomBtns
	 * has attached them, so this field is set by the time they read it.
	 */
	private NeedDealtActivity needDealtActivity;
	
	private boolean isRequestBadge = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isNeedRefreshList = false;
	}

	/**
	 * Runs on every selection change and sets the labels and new listeners again each time; does
	 * nothing under any other host activity.
	 */
	private void initBottomBtns() {
		if (getActivity() instanceof NeedDealtActivity) {
			needDealtActivity = (NeedDealtActivity) getActivity();
			needDealtActivity.btnTv3.setVisibility(View.VISIBLE);
			needDealtActivity.btnTv0.setText("取消");
			needDealtActivity.btnTv1.setText("全选");
			needDealtActivity.btnTv2.setText("作废");
			needDealtActivity.btnTv3.setText("确认");
			needDealtActivity.btnTv0.setOnClickListener(new SetSelectAll(false));
			needDealtActivity.btnTv1.setOnClickListener(new SetSelectAll(true));
			needDealtActivity.btnTv2.setOnClickListener(new RejectListener());
			needDealtActivity.btnTv3.setOnClickListener(new PassListener());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		type = bundle.getInt("type", 0);
		isRequestBadge = bundle.getBoolean("is_request_badge", false);
		isRequestAll = bundle.getBoolean("extra_request_all", false);
		// A view kept from earlier is detached from its old parent before it is returned, because
		// a container rejects a view that already has a parent.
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
		// Set before the task starts so refreshList will not start a second query; mHandler clears
		// it on every reply.
		runRequest = true;
		QueryOvertimeCheckTask checkTask = new QueryOvertimeCheckTask(getActivity(), mHandler, null);
		checkTask.query(1, 0L, 0L);
	}

	@Override
	protected void refreshList(boolean showRefreshView) {
		// Loads only the first time the tab is ready and visible, unless isNeedRefreshList forces
		// a load; startIndex 0 makes updataView replace the list rather than append to it.
		if ((isPrepared && isVisible && !runRequest && !hasLoadOnce)
				|| (isNeedRefreshList)) {
			startIndex = 0;
			if (showRefreshView) {
				showRefreshView();
			}
			requestData();
		}
	}

	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			runRequest = false;

			switch (msg.what) {
			case 0:
				hasLoadOnce = true;
				isNeedRefreshList = false;
				ArrayList<OvertimeCheckBean> mList = (ArrayList<OvertimeCheckBean>) msg.obj;

				// isHasMore is false here, so pull-to-load-more is turned off after every result.
				updataView(mList, false);
			// Gives the same list to the host under function 21, the same code sent to the void
			// screen and in the broadcast.
			if( getActivity() != null && getActivity() instanceof NeedDealtActivity ){
				((NeedDealtActivity) getActivity()).setFunctionList( 21 , mList);
			}

				break;
			case 1:
				showErrorPage();
				onFinishLoad();
				String error = null;
				// Shows the message only when it is a String and the fragment is attached;
				// otherwise only the error page shows.
				if (getActivity() != null && msg.obj != null
						&& (msg.obj instanceof String)) {
					error = (String) msg.obj;
					com.cyvonia.cam.android.phone.util.T.showShort(getActivity(), error);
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

	private Handler showbadgeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				setTabBadge();
			}
		}
	};

	private void updataView(ArrayList<OvertimeCheckBean> mList,
			boolean isHasMore) {
		mListView.setPullLoadEnable(isHasMore);
		// With startIndex 0 the incoming list becomes mList; otherwise it is appended, e.g. 5 rows
		// plus 3 gives 8.
		if (startIndex == 0) {
			this.mList = mList;
			if (adapter == null) {
				// With no attached activity no adapter can be built, so the method returns before
				// the empty check and onFinishLoad.
				if (getActivity() == null)
					return;
				adapter = new OvertimeCheckAffiramFragmentAdapter(getActivity(),
						mList);
			} else {
				adapter.setList(this.mList);
			}
			mListView.setAdapter(adapter);
		} else {
			this.mList.addAll(mList);
			if (adapter == null) {
				if (getActivity() == null)
					return;
				adapter = new OvertimeCheckAffiramFragmentAdapter(getActivity(),
						mList);
				mListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
		// The callback is set again on every update. One selected row shows the bottom bar; no
		// selection hides it.
		adapter.setSelectCallBack(new OvertimeCheckAffiramFragmentAdapter.SelectCallBack() {

			@Override
			public void onListenSeleFiles(String order) {
				updateSelectCount(order);
				if (getActivity() instanceof NeedDealtActivity) {
					initBottomBtns();
					if(selectCount > 0)
					{
						needDealtActivity.bottomLay.setVisibility(View.VISIBLE);
					}else{
						needDealtActivity.bottomLay.setVisibility(View.GONE);
					}
				}
			}
		});

		if (this.mList.size() == 0) {
			showErrorPage();
		} else {
			showListView();
		}
		onFinishLoad();

	}

	/**
	 * Opens the void screen with the selected beans keyed by id; rows that share an id collapse
	 * into the last one put in the map.
	 */
	class RejectListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			HashMap<String, OvertimeCheckBean> map = new HashMap<String, OvertimeCheckBean>();
			for (int i = 0; i < mList.size(); i++) {
				OvertimeCheckBean item = mList.get(i);
				if (item.isSelect()) {
					map.put(item.getId(), item);
				}
			}
			Intent intent = new Intent();
			intent.setClass(getActivity(), OvertimeCheckRejectActivity.class);
			intent.putExtra("overtimechecks", map);
			intent.putExtra("function", 21);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}

	}

	class PassListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The overlay goes up before the request is sent; AuditHandler takes it down on any
			// non-null reply.
			baffleHandler.sendEmptyMessage(0);
			JSONArray pidArray = getProjectIds();

			OvertimeCheckRejectTask task = new OvertimeCheckRejectTask(
					getActivity(), new AuditHandler(), null);
			task.agree("", pidArray);
		}

	}

	private class AuditHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				baffleHandler.sendEmptyMessage(1);// 隐藏挡板
				switch (msg.what) {
				case 0: {
					com.cyvonia.cam.android.phone.util.T.showLong(CAMApp.getInstance(), "审批成功");
					if (getActivity() instanceof NeedDealtActivity) {
						needDealtActivity.bottomLay.setVisibility(View.GONE);
						selectCount = 0;
					}
					// Splits the list: unselected rows are kept and selected ids are collected for
					// the broadcast. mList is refilled in place rather than replaced.
					ArrayList<OvertimeCheckBean> lastList = new ArrayList<OvertimeCheckBean>();
					ArrayList<String> ids = new ArrayList<String>();
					for (int i = 0; i < mList.size(); i++) {
						OvertimeCheckBean item = mList.get(i);
						if (!item.isSelect()) {
							lastList.add(item);
						} else {
							ids.add(item.getId());
						}
					}
					mList.clear();
					mList.addAll(lastList);
					adapter.setList(mList);
					adapter.notifyDataSetChanged();
					if (mList.size() == 0) {
						showErrorPage();
					}
					if(getActivity() instanceof NeedDealtActivity){
						// Broadcasts the confirmed ids under function 21 to any receiver of this
						// action.
						Intent intent = new Intent("upload_todo_list_filter");
						intent.putExtra("function", 21);
						intent.putExtra("ids", ids);
						getActivity().sendBroadcast(intent);
					}
				}
					break;
				case 1:
					// A payload that is not a String shows nothing; an empty String falls back to
					// a generic approval-failed toast.
					if (msg.obj != null && msg.obj instanceof String) {
						String error = (String) msg.obj;
						if (StringUtil.isEmpty(error)) {
							com.cyvonia.cam.android.phone.util.T.showLong(CAMApp.getInstance(), "审批失败");
							return;
						}
						com.cyvonia.cam.android.phone.util.T.showLong(CAMApp.getInstance(), error);
					}

					break;

				default:
					break;
				}

			}
		}
	}

	/**
	 * Message 0 shows the blocking overlay and message 1 hides it; both are sent around the
	 * confirm request.
	 */
	private Handler baffleHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				showHideBaffle(true);
			} else if (msg.what == 1) {
				showHideBaffle(false);
			}
		}
	};

	/**
	 * Collects the ids of selected rows in list order, e.g. rows 1 and 3 selected give a
	 * two-element array.
	 */
	private JSONArray getProjectIds() {
		JSONArray pidArray = new JSONArray();
		for (int j = 0; j < mList.size(); j++) {
			OvertimeCheckBean overTimeBean = mList.get(j);
			if (overTimeBean.isSelect()) {
				pidArray.put(overTimeBean.getId());
			}
		}
		return pidArray;
	}

	private void updateSelectCount(String order) {
		selectCount = 0;
		// Stops at the first selected row, so selectCount ends as 0 or 1. That is enough for the
		// zero test in the selection callback.
		for (int i = 0; i < mList.size(); i++) {
			OvertimeCheckBean bean = mList.get(i);
			if (bean.isSelect()) {
				selectCount++;
				break;
			}
		}
	}

	/**
	 * 根据id删除加班确认
	 * 
	 * @param key
	 */
	public void removeById(String key) {
		// Empty keys are ignored. Null rows are skipped, and only the first row with a matching id
		// is removed.
		if(StringUtil.isEmpty(key)){
			return;
		}
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i)==null) {
				continue;
			}
			if (key.equals(mList.get(i).getId())) {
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
	 * 重新刷新
	 */
	public void refresh() {
		// Unlike refreshList, this skips the ready, visible and in-flight checks and always
		// reloads from the start without showing the refresh view.
		startIndex = 0;
		requestData();
	}

	private class OnEmptyListListener implements OnEmptyList {

		@Override
		public void onEmptyList() {
			showErrorPage();
		}
	}

	public void setTabBadge(){
		if(getActivity() == null){
			return;
		}
		if(getActivity() instanceof NeedDealtActivity)
		{
		}
	}
	
	public void clearSelect()
	{
		// Does nothing when the list is null or empty. Otherwise it clears both each bean's flag
		// and the adapter's own selection set, so the two agree.
		if(mList != null && mList.size() > 0)
		{
			for(int i = 0; i < mList.size(); i++)
			{
				OvertimeCheckBean checkBean = mList.get(i);
				if(checkBean != null)
				{
					checkBean.setSelect(false);
				}
			}
			selectCount = 0;
			if(adapter != null)
			{
				adapter.getSeleWork().clear();
				adapter.notifyDataSetChanged();
			}
		}
	}

	class SetSelectAll implements View.OnClickListener {

		boolean result;

		public SetSelectAll(boolean param) {
			result = param;
		}

		@Override
		public void onClick(View v) {
			// Sets the flag on every row. Select-all sets the count to the row count; clear sets
			// it to zero and hides the bottom bar.
			for (int i = 0; i < mList.size(); i++) {
				mList.get(i).setSelect(result);
			}
			if (result) {
				selectCount = mList.size();
			} else {
				selectCount = 0;
				needDealtActivity.bottomLay.setVisibility(View.GONE);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

		}

	}

	/**
	 *根据指定ids，从mList列表中删除选中的加班确认 
	 * @param ids
	 */
    public void removeByIds(ArrayList<String> ids) {
        // Keeps rows whose id is not in ids, checking each row against every id; null rows are
        // dropped as well. E.g. rows A, B, C with ids [B] leave A and C.
        ArrayList<OvertimeCheckBean> lastList = new ArrayList<OvertimeCheckBean>();
        for (int i = 0; i < mList.size(); i++) {
            OvertimeCheckBean item = mList.get(i);
            if (item != null) {
                boolean isSelect = false;
                for (int j = 0; j < ids.size(); j++) {
                    if (ids.get(j).equals(item.getId())) {
                        isSelect = true;
                        break;
                    }
                }
                if (!isSelect) {
                    lastList.add(item);
                }
            }

        }
        // Refills the same list object, then hands it to the adapter again.
        mList.clear();
        mList.addAll(lastList);
        if (adapter != null) {
            adapter.setList(mList);
            adapter.notifyDataSetChanged();
        }
    }
    
}
