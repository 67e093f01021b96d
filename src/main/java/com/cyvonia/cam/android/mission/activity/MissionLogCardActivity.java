/*
 * Shows one mission's log entries as a pull-to-refresh list, with the remaining time, a link to
 * the mission's detail or form screen, and a button to write a new log. On start it reads cached
 * logs from the local database through ReadMissionLogTask and also posts the stored log version to
 * the server; when that request answers, updateLogHandler reads the database again. Every read
 * result lands in ReadLogsHandler, which builds or refreshes the swipe adapter, while
 * sendLogHandler and DelLogHandler react to logs written or removed on other screens. The shared
 * offset field decides whether a read replaces or extends the list, and a full-screen progress
 * overlay is shown and hidden around the network steps.
 */
package com.cyvonia.cam.android.mission.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.mission.adapter.LogListSwipeAdapter;
import com.cyvonia.cam.android.mission.bean.Mission;
import com.cyvonia.cam.android.mission.bean.Missionlog;
import com.cyvonia.cam.android.mission.http.MissionHttp;
import com.cyvonia.cam.android.mission.task.ReadMissionLogTask;
import com.cyvonia.cam.android.mission.util.MissionUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class MissionLogCardActivity extends BaseWatcherActivity {

	public static final String TAG = "respone MissionLogActivity";

	public static final String EXTRA_IS_FROM_PUSH = "extra_is_from_push";

	private CAMApp app;
	private Mission mission;
	private String missionId;
	private boolean isFromPush;
	/**
	 * Caller's "from" extra, -1 when absent; it is passed back unchanged to the detail screen and
	 * to the screen opened after a push.
	 */
	private int from;
	private String tenant;

	private String selfid;
	private String selfName;

	/**
	 * Both request codes are matched in onActivityResult to tell a return from the detail/form
	 * screen apart from a return from the log editor.
	 */
	private final int REQUEST_CODE_FORM = 50;
	private final int REQUEST_CODE_SEND = 51;

	private RelativeLayout layout = null;
	private RelativeLayout titleLayout = null;
	private TextView title = null;
	private RelativeLayout body = null;
	private RelativeLayout backLayout = null;
	private ImageView backIcon = null;
	private TextView backText = null;
	private RelativeLayout rightLayout = null;
	private ImageView rightIcon = null;
	private TextView right = null;

	private final String BACK = "列表";
	private final String TITLE = "任务日志";
	private final String RIGHT = "任务详情";

	private LayoutProportion lp = null;
	private View progressbar = null;
	private RelativeLayout pbLayout;
	private TextView pbText;

	private View bodyView = null;
	private RelativeLayout detailLayout;
	private TextView remain;
	private RelativeLayout remainLayout;
	private XListView mListView;
	private LogListSwipeAdapter adapter;

	private ArrayList<Missionlog> logList = new ArrayList<Missionlog>();
	/**
	 * Chooses which back label initNavigationBar puts on the navigation bar.
	 */
	private boolean isFromNeedDealt;
	private Handler delayScrollBottomHandler = new Handler();
	/**
	 * Number of rows the next local read skips; 0 means the next read result replaces the list,
	 * and anything above 0 makes ReadLogsHandler append it.
	 */
	private int offset = 0;
	private boolean isLoadingMore = false;

	/**
	 * Message codes that sendLogHandler handles by showing or hiding the progress overlay.
	 */
	private static final int SHOW_BAFFLE = 9700;
	private static final int HIDE_BAFFLE = 9800;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation_bar);
		isFromNeedDealt = getIntent().getBooleanExtra(
				"is_from_needdealt", false);
		// initNavigationBar must run before initBody, because initBody reads lp and adds its view
		// into body, both set there; listener comes after initBody since it needs detailLayout.
		initNavigationBar();
		app = CAMApp.getInstance();
		tenant = app.getTenant();
		selfid = app.getSelfId();
		selfName = GetUserUtil.getStaffName(tenant, selfid);
		Intent intent = getIntent();
		isFromPush = intent.getBooleanExtra(EXTRA_IS_FROM_PUSH, false);
		from = intent.getIntExtra("from", -1);
		missionId = intent.getStringExtra("mission_id");
		mission = MissionUtil.getMission(missionId);
		String back = intent.getStringExtra("back");
		if (!StringUtil.isEmpty(back))
			backText.setText(back);
		initBody();
		listener();

		// The first read uses ReadLogsHandler(false), so the overlay made visible below stays up
		// until the server reply triggers a second read whose handler hides it.
		if (mission != null && !StringUtil.isEmpty(mission.getId())) {
			new ReadMissionLogTask(new ReadLogsHandler(false),
					mission.getId(), offset)
					.execute(0);
			progressbar.setVisibility(View.VISIBLE);
			MissionHttp.postLog(
					this,
					updateLogHandler,
					mission.getId(),
					CAMApp.getInstance()
							.getMissionInfoDbHelper(tenant)
							.getMissionLogVersion(
									mission.getId()));
		}
	}

	@Override
	protected void onResume() {
		// The null check keeps repeated resumes from registering a second receiver; the single one
		// is unregistered in onDestroy.
		if (mPicProReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"update_mission_progress_intent_filter");
			mPicProReceiver = new PicProReceiver();
			registerReceiver(mPicProReceiver, filter);
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK, so cancelled returns change nothing.
		if (resultCode == -1) {
			switch (requestCode) {
			case REQUEST_CODE_FORM:
				if (data != null) {
					missionId = data.getStringExtra("mission_id");
					Mission m = MissionUtil.getMission(missionId);
					// The returned mission replaces the current one only when both exist, and the
					// adapter is given the new object so its rows use it.
					if (m != null && mission != null) {
						mission = null;
						mission = m;
						if (adapter != null)
							adapter.setMi(mission);
					}
				}
				break;
			case REQUEST_CODE_SEND:
				if (data != null) {
					// The editor's result is handed to sendLogHandler as a message with arg1
					// holding the row index, -1 for a new log.
					int position = data.getIntExtra("position", -1);
					Missionlog ser = (Missionlog) data.getSerializableExtra("missionlog");
					Message msg = new Message();
					msg.what = 0;
					msg.obj = ser;
					msg.arg1 = position;
					sendLogHandler.sendMessage(msg);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (mPicProReceiver != null)
			unregisterReceiver(mPicProReceiver);
		super.onDestroy();
	}

	/**
	 * When opened from a push, the mission screen is started first so there is somewhere to land;
	 * in every case the current mission id is returned as the result before finishing with the
	 * slide-right animation.
	 */
	private void whenBack() {
		if (isFromPush) {
			Intent intent = new Intent();
			intent.putExtra("from", from);
			intent.putExtra("mission_id", missionId);
			intent.setClass(MissionLogCardActivity.this,
					MissionFragmentActivity.class);
			startActivity(intent);
		}
		Intent i = new Intent();
		if (mission != null) {
			i.putExtra("mission_id", mission.getId());
		}
		setResult(RESULT_OK, i);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	// 延时将列表选中到第一项
	private void selectBottom() {
		// The 50 ms delay lets the list take in an adapter change made just before the call;
		// position 0 is then selected.
		delayScrollBottomHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mListView != null && adapter != null) {
					mListView.setSelection(0);
				}
			}
		}, 50);
	}

	private void listener() {
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				whenBack();
			}
		});
		rightLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Position -1 with no log opens the editor for a new entry.
				jumpSend(-1, null);
			}
		});
		detailLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpDetail();
			}
		});
	}

	private void jumpDetail() {
		Intent intent = new Intent();
		intent.putExtra("from", from);
		intent.putExtra("mission_id", missionId);
		// Only a creator looking at a mission whose status is 1 goes to MissionFormActivity;
		// everyone else gets MissionDetailActivity, and both return under REQUEST_CODE_FORM.
		if (mission != null && MissionUtil.isCreator(mission.getCreator())
				&& mission.getStatus() == 1) {
			intent.setClass(this, MissionFormActivity.class);
		} else {
			intent.setClass(this, MissionDetailActivity.class);
		}
		startActivityForResult(intent, REQUEST_CODE_FORM);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void jumpSend(int position, Missionlog log) {
		// An existing log with any picture lacking a file id is not opened: a toast is shown and
		// the method returns before any intent is built.
		if (log != null) {
			ArrayList<PicInfo> pics = log.getPics();
			if (pics != null && pics.size() > 0) {
				for (int i = 0; i < pics.size(); i++) {
					PicInfo pi = pics.get(i);
					if (pi != null && StringUtil.isEmpty(pi.getFileId())) {
						T.showShort(this, "正在上传图片，请稍后..");
						return;
					}
				}
			}
		}
		Intent intent = new Intent();
		intent.putExtra("log", log);
		intent.putExtra("mission_id", missionId);
		intent.putExtra("position", position);
		intent.setClass(this, MissionSendLogActivity.class);
		startActivityForResult(intent, REQUEST_CODE_SEND);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void initBody() {
		bodyView = (RelativeLayout) LayoutInflater
				.from(MissionLogCardActivity.this).inflate(
						R.layout.body_missionlog_card_activity, null);
		detailLayout = (RelativeLayout) bodyView
				.findViewById(R.id.mission_log_card_detail_layout);
		remain = (TextView) bodyView
				.findViewById(R.id.mission_log_card_remain);
		remainLayout = (RelativeLayout) bodyView
				.findViewById(R.id.mission_log_card_remain_layout);
		ImageView imgEnter = (ImageView) bodyView
				.findViewById(R.id.mission_log_card_detail_enter);
		mListView = (XListView) bodyView
				.findViewById(R.id.mission_log_card_listview);
		mListView.setPullLoadEnable(false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ArrayList<Missionlog> logs = adapter.getLogList();
				// The click position is shifted down by one before indexing the adapter's list, so
				// a tap at position 3 reads index 2, and that same index is sent to the editor and
				// later back to sendLogHandler.
				Missionlog log = logs.get(position - 1);
				// Only logs whose sender id matches the current user, and whose type is not 2, can
				// be opened for editing.
				if (log != null && !StringUtil.isEmpty(log.getSenderId())
						&& log.getSenderId().equals(CAMApp.getInstance().getSelfId())) {
					if (log.getType() != 2) {
						jumpSend(position - 1, log);
					}
				}
			}
		});
		imgEnter.getLayoutParams().width = lp.item_enter;
		imgEnter.getLayoutParams().height = lp.item_enter;
		detailLayout.getLayoutParams().height = lp.tableRowH;
		// The remaining-time bar shows only for status 1; an end time earlier than the server
		// clock gives the overdue text, otherwise the remaining-time string.
		if (mission != null && mission.getStatus() == 1) {
			remainLayout.setVisibility(View.VISIBLE);
			if (mission.getEnd() < CAMApp.getServerTimeLong()) {
				remain.setText("已超期");
			} else {
				remain.setText(""
						+ MissionUtil.getRemainTimeString(mission.getEnd()));
			}
		} else {
			remainLayout.setVisibility(View.GONE);
		}
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				if (mission == null) {
					mListView.stopRefresh();
					return;
				}
				// Resetting offset to 0 makes the read that follows the server reply replace the
				// list instead of appending to it.
				offset = 0;
				MissionHttp.postLog(
						MissionLogCardActivity.this,
						updateLogHandler,
						mission.getId(),
						CAMApp.getInstance()
								.getMissionInfoDbHelper(tenant)
								.getMissionLogVersion(
										mission.getId()));
			}

			@Override
			public void onLoadMore() {
				// Each load-more moves offset by a page of 20 rows, e.g. 0 to 20, and
				// ReadLogsHandler(true) then appends the rows read from that point.
				offset = offset + 20;
				// 获取本地库中的消息列表
				new ReadMissionLogTask(new ReadLogsHandler(true),
						mission.getId(), offset).execute(0);
			}
		});
		body.addView(bodyView);
	}

	private void initNavigationBar() {
		lp = CAMApp.getInstance().getProportion();
		layout = (RelativeLayout) findViewById(R.id.layout);
		titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
		title = (TextView) findViewById(R.id.navigation_title);
		body = (RelativeLayout) findViewById(R.id.navigation_body);
		backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
		backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
		backText = (TextView) findViewById(R.id.navigation_back_text);
		rightLayout = (RelativeLayout) findViewById(R.id.navigation_right_layout);
		rightIcon = (ImageView) findViewById(R.id.navigation_right_create);
		right = (TextView) findViewById(R.id.navigation_right_text);
		rightLayout.setVisibility(View.VISIBLE);
		rightIcon.setVisibility(View.VISIBLE);
		title.setText(TITLE);
		if (isFromNeedDealt) {
			backText.setText(R.string.back);
		} else {
			backText.setText(BACK);
		}
		titleLayout.getLayoutParams().height = lp.titleH;
		backIcon.getLayoutParams().height = lp.title_backH;
		backIcon.getLayoutParams().width = lp.title_backW;

		// The overlay is inflated once, sized to the full screen height and added on top of the
		// root layout; later code only toggles its visibility.
		progressbar = (RelativeLayout) LayoutInflater
				.from(MissionLogCardActivity.this).inflate(
						R.layout.progressbar_file, null);
		ProgressBar bar = (ProgressBar) progressbar
				.findViewById(R.id.progressbar);
		Helper.setProgressFor6(bar);

		pbLayout = (RelativeLayout) progressbar
				.findViewById(R.id.progressbar_layout);
		pbText = (TextView) progressbar.findViewById(R.id.progressbar_text);
		pbLayout.getLayoutParams().height = lp.screenH;
		layout.addView(progressbar);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// whenBack finishes the activity with its result, and the key event is still passed on
			// to the superclass.
			whenBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	private class ReadLogsHandler extends Handler {

		/**
		 * True hides the overlay on every message before it is handled, whatever its code.
		 */
		private boolean isNeedHideBaffle = false;

		public ReadLogsHandler(boolean needhide) {
			isNeedHideBaffle = needhide;
		}

		@Override
		public void handleMessage(Message msg) {
			if (isNeedHideBaffle) {
				if (MissionLogCardActivity.this.progressbar != null)
					progressbar.setVisibility(View.GONE);
			}
			switch (msg.what) {
			case 0:
				if (msg.obj != null) {
					if (msg.obj instanceof Bundle) {
						Bundle b = (Bundle) msg.obj;
						ListData mLogList = (ListData) b
								.getSerializable("extra_logs");

						// The merged list starts from the rows already in the adapter; with offset
						// above 0 the new page is appended after them, while at 0 the fetched list
						// alone is used.
						ArrayList logList = new ArrayList();
						if (adapter != null) {
							logList.addAll(adapter.getLogList());
						}
						if (offset > 0) {
							logList.addAll(mLogList.getArrayList());
						} else {
							logList = mLogList.getArrayList();
						}

						// The read reports whether more rows may follow, and that flag turns
						// pull-to-load on or off.
						isLoadingMore = mLogList.isAppend();
						mListView.setPullLoadEnable(isLoadingMore);
						// The first result creates the adapter and wires its delete callback;
						// later results only swap in the merged list and redraw.
						if (adapter == null) {
							adapter = new LogListSwipeAdapter(
									MissionLogCardActivity.this, logList, app,
									mListView, mission);
							mListView.setAdapter(adapter);

							adapter.setCallBack(new LogListSwipeAdapter.CallBack() {

								@Override
								public void onListenDel(Missionlog log) {
									if (log != null) {
										// The delete goes to the server with its own
										// DelLogHandler, and the overlay stays up until that
										// handler answers.
										MissionHttp.postDeleteLog(
												MissionLogCardActivity.this,
												new DelLogHandler(log),
												mission.getId(), log.getLogid());
										if (progressbar != null)
											progressbar.setVisibility(View.VISIBLE);
									}
								}
							});

						} else {
							adapter.setLogList(logList);
							adapter.notifyDataSetChanged();
						}
					}
				}
				if (mListView != null) {
					// Ends any pull-down refresh spinner once a result has been applied.
					mListView.stopRefresh();
				}
				break;
			case 1:
				if (MissionLogCardActivity.this.progressbar != null)
					progressbar.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	}

	private Handler updateLogHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Codes 0 and 101 both reread the local database at the current offset with the
				// overlay hidden afterward; code 0 also logs a timestamp.
				CAMLog.e("mitaglog", "savedb time="
						+ System.currentTimeMillis());
				// 获取本地库中的消息列表
				new ReadMissionLogTask(new ReadLogsHandler(true),
						mission.getId(), offset).execute(0);// hide baffle
				break;
			case 101:
				// 获取本地库中的消息列表
				new ReadMissionLogTask(new ReadLogsHandler(true),
						mission.getId(), offset).execute(0);// hide baffle
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private class DelLogHandler extends Handler {

		@SuppressWarnings("unused")
		private Missionlog log;

		public DelLogHandler(Missionlog log) {
			this.log = log;
		}

		@Override
		public void handleMessage(Message msg) {
			if (progressbar != null) {
				progressbar.setVisibility(View.GONE);
			}
			switch (msg.what) {
			// After a successful delete the first page is reread afresh from the local database
			// (offset 0, as the pull-down does), with the overlay shown until that read returns.
			case 0:
				offset = 0;
				new ReadMissionLogTask(new ReadLogsHandler(true),
						mission.getId(), offset)
						.execute(0);
				if (progressbar != null) {
					progressbar.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	}

	private Handler sendLogHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A log with arg1 -1 is new: it is added to the adapter, or starts one if none
				// exists yet, and offset grows by one so later local reads start one row further
				// on.
				Missionlog log = (Missionlog) msg.obj;
				if (log != null) {
					if (msg.arg1 == -1) {
						if (adapter == null) {
							createAdapterWith(log);
						} else {
							adapter.addMsg(log);
						}
						offset = offset + 1;
						selectBottom();
					} else {
						// An edited log replaces the row at arg1 and is also written to the local
						// log database, so the next read returns the changed version.
						adapter.updateLog(msg.arg1, log);
						CAMApp.getInstance()
								.getMissionLogDbHelper(CAMApp.getInstance().getTenant())
								.updateLog(mission.getId(), log);
					}
				}
				if (progressbar != null) {
					progressbar.setVisibility(View.GONE);
				}
				break;
			case 101:
				if (progressbar != null) {
					progressbar.setVisibility(View.GONE);
				}
				break;
			case SHOW_BAFFLE:
				if (progressbar != null) {
					progressbar.setVisibility(View.VISIBLE);
				}
				break;
			case HIDE_BAFFLE:
				if (progressbar != null) {
					progressbar.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	private class PicProReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts for another tenant, or with no tenant, are ignored.
			String tenant = intent.getStringExtra("tenant");
			if (StringUtil.isEmpty(tenant)
					|| !tenant.equals(app.getTenant())) {
				return;
			}
			String id = intent.getStringExtra("recordid");
			String oldname = intent.getStringExtra("oldname");
			String newname = intent.getStringExtra("newname");
			int pro = intent.getIntExtra("progress", 0);
			String picid = intent.getStringExtra("fileid");
			// Upload progress is forwarded only when a record id and the old file name are present
			// and the list has an adapter to update.
			if (!StringUtil.isEmpty(id) && !StringUtil.isEmpty(oldname)) {
				if (adapter != null) {
					adapter.updatePicPro(id, oldname, newname, pro, picid);
				}
			}
		}
	}

	private MissionLogCardActivity.PicProReceiver mPicProReceiver;

	/**
	 * Used when a new log comes back before any read has built an adapter: the list starts with
	 * that single log and gets the same delete callback, which here also requires a current
	 * mission.
	 */
	private void createAdapterWith(Missionlog log) {
		ArrayList<Missionlog> first = new ArrayList<Missionlog>();
		first.add(log);
		adapter = new LogListSwipeAdapter(MissionLogCardActivity.this,
				first, app, mListView, mission);
		mListView.setAdapter(adapter);
		adapter.setCallBack(new LogListSwipeAdapter.CallBack() {

			@Override
			public void onListenDel(Missionlog l) {
				if (l != null && mission != null) {
					MissionHttp.postDeleteLog(MissionLogCardActivity.this,
							new DelLogHandler(l), mission.getId(), l.getLogid());
					if (progressbar != null)
						progressbar.setVisibility(View.VISIBLE);
				}
			}
		});
	}
}
