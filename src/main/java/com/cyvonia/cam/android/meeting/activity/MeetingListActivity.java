/*
 * Shows a paged list of meetings of one type, read page by page from the tenant's local meeting
 * database. It can reload from the server and lets a meeting be opened or cancelled. onCreate
 * reads the type and push flag, and initView wires the list and loads the first page. Pages are
 * appended into meetList through addListUpdate, and updateList then binds one of two adapters.
 * When opened from a push, the list is reloaded from the server before it is shown and the pushed
 * meeting is marked read. Two Handlers show and hide the baffle (waiting overlay) around the
 * cancel and reload requests and update the list when the results arrive.
 */
package com.cyvonia.cam.android.meeting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.meeting.adapter.MeetListAdapter;
import com.cyvonia.cam.android.meeting.adapter.MeetListSwipeAdapter;
import com.cyvonia.cam.android.meeting.bean.MeetingBean;
import com.cyvonia.cam.android.meeting.task.RequestCancelMeet;
import com.cyvonia.cam.android.meeting.task.RequestMeetsList;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RemindGuidamceUtil;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

public class MeetingListActivity extends BaseWatcherActivity
{

	private RelativeLayout nodataLayout;
	private XListView meetListView;
	/**
	 * Number of the next database page to read; addListUpdate reads at the index it is given and
	 * then increments this field.
	 */
	private int pagerIndex;
	private MeetListAdapter mMeetListAdapter;
	private MeetListSwipeAdapter mMeetListSwipeAdapter;
	/**
	 * Built in the constructor and afterwards only cleared and appended, so the adapter built in
	 * updateList keeps reading the same object.
	 */
	private ListData<MeetingBean> meetList;
	private RelativeLayout baffleLayout;
	public static final String TAG = "respone MeetingListActivity";
	private LayoutProportion proportion;
	private EditText reason;
	/**
	 * List kind taken from the intent, or -1 when the extra is absent; it picks the title, the
	 * adapter, the click handling and the database query.
	 */
	private int type = 0;

	private RemindGuidamceUtil dotUtil;
	private boolean isFromPush = false;

	public static final int ACTIVITY_FOR_RESULT_DETAIL = 0; // 进入详情页面
	/**
	 * Message code for cancelMeetHandler that only shows the waiting overlay; it is kept apart
	 * from the 0 and 101 codes handled there.
	 */
	public static final int NEED_SHOW_BAFFLE = 1110;



	public MeetingListActivity() {
		meetList = new ListData<MeetingBean>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the system bar is set up before the base activity builds
		// anything.
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		pagerIndex = 0;
		setContentView(R.layout.activity_meet_list);
		proportion = CAMApp.getInstance().getProportion();

		type = getIntent().getIntExtra("type", -1);
		isFromPush = getIntent().getBooleanExtra("extra_is_from_push", false);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only one adapter is ever created, chosen by type in updateList, so at most one branch
		// here does work.
		if (mMeetListAdapter != null) {
			mMeetListAdapter.notifyDataSetChanged();
		} else if (mMeetListSwipeAdapter != null) {
			mMeetListSwipeAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ACTIVITY_FOR_RESULT_DETAIL:
			if (resultCode == RESULT_OK) {
				MeetingBean bean = (MeetingBean) data.getSerializableExtra("extra_meetingbean");
				String meetingId = data.getStringExtra("meetingid");
				bean.setIsread(1);
				// Replaces the row for this meeting id with the bean returned by the detail
				// screen, which is first marked as read.
				if (bean != null && !StringUtil.isEmpty(meetingId)) {
					if (mMeetListAdapter != null) {
						mMeetListAdapter.updateMeet(meetingId, bean);
					} else if (mMeetListSwipeAdapter != null) {
						mMeetListSwipeAdapter.updateMeet(meetingId, bean);
					}

				}
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView()
	{

		dotUtil = new RemindGuidamceUtil();
		LayoutProportion proportion = CAMApp.getInstance().getProportion();
		// baffle
		View baffle = LayoutInflater.from(this).inflate(
				R.layout.baffle_plate, null);
		ProgressBar progress = (ProgressBar) baffle
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progress);

		// title
		RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.meet_list_title);
		TextView titleView = (TextView)findViewById(R.id.meet_list_title_text);
		ImageView backImg = (ImageView)findViewById(R.id.meet_list_back);
		RelativeLayout backLayout = (RelativeLayout)findViewById(R.id.meet_list_back_layout);
		// nodata
		nodataLayout = (RelativeLayout)findViewById(R.id.meet_list_none_layout);
		TextView meetNoneText = (TextView)findViewById(R.id.meet_list_none_text);
		ImageView meetNoneImg = (ImageView)findViewById(R.id.meet_list_none_img);

		baffleLayout = (RelativeLayout) findViewById(R.id.meet_list_baffle);
		baffleLayout.addView(baffle);
		// The overlay starts hidden; only the push path below and the cancel flow turn it on.
		Helper.waitingOff(baffleLayout);

		titleView.setText(GetAttdsCCsUtil.getMeetType(type));
		// list
		meetListView = (XListView)findViewById(R.id.meet_list_list);
		meetListView.setDivider(this.getResources().getDrawable(
				R.drawable.divider_bg));
		meetListView.setDividerHeight(1);
		meetListView.setFadingEdgeLength(0);
		meetListView.setCacheColorHint(0);
		meetListView.setPullLoadEnable(false);
		meetListView.setAdapter(null);
		// Lists of type 1 get no row click handler, so their rows cannot open the detail screen.
		if (type != 1) {
			meetListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// the list has a header row, so positions are shifted by one
							MeetingBean data = meetList.get(position - 1);
							// Only unread rows are marked read locally and reported through
							// dotUtil. Types 3 and 4 pass their own type as the last argument, and
							// every other type passes 5.
							if (data.getIsread() == 0) {
								data.setIsread(1);
								if (type == 4) {
									dotUtil.setRead(
											7,
											data.getId(), type);
								} else if (type == 3) {
									dotUtil.setRead(
											7,
											data.getId(), type);
								} else {
									dotUtil.setRead(
											7,
											data.getId(), 5);
								}

							}
							// The unread count is cleared in the database on every click, even for
							// rows that were already read.
							CAMApp.getInstance().getMeetingDbHelper(CAMApp.getInstance().getTenant()).cleartNoReadCount(data.getId());
							Intent intent = new Intent(MeetingListActivity.this,
									MeetingDetailActivity.class);
							intent.putExtra("old_detail_meetingbean", data);
							intent.putExtra("type", type);
							startActivityForResult(intent,
									ACTIVITY_FOR_RESULT_DETAIL);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						}

					});
		}

		meetListView.setXListViewListener(new XListView.IXListViewListener()
		{

			@Override
			public void onRefresh() {
				// Sends the stored meeting version to the server; the reply reaches a
				// getChangedListHandler with no push data, so it only reloads the list.
				RequestMeetsList.post(MeetingListActivity.this,
						CAMApp.getInstance()
								.getSpMeetVersionUtil(CAMApp.getInstance().getTenant())
								.getVersion(), new getChangedListHandler());
			}

			@Override
			public void onLoadMore() {
				// Appends the next page at the current pagerIndex. For example, after the first
				// load the index is 1, so this reads page 1 and leaves the index at 2.
				addListUpdate(pagerIndex);
				meetListView.stopLoadMore();
				updateList();
			}
		});
		// When opened from a push, nothing is read from the database yet: the overlay is shown and
		// the list is filled once the server reply reaches the handler, which also marks the
		// pushed meeting read.
		if (isFromPush) {
			String meetID = getIntent().getStringExtra("meetingid");
			MeetingBean bean = (MeetingBean) getIntent().getSerializableExtra(
					"extra_meetingbean");
			Helper.waitingOn(baffleLayout);
			RequestMeetsList.post(MeetingListActivity.this, CAMApp
					.getInstance().getSpMeetVersionUtil(CAMApp.getInstance().getTenant()).getVersion(),
					new getChangedListHandler(meetID, bean));
		} else
		{
			// Normal start: read page 0 from the database right away, which leaves pagerIndex at
			// 1.
			addListUpdate(0);
			updateList();
		}


		Helper.setHeightAndWidth(backImg, proportion.title_backH,
				proportion.title_backW);
		// The empty-list image is a square of 1.5 × the title height; with titleH 80 it becomes
		// 120 × 120.
		Helper.setHeightAndWidth(meetNoneImg, proportion.titleH * 3 / 2, proportion.titleH * 3 / 2);
		titleLayout.getLayoutParams().height = proportion.titleH;

		backLayout.setOnClickListener(new android.view.View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				goback();
			}
		});

	}

	private void goback()
	{
		// A screen opened from a push starts FilterActivity before finishing, so the user has
		// somewhere to go back to; the back key and the back button both come here.
		if (isFromPush) {
			Intent intent = new Intent(MeetingListActivity.this,
					FilterActivity.class);
			startActivity(intent);
		}

		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

	}

	/**
	 * Reads one page of meetings of the current type from the current tenant's database.
	 */
	private ListData<MeetingBean> getListData(int pagerIndex)
	{
		return CAMApp.getInstance().getMeetingDbHelper(CAMApp.getInstance().getTenant())
				.getMeetingsByTimePager(type, pagerIndex);
	}

	/**
	 * Toggles the empty view and binds the adapter lazily on the first call; later calls only
	 * notify it of changes to meetList.
	 */
	private void updateList()
	{
		if (type != 1) {
			if (meetList != null && meetList.size() > 0) {
				nodataLayout.setVisibility(View.GONE);
			} else
			{
				nodataLayout.setVisibility(View.VISIBLE);
				// When no rows were loaded, meetList is kept; a new empty list is made only if it is missing.
				if (meetList == null) {
					meetList = new ListData<MeetingBean>();
				}
			}
			if (mMeetListSwipeAdapter == null) {
				mMeetListSwipeAdapter = new MeetListSwipeAdapter(
						MeetingListActivity.this, meetList, type,
						cancelMeetHandler);
				meetListView.setAdapter(mMeetListSwipeAdapter);
			}
			mMeetListSwipeAdapter.notifyDataSetChanged();
		} else {
			if (meetList != null && meetList.size() > 0) {
				nodataLayout.setVisibility(View.GONE);
			} else
			{
				nodataLayout.setVisibility(View.VISIBLE);
				if (meetList == null) {
					meetList = new ListData<MeetingBean>();
				}
			}
			if (mMeetListAdapter == null) {
				// The type-1 adapter gets meetList's array list and no handlers, so its rows have
				// no cancel action.
				mMeetListAdapter = new MeetListAdapter(
						MeetingListActivity.this, meetList.getArrayList(), type,
						null, null);
				meetListView.setAdapter(mMeetListAdapter);
			}
			mMeetListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Asks for a cancel reason before sending the cancel request for the given meeting; the reason
	 * field is replaced each time the dialog is built.
	 */
	public void showReasonDialog(final MeetingBean data)
	{
		final CustomDialog mDialog = new CustomDialog(MeetingListActivity.this);
		RelativeLayout dislogView = (RelativeLayout) LayoutInflater.from(
				MeetingListActivity.this).inflate(
				R.layout.dialog_face_audit_reason, null);
		reason = (EditText) dislogView.findViewById(R.id.face_audit_reason);
		reason.getLayoutParams().height = proportion.tableRowH;
		mDialog.setTitle("取消原因");
		mDialog.setView(dislogView);
		mDialog.setCancelable(false);
		// The negative button holds the confirming action and the positive one only dismisses the
		// dialog.
		mDialog.setNegativeButton("确定", new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				String reason_str = reason.getText().toString().trim();
				// A blank or whitespace-only reason keeps the dialog open and shows a toast
				// instead of sending a request.
				if (!StringUtil.isEmpty(reason_str)) {
					mDialog.dismiss();
					// The overlay is switched on through the handler before the request is posted,
					// so it is showing while the cancel is pending.
					cancelMeetHandler.sendEmptyMessage(NEED_SHOW_BAFFLE);
					RequestCancelMeet.post(MeetingListActivity.this,
							data.getId(), reason_str, cancelMeetHandler);
				} else
				{
					Toast.makeText(MeetingListActivity.this, "必须填写取消原因",
							Toast.LENGTH_LONG).show();
				}

			}

		});
		mDialog.setPositiveButton("放弃", new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}

		});
		mDialog.showDialog();
	}

	/**
	 * Receives cancel request results on the main thread. Code 0 hides the overlay and marks the
	 * meeting whose id is in msg.obj as cancelled. Code 101 hides the overlay and closes any
	 * swiped-open rows.
	 */
	private Handler cancelMeetHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {


			switch (msg.what) {
			case NEED_SHOW_BAFFLE:
				Helper.waitingOn(baffleLayout);
				break;
			case 0:
			{
				Helper.waitingOff(baffleLayout);
				if (mMeetListSwipeAdapter != null) {
					if (null != msg.obj) {
						mMeetListSwipeAdapter.updateMeetCancel((String) msg.obj);
					}
				}
				break;
			}
			case 101:
			{
				Helper.waitingOff(baffleLayout);
				if (mMeetListSwipeAdapter != null) {
					try {
						// Errors from closing the swiped rows are swallowed, so the handler still
						// reaches super.handleMessage.
						mMeetListSwipeAdapter.closeAllExcept(null);
					} catch (Throwable e) {

					}

				}
				break;
			}
				default:
					break;
			}

			super.handleMessage(msg);
		}

	};

	/**
	 * Reads the given page, enables pull-to-load only if that page reports more data after it,
	 * appends its rows to meetList and moves pagerIndex forward by one.
	 */
	private void addListUpdate(int pagerIndex)
	{
		ListData<MeetingBean> meetList2 = getListData(pagerIndex);
		if (meetList2.isAppend()) {
			meetListView.setPullLoadEnable(true);
		} else
		{
			meetListView.setPullLoadEnable(false);
		}
		meetList.add(meetList2.getArrayList());
		++ MeetingListActivity.this.pagerIndex;
	}

	/**
	 * Handles the result of the server reload. Codes 0 and 101 both rebuild the list from page 0
	 * of the database. Only code 0 also applies the meeting carried from a push.
	 */
	private class getChangedListHandler extends Handler
	{

		private String pushId;
		private MeetingBean data;

		public getChangedListHandler() {

		}

		public getChangedListHandler(String pushId, MeetingBean data) {
			super();
			this.pushId = pushId;
			this.data = data;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			{
				// Paging restarts, so this addListUpdate call reads page 0 and leaves pagerIndex
				// at 1.
				MeetingListActivity.this.pagerIndex = 0;
				meetList.clear();
				addListUpdate(pagerIndex);
				if (meetListView != null) {
					meetListView.stopRefresh();
					updateList();
				}

				// Only when the activity was opened from a push with both an id and a bean is that
				// meeting shown as read in the reloaded list.
				if (!StringUtil.isEmpty(pushId) && data != null) {
					data.setIsread(1);
					if (data != null && !StringUtil.isEmpty(pushId)) {
						if (mMeetListAdapter != null) {
							mMeetListAdapter.updateMeet(pushId, data);
						} else if (mMeetListSwipeAdapter != null) {
							mMeetListSwipeAdapter.updateMeet(pushId, data);
						}
					}


				}
				if (baffleLayout != null) {
					Helper.waitingOff(baffleLayout);
				}
				break;
			}
			case 101:
			{
				// Same reload as code 0, except that any pushed meeting is not applied.
				MeetingListActivity.this.pagerIndex = 0;
				meetList.clear();
				addListUpdate(pagerIndex);
				if (meetListView != null) {
					meetListView.stopRefresh();
					updateList();
				}
				if (baffleLayout != null) {
					Helper.waitingOff(baffleLayout);
				}
				break;
			}
				default:
					break;
			}
			super.handleMessage(msg);
		}

	}

}
