/*
 * Shows the meetings of one category as a paged list that is always read from the local per-tenant
 * meeting database. requestData posts a request through RequestMeetsList with the stored meeting
 * version and mHandler. On success the handler reads the rows back from the database, renders them
 * through updataView and updates the host activity's badges or function list. The paging fields
 * startIndex and pageindex decide whether a load replaces or extends the list. The flags
 * runRequest, hasLoadOnce, isPrepared and isNeedRefreshList gate when refreshList and getLocalData
 * actually load, so onCreateView must run before either can do anything.
 */
package com.cyvonia.cam.android.meeting.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.meeting.activity.CreatMeetingActivity;
import com.cyvonia.cam.android.meeting.activity.FilterActivity;
import com.cyvonia.cam.android.meeting.adapter.MeetListAdapter;
import com.cyvonia.cam.android.meeting.bean.MeetingBean;
import com.cyvonia.cam.android.meeting.task.RequestMeetsList;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;

public class MeetListFragment extends
		MeetBasePageFragment<MeetingBean> {

	/**
	 * When true, refreshList and getLocalData load even if the first-load conditions fail; the
	 * success branch of mHandler clears it.
	 */
	public boolean isNeedRefreshList = false;

	/**
	 * Set only at the end of onCreateView, so no load is attempted before the list views exist.
	 */
	private boolean isPrepared;
	private View mView;
	/**
	 * Read from the "type" argument, default 0. It selects the database page query, the badge
	 * index and the adapter mode.
	 */
	private int type;
	private MeetListAdapter meetListAdapter;

	/**
	 * Receives the reply to RequestMeetsList. runRequest is cleared first, whatever the reply, so
	 * that a later refreshList can start a new request.
	 */
	private Handler mHandler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			runRequest = false;
			switch (msg.what) {
			// On success the list comes from the database, not from the message, so it reflects
			// whatever the request stored there.
			case 0: {
				hasLoadOnce = true;
				isNeedRefreshList = false;
				ArrayList<MeetingBean> meetList = new ArrayList<MeetingBean>();
				// isRequestAll loads every not-started meeting at once with pull-load disabled.
				// Otherwise it loads page pageindex and lets ListData decide whether more pages
				// can be pulled.
				if(isRequestAll){
					meetList = getListData();
					updataView(meetList, false);
				}else{
					ListData<MeetingBean> data = getListData(pageindex);
					meetList = data.getArrayList();
					updataView(meetList, data.isAppend());
				}
				if (getActivity() != null
						&& getActivity() instanceof FilterActivity) {
					// Refreshes every badge: badge i gets countSet[i] from the database's unread
					// counts.
					if (isUpdateAllTodo) {
						int[] countSet = CAMApp.getInstance().getMeetingDbHelper(
								CAMApp.getInstance().getTenant()).getNoReadCount();
						for (int index = 0; index < countSet.length; index++) {
							((FilterActivity) getActivity()).setToDoBadge(index,
									countSet[index]);
						}
					} else {
						// Only types 0 and 1 get a real unread count; any other type has its badge
						// set to 0.
						if (type < 2) {
							((FilterActivity) getActivity())
									.setToDoBadge(
											type,
											CAMApp.getInstance()
													.getMeetingDbHelper(
															CAMApp.getInstance()
																	.getTenant())
													.getNoReadCount(type));
						} else {
							((FilterActivity) getActivity()).setToDoBadge(type,
									0);
						}
					}
				}
				if (getActivity() != null
						&& getActivity() instanceof NeedDealtActivity) {
					((NeedDealtActivity) getActivity()).setFunctionList(
							11, meetList);
				}
			}
				break;
			// On failure the error page is shown and loading ends. The bundle's "extra_err_info"
			// text is passed on only when it is non-empty.
			case 101:
				showErrorPage();
			    onFinishLoad();
				Bundle data=msg.getData();
				if(data!=null){
					String errInfo = data.getString("extra_err_info");
					if (!StringUtil.isEmpty(errInfo)) {
						T.showShort(CAMApp.getInstance(), errInfo);
					} 
				}
			default:
				break;
			}

			return true;
		}

	});

	/**
	 * Given to the adapter so that rows can toggle the baffle overlay: what 0 shows it, what 1
	 * hides it, and any other value is ignored.
	 */
	private Handler baffleHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0){
				showHideBaffle(true);
			}else if(msg.what == 1){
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
		// Arguments must have been set when the fragment was created; with none, getArguments()
		// returns null and this line throws.
		Bundle arg = getArguments();
		type = arg.getInt("type", 0);
		isRequestAll = arg.getBoolean("extra_request_all", false);
		// The cached view is reused. It is detached from its old parent first, because Android
		// refuses to add a view that still has a parent.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		} else {
			mView = initUI(inflater, container);
			iv_none.setImageResource(R.drawable.no_meeting);
			initErrText();
		}

		isPrepared = true;

		return mView;
	}

	/**
	 * Builds the empty-state text and swaps its "[+]" characters (indices 2 to 4) for the resized
	 * add icon. Tapping the text opens meeting creation.
	 */
	private void initErrText(){
		SpannableString explain = SpannableString.valueOf("\u70b9\u51fb[+]\u65b0\u5efa\u4f1a\u8bae,\u81ea\u52a8\u63d0\u9192,\u7701\u65f6\u53c8\u7701\u529b\u54df!");
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.none_add);
		// If the icon cannot be decoded, the text is never set and no click listener is attached.
		if (bmp != null) {
			int bmpHeight = bmp.getHeight();
			int bmpWidth = bmp.getWidth();
			int reqHeight = DensityUtil.dip2px(getActivity(), 20f);
			int reqWidth = DensityUtil.dip2px(getActivity(), 34.666668f);
			Matrix matrix = new Matrix();
			// For a 30×30 px icon with reqHeight 60 and reqWidth 104, the matrix scales x by 2.0
			// and y by about 3.47.
			float scaleWidth = (float) reqHeight / (float) bmpHeight;
			float scaleHeight = (float) reqWidth / (float) bmpWidth;
			matrix.postScale(scaleWidth, scaleHeight);
			Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth,
					bmpHeight, matrix, true);

			explain.setSpan(new ImageSpan(getActivity(), resizeBmp,
					ImageSpan.ALIGN_BOTTOM), 2, 5,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_explain.setText(explain);
			tv_explain.setOnClickListener(new AddMeetListener());
		}
	}

	@Override
	protected void requestData() {
		runRequest = true;
		RequestMeetsList.post(getActivity(), CAMApp.getInstance()
				.getSpMeetVersionUtil(CAMApp.getInstance().getTenant())
				.getVersion(), mHandler);
	}

	@Override
	protected void refreshList(boolean isShowAlertDialog) {
		// Loads on the first visible, prepared pass with no request running, or whenever a refresh
		// is forced. Resetting both indexes makes updataView replace the list instead of
		// appending.
		if ((isPrepared && isVisible && !runRequest && !hasLoadOnce)
				|| isNeedRefreshList) {
			startIndex = 0;
			pageindex = 0;
			if (isShowAlertDialog) {
				showRefreshView();
			}
			requestData();
		}
	}

	/**
	 * The second parameter only enables pull-to-load. With startIndex 0 the list is replaced and
	 * the adapter re-attached; otherwise rows are appended. It returns early, without
	 * onFinishLoad, if the list view or the activity is gone.
	 */
	private void updataView(ArrayList<MeetingBean> meetList, boolean isLoadAll) {
		if (mListView == null) {
			return;
		}
		mListView.setPullLoadEnable(isLoadAll);

		if (startIndex == 0) {
			mList = meetList;
			if (meetListAdapter == null) {
				if (getActivity() == null) {
					return;
				}
				meetListAdapter = new MeetListAdapter(getActivity(), mList,
						type, new OnEmptyListListener(), baffleHandler);
			} else {
				meetListAdapter.setList(mList);
			}
			mListView.setAdapter(meetListAdapter);
		} else {
			mList.addAll(meetList);
			if (meetListAdapter == null) {
				if (getActivity() == null) {
					return;
				}
				meetListAdapter = new MeetListAdapter(getActivity(), mList,
						type, new OnEmptyListListener(), baffleHandler);
				mListView.setAdapter(meetListAdapter);
			} else {
				meetListAdapter.notifyDataSetChanged();
			}
		}

		if (mList.size() == 0) {
			showErrorPage();
		} else {
			showListView();
		}

		onFinishLoad();
	}

	private ListData<MeetingBean> getListData(int pageIndex) {
		ListData<MeetingBean> meetList= CAMApp.getInstance().getMeetingDbHelper(
				CAMApp.getInstance().getTenant())
				.getMeetingsByTimePager(type, pageIndex);
		return meetList;
	}
	
	private ArrayList<MeetingBean> getListData() {
		ArrayList<MeetingBean> meetList= CAMApp.getInstance().getMeetingDbHelper(
				CAMApp.getInstance().getTenant())
				.getMeetingsNoStart();
		return meetList;
	}

	/**
	 * Removes only the first row whose id matches; an empty id does nothing. An emptied list
	 * switches to the error page.
	 */
	public void removeById(String id) {
		if (StringUtil.isEmpty(id)) {
			return;
		}
		for (int index = 0; index < mList.size(); index++) {
			if (mList.get(index) != null
					&& id.equals(mList.get(index).getId())) {
				mList.remove(index);
				if (mList.size() == 0) {
					showErrorPage();
				}
				break;
			}
		}
		if(meetListAdapter != null){
			meetListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Marks the first matching row as read (isread 1) and redraws; other matches are untouched.
	 */
	public void updateReadById(String id) {
		if (StringUtil.isEmpty(id)) {
			return;
		}
		for (int index = 0; index < mList.size(); index++) {
			if (mList.get(index) != null
					&& id.equals(mList.get(index).getId())) {
				mList.get(index).setIsread(1);
				break;
			}
		}
		if(meetListAdapter != null){
			meetListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reloads page 0 straight from the database. The read is synchronous, so the refresh view is
	 * shown and hidden around it.
	 */
	public void refresh() {
		startIndex = 0;
		pageindex =0;
		showRefreshView();
		getMoreData();
		hideRefreshView();
	}

	@Override
	protected void getMoreData() {
		ListData<MeetingBean> data = getListData(pageindex);
		updataView(data.getArrayList(), data.isAppend());
	}

	@Override
	protected void getLocalData() {
		// Because && binds tighter than ||, isNeedRefreshList alone is enough to trigger the load.
		if (isPrepared && isVisible && !hasLoadOnce
				|| isNeedRefreshList) {
			showRefreshView();
			ListData<MeetingBean> data = getListData(pageindex);
			hasLoadOnce = true;
			hideRefreshView();
			updataView(data.getArrayList(), data.isAppend());
			// The badge count here comes from the activity itself, not from the database helper
			// used in mHandler.
			if ((type == 0 || type == 1) && getActivity() != null
					&& getActivity() instanceof FilterActivity) {
				((FilterActivity) getActivity()).setToDoBadge(type, ((FilterActivity)getActivity()).getNoreadCountByType(type));
			}
		}
	}

	private class AddMeetListener implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent addMeet = new Intent(getActivity(), CreatMeetingActivity.class);
			startActivityForResult(addMeet, 9710);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}

	}



	/**
	 * Passed to the adapter so that it can switch to the error page when its list becomes empty.
	 */
	private class OnEmptyListListener implements OnEmptyList{

		@Override
		public void onEmptyList() {
			showErrorPage();
		}
	}

	public void notifyAdapterChanged() {
		if (meetListAdapter != null) {
			meetListAdapter.notifyDataSetChanged();
		}
	}

}
