/*
 * Shows the user's audio/video meeting list and lets them start or join a meeting. Each query runs
 * a VideoMeetListTask, which replies through listHandler; that handler fills or updates the
 * adapter and switches between the list and a no-data panel. A loading overlay is shown only when
 * isShowBaffle is set, which is on the first load and after tapping the no-data panel. A receiver
 * registered in onCreate and unregistered in onDestroy listens for the "intent_filter_meetingsuc"
 * broadcast and, when both roomid and meetid are set, calls VideoRoomBindId, which reports back to
 * bindMeetHandler.
 */
package com.cyvonia.cam.android.videomeeting.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.videomeeting.adapter.VideoMeetListAdapter;
import com.cyvonia.cam.android.videomeeting.bean.VideoMeetBean;
import com.cyvonia.cam.android.videomeeting.task.VideoMeetListTask;
import com.cyvonia.cam.android.videomeeting.task.VideoRoomBindId;

import java.util.ArrayList;

//音视频会议列表界面
public class VideoMeetingListActivity extends BaseWatcherActivity {
	private LayoutProportion lp;
	private XListView listView;
	private RelativeLayout titeLayout;
	/**
	 * Starts empty so the first onResume sees size 0 and queries at once; after that it is
	 * replaced by the list in each success message rather than merged.
	 */
	private ArrayList<VideoMeetBean> videolist = new ArrayList<VideoMeetBean>();
	private VideoMeetListAdapter adapter;
	private RelativeLayout baffleLayout;// 等待提示
	private RelativeLayout noDataLayout;// 错误页面
	/**
	 * Consumed by queryList: the first call shows the overlay and clears the flag, so later
	 * pull-to-refresh and resume reloads run without it until the no-data panel sets it again.
	 */
	private boolean isShowBaffle = true;
	private Handler delayHandler = new Handler();
	private String backText;
	public String userid;
	private MeetingSucReceiver meetingSucReceiver;
	public String uuid;
	public String roomid;
	public String meetid;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videomeetlist);
		lp = CAMApp.getInstance().getProportion();
		initView();
		registerMeetingSucRec();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterMeetingSucRec();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If meetings are already on screen, the refresh waits 1000 ms and the old list stays
		// visible meanwhile; with nothing shown, it queries immediately.
		if (videolist != null && videolist.size() > 0) {
			delayHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					queryList();
				}

			}, 1000);
		} else {
			queryList();
		}
	}

	private void initView() {
		// The progress view comes from a separate layout and is placed inside baffleLayout, which
		// is then hidden until queryList makes it visible.
		View view = LayoutInflater.from(this)
				.inflate(R.layout.baffle_plate, null);
		Helper.setProgressFor6((ProgressBar) view
				.findViewById(R.id.progressBar1));
		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		noDataLayout = (RelativeLayout) findViewById(R.id.nodataLayout);
		baffleLayout.addView(view);
		Helper.waitingOff(baffleLayout);

		titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.back_lay);
		LinearLayout addLayout = (LinearLayout) findViewById(R.id.add_layout);
		LinearLayout joinLayout = (LinearLayout) findViewById(R.id.join_layout);
		ImageView backImg = (ImageView) findViewById(R.id.back_list_img);
		TextView backTxt = (TextView) findViewById(R.id.tv_back);
		ImageView none_img = (ImageView) findViewById(R.id.list_none_img);
		// The empty-list image is a square 2.5 times the title height; for example, a titleH of 80
		// gives 200 by 200.
		Helper.setHeightAndWidth(none_img, lp.titleH * 5 / 2, lp.titleH * 5 / 2);

		// The "back" extra is optional; if it is missing or empty, the label keeps its text from
		// the layout.
		backText = getIntent().getStringExtra("back");
		if (!TextUtils.isEmpty(backText)) {
			backTxt.setText(backText);
		}

		listView = (XListView) findViewById(R.id.listview);
		listView.setDividerHeight(0);
		// Load-more is disabled, so only pull-down refresh reaches the listener and reloads the
		// whole list.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				queryList();
			}

			@Override
			public void onLoadMore() {

			}
		});
		titeLayout.getLayoutParams().height = lp.titleH;
		Helper.setHeightAndWidth(backImg, lp.title_backH, lp.title_backW);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goback();
			}
		});
		addLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goStartVideoMeet();
			}
		});
		joinLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goJoinVideoMeet();
			}
		});
		// Tapping the no-data panel retries the query and shows the overlay again.
		noDataLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isShowBaffle = true;
				queryList();
			}
		});

	}

	private Handler showBaffleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Returns at once; the result arrives later on listHandler, and each call creates a new task.
	 */
	private void queryList() {
		if (isShowBaffle) {
			baffleLayout.setVisibility(View.VISIBLE);
			isShowBaffle = false;
		}

		new VideoMeetListTask(VideoMeetingListActivity.this, listHandler, null)
				.getVMeetList();

	}

	private Handler listHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Whatever the outcome, each reply hides the overlay and ends any refresh animation.
			baffleLayout.setVisibility(View.GONE);
			listView.stopRefresh();
			listView.stopLoadMore();
			switch (msg.what) {
				case 0:
					// A success message carries the full list; null or empty shows the no-data
					// panel instead of the list.
					ArrayList<VideoMeetBean> temp = (ArrayList<VideoMeetBean>) msg.obj;
					videolist = temp;
					if (videolist == null || videolist.size() == 0) {
						noDataLayout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						noDataLayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
					// The adapter is built once, with showBaffleHandler, and later replies only
					// pass it the new list.
					if (adapter == null) {
						adapter = new VideoMeetListAdapter(videolist,
								VideoMeetingListActivity.this, showBaffleHandler);
						listView.setAdapter(adapter);
					} else {
						adapter.setMeetlist(videolist);
					}
					break;
				// On failure, any non-empty message is toasted; meetings already shown stay
				// visible, and the no-data panel appears only if nothing was loaded before.
				case 2:
					String retMsg = (String) msg.obj;
					if (!StringUtil.isEmpty(retMsg)) {
						T.showShort(VideoMeetingListActivity.this,
								retMsg);
					}
					if (videolist == null || videolist.size() <= 0) {
						noDataLayout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
					break;
			}
		}
	};

	private void goStartVideoMeet() {
		// SDK 21 is Android 5.0; on older systems a toast appears instead of opening the start
		// screen.
		if (Build.VERSION.SDK_INT < 21){
			T.showLong(CAMApp.getInstance(),"5.0以下系统不支持音视频会议");
		}else {
			Intent intent = new Intent(VideoMeetingListActivity.this, VideoMeetingStartActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	private void goJoinVideoMeet(){
		if (Build.VERSION.SDK_INT < 21){
			T.showLong(CAMApp.getInstance(),"5.0以下系统不支持音视频会议");
		}else {
			Intent intent = new Intent(VideoMeetingListActivity.this,VideoMeetingJoinActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	private Handler bindMeetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					break;
				case 2:
					String retMsg = (String) msg.obj;
					T.showShort(CAMApp.getInstance(), retMsg);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Finishes this screen and brings CAMActivity forward; the reorder flag brings a running
	 * instance to the front instead of stacking a new one, and the "notification" extra goes with
	 * it.
	 */
	private void goback() {
		this.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		Intent intent = new Intent(this, CAMActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("notification", 9797);
		startActivity(intent);
	}

	/**
	 * The hardware back key uses the same path as the back button and is consumed here, so the
	 * default finish never runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created lazily and then reused, so register and unregister work on the same receiver object.
	 */
	private MeetingSucReceiver getMeetingSucInstance() {
		if (meetingSucReceiver == null) {
			meetingSucReceiver = new MeetingSucReceiver();
		}
		return meetingSucReceiver;
	}

	private class MeetingSucReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast is ignored unless both ids are non-empty.
			if (StringUtil.isEmpty(meetid) || StringUtil.isEmpty(roomid)) {
				return;
			}
			new VideoRoomBindId(VideoMeetingListActivity.this, bindMeetHandler, null)
					.videoroomBindId(1, roomid, meetid);
		}

	}

	private void registerMeetingSucRec() {
		registerReceiver(getMeetingSucInstance(), new IntentFilter("intent_filter_meetingsuc"));
	}

	private void unregisterMeetingSucRec() {
		// unregisterReceiver throws if the receiver is not registered; the error is logged so
		// onDestroy still completes.
		try {
			unregisterReceiver(getMeetingSucInstance());
		} catch (Throwable e) {
			CAMLog.e("respone VideoMeetingListActivity", e.toString());
		}
	}

}
