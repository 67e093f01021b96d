/*
 * Shows one staff member's work log list, combining logs cached in per-day local files with logs
 * fetched from the server. query() first rebuilds the list from local files through
 * getLocalWorklog, then asks the server for matching log ids. logHandler receives those ids,
 * compares them with the local list, and starts QueryWorkLog only for logs not held locally.
 * QueryWorkLog merges the downloaded logs and writes the merged list back to disk. The flags
 * fashion, isRefresh, isInitial and isSelectTime, together with lastDate, refreshTime and the
 * offset counters, are shared by these steps and must be set before query() runs. Broadcast
 * receivers and the comment task update single entries of logList in place and persist each
 * changed log to its day file.
 */
package com.cyvonia.cam.android.newlog.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.newlog.adapter.StaffLogListAdapter;
import com.cyvonia.cam.android.newlog.bean.AllDate;
import com.cyvonia.cam.android.newlog.bean.Comment;
import com.cyvonia.cam.android.newlog.bean.Log;
import com.cyvonia.cam.android.newlog.bean.NewComment;
import com.cyvonia.cam.android.newlog.bean.Read;
import com.cyvonia.cam.android.newlog.bean.SerializableList;
import com.cyvonia.cam.android.newlog.bean.Summary;
import com.cyvonia.cam.android.newlog.bean.WorkLog;
import com.cyvonia.cam.android.newlog.bean.WorkLogVoice;
import com.cyvonia.cam.android.newlog.task.DeleteImageTask;
import com.cyvonia.cam.android.newlog.task.QueryLogVersonTask;
import com.cyvonia.cam.android.newlog.utils.FileTools;
import com.cyvonia.cam.android.newlog.utils.LogUtil;
import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.newlog.utils.Utils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.RequestURL.Path;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.other.PropertiesUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 员工日志列表
 */

public class StaffLogListActivity extends BaseWatcherActivity {
	private ArrayList<Summary> summaryList;
	private AlterLogRecever alterLogReceiver;
	private CAMApp app;
	// 返回按钮
	private RelativeLayout gobacklay;
	// 添加按钮
	private RelativeLayout addLay;
	// 底部发布评论和已阅按钮
	private RelativeLayout addCommentBtn;
	private XListView logListView;// 日志列表
	private StaffLogListAdapter adapter;

	/**
	 * Builds request URLs from Path values; taken from the application in onCreate.
	 */
	private RequestURL res;
	// 日志排序(当前的日志，日志版本控制服务器获取到的日志)
	private ArrayList<WorkLog> logList, workLogList, localList;
	private ArrayList<Log> logIdList;
	private RelativeLayout titleCenterLay;
	/**
	 * Holds the logs converted from the "worklogs" array of the latest QueryWorkLog response,
	 * cleared before each conversion.
	 */
	private ArrayList<WorkLog> newLogList;

	/**
	 * Filled from local files by utils.getLineSummary and from server summaries by
	 * logUtil.getMapToSummary; every list rebuild passes it to LogUtil.setTag.
	 */
	private HashMap<String, Object> summaryMap;
	public MediaPlayer mediaPlayer;

	private LayoutProportion proportion;
	private TextView title;// 标题
	private RelativeLayout titleLay;// 标题背景
	private EditText commentEdit;
	private RelativeLayout noDataLay;// 没有日志记录
	private ImageView noDataImg, addImg;
	private RelativeLayout listBody;

	private TextView noDataText;
	public RelativeLayout baffleLay;
	// 标题返回
	private ImageView gobackImg;
	private ImageView progress;
	private TextView gobackText;
	private WorkLogVoice logVoice;
	private InputMethodManager imm;
	private ImageView titleImg;// 标题头像
	private WorkLog playVoiceLog;
	public ArrayList<WorkLogVoice> getVoicelist() {
		return voicelist;
	}

	public void setVoicelist(ArrayList<WorkLogVoice> voicelist) {
		this.voicelist = voicelist;
	}

	private ArrayList<WorkLogVoice> voicelist;
	private AddPicReciver addPicReciver;

	private DeletePicRecever deletePicReceiver;
	private AllDate allDate;

	private UpdateVoiceRecever voiceRecever;
	private String stafffName;
	private String staffId;
	private RelativeLayout bottomLay;// 添加评论的布局
	// 权限
	private String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
	private DeleteCommentRecever deleteCommentRecever;

	private HashMap<String, Object> argsMap;

	/**
	 * Taken from the compare result in logHandler and handed to combinDate or pullDownCombinDate
	 * when the downloaded logs are merged.
	 */
	private ArrayList<HashMap<String, Object>> position;
	private HashMap<String, Object> logIdAndPosition;
	/**
	 * Per-staff directories for cached logs and summaries, built in initView once staffId is
	 * known.
	 */
	private String path = "", summary_path = "";
	private int pushType;// 推送类型
	private Intent intent;

	private Utils utils;
	private LogUtil logUtil;
	private Animation operatingAnim = null;
	/**
	 * offset is sent to the server and set from utils.getIndex on load more; loadMoreCount and
	 * pulldownOffset accumulate counts for forward and reverse loads; currentCount is the count
	 * last returned by utils.getList.
	 */
	private int offset = 0, logListSize = 0, pulldownOffset = 0, loadMoreCount = 0, currentCount = 0;
	/**
	 * Sent as the "fashion" request parameter and picks the merge path: true for default refresh
	 * and load more, false for pull-down while browsing by date.
	 */
	private boolean fashion = true;// true 是顺序,false 是逆序
	private boolean hasmore = false;
	private boolean isRefresh = true, isLoadMore = false, isInitial = true;
	// 判断是日志列表是否给xlistview 让它显示加载更多
	private boolean loadMore = false;
	// 判断是否是根据时间查询日志
	private boolean isSelectTime = false;
	/**
	 * Both start at server time; lastDate is sent as "logdate" only when it is not zero.
	 */
	private long refreshTime = 0, lastDate = 0;
	private String firstLogId, lastLogId;
	private int setting = 1;
	// 判断是查询自己的日志还是下员工的日志
	private boolean filter = false;
	private String backStr;

	@Override
	protected void onCreate(Bundle paramBundle) {
		// Runs before setContentView so the system bar settings apply to the layout that follows.
		CheckHitUtil.initSystemBar(this);// 设置系统栏透明标题栏
		setContentView(R.layout.activity_worklog);
		Helper.getPermission(this, permissions, null);// 获取权限
		app = (CAMApp) getApplication();
		this.proportion = app.getProportion();
		this.res = app.getRequestUrl();
		refreshTime = CAMApp.getServerTime().getTime();
		lastDate = CAMApp.getServerTime().getTime();
		logList = new ArrayList<WorkLog>();
		workLogList = new ArrayList<WorkLog>();
		localList = new ArrayList<WorkLog>();
		newLogList = new ArrayList<WorkLog>();
		summaryList = new ArrayList<Summary>();
		summaryMap = new HashMap<String, Object>();
		position = new ArrayList<HashMap<String, Object>>();
		logIdAndPosition = new HashMap<String, Object>();
		// 返回按钮显示的标题
		backStr = getIntent().getStringExtra("back");
		utils = new Utils(app);
		logUtil = new LogUtil();
		intent = getIntent();
		// 读取配置，必要时删除本地日志文件
		String isUpdate = PropertiesUtil.getPropertiesConfig(StaffLogListActivity.this, app.getTenant(), app.getSelfId(),
				"update_worklog_voice");
		// Local log files are deleted when the log setting is 1 or the marker config is missing or
		// empty; saving the marker means later launches keep the files unless the setting is 1.
		if (app.getLogSetting() == 1 || isUpdate == null || isUpdate.equals("")) {
			FileTools.delWorklog();
			PropertiesUtil.savePropertiesConfig(StaffLogListActivity.this, app.getTenant(), app.getSelfId(), "update_worklog_voice",
					"update_worklog_voice");
		}
		// Order matters: initView sets staffId and path, initListView then issues the first query
		// using them, and setPush may start the add-log screen on top.
		initView();
		initListView();
		registerBroadcast();// 注册广播
		setPush(intent);// 设置推送
		// The base class onCreate runs only after views, the list and receivers are in place.
		super.onCreate(paramBundle);
	}

	/** 推送跳转到写日志 */
	public void setPush(Intent push) {
		// Push type 9 opens the add-log screen with request code 0, so its result goes through
		// onActivityResult case 0 like a manual add.
		pushType = push.getIntExtra("pushType", 0);
		if (pushType == 9) {
			Intent addLog = new Intent();
			addLog.setClass(StaffLogListActivity.this, AddWorkLogActivity.class);
			addLog.putExtra("pushType", pushType);
			startActivityForResult(addLog, 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		CAMLog.v("respone", "======staffworklog onNewIntent======");
		pushType = intent.getIntExtra("pushType", 0);
		// setPush reads pushType from the intent again, so the assignment above is overwritten
		// with the same value.
		setPush(intent);
		super.onNewIntent(intent);
	}

	@SuppressWarnings("deprecation")
	private void initView() {

		listBody = (RelativeLayout) findViewById(R.id.log_list_body);
		bottomLay = (RelativeLayout) findViewById(R.id.bottom_lay);
		addLay = (RelativeLayout) findViewById(R.id.go_addworklog);
		addCommentBtn = (RelativeLayout) findViewById(R.id.appraise_btn);
		noDataLay = (RelativeLayout) findViewById(R.id.nodata_lay);
		baffleLay = (RelativeLayout) findViewById(R.id.log_baffle_layer);
		// 设置进度条背景
		Helper.setProgressFor6((ProgressBar) findViewById(R.id.log_baffle_progress));
		noDataImg = (ImageView) findViewById(R.id.nodata_img);
		noDataText = (TextView) findViewById(R.id.nodata_text);
		addImg = (ImageView) findViewById(R.id.goaddlog_img);

		titleImg = (ImageView) findViewById(R.id.log_title_image);// 标题头像
		progress = (ImageView) findViewById(R.id.progress);
		commentEdit = (EditText) findViewById(R.id.appraise_edit);

		gobackText = (TextView) findViewById(R.id.worklog_goback_text);// 返回

		titleLay = (RelativeLayout) findViewById(R.id.worklog_title_lay);
		titleCenterLay = (RelativeLayout) findViewById(R.id.title_center);
		gobacklay = (RelativeLayout) findViewById(R.id.worklog_goback);
		gobackImg = (ImageView) findViewById(R.id.worklog_goback_icon);
		title = (TextView) findViewById(R.id.log_title_name);
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_progress);
		title.setText("我的日志");
		// 写日志时需要判断应用是否有效
		if (CAMApp.isWorklogApplyOpen) {
			addLay.setVisibility(View.VISIBLE);
		} else {
			addLay.setVisibility(View.INVISIBLE);
		}
		// A non-empty staffId extra means another person's logs: the title shows that name and
		// adding is hidden. Otherwise the current user's own id is used.
		staffId = intent.getStringExtra("staffId");
		stafffName = intent.getStringExtra("staffName");
		if (!StringUtil.isEmpty(backStr)) {
			gobackText.setText(backStr);
		} else {
			gobackText.setText("返回");
		}
		// flase代表查我自己的，true代表查询他人的
		if (staffId != null && !staffId.equals("")) {
			filter = true;
			title.setText(stafffName);
			gobackText.setText("返回");
			addLay.setVisibility(View.INVISIBLE);
		} else {
			filter = false;
			staffId = app.getSelfId();
		}
		// 设置路径
		path = Utils.STAFF_WORKLOG_PATH + File.separator + staffId;
		summary_path = Utils.STAFF_SUMMARY_PATH + File.separator + staffId;
		initproportion();
		initEvent();
	}

	/** 主页页面各个空间显示的大小 */
	private void initproportion() {
		commentEdit.getLayoutParams().width = proportion.EditText_w;
		// The comment button and bottom bar use 80% of the proportion values.
		addCommentBtn.getLayoutParams().width = (int) (proportion.appraise_btn_w * 0.8);
		addCommentBtn.getLayoutParams().height = (int) (proportion.appraise_btn_h * 0.8);
		bottomLay.getLayoutParams().height = (int) (proportion.Edit_lay_h * 0.8);
		titleLay.getLayoutParams().height = proportion.titleH;
		titleImg.getLayoutParams().height = proportion.topImge_h;
		titleImg.getLayoutParams().width = proportion.topImge_h;
		Helper.setHeightAndWidth(gobackImg, proportion.title_backH, proportion.title_backW);
		// The spinner is a square of 3/11 of the title height, e.g. titleH 110 gives 30 by 30 in
		// integer division.
		Helper.setHeightAndWidth(progress, proportion.titleH * 3 / 11, proportion.titleH * 3 / 11);
		titleImg.setVisibility(View.GONE);
		Helper.setHeightAndWidth(noDataImg, proportion.titleH * 3 / 2, proportion.titleH * 3 / 2);
	}

	private void initEvent() {
		gobacklay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		// 跳转到写日志的页面
		addLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A log setting of 1 blocks writing and shows a toast; it is the same value that
				// makes initListView show the no-data view instead of querying.
				if (app.getLogSetting() != 1) {
					Intent intent = new Intent();
					intent.setClass(StaffLogListActivity.this, AddWorkLogActivity.class);
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					Toast.makeText(StaffLogListActivity.this, "此项功能尚未开启", Toast.LENGTH_LONG).show();
				}
			}
		});
		addCommentBtn.setOnClickListener(new sumbitAppraise());
	}

	/** 加载列表 */
	private void initListView() {
		logListView = new XListView(this);
		logListView.setDivider(getResources().getDrawable(R.drawable.list_item_bottom));
		// Pull-load stays off until a server response reports that more logs exist.
		logListView.setPullLoadEnable(false);// 先不允许 自动给设置可以加载更多
		logListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {// 下拉刷新
				isInitial = false;
				// A normal refresh reloads forward from now and resets loadMoreCount and both
				// times. While browsing by date, it loads in reverse and resets only refreshTime,
				// so lastDate keeps the chosen date.
				if (!isSelectTime) {
					fashion = true;
					isRefresh = true;
					loadMoreCount = 0;
					refreshTime = CAMApp.getServerTime().getTime();
					lastDate = CAMApp.getServerTime().getTime();
				} else {
					fashion = false;
					isRefresh = false;
					refreshTime = CAMApp.getServerTime().getTime();
				}
				if (app.getLogSetting() == 1) {
					logListView.stopRefresh();
					showNoData();
				} else {
					// Sends the current value of the offset field, which onLoadMore may have
					// changed earlier.
					query(offset);
				}
			}

			@Override
			public void onLoadMore() {// 上拉 加载更多
				fashion = true;
				isRefresh = false;
				// The last displayed log anchors the next page: its index in the local cache
				// becomes offset and its date becomes lastDate.
				int lastIndex = logList.size() - 1;
				WorkLog worklog = logList.get(lastIndex);
				isLoadMore = true;
				isInitial = false;
				offset = utils.getIndex(path, worklog);// 获取本地已保存的条数
				lastDate = worklog.getLogDate();
				query(offset);
			}
		});
		logListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the list closes the comment box; returning false lets the list
				// still scroll.
				hideAppriseEdit();
				return false;
			}
		});

		listBody.addView(logListView, Helper.fillparent);
		logListView.setFocusable(false);
		// This first adapter is replaced by getLocalWorklog on each initial load.
		adapter = new StaffLogListAdapter(this, logList, app, logListView);
		adapter.setFilter(filter);
		logListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		if (app.getLogSetting() == 1) {
			showNoData();
		} else {
			// The first query runs with isInitial true, which clears all lists and rebuilds from
			// disk.
			query(0);
		}
	}

	public void query(int offset) {
		// Local logs are loaded synchronously before the request, so cached entries appear while
		// the network call runs.
		startLocProgressAnimation();
		getLocalWorklog(isRefresh, isInitial, fashion, lastDate);
		QueryLogVersonTask task = new QueryLogVersonTask(this, logHandler, null);
		HttpPost post = new HttpPost(res.req(Path.QueryWorkLogIds));
		JSONObject param = new JSONObject();
		try {
			// The page size of 20 is also the threshold logHandler uses to end reverse date
			// browsing.
			param.put("limit", 20);
			param.put("offset", offset);
			param.put("refreshtime", refreshTime);
			if (lastDate != 0) {
				param.put("logdate", lastDate);
			}
			param.put("staff", staffId);
			param.put("fashion", fashion);
		} catch (JSONException e) {
			// A JSON failure is only printed; the request is still sent with whatever fields were
			// added.
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(param.toString(), "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		post.setEntity(entity);
		// The response arrives in logHandler: what 0 carries an AllDate, what 1 an error string,
		// and 9702 is a separate failure case.
		task.execute(new HttpJson(post));
	}

	/**
	 * 
	 * 方法描述：获取本地日志列表
	 */
	public void getLocalWorklog(boolean isRefresh, boolean isInitial, boolean fashion, long logDate) {
		// An initial load clears all lists and counters, reloads summaries from disk, reads local
		// logs from the chosen date (or from 0 when not browsing by date), and rebinds a new
		// adapter.
		if (isInitial) {
			logList.clear();
			localList.clear();
			workLogList.clear();
			newLogList.clear();
			summaryList.clear();
			utils.getLineSummary(summaryMap, staffId);
			logList.clear();
			newLogList.clear();
			logListSize = 0;
			pulldownOffset = 0;
			loadMoreCount = 0;
			lastLogId = "";
			if (isSelectTime) {
				localList.addAll(utils.getLocalLog(path, logDate, isInitial, true));
			} else {
				localList.addAll(utils.getLocalLog(path, 0, isInitial, false));
			}
			// utils.getList fills logList from localList in the given order and returns the count
			// kept in currentCount, which the handlers later add to loadMoreCount or
			// pulldownOffset.
			currentCount = utils.getList(logList, localList, fashion);
			LogUtil.setTag(logList, summaryMap, null, true);
			adapter = new StaffLogListAdapter(this, logList, app, logListView);
			adapter.setFilter(filter);
			logListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {

			// Last indexes are captured before any clearing, for use in the load-more branch.
			int positionLocal = localList.size() - 1;
			int position = logList.size() - 1;
			// A refresh rebuilds logList from disk but keeps the existing adapter.
			if (isRefresh) {// 查询日志 刷新
				logList.clear();
				localList.clear();
				logList.clear();
				newLogList.clear();
				logList.clear();
				newLogList.clear();
				logListSize = 0;

				if (isSelectTime) {
					localList.addAll(utils.getLocalLog(path, logDate, isInitial, true));
				} else {
					localList.addAll(utils.getLocalLog(path, 0, isInitial, false));
				}

				currentCount = utils.getList(logList, localList, fashion);
				LogUtil.setTag(logList, summaryMap, null, true);
				adapter.notifyDataSetChanged();
			} else {
				// 查询日志 加载更多
				if (fashion) {
					// This branch expects localList to hold at least one entry. Local logs after
					// the last cached date are appended, and lastLogId records the last shown id
					// for combinDate.
					WorkLog positionData = localList.get(positionLocal);
					if (logList.size() > 0) {
						lastLogId = logList.get(position).getLogId();
					}
					localList.addAll(utils.getLocalLog(path, positionData.getLogDate(), isInitial, false));
					currentCount = utils.getList(logList, localList, fashion);
					LogUtil.setTag(logList, summaryMap, null, true);
					adapter.notifyData();
				} else {
					// 下拉查询最新数据 从本地获取
					WorkLog positionData = localList.get(0);
					ArrayList<WorkLog> localLog = utils.pullDowngetLocalLog(path, positionData.getLogDate());
					localList.addAll(0, localLog);
					if (logList.size() > 0) {
						firstLogId = logList.get(0).getLogId();
					}
					currentCount = utils.getList(logList, localList, fashion);
					LogUtil.setTag(logList, summaryMap, null, true);
					adapter.notifyData();
					// Scrolling to row currentCount keeps the rows just prepended above the
					// visible area, one pixel from the top.
					logListView.setSelection(currentCount);
					logListView.setSelectionFromTop(currentCount, 1);
				}
			}
		}
		// Every path ends with pull-load off; logHandler and QueryWorkLog turn it back on when
		// more data exists.
		logListView.stopRefresh();
		logListView.setPullLoadEnable(false);
	}

	Handler logHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// AllDate carries the log ids for this page, summaries, a setting and the hasmore
				// flag.
				allDate = (AllDate) msg.obj;
				logIdList = allDate.getWorklogList();
				summaryList.addAll(allDate.getSummaryList());
				setting = allDate.getSetting();
				hasmore = allDate.isHasmore();

				// The accumulated summaries are saved, while the local variable below holds only
				// this response's summaries for merging into summaryMap.
				Utils.saveSummary(summaryList, summary_path);
				ArrayList<Summary> summaryList = allDate.getSummaryList();
				logUtil.getMapToSummary(summaryMap, summaryList, false);
				// No ids came back: on an initial load the lists are emptied and the no-data view
				// shown; in reverse order date browsing ends.
				if (logIdList.size() == 0) {
					stopLocProgressAnimation();
					if (fashion) {
						isLoadMore = false;
						logListView.setPullLoadEnable(isLoadMore);
					}
					if (isRefresh) {
						isRefresh = false;
						logListView.stopRefresh();
					}

					if (isInitial) {
						logList.clear();
						localList.clear();
						logList.clear();
						localList.clear();
						adapter.notifyDataSetChanged();
						showNoData();
					}
					if (!fashion) {
						logListView.stopRefresh();
						isSelectTime = false;
					} else {
						logListView.setPullLoadEnable(false);
					}
				} else {
					Helper.hideNoData(noDataLay);
					if (fashion) {
						loadMore = hasmore ? true : false;
					} else {
						// A reverse page shorter than the limit of 20 sent by query() ends date
						// browsing.
						if (logIdList.size() < 20) {
							isSelectTime = false;
						}
					}
					// compare checks the server ids against localList starting at logListSize; the
					// result holds the insert positions under "positon" and, under "logIds", the
					// ids still to download.
					logIdAndPosition = utils.compare(logIdList, localList, logListSize);
					position = (ArrayList<HashMap<String, Object>>) logIdAndPosition.get("positon");
					ArrayList<Log> logIdList = (ArrayList<Log>) logIdAndPosition.get("logIds");
					// Only the missing logs are fetched. When none are missing, the page is
					// complete from local data and only counters and pull-load change.
					if (logIdList.size() > 0) {
						HttpPost post2 = new HttpPost(res.req(Path.QueryWorkLog));
						QueryWorkLog mWorkLog = new QueryWorkLog(StaffLogListActivity.this, null, null, isRefresh, loadMore);
						JSONObject param = new JSONObject();
						JSONArray logIds = new JSONArray();
						for (int i = 0; i < logIdList.size(); i++) {
							Log log = logIdList.get(i);
							logIds.put(log.getLogId());
						}
						try {
							param.put("logids", logIds);
							StringEntity entity = new StringEntity(param.toString(), "utf-8");
							CAMLog.v("entity", param.toString());
							post2.setEntity(entity);
							mWorkLog.execute(new HttpJson(post2));
						} catch (Exception e) {

							e.printStackTrace();
						}
					} else {
						if (fashion) {
							loadMoreCount += currentCount;
							if (hasmore) {
								logListView.setPullLoadEnable(true);
							} else {
								logListView.setPullLoadEnable(false);
							}
						} else {
							pulldownOffset += currentCount;
						}
						LogUtil.setTag(logList, summaryMap, null, true);
						adapter.notifyDataSetChanged();
						logListSize = logList.size();
						stopLocProgressAnimation();
					}
				}
				break;
			// An error message string arrives in msg.obj. Flags are reset and counters advance as
			// if the local page were accepted.
			case 1:

				stopLocProgressAnimation();
				String error = (String) msg.obj;
				Toast.makeText(StaffLogListActivity.this, error, Toast.LENGTH_SHORT).show();
				if (isInitial) {
					isInitial = false;
				}
				if (isRefresh) {
					isRefresh = false;
				}
				logListView.stopLoadMore();
				if (isSelectTime && !fashion) {
					pulldownOffset += currentCount;
				}
				if (fashion) {
					loadMoreCount += currentCount;
				}
				logListSize = logList.size();
				int size = localList.size() - logList.size();
				// Pull-load stays on only if the cache holds more than is displayed, e.g.
				// localList 30 and logList 20 gives 10, which enables it.
				if (size > 0) {
					logListView.setPullLoadEnable(true);
				} else {
					logListView.setPullLoadEnable(false);
				}
				isInitial = false;
				break;
			// Handled like case 1 but without a toast.
			case 9702:
				stopLocProgressAnimation();
				if (isInitial) {
					isInitial = false;
				}
				if (isRefresh) {
					isRefresh = false;
				}
				logListView.stopLoadMore();
				if (isSelectTime && !fashion) {
					pulldownOffset += currentCount;
				}
				if (fashion) {
					loadMoreCount += currentCount;
				}
				logListSize = logList.size();
				if (localList.size() - logList.size() > 0) {
					logListView.setPullLoadEnable(true);
				} else {
					logListView.setPullLoadEnable(false);
				}
				isInitial = false;
				break;
			default:
				break;
			}
		}
	};

	public void showNoData() {
		noDataLay.setVisibility(View.VISIBLE);
		int logSetting = app.getLogSetting();
		if (logSetting != 1) {
			if (stafffName != null && !stafffName.equals("")) {
				noDataText.setText("亲，" + stafffName + "还没有日志记录哦！");
			} else {
				noDataText.setText("亲，您还没有日志记录哦！");
			}
		} else {
			noDataText.setText("此项功能尚未开启");
			// The disabled-feature text is measured and its view capped at 80% of the screen
			// width, e.g. screenW 720 caps it at 576 pixels.
			int noDataTextWidth = (int) noDataText.getPaint().measureText("此项功能尚未开启");
			if (noDataTextWidth > (int) (proportion.screenW * 0.8)) {
				noDataText.getLayoutParams().width = (int) (proportion.screenW * 0.8);
			}
		}
	}

	public void startLocProgressAnimation() {
		progress.setVisibility(View.VISIBLE);
		progress.startAnimation(operatingAnim);
	}

	public void stopLocProgressAnimation() {
		if (progress != null) {
			progress.clearAnimation();
			progress.setVisibility(View.GONE);
		}
	}

	public void showEditText(WorkLog log, int type, int position, View v) {
		// setMap must run first, because the submit handlers read the target log from argsMap.
		setMap(log, type);
		bottomLay.setVisibility(View.VISIBLE);
		commentEdit.bringToFront();
		// The soft keyboard is requested 50 ms later, after the bottom bar becomes visible.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				imm = (InputMethodManager) commentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);// 显示输入法

			}
		}, 50);
		commentEdit.setFocusable(true);
		commentEdit.requestFocus();
		commentEdit.setFocusableInTouchMode(true);
		Message msg = Message.obtain();
		msg.obj = v;
		// After 60 ms the tapped view goes to showCommentHandler, which aligns it with the comment
		// box.
		showCommentHandler.sendMessageDelayed(msg, 60L);

	}

	Handler showCommentHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			View view = (View) msg.obj;
			int[] location = new int[2];
			if (logListView != null) {
				view.getLocationOnScreen(location);
			}
			final int coordsOfY = location[1];
			showDialogOfComment(new ManagerLogListActivity.CommentDialogListener() {
				@Override
				public void onShow(int[] coordOfEdit) {
					// The scroll distance is the tapped view's Y minus the edit box's Y, e.g. view
					// at 900 and box at 700 scrolls the list up 200 pixels over 600 ms.
					int distance = coordsOfY - coordOfEdit[1];
					logListView.smoothScrollBy(distance, 600);
				}
			});
		}
	};

	private void showDialogOfComment(ManagerLogListActivity.CommentDialogListener listener) {
		final ManagerLogListActivity.CommentDialogListener listenerInner = listener;
		// Waits 100 ms so the edit box has its position after the keyboard appears before
		// measuring it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (listenerInner != null) {
					int coordsOfEdit[] = new int[2];
					commentEdit.getLocationOnScreen(coordsOfEdit);
					listenerInner.onShow(coordsOfEdit);
				}
			}
		}, 100);
	}

	public void setMap(WorkLog log, int type) {
		// argsMap is replaced on each call, so comment content from a previous target does not
		// carry over.
		argsMap = new HashMap<String, Object>();
		argsMap.put("type", type);
		argsMap.put("worklog", log.getLogId());
	}

	public void hideAppriseEdit() {
		bottomLay.setVisibility(View.GONE);
		Helper.hideInputMethod(StaffLogListActivity.this, commentEdit);
		commentEdit.setText("");
	}

	public void submitRead() {
		// Needs setMap to have run; type 2 marks the log as read, type 1 is a comment.
		String logid = (String) argsMap.get("worklog");
		Path backurl = Path.ReadQuery;
		SubmintCommentTask mSubmintCommentTask = new SubmintCommentTask(StaffLogListActivity.this, null, null);
		HttpPost post = new HttpPost(res.req(backurl));
		JSONObject param = new JSONObject();
		try {
			param.put("logid", logid);
			param.put("type", 2);
			StringEntity entity = new StringEntity(param.toString(), "utf-8");
			post.setEntity(entity);
			mSubmintCommentTask.execute(new HttpJson(post));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 
	 * 方法描述： 评论
	 * */
	class SubmintCommentTask extends BaseAsyncTask {

		public SubmintCommentTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
			super(context, handler, tasks);
		}

		/**
		 * On success, the matching log in logList gets the new version and a Comment (type 1) or
		 * Read (type 2) for the current user, then is written to its day file.
		 */
		@Override
		protected void onPostExecute(JSONObject data) {
			super.onPostExecute(data);

			if (isCancelled()) {
				return;
			}
			if (Helper.check(data)) {
				// type :1 评论 2： 已阅
				int type = (Integer) argsMap.get("type");
				String commentId = data.optString("commentid");
				long version = data.optLong("version");
				String content = (String) argsMap.get("content");// 获取输入的评论
				String logId = (String) argsMap.get("worklog");
				// 遍历日志列表中存放这个已阅状态的日志，然后根据type值分别处理
				for (int i = 0; i < logList.size(); i++) {
					WorkLog mWorkLog = logList.get(i);
					// 日志存储路径
					String path = Utils.WORKLOG_PATH + app.getSelfId() + File.separator + Tools.getDate(mWorkLog.getLogDate()) + ".cam";
					if (mWorkLog.getLogId() != null && mWorkLog.getLogId().equals(logId)) {
						mWorkLog.setVersion(version);
						if (type == 1) {// 评论
							// 对应的评论信息
							ArrayList<Comment> commentList = mWorkLog.getCommentList();
							if (commentList == null) {
								commentList = new ArrayList<Comment>();
								mWorkLog.setCommentList(commentList);
							}
							Comment comment = new Comment();
							comment.setStaffName(CAMApp.uname);
							comment.setStaffId(CAMApp.selfId);
							comment.setContent(content);
							comment.setCommentId(commentId);
							commentList.add(comment);
							LogUtil.setTag(logList, summaryMap, null, true);
							adapter.notifyDataSetChanged();
						} else {// 已阅
							ArrayList<Read> readList = mWorkLog.getReadList();
							if (readList == null) {
								readList = new ArrayList<Read>();
								mWorkLog.setReadList(readList);
							}
							Read read = new Read();
							read.setStaffName(CAMApp.uname);
							read.setStaff(CAMApp.selfId);
							readList.add(read);
							mWorkLog.setReaded(true);
							LogUtil.setTag(logList, summaryMap, null, true);
							adapter.notifyDataSetChanged();
						}
						// When staffId is non-empty, the change is also broadcast as
						// "add_read_and_comment" with log id, type, comment id and content.
						if (staffId != null && !staffId.equals("")) {
							Intent addRead = new Intent("add_read_and_comment");
							addRead.putExtra("worklog", logId);
							addRead.putExtra("type", type);
							addRead.putExtra("commentid", commentId);
							addRead.putExtra("content", content);
							sendBroadcast(addRead);
							utils.alterWorklog(mWorkLog, path);
						}
						utils.alterWorklog(mWorkLog, path);
						break;
					}
				}
			} else {
				// The error text prefers "explanation" and falls back to "message".
				String errorInformation = data.optString("explanation", "");
				if (errorInformation.equals("")) {
					errorInformation = data.optString("message", "");
				}
				Toast.makeText(StaffLogListActivity.this, errorInformation, Toast.LENGTH_LONG).show();
			}
		}
	}

	class sumbitAppraise implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Path backurl = Path.ReadQuery;
			String content = commentEdit.getText().toString();
			String logid = (String) argsMap.get("worklog");
			// Blank or whitespace-only input shows a toast and sends nothing.
			if (!content.trim().equals("")) {
				// Hiding the box clears the edit text, so content was read into a local first; the
				// trimmed copy goes into argsMap for the task to read back.
				hideAppriseEdit();
				argsMap.put("content", content.trim());
				SubmintCommentTask mSubmintCommentTask = new SubmintCommentTask(StaffLogListActivity.this, null, null);
				HttpPost post = new HttpPost(res.req(backurl));
				JSONObject param = new JSONObject();
				try {
					param.put("logid", logid);
					param.put("type", 1);
					param.put("content", content.trim());
					StringEntity entity = new StringEntity(param.toString(), "utf-8");
					post.setEntity(entity);
					mSubmintCommentTask.execute(new HttpJson(post));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else {
				Toast.makeText(StaffLogListActivity.this, StaffLogListActivity.this.getResources().getString(R.string.empty), Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	class QueryWorkLog extends BaseAsyncTask {
		/**
		 * Captured at creation and shadows the activity's isRefresh, so the reverse branch below
		 * tests the state that existed when the request started.
		 */
		private boolean isRefresh;
		JSONArray array;
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		public QueryWorkLog(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks, boolean refresh,
				boolean loadMore) {
			super(context, handler, tasks);
			this.isRefresh = refresh;
			array = new JSONArray();
		}

		@Override
		protected void onPostExecute(JSONObject data) {

			super.onPostExecute(data);
			// On cancel, the spinner and loading indicators are stopped and pull-load is turned
			// off.
			if (isCancelled()) {
				stopLocProgressAnimation();
				logListView.setPullLoadEnable(false);
				logListView.stopLoadMore();
				return;
			}
			if (Helper.check(data)) {
				newLogList.clear();
				array = data.optJSONArray("worklogs");
				Utils.convertLogData(newLogList, array);
				ArrayList<WorkLog> currentlogList = new ArrayList<WorkLog>();
				if (fashion) {
					// Forward merge places downloaded logs into localList and logList using the
					// compare positions, loadMoreCount and lastLogId. Duplicates are then removed
					// in order, and loadMoreCount grows by the merged count.
					currentlogList = utils.combinDate(localList, newLogList, logList, position, loadMoreCount, lastLogId);
					Tools.removeDuplicateWithOrder(localList);
					Tools.removeDuplicateWithOrder(logList);
					loadMoreCount += currentlogList.size();
				} else {
					// Reverse merge inserts before firstLogId; pulldownOffset is advanced in the
					// branch below.
					currentlogList = utils.pullDownCombinDate(localList, newLogList, logList, position, firstLogId);
					Tools.removeDuplicateWithOrder(localList);
					Tools.removeDuplicateWithOrder(logList);
				}
				// For an initial load, pull-load follows loadMore set in logHandler.
				if (isInitial) {// 默认的下拉刷新 显示本地最新的数据 并将本次下载的最新数据合并到本地数据中
					LogUtil.setTag(logList, summaryMap, null, true);
					adapter.notifyDataSetChanged();
					logListView.setPullLoadEnable(loadMore);
					stopLocProgressAnimation();
					logListView.stopRefresh();
					isInitial = false;
				} else {
					if (!fashion) {
						if (isRefresh) {// 时间选中的顺序列表
							isRefresh = false;
							LogUtil.setTag(logList, summaryMap, null, true);
							adapter.notifyDataSetChanged();
							adapter.notifyDataSetChanged();
							logListView.stopRefresh();
						} else {// 时间选中的逆序列表 加载
							// The merged count is added to pulldownOffset and used as the scroll
							// target, keeping the rows just inserted above view.
							pulldownOffset += currentlogList.size();
							LogUtil.setTag(logList, summaryMap, null, true);
							adapter.notifyDataSetChanged();
							int positions = currentlogList.size();
							logListView.setSelection(positions);
							logListView.setSelectionFromTop(positions, 1);
							logListView.stopRefresh();
						}
					} else {// 默认的下拉刷新 和 加载更多
						LogUtil.setTag(logList, summaryMap, null, true);
						adapter.notifyDataSetChanged();
						logListView.stopRefresh();
					}
				}
				logListSize = logList.size();
				stopLocProgressAnimation();
				// The merged local list is written back, so the next getLocalWorklog finds these
				// logs without downloading them.
				utils.saveJson(localList, path);
				if (fashion) {
					if (hasmore) {
						logListView.setPullLoadEnable(true);
					} else {
						logListView.setPullLoadEnable(false);
					}
				}
			} else {
				// Failure mirrors logHandler case 1, except that reverse order adds currentCount
				// without checking isSelectTime.
				stopLocProgressAnimation();
				String errorInformation = data.optString("explanation", "");
				if (errorInformation.equals("")) {
					errorInformation = data.optString("message", "");
				}
				Toast.makeText(StaffLogListActivity.this, errorInformation, Toast.LENGTH_SHORT).show();
				if (isInitial) {
					isInitial = false;
				}
				if (isRefresh) {
					isRefresh = false;
				}
				int size = localList.size() - logList.size();
				if (size > 0) {
					logListView.setPullLoadEnable(true);
				} else {
					logListView.setPullLoadEnable(false);
				}
				if (!fashion) {
					pulldownOffset += currentCount;
				}
				if (fashion) {
					loadMoreCount += currentCount;
				}
				logListSize = logList.size();
				logListView.stopLoadMore();
			}
		}
	}

	/**
	 * Each receiver is created and registered once; the null checks make repeated calls harmless.
	 */
	public void registerBroadcast() {
		// 删除图片的广播监听
		if (deletePicReceiver == null) {
			IntentFilter deletePic = new IntentFilter("delete_pic_intent_filter");
			deletePicReceiver = new DeletePicRecever();
			registerReceiver(deletePicReceiver, deletePic);
		}

		if (alterLogReceiver == null) {
			IntentFilter alterLog = new IntentFilter("alter_log_inter_filter");
			alterLogReceiver = new AlterLogRecever();
			registerReceiver(alterLogReceiver, alterLog);
		}
		if (addPicReciver == null) {
			IntentFilter addPic = new IntentFilter("com.cyvonia.action.broadcast");
			addPicReciver = new AddPicReciver();
			registerReceiver(addPicReciver, addPic);
		}

		if (deleteCommentRecever == null) {
			IntentFilter deleteComment = new IntentFilter("delete_comment_intent_filter");
			deleteCommentRecever = new DeleteCommentRecever();
			registerReceiver(deleteCommentRecever, deleteComment);
		}
		if (voiceRecever == null) {
			IntentFilter alterLog = new IntentFilter("update_logvoice_progress_intent_filter");
			voiceRecever = new UpdateVoiceRecever();
			registerReceiver(voiceRecever, alterLog);
		}
	}

	/**
	 * 处理上传照片返回的数据
	 * 
	 * @param list
	 */
	public void addImage(ArrayList<HashMap<String, Object>> list) {
		// Expects a non-empty list whose entries all belong to the first entry's log id; the log's
		// picture list is replaced as a whole.
		String logid = (String) list.get(0).get("logid");
		if (logList != null && logList.size() > 0) {
			for (int i = 0, size = logList.size(); i < size; i++) {
				WorkLog log = logList.get(i);
				if (log.getLogId() != null && log.getLogId().equals(logid)) {
					CAMLog.v("respone", "找到id");
					ArrayList<PicInfo> picNames = new ArrayList<PicInfo>();
					for (int j = 0; j < list.size(); j++) {
						HashMap<String, Object> hashMap = list.get(j);
						PicInfo info = new PicInfo();
						info.setContentType((String) hashMap.get("Content-Type"));
						info.setPicName((String) hashMap.get("picname"));
						info.setStaffID(app.getSelfId());
						info.setLog_id(logid);
						// Progress is set to 100 because these entries come from a finished
						// upload.
						info.setUpload_progress(100);
						if (hashMap.get("fileid") != null && hashMap.get("fileid") instanceof String) {
							info.setFileId((String) hashMap.get("fileid"));
						}
						// uploadtime must be a numeric string; Long.parseLong throws otherwise.
						info.setUploadTime(Long.parseLong((String) hashMap.get("uploadtime")));
						picNames.add(info);
					}
					log.setPicList(picNames);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/**
	 * Unregister failures are caught so that onDestroy always continues.
	 */
	private void unRegistRecever() {
		// 删除图片监听广播
		if (deletePicReceiver != null) {
			try {
				unregisterReceiver(deletePicReceiver);
			} catch (Throwable e) {
			}
		}

		if (alterLogReceiver != null) {
			try {
				unregisterReceiver(alterLogReceiver);
			} catch (Throwable e) {
			}
		}
		if (addPicReciver != null) {
			try {
				unregisterReceiver(addPicReciver);
			} catch (Throwable e) {
			}
		}
		// 删除评论的监听
		if (deleteCommentRecever != null) {
			try {
				unregisterReceiver(deleteCommentRecever);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		if (voiceRecever != null) {
			try {
				unregisterReceiver(voiceRecever);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * 方法描述：修改日志时更新日志摘要
	 */
	public void alterSummary(ArrayList<HashMap<String, Object>> map, boolean isGroup) {
		if (map == null || !(map.size() > 0)) {
			return;
		}
		for (int i = 0; i < map.size(); i++) {
			HashMap<String, Object> extra = map.get(i);
			// Each entry must carry a Long "time" and an Integer "type"; the casts unbox them.
			long time = (Long) extra.get("time");
			int type = (Integer) extra.get("type");
			utils.updateSumary(time, isGroup, type);
		}
	}

	public WorkLog getWorklog(String logId) {
		WorkLog log;

		// Linear search by id over the displayed list; returns null when no entry matches.
		for (int i = 0; i < logList.size(); i++) {
			log = logList.get(i);
			if (log.getLogId() != null && log.getLogId().equals(logId)) {
				return log;
			}
		}
		log = null;
		return log;
	}

	/**
	 * 
	 * 
	 * 方法描述： 修改日志
	 */
	private class AlterLogRecever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The displayed log is updated in place. The file write gets both the old and new
			// day-file paths, because a date change moves the log to a different file.
			final WorkLog newlog = (WorkLog) intent.getSerializableExtra("worklogs");// 新日志
			ArrayList<HashMap<String, Object>> extra = (ArrayList<HashMap<String, Object>>) intent.getSerializableExtra("extra");
			WorkLog worklog = getWorklog(newlog.getLogId());
			if (worklog != null) {
				long oldTime = worklog.getLogDate();
				worklog.setContent(newlog.getContent());
				worklog.setAddress(newlog.getAddress());
				worklog.setCategory(newlog.getCategory());
				worklog.setLogDate(newlog.getLogDate());
				long newTime = Long.valueOf(newlog.getLogDate());
				final String oldpath = Utils.STAFF_WORKLOG_PATH + File.separator + app.getSelfId() + File.separator + Tools.getDate(oldTime) + ".cam";
				final String path = Utils.STAFF_WORKLOG_PATH + File.separator + app.getSelfId() + File.separator + Tools.getDate(newTime) + ".cam";
				// The file rewrite is posted to run later on the main thread instead of
				// immediately.
				new Handler().postAtTime(new Runnable() {
					@Override
					public void run() {
						utils.alterWorklog(newlog, path, oldpath);
					}
				}, 5000);
				alterSummary(extra, false);
				AlterAfterQueryLog(newlog);
			}
		}
	}

	public void AlterAfterQueryLog(WorkLog log) {
		long logDate = log.getLogDate();
		// A log dated today triggers a full forward reload from now. Otherwise, if logDateInList
		// finds its position, the summary is updated and the list scrolls there. If not, the list
		// reloads in date mode anchored at that log's date.
		if (Tools.isToday(logDate)) {// 当天的日志为升序
			fashion = true;
			isRefresh = true;
			isInitial = true;
			offset = 0;
			logList.clear();
			isSelectTime = false;
			refreshTime = CAMApp.getServerTime().getTime();
			lastDate = CAMApp.getServerTime().getTime();
			query(offset);
		} else {
			int index = utils.logDateInList(log, logList, fashion, isLoadMore);
			if (index != -1) {
				utils.updateSumary(log.getLogDate(), false, 1);
				LogUtil.setTag(logList, summaryMap, null, true);
				adapter.notifyDataSetChanged();
				logListView.setSelection(index);
			} else {
				fashion = true;
				isRefresh = true;
				isInitial = true;
				offset = 0;
				logList.clear();
				// Date mode makes getLocalWorklog read local files from lastDate instead of from
				// 0.
				isSelectTime = true;
				refreshTime = CAMApp.getServerTime().getTime();
				lastDate = logDate;
				query(offset);
			}
		}
	}

	/**
	 * 
	 * 
	 * 方法描述： 删除评论
	 */

	private class DeleteCommentRecever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 操作的版本号
			long version = intent.getLongExtra("version", 0);
			// 操作的日志id
			String logId = intent.getStringExtra("worklog");
			// 要删除的评论
			{
				// The comment is removed by id from both the new-comment list and the comment
				// list; both lists must be non-null on the matched log. The log is then rewritten
				// to its day file.
				NewComment deleteComment = (NewComment) intent.getSerializableExtra("comments");
				for (int i = 0; i < logList.size(); i++) {
					WorkLog mWorkLog = logList.get(i);
					if (mWorkLog.getLogId() != null && mWorkLog.getLogId().equals(logId)) {
						for (int j = 0; j < mWorkLog.getNewCommentList().size(); j++) {
							NewComment comment = mWorkLog.getNewCommentList().get(j);
							if (deleteComment.getId().equals(comment.getId())) {
								mWorkLog.getNewCommentList().remove(comment);
								break;
							}
						}
						for (int j = 0; j < mWorkLog.getCommentList().size(); j++) {
							Comment comment = mWorkLog.getCommentList().get(j);
							if (deleteComment.getId().equals(comment.getCommentId())) {
								mWorkLog.getCommentList().remove(comment);
								break;
							}
						}
						adapter.notifyDataSetChanged();
						String path = Utils.STAFF_WORKLOG_PATH + File.separator + staffId + File.separator + Tools.getDate(mWorkLog.getLogDate())
								+ ".cam";
						utils.alterWorklog(mWorkLog, path);
						break;
					}
				}
			}
		}

	}

	/**
	 * 
	 * 方法描述： 删除日志图片
	 */
	private class DeletePicRecever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取操作标记
			String uploadFlag = intent.getStringExtra("uploadImgFlag");
			String logid = intent.getStringExtra("logid");
			// The "deleteImg" flag deletes by index, with a bounds check, and also calls the
			// server through delPic. Any other flag removes a picture by name from the local list
			// only.
			if (uploadFlag != null && uploadFlag.equals("deleteImg")) {
				if (logid != null && !logid.equals("")) {
					int picIndex = intent.getIntExtra("picIndex", 0);
					for (int i = 0; i < logList.size(); i++) {
						WorkLog log = logList.get(i);
						if (log.getLogId() != null && logid.equals(log.getLogId())) {
							ArrayList<PicInfo> picList = log.getPicList();
							if (picList == null || picIndex < 0 || picIndex >= picList.size()) {
								break;
							}
							PicInfo info = picList.get(picIndex);
							delPic(log.getLogId(), info);
							log.getPicList().remove(picIndex);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
			} else {
				String picName = intent.getStringExtra("picname");
				deleteImage(picName, logid);
			}

		}
	}

	// 删除一条日志
	public void deleteLog(String logid) {
		for (int i = 0; i < logList.size(); i++) {
			WorkLog log = logList.get(i);
			if (log.getLogId() != null && log.getLogId().equals(logid)) {
				// Summaries are reloaded from disk after the removal so tags reflect the deletion;
				// the log is then removed from its day file and a "delete_log_inetent" broadcast
				// is sent.
				logList.remove(log);
				summaryMap.clear();
				utils.getLineSummary(summaryMap, staffId);
				LogUtil.setTag(logList, summaryMap, null, true);
				adapter.notifyDataSetChanged();
				String path = Utils.STAFF_WORKLOG_PATH + File.separator + staffId + File.separator + Tools.getDate(log.getLogDate()) + ".cam";
				utils.deleteLocationLog(logid, path);
				if (staffId != null && !staffId.equals("")) {
					Intent delete = new Intent("delete_log_inetent");
					delete.putExtra("worklog", logid);
					sendBroadcast(delete);
				}
				break;
			}
		}
	}

	/**
	 * 
	 * 
	 * 方法描述： 修改语音
	 */
	private class UpdateVoiceRecever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			WorkLog recordLog = (WorkLog) intent.getSerializableExtra("record_bean");
			if (recordLog != null) {
				for (int i = 0; i < logList.size(); i++) {
					WorkLog log = logList.get(i);
					if (recordLog.getLogId() != null && recordLog.getLogId().equals(log.getLogId())) {
						// The displayed log takes the new voice list, but the broadcast copy
						// recordLog is what gets written to the file.
						log.setVoiceList(recordLog.getVoiceList());
						adapter.notifyDataSetChanged();
						String path = Utils.STAFF_WORKLOG_PATH + File.separator + staffId + File.separator + Tools.getDate(recordLog.getLogDate())
								+ ".cam";
						utils.alterWorklog(recordLog, path);
						break;
					}
				}
			}
		}
	}

	/**
	 * 
	 * 方法描述： 添加图片
	 */
	public class AddPicReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.cyvonia.action.broadcast")) {
				CAMLog.v("respone", "接收上传图广播");
				// 获取上传图片的上传失败或者成功的标记： succes or fail
				String strFlag = intent.getStringExtra("uploadImgFlag");

				// The "uploadImgFlag" extra must be present; a "fail" value only redraws the list,
				// and "succes" adds the uploaded pictures.
				if (strFlag.equals("fail")) {
					adapter.notifyDataSetChanged();
				} else if (strFlag.equals("succes")) {// 上传成功的

					CAMLog.v("respone", "上传图片成功");
					SerializableList pictureList = (SerializableList) intent.getSerializableExtra("logpicture");
					// 存放logid列表
					ArrayList<HashMap<String, Object>> list = pictureList.getList();

					addImage(list);
				}
			}

		}
	}

	public WorkLogVoice getLogVoice() {
		return logVoice;
	}

	public void setLogVoice(WorkLogVoice logVoice) {
		this.logVoice = logVoice;
	}

	@Override
	protected void onDestroy() {
		// The player created lazily by getMediaPlayer is stopped and released here, before the
		// receivers are unregistered.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		unRegistRecever();
		super.onDestroy();
	}

	public void updateVoice(String logid, ArrayList<WorkLogVoice> list, boolean islocal) {
		// Voices loaded from local data have their play state cleared, and only then is the log
		// persisted.
		if (islocal && list != null) {// 如果从本地更新需要重置播放状态
			for (int i = 0; i < list.size(); i++) {
				WorkLogVoice voice = list.get(i);
				voice.setPlay(false);
			}
		}
		for (int i = 0; i < logList.size(); i++) {
			WorkLog log = logList.get(i);
			if (log.getLogId() != null && log.getLogId().equals(logid)) {
				log.setVoiceList(list);
				adapter.notifyDataSetChanged();
				if (islocal) {
					String path = Utils.STAFF_WORKLOG_PATH + File.separator + staffId + File.separator + Tools.getDate(log.getLogDate()) + ".cam";
					utils.alterWorklog(log, path);
				}
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				// 刷新日志列表
				WorkLog newLog = (WorkLog) data.getSerializableExtra("worklog");
				long logDate = newLog.getLogDate();
				if (Tools.isToday(logDate)) {// 当天的日志为升序
					fashion = true;
					isRefresh = true;
					isInitial = true;
					offset = 0;
					logList.clear();
					isSelectTime = false;
					refreshTime = CAMApp.getServerTime().getTime() + 2000;
					lastDate = CAMApp.getServerTime().getTime();
					query(offset);
				} else {
					int index = utils.logDateInList(newLog, logList, fashion, isLoadMore);
					if (index != -1) {
						utils.updateSumary(newLog.getLogDate(), false, 1);
						LogUtil.setTag(logList, summaryMap, null, true);
						adapter.notifyDataSetChanged();
						logListView.setSelection(index);
					} else {
						fashion = true;
						isRefresh = true;
						isInitial = true;
						offset = 0;
						logList.clear();
						isSelectTime = true;
						refreshTime = CAMApp.getServerTime().getTime() + 2000;
						lastDate = logDate;
						query(offset);
					}
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void delPic(String logId, PicInfo pic) {

		// The task's handler is bound to the main looper; the request sends tenant, staff, log id,
		// picture name and upload time, with function 2.
		DeleteImageTask task = new DeleteImageTask(this, new Handler(getMainLooper()), null, logId, pic.getPicName(), app);
		HttpPost post = new HttpPost(res.req(Path.deletePicture));
		JSONObject json = new JSONObject();
		try {
			json.put("tenantid", app.getTenant());
			json.put("staffid", app.getSelfId());
			json.put("recordid", logId);
			json.put("function", 2);
			json.put("picname", pic.getPicName());
			json.put("uploadtime", pic.getUploadTime());
			post.setEntity(new StringEntity(json.toString(), "utf-8"));
			task.execute(new HttpJson(post));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 方法描述： 删除图片
	 * 
	 * @param picName
	 * @param logId
	 */
	public void deleteImage(String picName, String logId) {

		for (int i = 0; i < logList.size(); i++) {
			WorkLog log = logList.get(i);
			// Every log in the list needs a non-null id here. After the search, notifyData
			// refreshes the adapter whether or not a picture was removed.
			if (log.getLogId().equals(logId)) {
				ArrayList<PicInfo> resultPic = log.getPicList();
				int size = resultPic.size();
				if (size > 0) {
					for (int j = 0; j < size; j++) {
						PicInfo info = resultPic.get(j);
						if (info.getPicName().equals(picName)) {
							resultPic.remove(info);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
				adapter.notifyData();
				break;
			}
		}
	}

	public MediaPlayer getMediaPlayer() {
		// Created on first use and shared, so only one player exists until onDestroy releases it.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		return mediaPlayer;
	}

	public void setMediaPlayer(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}

	public WorkLog getPlayVoiceLog() {
		return playVoiceLog;
	}

	public void setPlayVoiceLog(WorkLog playVoiceLog) {
		this.playVoiceLog = playVoiceLog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is the back key, which closes the screen with the slide-right animation;
		// returning false leaves every key unconsumed here.
		if (keyCode == 4) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return false;
	}

}
