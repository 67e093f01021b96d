/*
 * Shows one page-able list of Patcheck records, filtered by the integer "type" fragment argument.
 * requestData posts a page request through GetPatchListTask, and the result comes back to
 * mHandler. There, message 0 feeds updataView, which either replaces or appends to the inherited
 * mList and binds PatcheckListAdapter. Messages 2 and 4 show the error page. The inherited flags
 * runRequest, hasLoadOnce and startIndex, plus isPrepared and isNeedRefreshList, decide whether
 * refreshList actually loads. Tapping an item marks it read if needed and opens
 * PatcheckFormActivity.
 */
package com.cyvonia.cam.android.patchcheck.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.patchcheck.activity.PatcheckFormActivity;
import com.cyvonia.cam.android.patchcheck.adapter.PatcheckListAdapter;
import com.cyvonia.cam.android.patchcheck.bean.Patcheck;
import com.cyvonia.cam.android.patchcheck.task.GetPatchListTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.RemindGuidamceUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PatchCheckFragment extends BasePageListFragment<Patcheck> {

	/**
	 * Cached across onCreateView calls so the inflated list and its state survive the fragment's
	 * view being recreated.
	 */
	private View mView;
	/**
	 * Read from the arguments (default 0). It is used as the request "filter", handed to the
	 * adapter, and used as both the "from" extra and the request code when opening the form.
	 */
	private int type;
	private PatcheckListAdapter patcheckListAdapter;
	private boolean isPrepared;/* 是否准备好 */
	/**
	 * Public override that lets refreshList load even after a first load or while a request runs;
	 * a successful load clears it.
	 */
	public boolean isNeedRefreshList = false;
	private RemindGuidamceUtil dotUtil = null;

	/**
	 * Receives GetPatchListTask results: what 0 carries the parsed list plus a "hasmore" flag, 2 a
	 * logic error with optional text, 4 a cancelled task.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Cleared for every outcome so the next refresh is not blocked by the finished
			// request.
			runRequest = false;
			switch (msg.what) {
				case 0:
					// Once set, later refreshList calls do nothing unless isNeedRefreshList is
					// true.
					hasLoadOnce = true;
					isNeedRefreshList = false;
					Bundle bundle = msg.getData();

					ArrayList<Patcheck> list = (ArrayList<Patcheck>) msg.obj;
					boolean hasmore = bundle.getBoolean("hasmore", false);

					updataView(list, hasmore);
					break;
				case 2:
					showErrorPage();
					onFinishLoad();
					// The toast needs a live activity, so it is skipped once the fragment is
					// detached.
					if (getActivity() != null && msg.obj != null) {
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

	/**
	 * Passed to the adapter; what 0 shows the baffle overlay and what 1 hides it.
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
		type = getArguments().getInt("type", 0);
		// A view can only have one parent, so the cached view is detached from its old container
		// before being returned again.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		} else {
			mView = initUI(inflater, container);
		}
		// Marks the view as ready; until then refreshList refuses to load.
		isPrepared = true;
		return mView;
	}

	@Override
	protected void requestData() {
		// Set before the task starts so refreshList will not launch a second overlapping load.
		runRequest = true;
		HttpPost httpRequest = new HttpPost(CAMApp.getInstance()
				.getRequestUrl().req(RequestURL.Path.patcheckList));
		JSONObject jsonObject = new JSONObject();
		try {
			// Page body, e.g. startIndex 40 and type 1 give {"limit":20,"offset":40,"filter":1}.
			jsonObject.put("limit", 20);
			jsonObject.put("offset", startIndex);
			jsonObject.put("filter", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(jsonObject.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpRequest.setEntity(stringEntity);
		if (getActivity() != null) {
			new GetPatchListTask(getActivity(), mHandler, null)
					.execute(new HttpJson(httpRequest));
		}
	}

	@Override
	protected void refreshList(boolean showPrompt) {
		// Skips loading if any guard blocks it, unless forced. E.g. prepared, visible, idle but
		// hasLoadOnce true returns early; setting isNeedRefreshList true lets it proceed.
		if ((!isPrepared || !isVisible || runRequest || hasLoadOnce)
				&& !isNeedRefreshList) {
			return;
		}
		// A refresh always restarts from the first page.
		startIndex = 0;
		if (showPrompt) {
			showRefreshView();
		}
		requestData();
	}

	private void updataView(ArrayList<Patcheck> list, boolean hasMore) {
		// Load-more is offered only when the server reported more pages.
		mListView.setPullLoadEnable(hasMore);

		// startIndex 0 means a fresh first page that replaces the list; any other value appends
		// the new page to the existing rows.
		if (startIndex == 0) {
			mList = list;
			if (patcheckListAdapter == null) {
				if (getActivity() == null) {
					return;
				}
				patcheckListAdapter = new PatcheckListAdapter(getActivity(),
						mList, type, new OnEmptyListListener(), baffleHandler);
			} else {
				patcheckListAdapter.setList(mList);
			}
			// Re-setting the adapter rebinds the list view to the replaced mList.
			mListView.setAdapter(patcheckListAdapter);
		} else {
			mList.addAll(list);
			if (patcheckListAdapter == null) {
				if (getActivity() == null) {
					return;
				}
				patcheckListAdapter = new PatcheckListAdapter(getActivity(),
						mList, type, new OnEmptyListListener(), baffleHandler);
				mListView.setAdapter(patcheckListAdapter);
			} else {
				patcheckListAdapter.notifyDataSetChanged();
			}
		}
		// Installed on every update, replacing any earlier callback on the same adapter.
		patcheckListAdapter.setCallBack(new PatcheckListAdapter.CallBack() {

			@Override
			public void onListenClick(Patcheck patcheck) {
				if (patcheck != null) {
					// Only unread items with a non-empty id are marked read; getRemindGuidamceUtil
					// also creates dotUtil lazily on first use.
					if (!patcheck.isRead()
							&& getRemindGuidamceUtil() != null
							&& !StringUtil.isEmpty(patcheck.getId())) {
						// For type 3 the read mark is stored with 4; for other types it uses the
						// item's own state.
						if (type == 3) {
							dotUtil.setRead(9, patcheck.getId(), 4);
						} else {
							dotUtil.setRead(9, patcheck.getId(),
									patcheck.getState());
						}
					}
					Intent intent = new Intent();
					intent.putExtra("object", patcheck);
					intent.putExtra("from", type);
					intent.setClass(getActivity(), PatcheckFormActivity.class);
					// Started on the host activity with type as the request code, so the
					// activity's result handling can tell which list the form came from.
					getActivity().startActivityForResult(intent, type);
					getActivity().overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}
		});

		// An empty page shows the error page in place of the list.
		if (mList.size() == 0) {
			showErrorPage();
		} else {
			showListView();
		}
		onFinishLoad();
	}
	
	private RemindGuidamceUtil getRemindGuidamceUtil() {
		if (dotUtil == null) {
			dotUtil = new RemindGuidamceUtil();
		}
		return dotUtil;
	}

	/**
	 * Removes only the first row with a matching id, then stops. An empty id is ignored.
	 */
	public void removeById(String id) {
		if (StringUtil.isEmpty(id)) {
			return;
		}
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i) != null && id.equals(mList.get(i).getId())) {
				mList.remove(i);
				patcheckListAdapter.notifyDataSetChanged();
				// Removing the last row switches to the error page, just as an empty load does.
				if (mList.size() == 0) {
					showErrorPage();
				}
				return;
			}
		}
	}

	private class OnEmptyListListener implements BasePageListFragment.OnEmptyList {

		@Override
		public void onEmptyList() {
			showErrorPage();
		}
	}

	/**
	 * Reloads the first page directly, bypassing the refreshList guards and without showing the
	 * refresh prompt.
	 */
	public void refresh() {
		startIndex = 0;
		requestData();
	}

}
