/*
 * Lists overtime records page by page from the overTimequery endpoint. refreshList decides whether
 * to load, requestData posts a JSON page request through GetAuditOvertimeListTask, and mHandler
 * passes the rows and the hasmore flag to updataView. updataView replaces or appends mList and
 * turns pull-to-load-more on or off. The adapter receives baffleHandler and OnEmptyListListener,
 * which link it to the overlay and the error page. removeById and updateAuditState let the host
 * change single rows.
 */
package com.cyvonia.cam.android.application.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.application.adapter.OvertimeListAdapter;
import com.cyvonia.cam.android.application.bean.OverTimeBean;
import com.cyvonia.cam.android.application.task.GetAuditOvertimeListTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加班列表Fragment
 */
public class OvertimeFragment extends BasePageListFragment<OverTimeBean> {
	private OvertimeListAdapter auditOvertimeAdapter = null;
	private View mView;
	/**
	 * Set once the view exists; refreshList will not load before that.
	 */
	private boolean isPrepared;
	public boolean isNeedRefreshList = false; // 是否需要重新刷新
	/**
	 * Read from the fragment arguments and sent as the filter of every query.
	 */
	private int type;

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
		// A view kept from earlier is detached from its old parent before it is returned, since a
		// view can have only one parent.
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

		HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.overTimequery));
		JSONObject obj = new JSONObject();
		try {
			// Asks for a page of 20 starting at startIndex, e.g. startIndex 40 sends offset 40
			// with limit 20.
			obj.put("limit", 20);
			obj.put("offset", startIndex);
			obj.put("filter", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity s = null;
		try {
			// The body is the JSON text encoded as UTF-8.
			s = new StringEntity(obj.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		post.setEntity(s);
		if (getActivity() != null) {
			GetAuditOvertimeListTask task = new GetAuditOvertimeListTask(
					getActivity(), mHandler, null);
			task.execute(new HttpJson(post));
		}
	}

	@Override
	protected void refreshList(boolean showRefreshView) {
		// Loads only on the first ready and visible showing with no query running, unless
		// isNeedRefreshList forces a load; startIndex 0 makes updataView replace the list.
		if ((isPrepared && isVisible && !runRequest && !hasLoadOnce)
				|| isNeedRefreshList) {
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
				Bundle bundle = msg.getData();
				ArrayList<OverTimeBean> mList = (ArrayList<OverTimeBean>) msg.obj;
				// The hasmore value in the message data decides whether pull-to-load-more stays
				// on; a missing value counts as false.
				boolean more = bundle.getBoolean("hasmore", false);
				updataView(mList, more);
				break;
			// Error replies use code 2 here; the payload is cast to String without a check, so a
			// non-null payload must be a String.
			case 2:
				showErrorPage();
				onFinishLoad();
				String error = null;
				if (getActivity() != null && msg.obj != null) {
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

	private void updataView(ArrayList<OverTimeBean> mList, boolean more) {
		mListView.setPullLoadEnable(more);
		// With startIndex 0 the page becomes mList; otherwise it is appended, e.g. 20 rows plus a
		// page of 20 gives 40.
		if (startIndex == 0) {
			this.mList = mList;
			if (auditOvertimeAdapter == null) {
				if (getActivity() == null)
					return;
				// The adapter receives baffleHandler and OnEmptyListListener along with the list.
				auditOvertimeAdapter = new OvertimeListAdapter(getActivity(), this.mList,
						new OnEmptyListListener(), baffleHandler,false);
			} else {
				auditOvertimeAdapter.updateList(this.mList);
			}
			mListView.setAdapter(auditOvertimeAdapter);
		} else {
			this.mList.addAll(mList);
			if (auditOvertimeAdapter == null) {
				if (getActivity() == null)
					return;
				auditOvertimeAdapter = new OvertimeListAdapter(getActivity(), this.mList,
						new OnEmptyListListener(), baffleHandler, false);
				mListView.setAdapter(auditOvertimeAdapter);
			} else {
				auditOvertimeAdapter.notifyDataSetChanged();
			}
		}
		if (this.mList.size() == 0) {
			showErrorPage();
		} else {
			showListView();
		}
		onFinishLoad();

	}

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

	private class OnEmptyListListener implements OnEmptyList {

		@Override
		public void onEmptyList() {
			OvertimeFragment.this.showErrorPage();
		}
	}

	/**
	 * 根据id删除加班记录
	 * 
	 * @param key
	 */
	public void removeById(String key) {
		// Calls the adapter without a null check, so a load must already have created it. Empty
		// keys are ignored, and only the first matching row is removed.
		if(StringUtil.isEmpty(key)){
			return;
		}
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i) == null) {
				continue;
			}
			if (key.equals(mList.get(i).getId())) {
				mList.remove(i);
				auditOvertimeAdapter.notifyDataSetChanged();
				if(mList.size() == 0){
					showErrorPage();
				}
				
				break;
			}
		}
	}
	
	/**
	 * 根据id更新该条审批状态
	 */
	public void updateAuditState(String id , int i, String message){
		// Does nothing until a load has created the adapter; afterwards it shows the error page if
		// mList is empty.
		if(auditOvertimeAdapter != null){
			auditOvertimeAdapter.updateItemState(id , i , message);
			if(mList != null && mList.size() == 0){
				showErrorPage();
			}
		}
	}

	/**
	 * 重新刷新
	 */
	public void refresh() {
		// Unlike refreshList, this skips every check and always reloads from the first page with
		// the refresh view shown.
		startIndex = 0;
		showRefreshView();
		requestData();
	}

}
