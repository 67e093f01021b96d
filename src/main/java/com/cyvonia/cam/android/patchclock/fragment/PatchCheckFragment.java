/*
 * Shows a paged list of patch-clock items for one filter type and opens a form for a tapped item.
 * requestData posts limit 20, offset and filter to the list endpoint through
 * GetPatchClockListTask, and mHandler passes the reply to updataView. There the first page
 * replaces the list, later pages append, and the adapter is created or refreshed. refreshList
 * loads only when the view is prepared, visible, idle and not yet loaded, unless isNeedRefreshList
 * forces it. A tap on an unread item marks it read through RemindGuidamceUtil before opening
 * PatchClockFormActivity.
 */
package com.cyvonia.cam.android.patchclock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.patchclock.activity.PatchClockFormActivity;
import com.cyvonia.cam.android.patchclock.adapter.PatchClockListAdapter;
import com.cyvonia.cam.android.patchclock.bean.PatchClock;
import com.cyvonia.cam.android.patchclock.task.GetPatchClockListTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.RemindGuidamceUtil;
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
 * @ClassName: PatchCheckFragment
 * @Description: 补时列表
 * 
 */
public class PatchCheckFragment extends BasePageListFragment<PatchClock> {
	/**
	 * Created on the first successful load that has an activity, then reused and given new lists.
	 */
	private PatchClockListAdapter patchClockListAdapter;

	/** 是否视图准备好了 */
	private boolean isPrepared;

	/**
	 * Cached view that is reused, after being detached from its old parent, when the view is
	 * recreated.
	 */
	private View mView;

	/** 是否需要刷新列表，供外部调用：用于在外部做出操作后需要请求列表. */
	public boolean isNeedRefreshList = false;

	/**
	 * Read from the arguments. It is sent as the request filter, given to the adapter, and used as
	 * the form's request code.
	 */
	private int type;

	/** 关于角标的类 */
	private RemindGuidamceUtil dotUtil = null;

	/**
	 * Every reply clears runRequest. Codes 4 and 2 show the error page, and 2 may carry a message.
	 * Code 0 carries the list in obj and "hasmore" in its data.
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
				if (getActivity() != null && msg.obj != null) {
					T.showShort(getActivity(), (String) msg.obj);
				}
				break;
			case 0:
				// Marking loaded and clearing the forced flag stops visibility changes from
				// reloading the first page.
				hasLoadOnce = true;
				isNeedRefreshList = false;
				Bundle bundle = msg.getData();
				ArrayList<PatchClock> mList = (ArrayList<PatchClock>) msg.obj;
				boolean showMoreFlag = bundle.getBoolean("hasmore", false);
				updataView(mList, showMoreFlag);
				break;
			default:
				break;
			}
			return true;
		}
	});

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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isNeedRefreshList = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// Arguments must be set before the view is created, because reading from a null bundle
		// throws.
		type = bundle.getInt("type", 0);
		// 第一次创建生成mView，否则使用之前创建好的View
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		} else {
			mView = initUI(inflater, container);
		}
		// Set only after mView exists, so refreshList cannot load before the list view is built.
		isPrepared = true;
		return mView;
	}

	@Override
	protected void requestData() {
		runRequest = true;
		HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.patchClockList));
		JSONObject json = new JSONObject();
		StringEntity entity = null;
		try {
			// The page size is fixed, so offset 0 returns the first 20 rows.
			json.put("limit", 20);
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
		if (getActivity() != null) {
			new GetPatchClockListTask(getActivity(), mHandler, null)
					.execute(new HttpJson(request));
		}
	}

	@Override
	protected void refreshList(boolean isClearList) {
		// 1.必须初始化了，2.可见 3.没有执行过还是另一个专门手动触发刷新的机制，都满足了的才能执行刷新
		if ((isPrepared && isVisible && !runRequest && !hasLoadOnce)
				|| isNeedRefreshList) {
			startIndex = 0;
			if (isClearList) {
				showRefreshView();
			}
			requestData();
		}
	}

	/**
	 * @Description: 更新列表
	 * @return void
	 */
	private void updataView(ArrayList<PatchClock> listData, boolean showMoreFlag) {
		mListView.setPullLoadEnable(showMoreFlag);
		// Offset 0 replaces the list, and a later offset appends the new rows and refreshes the
		// adapter.
		if (startIndex == 0) {
			mList = listData;
			if (patchClockListAdapter == null) {
				if (getActivity() != null) {
					patchClockListAdapter = new PatchClockListAdapter(
							getActivity(), mList, type, new OnEmptyListListener(),baffleHandler);
				} else {
					// Without an activity the method returns early, leaving the list and the load
					// indicator unchanged.
					return;
				}
			} else {
				patchClockListAdapter.setList(mList);
			}
			mListView.setAdapter(patchClockListAdapter);
		} else {
			mList.addAll(listData);
			if (patchClockListAdapter == null) {
				if (getActivity() != null) {
					patchClockListAdapter = new PatchClockListAdapter(
							getActivity(), mList, type,
							new OnEmptyListListener(),baffleHandler);
				} else {
					return;
				}
				mListView.setAdapter(patchClockListAdapter);
			} else {
				patchClockListAdapter.notifyDataSetChanged();
			}

		}
		patchClockListAdapter
				.setCallBack(new PatchClockListAdapter.CallBack() {

					@Override
					public void onListenClick(PatchClock patchClock) {
						if (patchClock != null) {
							// 如果是未读的需要设置已读
							if (!patchClock.isRead()
									&& getRemindGuidamceUtil() != null
									&& !StringUtil.isEmpty(patchClock.getId())) {
								// For type 3 the value 4 is passed, and for every other type the
								// item's own state is passed.
								if (type == 3) {
									dotUtil.setRead(
											9,
											patchClock.getId(),
											4);
								} else {
									dotUtil.setRead(
											9,
											patchClock.getId(),
											patchClock.getState());
								}
							}
							Intent intent = new Intent();
							intent.putExtra("object", patchClock);
							intent.putExtra("from", type);
							intent.setClass(getActivity(),
									PatchClockFormActivity.class);
							// The type doubles as the request code, so the activity can tell which
							// list started the form.
							getActivity().startActivityForResult(intent, type);
							getActivity().overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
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
	 * @Description: get角标帮助类
	 * @return RemindGuidamceUtil
	 */
	private RemindGuidamceUtil getRemindGuidamceUtil() {
		if (dotUtil == null) {
			dotUtil = new RemindGuidamceUtil();
		}
		return dotUtil;
	}

	/**
	 * Removes only the first item with a matching id and shows the error page if that empties the
	 * list. An empty id, or no match, changes nothing.
	 */
	public void removeById(String cancelId) {
		if (!StringUtil.isEmpty(cancelId)) {
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i) != null) {
					if (cancelId.equals(mList.get(i).getId())) {
						mList.remove(i);
						patchClockListAdapter.notifyDataSetChanged();
						if (mList.size() == 0) {
							showErrorPage();
						}
						return;
					}
				}
			}
		} else {
			return;
		}
	}

	/**
	 * @Description: 从第一页重新请求列表
	 * @return void
	 */
	public void refresh() {
		// Reloads from offset 0, skipping refreshList's gates and the refresh view.
		startIndex = 0;
		requestData();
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
}
