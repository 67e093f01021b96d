/*
 * A fragment that loads project check records page by page, lets the user select rows, and either
 * confirms the selected rows through an audit request or opens a reject screen for them.
 * QueryProjCheckTask replies to mHandler, which passes the rows to updataView; that method merges
 * them into mList and hooks the adapter's selection callback. The callback fills selectWorkMap and
 * shows or hides the host's bottom bar. The confirm button posts the selection with action 1, and
 * AuditHandler then drops the confirmed rows and broadcasts their ids. onCreateView must run
 * before any request, because it reads the filter type and paging mode from the arguments.
 */
package com.cyvonia.cam.android.project.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.remind.GetAttdRemindTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.project.activity.ProjectCheckRejectActivity;
import com.cyvonia.cam.android.project.adapter.NewProjectCheckAffiramAdapter;
import com.cyvonia.cam.android.project.bean.ProjectCheckbean;
import com.cyvonia.cam.android.project.task.ProjectAutitTask;
import com.cyvonia.cam.android.project.task.QueryProjCheckTask;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 项目考核确认
 * 
 */
public class ProjectCheckAffiramFragment extends
		BasePageListFragment<ProjectCheckbean> {
	/**
	 * Created lazily on the first successful load in updataView and stays null until then.
	 */
	private NewProjectCheckAffiramAdapter adapter = null;
	/**
	 * Filter sent as "filter" in each query; read from the "type" argument, default 0.
	 */
	private int type;
	/**
	 * Set once the view exists; refreshList needs it so that no query starts before mListView is
	 * built.
	 */
	private boolean isPrepared;
	/**
	 * When true, refreshList reloads even if the fragment is hidden, busy or already loaded; a
	 * successful load clears it.
	 */
	public boolean isNeedRefreshList = false;
	/**
	 * 是否请求角标
	 */
	private boolean isRequestBadge = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset on creation so that a new instance does not force a reload.
		isNeedRefreshList = false;
	}

	/**
	 * Cached by initBottomBtns; null when the host is another activity or before the first
	 * selection callback, so handlers that hide the bar check it.
	 */
	private NeedDealtActivity needDealtActivity;
	private View mView;

	/**
	 * 初始化底部按钮
	 */
	private void initBottomBtns() {
		// Only a NeedDealtActivity host has the bottom bar: button 0 clears the selection, 1
		// selects all, 2 opens the reject screen and 3 confirms. This runs on every selection
		// change, so the listeners are replaced each time.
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
		// The view is reused across view recreation, so it is detached from its old parent; adding
		// a view that still has a parent would throw IllegalStateException.
		if (mView != null) {
			ViewGroup group = (ViewGroup) mView.getParent();
			if (group != null) {
				group.removeView(mView);
			}
		} else {
			mView = initUI(inflater, container);
			// Runs only on the first inflation, when initUI has created mListView.
			mListView.setDividerHeight(0);
		}
		isPrepared = true;
		return mView;
	}

	@Override
	protected void requestData() {
		// Marks a query as in flight; mHandler clears the flag on any reply, so refreshList does
		// not start a duplicate meanwhile.
		runRequest = true;
		QueryProjCheckTask mysign = new QueryProjCheckTask(getActivity(),
				mHandler, null);
		HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.queryProjecCheck));
		JSONObject body = new JSONObject();
		try {
			body.put("filter", type);
			// Paged mode asks for 20 rows at offset startIndex (page two starts at 20 if the base
			// advances it); request-all mode asks for up to 2000 rows in one go.
			if (isRequestAll) {
				body.put("limit", 2000);
			} else {
				body.put("limit", 20);
			}
			body.put("offset", startIndex);
			// The encoding is set explicitly so that non-ASCII text survives in the body.
			StringEntity se = new StringEntity(body.toString(), "utf-8");
			post.setEntity(se);
			HttpJson httpJson = new HttpJson(post);
			mysign.execute(httpJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void refreshList(boolean showRefreshView) {
		// Loads only when the view is ready, the fragment is visible, nothing is in flight and
		// nothing has loaded yet, or when isNeedRefreshList forces it. Resetting startIndex to 0
		// makes updataView replace the list rather than append to it.
		if ((isPrepared && isVisible && !runRequest && !hasLoadOnce)
				|| isNeedRefreshList) {
			startIndex = 0;
			if (showRefreshView) {
				showRefreshView();
			}
			requestData();
			if (isRequestBadge) {
				requestBadge();
			}
		} else {
			return;
		}
	}

	/**
	 * 请求待处理类别角标
	 */
	private void requestBadge() {
		if (getActivity() != null) {
			// The reply goes to showbadgeHandler.
			new GetAttdRemindTask(getActivity(), showbadgeHandler, null).exe(7);
		}
	}

	/**
	 * 数据请求成功后更新界面
	 * 
	 * @param list
	 * @param canLoadMore
	 */
	private void updataView(ArrayList<ProjectCheckbean> list,
			boolean canLoadMore) {
		// startIndex 0 marks a first page, which replaces mList and reattaches the adapter; any
		// other offset appends to the current rows.
		mListView.setPullLoadEnable(canLoadMore);
		if (startIndex == 0) {
			mList = list;
			if (adapter == null) {
				if (getActivity() == null) {
					return;
				}
				adapter = new NewProjectCheckAffiramAdapter(getActivity(),
						mList);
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
				adapter = new NewProjectCheckAffiramAdapter(getActivity(), list);
				mListView.setAdapter(adapter);

			} else {
				adapter.notifyDataSetChanged();
			}
		}
		// Reinstalled on every load. The map the adapter reports replaces selectWorkMap, so the
		// reject and confirm buttons act on exactly what the adapter marked.
		adapter.setSelectCallBack(new NewProjectCheckAffiramAdapter.SelectCallBack() {

			@Override
			public void onListenSeleFiles(
					HashMap<String, ProjectCheckbean> hashMap) {
				selectWorkMap = hashMap;
				if (getActivity() instanceof NeedDealtActivity) {
					initBottomBtns();
					if (needDealtActivity != null) {
						if (hashMap != null && hashMap.size() > 0) {
							needDealtActivity.bottomLay
									.setVisibility(View.VISIBLE);
						} else {
							needDealtActivity.bottomLay
									.setVisibility(View.GONE);
						}
					}
				}
			}

			@Override
			public void onListenSeleFiles(String string) {
			}
		});
		// Checked after merging, so an empty first page shows the error page while an empty later
		// page leaves the earlier rows visible.
		if (mList.size() == 0) {
			showErrorPage();
		} else {
			showListView();
		}
		onFinishLoad();
	}

	/**
	 * Removes only the first row whose id matches and skips null rows. A blank id does nothing.
	 */
	public void removeById(String Id) {
		if (StringUtil.isEmpty(Id)) {
			return;
		}
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i) == null) {
				continue;
			} else {
				if (Id.equals(mList.get(i).getId())) {
					mList.remove(i);
					if (mList.size() == 0) {
						showErrorPage();
					}
					break;
				}
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Rebuilds the list from the rows whose ids are not in Ids, dropping null rows as well. For
	 * example, rows [a, b, c] with Ids [b] leave [a, c]. Unlike removeById, this does not show the
	 * error page when the list ends up empty.
	 */
	public void removeByIds(ArrayList<String> Ids) {
		ArrayList<ProjectCheckbean> tmpList = new ArrayList<ProjectCheckbean>();

		for (int i = 0; i < mList.size(); i++) {
			ProjectCheckbean tmp = mList.get(i);

			if (tmp != null) {

				boolean isRemoveItem = false;

				for (int j = 0; j < Ids.size(); j++) {
					if (Ids.get(j).equals(tmp.getId())) {
						isRemoveItem = true;
						break;
					}
				}

				if (!isRemoveItem) {
					tmpList.add(tmp);
				}
			}
		}

		// The same list object is refilled in place, so every holder of the mList reference sees
		// the new contents.
		mList.clear();
		mList.addAll(tmpList);

		if (adapter != null) {
			adapter.setList(mList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 刷新列表
	 */
	public void refresh() {
		// Unlike refreshList, this skips the readiness and visibility checks and always queries
		// the first page.
		startIndex = 0;
		requestData();
	}

	class RejectListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// The selection map travels in the intent under "projectchecks", with function 16. The
			// screen opens only when the host is NeedDealtActivity.
			intent.putExtra("projectchecks", selectWorkMap);
			intent.setClass(getActivity(), ProjectCheckRejectActivity.class);
			if (getActivity() instanceof NeedDealtActivity) {
				intent.putExtra("function", 16);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}

	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Cleared for every reply, whether it succeeded or failed, so a later refresh is
			// allowed.
			runRequest = false;
			switch (msg.what) {
			case 0:
				hasLoadOnce = true; // 网络请求成功 置请求状态
				isNeedRefreshList = false;
				// what 0 carries the fetched rows in obj.
				ArrayList<ProjectCheckbean> tmp = (ArrayList<ProjectCheckbean>) msg.obj;
				// canLoadMore is true only in paged mode when a full page of 20 rows came back.
				updataView(tmp, !isRequestAll && tmp.size() >= 20);
				// Passes the rows to the host under function 16 and hides the bottom bar, since no
				// row of the new list is selected yet.
				if (getActivity() != null
						&& getActivity() instanceof NeedDealtActivity) {
					((NeedDealtActivity) getActivity()).setFunctionList(16,
							tmp);// 设置类别的列表数据和角标数字
					((NeedDealtActivity) getActivity()).bottomLay
							.setVisibility(View.GONE);// 重置底部布局
				}
				break;
			// what 1 is a failure; a String in obj is shown as a toast.
			case 1:
				showErrorPage();
				onFinishLoad();
				if (getActivity() != null && msg.obj != null
						&& msg.obj instanceof String) {

					T.showShort(getActivity(), (String) msg.obj);
				}
				break;

			// what 4 shows the error page with no message.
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
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what 0 leads to setTabBadge.
			if (msg.what == 0) {

				setTabBadge();
			}
		}

	};

	public void setTabBadge() {

		if (getActivity() != null) {
			if (getActivity() instanceof NeedDealtActivity) {

			}
		}
	}

	/**
	 * 清空选中状态
	 */
	public void clearSelect() {
		// Does nothing on an empty list. Otherwise it clears the flag on each bean, the adapter's
		// map and the fragment's map, so the rows, the adapter and the buttons agree.
		if (mList != null && mList.size() > 0) {
			for (int i = 0; i < mList.size(); i++) {
				ProjectCheckbean tmp = mList.get(i);
				if (tmp != null) {
					tmp.setSelect(false);
				}
			}
			if (adapter != null) {
				adapter.selectWorkMap.clear();
				adapter.notifyDataSetChanged();
			}
			if (selectWorkMap != null) {
				selectWorkMap.clear();
			}
		}
	}

	/**
	 * result false means cancel: it clears the adapter's map, hides the bar and unmarks every row.
	 * result true means select all: it marks every row and puts it into both maps keyed by id.
	 */
	class SetSelectAll implements View.OnClickListener {
		boolean result = true;

		public SetSelectAll(boolean result) {
			this.result = result;
		}

		@Override
		public void onClick(View v) {
			if (!result) {
				adapter.selectWorkMap.clear();
				if (needDealtActivity != null) {
					needDealtActivity.bottomLay.setVisibility(View.GONE);
				}
			}
			for (int i = 0; i < mList.size(); i++) {
				ProjectCheckbean tmp = mList.get(i);
				tmp.setSelect(result);
				if (result) {
					adapter.selectWorkMap.put(tmp.getId(), tmp);
					selectWorkMap.put(tmp.getId(), tmp);
				}
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Selected rows keyed by id; the adapter callback replaces it, and the reject and confirm
	 * buttons read it.
	 */
	private HashMap<String, ProjectCheckbean> selectWorkMap = new HashMap<String, ProjectCheckbean>();

	class PassListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// what 0 makes baffleHandler call showHideBaffle(true) before the request;
			// AuditHandler sends what 1 to reverse it.
			baffleHandler.sendEmptyMessage(0);
			// 请求数据
			JSONArray audits = new JSONArray();
			// Each entry with a non-null key becomes an object with id, workcount and postname. An
			// entry whose fields fail to serialize is skipped without notice.
			Iterator<Map.Entry<String, ProjectCheckbean>> iter = selectWorkMap
					.entrySet().iterator();
			while (iter.hasNext()) {
				JSONObject body = new JSONObject();
				Map.Entry<String, ProjectCheckbean> entry = iter.next();
				if (entry.getKey() != null) {
					try {
						body.put("id", entry.getKey());
						body.put("workcount", selectWorkMap.get(entry.getKey())
								.getWorkCount());
						body.put("postname", selectWorkMap.get(entry.getKey())
								.getPostName());
						audits.put(body);
					} catch (Exception e) {

					}

				}
			}
			ProjectAutitTask mysign = new ProjectAutitTask(getActivity(),
					new AuditHandler(), null);
			HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.ProjectCheckAudit));
			// The request body has the form {"action":1,"audits":[...]}.
			JSONObject body = new JSONObject();
			try {

				body.put("action", 1);// 1 审核通过
				body.put("audits", audits);
				CAMLog.d("ProjectCheckAudit", body.toString());
				StringEntity se = new StringEntity(body.toString(), "utf-8");
				post.setEntity(se);
				HttpJson httpJson = new HttpJson(post);
				mysign.execute(httpJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * what 0 calls showHideBaffle(true) and what 1 calls showHideBaffle(false); other codes are
	 * ignored.
	 */
	private Handler baffleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				showHideBaffle(true);
			} else if (msg.what == 1) {
				showHideBaffle(false);
			}
		};
	};

	private class AuditHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				// The baffle is hidden for every reply, including failures.
				baffleHandler.sendEmptyMessage(1);
				switch (msg.what) {
				case 0:// 成功
					T.showLong(CAMApp.getInstance(), "审批成功");
					if (getActivity() instanceof NeedDealtActivity) {

						if (needDealtActivity != null) {
							needDealtActivity.bottomLay.setVisibility(View.GONE);
						}
					}
					selectWorkMap.clear();
					adapter.selectWorkMap.clear();
					ArrayList<ProjectCheckbean> tmpList = new ArrayList<ProjectCheckbean>();
					ArrayList<String> ids = new ArrayList<String>();
					// Rows are removed by their isSelect flag rather than by the map keys, and the
					// ids of the removed rows are collected. For example, rows a (selected) and b
					// leave [b] with ids [a].
					for (int i = 0; i < mList.size(); i++) {
						ProjectCheckbean tmp = mList.get(i);
						if (!tmp.isSelect()) {
							tmpList.add(tmp);
						} else {
							ids.add(tmp.getId());
						}
					}
					mList.clear();
					mList.addAll(tmpList);
					adapter.setList(mList);
					adapter.notifyDataSetChanged();
					selectWorkMap.clear();
					if (mList.size() == 0) {
						showErrorPage();
					}
					if (getActivity() instanceof NeedDealtActivity) {
						// Broadcast with function 16 and the removed ids, so receivers of
						// "upload_todo_list_filter" can drop the same rows.
						Intent intent = new Intent("upload_todo_list_filter");
						intent.putExtra("function", 16);
						intent.putExtra("ids", ids);
						Activity activity = getActivity();
						activity.sendBroadcast(intent);
					}
					break;
				case 1:// 失败
					// A failure with an empty String shows a generic message, and a non-empty one
					// shows the server text. A non-String obj shows nothing.
					if (msg.obj != null && msg.obj instanceof String) {
						String errorStr = (String) msg.obj;

						if (StringUtil.isEmpty(errorStr)) {
							T.showLong(CAMApp.getInstance(), "审批失败");
						} else {
							T.showLong(CAMApp.getInstance(), errorStr);
						}
					}
					break;
				default:
					break;
				}
			}
		}
	}

}
