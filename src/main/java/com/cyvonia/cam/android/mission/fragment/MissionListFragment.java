package com.cyvonia.cam.android.mission.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.mission.activity.MissionEstimateListActivity;
import com.cyvonia.cam.android.mission.activity.MissionFormActivity;
import com.cyvonia.cam.android.mission.activity.MissionFragmentActivity;
import com.cyvonia.cam.android.mission.activity.MissionLogCardActivity;
import com.cyvonia.cam.android.mission.adapter.CreatorListAdapter;
import com.cyvonia.cam.android.mission.adapter.MissionListAdapter2;
import com.cyvonia.cam.android.mission.bean.EstimateDone;
import com.cyvonia.cam.android.mission.bean.Mission;
import com.cyvonia.cam.android.mission.bean.Missionlog;
import com.cyvonia.cam.android.mission.task.MissionForceFinishTask;
import com.cyvonia.cam.android.mission.task.MissionListTask;
import com.cyvonia.cam.android.mission.util.MissionUtil;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;

/**
 * 任务列表
 * 
 * */
public class MissionListFragment extends MissionBasePageFragment<Mission> {
	private View mView;
	/**
	 * When true, forces refreshList and getLocalData to load even if the usual visibility and
	 * once-only conditions fail; a successful sync in mHandler clears it.
	 */
	public boolean isNeedRefreshList = false;
	private MissionListAdapter2 missionListAdapter;
	private CreatorListAdapter creatorListAdapter;
	
	/**
	 * Category read from the arguments in onCreateView; getListData and getCreatorListData only
	 * have queries for 0 to 5, and jumpLog forwards it as "from".
	 */
	private int type;
	/**
	 * Set once the view and its widgets exist, so load methods called before onCreateView do
	 * nothing.
	 */
	private boolean isPrepared;

	private final String TITLE_DIALOG_DONE = "完成任务";
	private final String TITLE_DIALOG_CANCEL = "取消任务";
	private final String TITLE_DIALOG_DELETE = "删除任务";

	private final String DELETE_SUCCESS = "已删除";
	private final String DELETE_FAIL = "删除任务失败";

	private final String CANCEL_SUCCESS = "已取消";
	private final String CANCEL_FAIL = "取消任务失败";

	private final String DONE_SUCCESS = "已完成";
	private final String DONE_FAIL = "完成任务失败";

	/**
	 * Creator id the list is filtered by, passed to every getListData query; null until a creator
	 * is picked from the dropdown.
	 */
	private String creatorId = null;
	private boolean isCreatorVisible = false;

	/**
	 * Receives the result of the server sync: what 0 is a failure, with an optional message in
	 * obj; what 1 is success.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Cleared first for every message so refreshList can start another request afterwards.
			runRequest = false;
			switch (msg.what) {
			case 0:
				showErrorPage();
				onFinishLoad();
				if (getActivity() != null && msg.obj != null) {
					T.showShort(getActivity(), (String) msg.obj);
				}
				break;
			case 1:
				initSortCreatorLay();
				hasLoadOnce = true;
				isNeedRefreshList = false;
				// startIndex is 0 here because requestData is only reached after callers reset it,
				// so this reads page 0.
				ListData<Mission> typeArrayList = getListData(startIndex / 20);
				updataView(typeArrayList.getArrayList(), typeArrayList.isAppend());
				refreshPager();
				break;
			default:
				break;
			}
			return true;
		}
	});

	public MissionListFragment() {
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isNeedRefreshList = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is kept in mView and reused when the fragment's view is recreated, so an
		// existing view must first be detached from its old parent, as Android rejects adding a
		// view that still has one.
		type = getArguments().getInt("type", 0);
		
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		} else {
			mView = initUI(inflater,container);
				iv_none.setImageResource(R.drawable.no_mission);
				initErrText();
		}
		
		// Listeners and the creator bar are set on every call, including when the view is reused.
		isPrepared = true;
		defaultLay.setOnClickListener(new SortOnClickListener(0));
		endtimeLay.setOnClickListener(new SortOnClickListener(1));
		creatorLay.setOnClickListener(new CreatorFilterOnClickListener());
		
		initSortCreatorLay();
		return mView;
	}

	/**
	 * Replaces the "[+]" in the empty-list hint with a scaled image of the add icon and makes the
	 * hint open the new-mission form.
	 */
	private void initErrText() {
		SpannableString spannableString = SpannableString
				.valueOf("点击[+]新建任务,团队协作更高效!");
		Bitmap bmpAdd = BitmapFactory.decodeResource(getResources(),
				R.drawable.none_add);

		if (bmpAdd != null) {
			int width = bmpAdd.getHeight();
			int height = bmpAdd.getWidth();

			int newWidth = DensityUtil.dip2px(getActivity(), 20);
			int newHeight = DensityUtil.dip2px(getActivity(), 34.666668f);

			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;

			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			Bitmap resizedBitmap = Bitmap.createBitmap(bmpAdd, 0, 0, height,
					width, matrix, true);

			ImageSpan imagespan = new ImageSpan(getActivity(), resizedBitmap,
					ImageSpan.ALIGN_BOTTOM);
			// Characters 2 to 5 of the text are exactly "[+]", so the image span covers that
			// marker.
			spannableString.setSpan(imagespan, 2, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_explain.setText(spannableString);
			tv_explain.setOnClickListener(new AddMissionListener());
		}
	}

	/**
	 * Opens MissionFormActivity with from=6 under request code 9710; the result goes to the host
	 * activity's onActivityResult, not to this fragment.
	 */
	private class AddMissionListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), MissionFormActivity.class);
			intent.putExtra("from", 6);
			getActivity().startActivityForResult(intent, 9710);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}

	}
	/**
	 * Shows the creator filter only when the current category has at least one creator, and puts a
	 * "全部" entry whose only set field is its name at position 0.
	 */
	private void initSortCreatorLay(){
		ArrayList<Staff> creatorArray = getCreatorListData();
		if (creatorArray != null && creatorArray.size() > 0) {
			creatorLay.setVisibility(View.VISIBLE);
			Staff allStaff = new Staff();
			allStaff.setName("全部");
			creatorArray.add(0, allStaff);
			initCreatorAdapter(creatorArray);
		} else {
			creatorLay.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Passes the tenant's stored mission version to MissionListTask; the outcome arrives in
	 * mHandler.
	 */
	@Override
	protected void requestData() {
		runRequest = true;
		long version = CAMApp.getInstance().getSpMissionVersionUtil(CAMApp.getInstance().getTenant()).getVersion();
		new MissionListTask(getActivity(), mHandler, null).exe(version);
	}
	
	/**
	 * Starts a server sync only the first time the page is ready and visible with no request
	 * running, or whenever isNeedRefreshList forces it.
	 */
	@Override
	protected void refreshList(boolean isShow) {
		if ((isPrepared && isVisible && !runRequest && !hasLoadOnce) || isNeedRefreshList) {
			startIndex = 0;
			if (isShow) {
				showRefreshView();
			}
			requestData();
		}
	}
	
	/**
	 * Shows one page of results: with startIndex 0 the page replaces mList, otherwise it is
	 * appended. isAppend from the query decides whether pull-to-load-more stays enabled.
	 */
	private void updataView(ArrayList<Mission> mArrayList, boolean isAppend) {
		mListView.setPullLoadEnable(isAppend);
		if (startIndex == 0) {
			mList = mArrayList;
			// The adapter is created lazily on the first non-empty call; if the fragment is
			// already detached it returns before onFinishLoad.
			if (missionListAdapter == null) {
				if (getActivity() == null) {
					return;
				}
				missionListAdapter = new MissionListAdapter2(getActivity(),
						mList);
				mListView.setAdapter(missionListAdapter);
				missionListAdapter.setCallBack(new MissionListAdapter2.CallBack() {
					@Override
					public void onListenSele(Mission mi) {
						jumpLog(mi);
					}

					@Override
					public void onListenLongClick(Mission mi, int action) {
						if (MissionUtil.isCreator(mi.getCreator())) {
							forceOpe(mi, action);
						}
					}

					@Override
					public void onListenEstimate(Mission mi) {
						jumpEstList(mi);
					}

				});
			} else {
				missionListAdapter.setList(mList);
			}
			mListView.setAdapter(missionListAdapter);
		} else {
			// Paging path: mList grows in place and the existing adapter is notified instead of
			// being rebuilt.
			mList.addAll(mArrayList);
			if (missionListAdapter == null) {
				if (getActivity() == null) {
					return;
				}
				missionListAdapter = new MissionListAdapter2(getActivity(),
						mList);
				mListView.setAdapter(missionListAdapter);
				missionListAdapter.setCallBack(new MissionListAdapter2.CallBack() {
							
							@Override
							public void onListenSele(Mission mi) {
								jumpLog(mi);
							}

							@Override
							public void onListenLongClick(Mission mi, int action) {
								if (MissionUtil.isCreator(mi.getCreator())) {
									forceOpe(mi, action);
								}
							}

							@Override
							public void onListenEstimate(Mission mi) {
								jumpEstList(mi);
							}

						});
			} else {
				missionListAdapter.notifyDataSetChanged();
			}
		}
		
		// An empty result hides the sort bar and shows the empty page with the add hint; otherwise
		// the creator bar is rebuilt so it matches the data just loaded.
		if (mList.size() == 0) {
			sortLay.setVisibility(View.GONE);
			showErrorPage();
		}else{
			sortLay.setVisibility(View.VISIBLE);
			initSortCreatorLay();
			showListView();
		}
		
		onFinishLoad();
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void initCreatorAdapter(ArrayList<Staff> array) {
		creatorListAdapter = new CreatorListAdapter(getActivity(), array);
		creatorListAdapter.setCheck(creatorId);
		creatorLv.setAdapter(creatorListAdapter);
		creatorListAdapter
				.setCallBack(new CreatorListAdapter.CallBackCreator() {
					@Override
					public void onListenClick(Staff st) {
						creatorLv.setVisibility(View.GONE);
						isCreatorVisible = false;
						// The reload is skipped when both the current filter and the tapped id are
						// empty, for example tapping "全部" with no filter set; picking "全部" after a
						// real creator sets creatorId to that entry's id and so clears the filter.
						if (st != null
								&& (!StringUtil.isEmpty(creatorId)
										|| !StringUtil.isEmpty(st.getId())
										|| (StringUtil.isEmpty(creatorId) && !StringUtil
												.isEmpty(st.getId())) || (st
										.getId() != null && !st.getId()
										.equals(creatorId)))) {
							
							creatorTv.setText(st.getName());
							creatorTv.setTextColor(Color
									.parseColor("#0AC7FF"));
							creatorId = st.getId();
							startIndex = 0;
							ListData<Mission> creatormArrayList = getListData(startIndex / 20);
							updataView(creatormArrayList.getArrayList(),creatormArrayList.isAppend());	
						}
					}
				});
	}
	
	/**
	 * pageNum is startIndex / 20, so 20 rows per page: startIndex 40 gives page 2. The current
	 * creatorId and sort are applied to every query.
	 */
	private ListData<Mission> getListData(int pageNum){
		switch (type) {
		case 0:
			return CAMApp.getInstance().getMissionInfoDbHelper(CAMApp.getInstance().getTenant()).selectMissionGoing(pageNum, creatorId, sort);
		case 1:
			return CAMApp.getInstance().getMissionInfoDbHelper(CAMApp.getInstance().getTenant()).selectMissionFocus(pageNum, creatorId, sort);	
		case 2:
			return CAMApp.getInstance().getMissionInfoDbHelper(CAMApp.getInstance().getTenant()).selectMissionExceed(pageNum, creatorId, sort);
		case 3:
			return CAMApp.getInstance().getMissionInfoDbHelper(CAMApp.getInstance().getTenant()).selectMissionDone(pageNum, creatorId, sort);
		case 4:
			return CAMApp.getInstance().getMissionInfoDbHelper(CAMApp.getInstance().getTenant()).selectMissionCancel(pageNum, creatorId, sort);
		case 5:
			return CAMApp.getInstance().getMissionInfoDbHelper(CAMApp.getInstance().getTenant()).selectMissionCc(pageNum, creatorId, sort);
		default:
			break;
		}
		return null;
	}
	/**
	 * Lists the creators present in the current category, feeding initSortCreatorLay; null for an
	 * unknown type hides the bar.
	 */
	private ArrayList<Staff> getCreatorListData(){
		switch (type) {
		case 0:
			return CAMApp.getInstance().getMissionInfoDbHelper(CAMApp.getInstance().getTenant()).selectCreatorGoing();
		case 1:
			return CAMApp.getInstance().getMissionInfoDbHelper(CAMApp.getInstance().getTenant()).selectCreatorFocus();	
		case 2:
			return CAMApp.getInstance().getMissionInfoDbHelper(CAMApp.getInstance().getTenant()).selectCreatorExceed();
		case 3:
			return CAMApp.getInstance().getMissionInfoDbHelper(CAMApp.getInstance().getTenant()).selectCreatorDone();
		case 4:
			return CAMApp.getInstance().getMissionInfoDbHelper(CAMApp.getInstance().getTenant()).selectCreatorCancel();
		case 5:
			return CAMApp.getInstance().getMissionInfoDbHelper(CAMApp.getInstance().getTenant()).selectCreatorCc();
		default:
			break;
		}
		return null;
	}
	
	/**
	 * sortType 0 is the default column and 1 the end-time column. Tapping the active column flips
	 * its direction, and tapping the other column starts it in the descending state.
	 */
	class SortOnClickListener implements View.OnClickListener {

		int sortType;

		public SortOnClickListener(int st) {
			sortType = st;
		}

		@Override
		public void onClick(View v) {
			switch (sortType) {
			case 0:
				setTextGray(endtimeTv);
				setTextBlue(defaultTv);
				endtimeImg.setBackgroundResource(R.drawable.sort_gray);
				// Default column toggles sort between 0 (desc icon) and 1 (asc icon); coming from
				// 3 or 4 it lands on 0 and closes the creator dropdown.
				switch (sort) {
				case 0:
					sort = 1;
					defaultImg.setBackgroundResource(R.drawable.sort_asc);
					break;
				case 1:
					sort = 0;
					defaultImg.setBackgroundResource(R.drawable.sort_desc);
					break;
				default:
					defaultImg.setBackgroundResource(R.drawable.sort_desc);
					sort = 0;
					creatorLv.setVisibility(View.GONE);
					break;
				}
				break;
			case 1:
				setTextGray(defaultTv);
				setTextBlue(endtimeTv);
				defaultImg.setBackgroundResource(R.drawable.sort_gray);
				// End-time column toggles sort between 4 (desc icon) and 3 (asc icon); coming from
				// 0 or 1 it lands on 4.
				switch (sort) {
				case 3:
					sort = 4;
					endtimeImg.setBackgroundResource(R.drawable.sort_desc);
					break;
				case 4:

					sort = 3;
					endtimeImg.setBackgroundResource(R.drawable.sort_asc);
					break;
				default:
					endtimeImg.setBackgroundResource(R.drawable.sort_desc);
					sort = 4;
					creatorLv.setVisibility(View.GONE);
					break;
				}

				break;
			default:
				break;

			}
			// Any change of sort restarts from page 0 so the new order does not get mixed with
			// rows already shown.
			startIndex = 0;
			ListData<Mission> typeArrayList = getListData(startIndex / 20);
			updataView(typeArrayList.getArrayList(),typeArrayList.isAppend());

		}

	}

	/**
	 * Opens or closes the creator dropdown, swapping the arrow icon; isCreatorVisible tracks the
	 * state because the dropdown is also closed from elsewhere.
	 */
	class CreatorFilterOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (isCreatorVisible) {
				creatorLv.setVisibility(View.GONE);
				creatorImg.setBackgroundResource(R.drawable.arrow_up_2x);
				isCreatorVisible = false;
			} else {
				creatorImg.setBackgroundResource(R.drawable.arrow_down_2x);
				creatorLv.setVisibility(View.VISIBLE);
				isCreatorVisible = true;
			}
		}

	}
	
	/**
	 * Marks every loaded row read, notifying the adapter once per non-null row.
	 */
	public void updRead() {
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i) != null) {
				mList.get(i).setRead(true);
				missionListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Marks only the first row with a matching id read; an empty id does nothing.
	 */
	public void updRead(String id) {
		if (StringUtil.isEmpty(id)) {
			return;
		}
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i) != null && id.equals(mList.get(i).getId())) {
				mList.get(i).setRead(true);
				missionListAdapter.notifyDataSetChanged();
				break;
			}
		}
	}


	/**
	 * Removes the first row with the id; the loop stops right after, so the index shift from
	 * remove does not matter. An emptied list switches to the empty page.
	 */
	public void removeById(String id) {
		if (StringUtil.isEmpty(id)) {
			return;
		}
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i) != null && id.equals(mList.get(i).getId())) {
				mList.remove(i);
				missionListAdapter.notifyDataSetChanged();
				if (mList.size() == 0) {
					showErrorPage();
				}
				break;
			}
		}
	}

	public void updEstimate(final String id, ArrayList<EstimateDone> estList) {
		if (StringUtil.isEmpty(id)) {
			return;
		}
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i) != null && id.equals(mList.get(i).getId())) {

				mList.get(i).setEstDone(estList);
				missionListAdapter.notifyDataSetChanged();
				if (mList.size() == 0) {
					showErrorPage();
				}
				break;
			}
		}
	}

	/**
	 * Swaps the row with the given id for mi at the same index, keeping its position in the list.
	 */
	public void updMission(final String id, Mission mi) {
		if (StringUtil.isEmpty(id)) {
			return;
		}
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i) != null && id.equals(mList.get(i).getId())) {
				mList.remove(i);
				mList.add(i, mi);
				missionListAdapter.notifyDataSetChanged();
				if (mList.size() == 0) {

					showErrorPage();
				}
				break;
			}
		}
	}

	/**
	 * Loads the mission's last two log entries from the log database and attaches them to the
	 * matching row, also marking it read; returns early when the id is empty or no logs come back.
	 */
	public void updLog(final String id) {
		if (StringUtil.isEmpty(id)) {
			return;
		}
		ListData<Missionlog> last = CAMApp.getInstance().getMissionLogDbHelper(CAMApp.getInstance().getTenant()).getLast2Log(id);
		if (last == null) {
			return;
		}
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i) != null && id.equals(mList.get(i).getId())) {
				MissionUtil.setLast2Log(mList.get(i), last);
				mList.get(i).setRead(true);
				missionListAdapter.notifyDataSetChanged();
				if (mList.size() == 0) {
					showErrorPage();
				}
				break;
			}
		}
	}
	
	/**
	 * Reloads page 0 from the database only after the list has been shown once; the mission itself
	 * is only checked for null.
	 */
	public void updMissionAdd(Mission mission) {
		if (mission != null && missionListAdapter != null && mListView!= null) {
			startIndex = 0;
			ListData<Mission> typeArrayList = getListData(startIndex / 20);
			updataView(typeArrayList.getArrayList(),typeArrayList.isAppend());
		}
	}

	/**
	 * Unlike refreshList, always starts a server sync, whatever the visibility or earlier loads.
	 */
	public void refresh() {
		startIndex = 0;
		showRefreshView();
		requestData();
	}

	/**
	 * Reads the page at startIndex from the database; updataView appends it because startIndex is
	 * not 0 here.
	 */
	@Override
	protected void getMoreData() {
		ListData<Mission> typeArrayList = getListData(startIndex / 20);
		updataView(typeArrayList.getArrayList(),typeArrayList.isAppend());
	}
	
	@Override
	protected void getLocalData() {
		// Reads as (isPrepared && isVisible) || isNeedRefreshList. The query is synchronous, so
		// the refresh view is hidden again before the list is drawn.
		if (isPrepared && isVisible || isNeedRefreshList) {
			startIndex = 0;
			showRefreshView();
			ListData<Mission> typeArrayList = getListData(startIndex / 20);
			hideRefreshView();
			updataView(typeArrayList.getArrayList(),typeArrayList.isAppend());
			initSortCreatorLay();
		}

	}

	/**
	 * Receives the result of one complete, cancel or delete request. action is 0 for cancel, 1 for
	 * complete and 4 for delete; pos is only given for complete.
	 */
	private class ModifyHandler extends Handler {
		private Mission mi;
		private int action;
		private int pos;

		public ModifyHandler(int ac, Mission mi) {
			action = ac;
			this.mi = mi;
		}

		public ModifyHandler(int ac, Mission mi, int pos) {
			action = ac;
			this.mi = mi;
			this.pos = pos;
		}

		@Override
		public void handleMessage(Message msg) {
			// The blocking overlay is hidden for every result, success or failure.
			baffleHandler.sendEmptyMessage(1);
			if (msg != null) {
				switch (msg.what) {
				case 0:
					// 失败
					switch (action) {
					case 0:
						T.showShort(getActivity(), "取消任务失败");
						break;
					case 1:
						T.showShort(getActivity(), "完成任务失败");
						break;
					case 4:
						T.showShort(getActivity(), "删除任务失败");
						break;
					default:
						break;
					}

					break;
				case 1:
					// 成功
					if (getActivity() == null) {
						return;
					}
					refreshPager();
					refreshSortLay();
					switch (action) {
					case 0:
						T.showShort(getActivity(), "已取消");
						removeById(mi.getId());
						missionListAdapter.notifyDataSetChanged();
						break;
					case 1:
						T.showShort(getActivity(), "已完成");
						removeById(mi.getId());
						// In category 1 a completed mission stays listed, so the fresh copy from
						// the database is put back at its old position.
						if (type == 1) {
							mList.add(pos, CAMApp.getInstance().getMissionInfoDbHelper(CAMApp.getInstance().getTenant()).selectMission(mi.getId()));
						}
						missionListAdapter.notifyDataSetChanged();
						break;
					case 4:
						T.showShort(getActivity(), "已删除");
						removeById(mi.getId());
						missionListAdapter.notifyDataSetChanged();
						break;
					}

					break;
				default:
					break;
				}
			}

		}
	}

	/**
	 * Only the creator gets options. Status 1 offers complete, cancel and delete; status 0 or 2
	 * offers delete only; any other status shows nothing. pos is the int the adapter passes to
	 * onListenLongClick.
	 */
	private void forceOpe(final Mission mi, final int pos) {

		if (MissionUtil.isCreator(mi.getCreator())) {
			if (mi.getStatus() == 1) {
				String[] items = new String[] { "完成任务", "取消任务", "删除任务" };
				AlertDialog.Builder listDialog = new AlertDialog.Builder(getActivity());
				listDialog.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Menu index maps to action code: 0 is complete (1), 1 is cancel
								// (0), 2 is delete (4).
								switch (which) {
								case 0:
									showConfirmDoneMission(1,
											mi, pos);
									break;
								case 1:
									showConfirmDoneMission(
											0, mi, pos);
									break;

								case 2:
									showConfirmDoneMission(
											4, mi, pos);
									break;

								default:
									break;
								}
							}
						});
				AlertDialog dialog = listDialog.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			} else if (mi.getStatus() == 0
					|| mi.getStatus() == 2) {
				String[] items = new String[] { "删除任务" };
				AlertDialog.Builder listDialog = new AlertDialog.Builder(getActivity());
				listDialog.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									showConfirmDoneMission(4,
											mi, pos);
									break;

								default:
									break;
								}
							}
						});
				AlertDialog dialog = listDialog.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		}

	}

	/**
	 * Marks the mission read in the database before opening its log card under request code 9712.
	 */
	private void jumpLog(Mission mission) {
		if (mission != null) {
			CAMApp.getInstance().getMissionInfoDbHelper(CAMApp.getInstance().getTenant()).updateRead(mission);
			Intent intent = new Intent();
			intent.putExtra("mission_id", mission.getId());
			intent.putExtra("from", type);
			intent.putExtra("back", "任务");
			intent.setClass(getActivity(), MissionLogCardActivity.class);
			getActivity().startActivityForResult(intent, 9712);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}

	/**
	 * Opens the estimate list under request code 9711, telling it whether the current user created
	 * the mission.
	 */
	private void jumpEstList(Mission mission) {
		if (mission != null) {
			Intent intent = new Intent();
			intent.putExtra("mission_id", mission.getId());
			intent.putExtra("navi_back","任务");
			intent.putExtra("is_creator", MissionUtil.isCreator(mission.getCreator()));
			intent.setClass(getActivity(), MissionEstimateListActivity.class);
			getActivity().startActivityForResult(intent, 9711);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}

	/**
	 * what 0 shows the blocking overlay and what 1 hides it; ModifyHandler sends 1 when a request
	 * finishes.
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
	/**
	 * Asks for confirmation before running action 0, 1 or 4 on the server. Any other code gives an
	 * empty title and message, and confirming it does nothing.
	 */
	private void showConfirmDoneMission(final int acton, final Mission mi,
			final int pos) {

		String title = "";
		String msg = "";
		String miTitle = "";
		if (mi != null && !StringUtil.isEmpty(mi.getTitle())) {
			miTitle = mi.getTitle();
		}
		switch (acton) {
		case 4:
			title = TITLE_DIALOG_DELETE;
			msg = "是否确定删除任务“" + miTitle + "”，删除后任务将移出列表";
			break;
		case 0:
			title = TITLE_DIALOG_CANCEL;
			msg = "是否确定取消任务“" + miTitle + "”，取消后任务不可恢复";
			break;
		case 1:
			title = TITLE_DIALOG_DONE;
			msg = "是否确定完成任务“" + miTitle + "”";
			break;
		default:
			break;
		}
		final CustomDialog mDialog = new CustomDialog(getActivity());
		mDialog.setTitle(title);
		mDialog.setMessage(msg);
		mDialog.setCancelable(false);
		mDialog.setPositiveButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View paramView) {
						mDialog.dismiss();
						switch (acton) {
						case 4:
							// The task reports to a fresh ModifyHandler for this mission, which
							// updates the row and hides the overlay shown just below.
							new MissionForceFinishTask(getActivity(), new ModifyHandler(
									4, mi), null, mi,4).exe(
									mi.getId(), 4);
							baffleHandler.sendEmptyMessage(0);
							break;
						case 0:
							new MissionForceFinishTask(getActivity(), new ModifyHandler(
									0, mi), null, mi,0).exe(
									mi.getId(), 0);
							baffleHandler.sendEmptyMessage(0);
							break;
						case 1:
							new MissionForceFinishTask(getActivity(),
									new ModifyHandler(1, mi,
											pos), null, mi,1).exe(mi.getId(),
									1);
							showHideBaffle(true);
							baffleHandler.sendEmptyMessage(0);
							break;
						default:
							break;
						}

					}
				});
		mDialog.setNegativeButton("取消", new View.OnClickListener() {

					@Override
					public void onClick(View paramView) {
						mDialog.dismiss();

					}
				});
		mDialog.showDialog();

	}

	/**
	 * Only a MissionFragmentActivity host gets its tab counts refreshed; a NeedDealtActivity host
	 * gets nothing.
	 */
	private void refreshPager() {
		if (getActivity() != null) {
			if (getActivity() instanceof MissionFragmentActivity) {
				((MissionFragmentActivity) getActivity()).setItemSub();
				((MissionFragmentActivity) getActivity()).setItemToDoDot();
			} else if (getActivity() instanceof NeedDealtActivity) {
				
			}
		}
	}
	/**
	 * Hides the sort bar while mList is empty and shows it otherwise.
	 */
	private void refreshSortLay(){
		if (mList.size() == 0) {
			sortLay.setVisibility(View.GONE);
		}else{
			sortLay.setVisibility(View.VISIBLE);
		}
	}
	
} // fg end
