/*
 * Paged list of leave records filtered by a type taken from the fragment arguments. refreshList or
 * refresh resets the offset to zero, and requestData posts a JSON page request through
 * GetLeaveListTask. The task reports to mHandler, which clears runRequest and either passes the
 * page to updataView or shows the error page. updataView replaces the list on the first page,
 * appends on later pages, and creates the adapter on first use. runRequest, hasLoadOnce and
 * isNeedRefreshList together decide whether refreshList actually sends a request.
 */
package com.cyvonia.cam.android.phone.leave.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.leave.http.GetLeaveListTask;
import com.cyvonia.cam.android.phone.leave.model.DataLeave;
import com.cyvonia.cam.android.phone.leave.model.LeaveListAdapter;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveListFragment extends BasePageListFragment<DataLeave> {
	private int type;
	private View mView;
	private boolean isPrepared;

	private LeaveListAdapter leaveListAdapter;

	public boolean isNeedRefreshList = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isNeedRefreshList = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		type = getArguments().getInt("type", 0);
		// A reused view may still be attached to its old parent; detaching it first lets it be
		// returned again, since Android throws when a view with a parent is added elsewhere.
		if (mView != null) {
			ViewGroup p = (ViewGroup) mView.getParent();
			if (p != null) {
				p.removeView(mView);
			}
		} else {
			mView = initUI(inflater, container);
		}
		// refreshList sends nothing until this is set.
		isPrepared = true;
		return mView;
	}

	@Override
	protected void requestData() {
		// Set before sending so refreshList won't start a second request; mHandler clears it on
		// any reply.
		runRequest = true;
		HttpPost httpPost = new HttpPost(
				CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.LList));
		StringEntity entity = null;
		JSONObject object = new JSONObject();
		try {
			object.put("limit", 21);
			// Offset comes from startIndex, which both refresh paths reset to 0.
			object.put("offset", startIndex);
			object.put("filter", type);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			entity = new StringEntity(object.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpPost.setEntity(entity);

		// The task needs an activity context, so nothing is sent while detached.
		if (getActivity() != null) {
			new GetLeaveListTask(getActivity(), mHandler, null)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							new HttpJson(httpPost));
		}
	}

	/**
	 * 页面已准备、可见、未在请求且尚未加载过时刷新数据；需要强制刷新时也刷新
	 * 
	 * @param showRefreshView
	 *            是否显示刷新视图
	 */
	@Override
	protected void refreshList(boolean showRefreshView) {
		// On the first visible display with no request running this loads; once hasLoadOnce is
		// true it fires only while isNeedRefreshList is true, which a successful load clears.
		if ((isPrepared && isVisible && !runRequest && !hasLoadOnce)
				|| isNeedRefreshList) {
			startIndex = 0;
			if (showRefreshView) {
				showRefreshView();
			}
			requestData();
		}
	}

	private void updataView(ArrayList<DataLeave> list, boolean hasMore) {
		mListView.setPullLoadEnable(hasMore);
		// startIndex 0 marks the first page: the received list replaces mList instead of being
		// appended.
		if (startIndex == 0) {
			mList = list;
			if (leaveListAdapter == null) {
				if (getActivity() == null) {
					return;
				}
				leaveListAdapter = new LeaveListAdapter(null, getActivity(),
						mListView);
				leaveListAdapter.setPageType(type);
				leaveListAdapter.setBaffleHandler(baffleHandler);
				leaveListAdapter.setOnEmptyList(new OnEmptyListListener());
				leaveListAdapter.setList(mList);
			} else {
				leaveListAdapter.setList(mList);
			}
			mListView.setAdapter(leaveListAdapter);
		} else {
			mList.addAll(list);
			if (leaveListAdapter == null) {
				if (getActivity() == null) {
					return;
				}
				leaveListAdapter = new LeaveListAdapter(null, getActivity(),
						mListView);
				leaveListAdapter.setPageType(type);
				leaveListAdapter.setBaffleHandler(baffleHandler);
				leaveListAdapter.setOnEmptyList(new OnEmptyListListener());
				leaveListAdapter.setList(mList);
				mListView.setAdapter(leaveListAdapter);
			} else {
				leaveListAdapter.notifyDataSetChanged();
			}
		}
		// Checked after every page, so an empty first page shows the error page.
		if (mList.size() == 0) {
			showErrorPage();
		} else {
			showListView();
		}
		onFinishLoad();
	}

	/**
	 * The adapter calls this when its list becomes empty, so the error page appears without a new
	 * request.
	 */
	private class OnEmptyListListener implements OnEmptyList {

		@Override
		public void onEmptyList() {
			showErrorPage();
		}

	}

	private Handler mHandler = new Handler(new Handler.Callback() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			// Cleared before the switch, so even unhandled codes allow the next request.
			runRequest = false;
			switch (msg.what) {
			case 0:
				// 加载完成
				hasLoadOnce = true;
				isNeedRefreshList = false;
				Bundle bundle = msg.getData();
				ArrayList<DataLeave> list = (ArrayList<DataLeave>) msg.obj;
				boolean hasMore = bundle.getBoolean("hasmore", false);
				updataView(list, hasMore);
				break;
			case 2:
				// 出错，带提示信息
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
			default:
				break;
			}
			return true;
		}
	});

	/**
	 * Given to the adapter: what 0 shows the baffle, what 1 hides it, and other codes are ignored.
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

	/**
	 * Removes only the first entry whose leave id matches, skipping null entries, and stops
	 * scanning there.
	 */
	public void removeById(String id) {
		if (StringUtil.isEmpty(id)) {
			return;
		}
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i) != null && id.equals(mList.get(i).getLeaveid())) {
				mList.remove(i);
				leaveListAdapter.notifyDataSetChanged();
				if (mList.size() == 0) {
					showErrorPage();
				}
				return;
			}
		}
	}

	/**
	 * Unlike refreshList, this ignores the visibility and loading flags and always sends a
	 * request.
	 */
	public void refresh() {
		startIndex = 0;
		showRefreshView();
		requestData();
	}

	public void notifyChanged() {
		if (leaveListAdapter != null) {
			leaveListAdapter.notifyDataSetChanged();
		}
	}

}
