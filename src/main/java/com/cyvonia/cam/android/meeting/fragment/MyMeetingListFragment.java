/*
 * Lists the user's meeting-room bookings, fetched page by page over the network. requestData sends
 * startIndex, type and the stored filter values through MRBookTask with mHandler as the callback.
 * The handler replaces or extends mList, enables pull-to-load from the reply's "hasmore" flag and
 * chooses between the list and the error page. setFilter only stores criteria and forces the next
 * refreshList or onResume to reload from the start. The add action either launches the booking
 * screen at once, using the host activity's cached room query, or first fetches all rooms through
 * RoomlistHandler.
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
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.meeting.activity.MyMeetingListActivity;
import com.cyvonia.cam.android.meeting.adapter.MyMeetAdapter;
import com.cyvonia.cam.android.meetingroom.activity.LaunchMeetActivity;
import com.cyvonia.cam.android.meetingroom.bean.MRBookBean;
import com.cyvonia.cam.android.meetingroom.task.MRBookTask;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;

public class MyMeetingListFragment extends MeetBasePageFragment<MRBookBean> {

	private boolean isPrepared;
	private View mView;
	private int type;
	/**
	 * These filter values start as null and 0 and are sent with every request; only setFilter
	 * changes them.
	 */
	private String nameStr = null;
	private long meetTimeTo = 0;
	private long meetTimeFrom = 0;
	private long applyTimeTo = 0;
	private long applyTimeFrom = 0;

	private MyMeetAdapter meetListAdapter;

	/**
	 * While false, requestData sends nothing and just ends the loading state.
	 */
	public boolean hasRedReqFinish = true;

	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// The type-0 badge is cleared on every reply, success or failure, before the result is
			// examined.
			if(getActivity() != null && getActivity() instanceof MyMeetingListActivity){
				if(type == 0){
					((MyMeetingListActivity)getActivity()).clearTodoBadge(0);
				}
			}
			runRequest = false;
			onFinishLoad();
			if (msg.what == 0) {
				hasLoadOnce = true;
				isNeedRefreshList = false;

				// msg.obj is taken to be the booking list. If the activity is gone, mList is still
				// updated but no adapter is created or attached.
				ArrayList<MRBookBean> meetList = (ArrayList<MRBookBean>) msg.obj;
				if (startIndex == 0) {
					mList = meetList;
					if (meetListAdapter == null) {
						if (getActivity() != null) {
							meetListAdapter = new MyMeetAdapter(getActivity(),
									mList, new OnEmptyListListener(),baffleHandler);
							mListView.setAdapter(meetListAdapter);
						}
					} else {
						meetListAdapter.setList(mList);
					}
				} else {
					mList.addAll(meetList);
					if (meetListAdapter == null) {
						if (getActivity() != null) {
							meetListAdapter = new MyMeetAdapter(getActivity(),
									mList, new OnEmptyListListener(),baffleHandler);
							mListView.setAdapter(meetListAdapter);
						}
					} else {
						meetListAdapter.notifyDataSetChanged();
					}
				}
				Bundle bundle = msg.getData();
				// getData() always returns a bundle, so a reply without "hasmore" simply disables
				// pull-to-load.
				boolean refreshEnable = bundle.getBoolean("hasmore",false);
				if (mListView != null) {
					mListView.setPullLoadEnable(refreshEnable);
				}
				if (mList == null || mList.size() == 0) {
					showErrorPage();
				} else {
					showListView();
				}
			}else{
				// On failure msg.obj holds the error text. The error page appears only if nothing
				// is listed yet, so rows that were already shown stay visible.
				String errMsg = (String) msg.obj;
				if(!TextUtils.isEmpty(errMsg)){
					if(getActivity() != null){
						T.showShort(getActivity(), errMsg);
					}
				}
				if (mList == null || mList.size() == 0) {
					showErrorPage();
				}
			}
			return true;
		}
	});

	/**
	 * Toggles the baffle overlay for the adapter: what 0 shows it, what 1 hides it. Returning true
	 * consumes every message.
	 */
	private Handler baffleHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == 0){
				showHideBaffle(true);
			}else if(msg.what == 1){
				showHideBaffle(false);
			}
			return true;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle arg = getArguments();
		type = arg.getInt("type", 0);
		isRequestAll = arg.getBoolean("extra_request_all", false);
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

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume while the list is empty or a refresh is pending, unless a
		// request is already running.
		if ((mList.size() == 0 ||  isNeedRefreshList) && !runRequest) {
			refreshList(true);
		}
	}

	private void initErrText(){
		// Same icon swap as the other list: the "[+]" characters at indices 2 to 4 become the
		// resized add icon.
		SpannableString explain = SpannableString.valueOf("\u70b9\u51fb[+]\u53ef\u53d1\u8d77\u4f1a\u8bae!");
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.none_add);
		if (bmp != null) {
			int bmpHeight = bmp.getHeight();
			int bmpWidth = bmp.getWidth();
			int reqHeight = DensityUtil.dip2px(getActivity(), 20f);
			int reqWidth = DensityUtil.dip2px(getActivity(), 34.666668f);
			Matrix matrix = new Matrix();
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

	/**
	 * Does not request anything itself. The new criteria take effect when refreshList or onResume
	 * next runs, since setting isNeedRefreshList lets refreshList pass its gate.
	 */
	public void setFilter(String nameStr, long meetTimeFrom, long meetTimeTo,
			long applyTimeFrom, long applyTimeTo) {
		isNeedRefreshList = true;
		this.nameStr = nameStr;
		this.meetTimeFrom = meetTimeFrom;
		this.meetTimeTo = meetTimeTo;
		this.applyTimeFrom = applyTimeFrom;
		this.applyTimeTo = applyTimeTo;
	}

	@Override
	protected void requestData() {
		if (hasRedReqFinish) {
			runRequest = true;
			// The server offset is startIndex, so a page request depends on its current value.
			new MRBookTask(getActivity(), mHandler, null).getMyMeetList(
					startIndex, type, nameStr, meetTimeFrom, meetTimeTo,
					applyTimeFrom, applyTimeTo);
		} else {
			onFinishLoad();
		}

	}

	@Override
	protected void getLocalData() {
		// There is no local store here, so a local-data request becomes a network refresh.
		refreshList(true);
	}

	@Override
	protected void refreshList(boolean isShowAlertDialog) {
		// Unlike the database-backed list, only startIndex is reset, because paging is by offset.
		if ((isPrepared && isVisible && !runRequest && !hasLoadOnce)
				|| isNeedRefreshList) {
			startIndex = 0;
			if (isShowAlertDialog) {
				showRefreshView();
			}
			requestData();
		}
	}

	/**
	 * Same replace-or-append rendering as mHandler's success branch, but taking the pull-to-load
	 * flag as a parameter instead of from the reply bundle.
	 */
	private void updataView(ArrayList<MRBookBean> meetList, boolean isLoadAll) {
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
				meetListAdapter = new MyMeetAdapter(getActivity(), mList,
						new OnEmptyListListener(), baffleHandler);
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
				meetListAdapter = new MyMeetAdapter(getActivity(), mList,
						new OnEmptyListListener(), baffleHandler);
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

	/**
	 * Matches on the booking's meeting id and removes only the first match; an empty id does
	 * nothing.
	 */
	public void removeById(String id) {
		if (StringUtil.isEmpty(id)) {
			return;
		}
		for (int index = 0; index < mList.size(); index++) {
			if (mList.get(index) != null
					&& id.equals(mList.get(index).getMeetingid())) {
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
	 * Stores summaryid on the first booking whose meeting id matches, then redraws.
	 */
	public void setSummaryId(String id, String summaryid) {
		if (StringUtil.isEmpty(id)) {
			return;
		}
		for (int index = 0; index < mList.size(); index++) {
			if (mList.get(index) != null
					&& id.equals(mList.get(index).getMeetingid())) {
				mList.get(index).summaryid = summaryid;
				break;
			}
		}
		if(meetListAdapter != null){
			meetListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Unlike refreshList, skips every gate and always issues a request from offset 0, unless
	 * hasRedReqFinish is false.
	 */
	public void refresh() {
		startIndex = 0;
		showRefreshView();
		requestData();
	}

	@Override
	protected void getMoreData() {
		requestData();
	}

	public void notifyAdapterChanged() {
		if (meetListAdapter != null) {
			meetListAdapter.notifyDataSetChanged();
		}
	}

	private class AddMeetListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (getActivity() != null) {
				// Assumes the host is MyMeetingListActivity; any other host makes this cast throw.
				if (((MyMeetingListActivity) getActivity()).isQueryMeetRoomFinish) {
					launchMeet(((MyMeetingListActivity) getActivity()).isNoMeetRoom);
				} else {
					// While the room query is unresolved, all rooms are fetched and
					// RoomlistHandler launches the screen once they arrive.
					showRefreshView();
					new MRBookTask(getActivity(), new RoomlistHandler(), null).getAllRooms();
				}
			}
		}
	}

	private void launchMeet(boolean noMeetRoom) {
		Intent intent = new Intent(getActivity(), LaunchMeetActivity.class);
		intent.putExtra("extra_isnomr", noMeetRoom);
		startActivityForResult(intent, 9710);
		getActivity().overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	private class OnEmptyListListener implements OnEmptyList {

		@Override
		public void onEmptyList() {
			showErrorPage();
		}
	}

	/**
	 * Decides the "no meeting room" flag. A what-0 reply with an empty list, or a what-2 reply,
	 * gives true; a non-empty what-0 list or any other code gives false. It launches only while
	 * still attached to an activity.
	 */
	private class RoomlistHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			hideRefreshView();
			boolean noMeetRoom = true;
			switch (msg.what) {
			case 0:
				ArrayList<?> arr = (ArrayList<?>) msg.obj;
				if (arr.size() > 0) {
					noMeetRoom = false;
				}
				break;
			case 2:
				break;
			default:
				noMeetRoom = false;
				break;
			}
			if (getActivity() != null) {
				launchMeet(noMeetRoom);
			}
		}
	}
}
