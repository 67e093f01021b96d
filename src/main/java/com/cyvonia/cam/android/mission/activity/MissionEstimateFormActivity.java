/*
 * Form for scoring one staff member on a mission, fed by the mission, the estimate and optionally
 * the indicator list passed in the intent. It shows the deadline, either the finish time or how
 * long the mission is overdue, and the staff member's log count from the local mission log
 * database. When no indicators arrive, MissionIndicatorTask fetches them and IndicatorHandler
 * loads them into the adapter. Submitting opens a confirmation dialog, and confirming starts
 * MissionEstimateTask, whose EstimateHandler builds an EstimateDone on success. Every exit goes
 * through whenback, which returns the indicator list and the EstimateDone (or null). The
 * bafflePlater overlay stays visible while a task runs and is hidden when its handler receives a
 * message.
 */
package com.cyvonia.cam.android.mission.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.mission.adapter.IndicatorListAdapter;
import com.cyvonia.cam.android.mission.adapter.IndicatorListDoneAdapter;
import com.cyvonia.cam.android.mission.bean.Estimate;
import com.cyvonia.cam.android.mission.bean.EstimateDone;
import com.cyvonia.cam.android.mission.bean.Indicator;
import com.cyvonia.cam.android.mission.bean.Mission;
import com.cyvonia.cam.android.mission.bean.MissionBean;
import com.cyvonia.cam.android.mission.task.MissionEstimateTask;
import com.cyvonia.cam.android.mission.task.MissionIndicatorTask;
import com.cyvonia.cam.android.mission.util.MissionUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

/**
 * 评价表单
 * 
 */
public class MissionEstimateFormActivity extends BaseWatcherActivity {
	// 标题布局
	private RelativeLayout layout = null;
	private RelativeLayout titleLayout = null;
	private TextView title = null;
	private RelativeLayout body = null;
	// 返回
	private RelativeLayout backLayout = null;
	private ImageView backIcon = null;
	private TextView backText = null;

	/**
	 * Set in initNavigationBar and used by initBody, showDialog and IndicatorHandler, so
	 * initNavigationBar must run first.
	 */
	private LayoutProportion lp = null;

	private View bodyView = null;

	// 分数布局
	private RelativeLayout scoreLay = null;
	// 时间期限布局
	private RelativeLayout endLay = null;
	// 完成时间布局
	private RelativeLayout finishLay = null;
	// 日志布局
	private RelativeLayout logLay = null;
	// 提交布局
	private RelativeLayout submitLay = null;
	// 门帘布局
	private RelativeLayout bafflePlater = null;

	// 备注
	private EditText remarkEt = null;

	// 任务情况
	private TextView sitTv = null;
	// 评分
	private TextView estTv = null;

	// 时间期限
	private TextView endTv = null;
	// 完成时间
	private TextView finishTv = null;

	// 日志
	private TextView logTv = null;

	// 分数列表
	private ListView mListView = null;

	private Button submitBtn = null;

	private ImageView logEnter = null;

	/**
	 * Request code for the mate log screen; onActivityResult matches it to refresh the log count.
	 */
	private final int REQUEST_CODE_MATELOG = 100;

	// 超过时限
	private final String EXCEED_TIME = "已超期";

	// 当前
	private Mission mission = null;
	private Estimate es = null;
	private ArrayList<Indicator> list = null;
	private IndicatorListAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);

		Intent it = getIntent();
		String naviBack = it.getStringExtra("navi_back");

		mission = (Mission) it.getSerializableExtra("mission");
		es = (Estimate) it.getSerializableExtra("estimate");
		// May be null or empty, in which case postIndicators fetches the indicators from the
		// server.
		list = (ArrayList<Indicator>) it.getSerializableExtra("indicator");

		// Both extras are required; if either is missing no layout is set and no indicator fetch
		// starts.
		if (mission != null && es != null) {
			setContentView(R.layout.navigation_bar);
			initNavigationBar(naviBack, es.getStaff().getName());
			initBody();
			setView();
			listener();
			// Runs after setView so the adapter already exists when IndicatorHandler tries to fill
			// it.
			postIndicators();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Acts only on an OK result while a mission is loaded; the -1 default means a result
		// without "number" leaves the shown count unchanged.
		if (resultCode == RESULT_OK && mission != null) {
			switch (requestCode) {
			case REQUEST_CODE_MATELOG:
				int num = data.getIntExtra("number", -1);
				if (num != -1) {
					logTv.setText(String.valueOf(num));
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void setView() {
		endTv.setText(MissionUtil.transferLongToDate(mission.getEnd()));
		// Server time, not the device clock, is compared with the deadline.
		long nowTime = CAMApp.getServerTimeLong();
		long endTime = mission.getEnd();

		// Status 0 shows the recorded finish time; status 1 past the deadline takes the overdue
		// branch; any other case leaves the finish field as laid out.
		if (mission.getStatus() == 0) {
			finishTv.setText(MissionUtil.transferLongToDate(mission.getFinish()));
		} else if (mission.getStatus() == 1 && endTime < nowTime) {
			// 超过时限
			double logPercent = CAMApp.getInstance().getMissionLogDbHelper(CAMApp.getInstance().getTenant())
					.getMateLastLogPro(mission.getId(), es.getStaff().getId());
			long logSentTime = CAMApp.getInstance().getMissionLogDbHelper(CAMApp.getInstance().getTenant())
					.getMateSendTime(mission.getId(), es.getStaff().getId());
			// When the last log's progress is below 1.0, the label is switched to EXCEED_TIME and
			// the time from the deadline to now is shown; otherwise the time of that last log is
			// shown.
			if (logPercent < 1.0) {
				// 进度未满时显示超期时长
				TextView label = (TextView) bodyView.findViewById(R.id.mission_estimate_finish_text);
				label.setText(EXCEED_TIME); 
				finishTv.setText(MissionUtil.getExceedTime(endTime, nowTime)); 
			} else {
				//100时显示发表日志时间
				finishTv.setText(MissionUtil.transferLongToDate(logSentTime));
			}
		}
		
		// Number of logs this staff member has for the mission, read from the tenant's local log
		// database.
		logTv.setText(String.valueOf(CAMApp.getInstance().getMissionLogDbHelper(CAMApp.getInstance().getTenant()).getMateLogNumber(
				mission.getId(), es.getStaff().getId())));

		// Built with whatever list arrived, possibly null or empty; IndicatorHandler later
		// replaces it through setList.
		adapter = new IndicatorListAdapter(this, list, 0);
		mListView.setAdapter(adapter);
	}

	private void listener() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				whenback(null);
			}
		});

		logLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The log screen opens only when at least one local log exists; otherwise a short
				// message says no log was posted.
				if (CAMApp.getInstance().getMissionLogDbHelper(CAMApp.getInstance().getTenant()).getMateLogNumber(mission.getId(),
						es.getStaff().getId()) > 0) {
					Intent intent = new Intent();
					intent.putExtra("mission_id", mission.getId());
					intent.putExtra("navi_back", "返回");
					intent.putExtra("navi_title", "日志");
					intent.putExtra("estimate", es);
					intent.setClass(MissionEstimateFormActivity.this, MissionMateLogActivity.class);

					// The log screen may return a new count under "number", which onActivityResult
					// writes into logTv.
					startActivityForResult(intent, REQUEST_CODE_MATELOG);

					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					T.showShort(MissionEstimateFormActivity.this, "未发表日志");
				}
			}
		});

		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
	}

	private void initBody() {
		final LayoutInflater inflater = LayoutInflater
				.from(MissionEstimateFormActivity.this);
		bodyView = (RelativeLayout) inflater.inflate(
				R.layout.body_mission_estimate_form_activity, null);

		sitTv = (TextView) bodyView.findViewById(R.id.mission_estimate_situation);
		endTv = (TextView) bodyView.findViewById(R.id.mission_estimate_deadline);// 时间期限
		finishTv = (TextView) bodyView.findViewById(R.id.mission_estimate_finish);
		endLay = (RelativeLayout) bodyView
				.findViewById(R.id.mission_estimate_deadline_layout);
		finishLay = (RelativeLayout) bodyView
				.findViewById(R.id.mission_estimate_finish_layout);
		logLay = (RelativeLayout) bodyView
				.findViewById(R.id.mission_estimate_log_layout);
		logTv = (TextView) bodyView.findViewById(R.id.mission_estimate_log);
		// 日志右箭头
		logEnter = (ImageView) bodyView
				.findViewById(R.id.mission_estimate_log_enter);

		estTv = (TextView) bodyView.findViewById(R.id.mission_estimate_text);
		scoreLay = (RelativeLayout) bodyView
				.findViewById(R.id.mission_estimate_score_layout);

		mListView = (ListView) bodyView.findViewById(R.id.mission_estimate_list);
		mListView.setFadingEdgeLength(0);
		mListView.setCacheColorHint(0);

		remarkEt = (EditText) bodyView.findViewById(R.id.mission_estimate_remark);

		submitLay = (RelativeLayout) bodyView
				.findViewById(R.id.mission_estimate_submit_layout);
		submitBtn = (Button) bodyView.findViewById(R.id.mission_estimate_submit);

		bafflePlater = (RelativeLayout) bodyView
				.findViewById(R.id.baffle_plater_layout);

		body.addView(bodyView);

		// Sizes the arrow, the log row, the remark's minimum height and the submit row from the
		// screen proportions.
		logEnter.getLayoutParams().width = lp.item_enter;
		logEnter.getLayoutParams().height = lp.item_enter;
		logLay.getLayoutParams().height = lp.tableRowH;
		remarkEt.setMinHeight(lp.tableRowH_Reason);

		submitLay.getLayoutParams().height = lp.tableRowH;
	}

	private void initNavigationBar(String naviBack, String title2) {
		lp = CAMApp.getInstance().getProportion();

		layout = (RelativeLayout) findViewById(R.id.layout);
		titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
		title = (TextView) findViewById(R.id.navigation_title);
		body = (RelativeLayout) findViewById(R.id.navigation_body);

		// 返回
		backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
		backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
		backText = (TextView) findViewById(R.id.navigation_back_text);

		title.setText(title2);
		backText.setText(naviBack);

		// 标题的高度
		titleLayout.getLayoutParams().height = lp.titleH;

		// 返回箭头
		backIcon.getLayoutParams().height = lp.title_backH;
		backIcon.getLayoutParams().width = lp.title_backW;
	}

	Handler memHandler = new Handler() {
		public void handleMessage(Message msg) {

			bafflePlater.setVisibility(View.GONE);
		}
	};

	private void showDialog() {
		final CustomDialog mDialog = new CustomDialog(
				MissionEstimateFormActivity.this);

		final RelativeLayout diaLay = (RelativeLayout) LayoutInflater.from(
				MissionEstimateFormActivity.this).inflate(
				R.layout.dialog_mission_estimate, null);

		TextView textView = (TextView) diaLay
				.findViewById(R.id.dialog_mission_estimate_remark);
		final RelativeLayout listLay = (RelativeLayout) diaLay
				.findViewById(R.id.dialog_mission_estimate_list_layout);
		ListView listView = (ListView) diaLay
				.findViewById(R.id.dialog_mission_estimate_list);
		ViewGroup.LayoutParams params = listLay.getLayoutParams();
		// Dialog list height is 0.7 of a table row per indicator, e.g. a tableRowH of 80 with 5
		// indicators gives 80 × 0.7 × 5 = 280 px.
		params.height = (int) (lp.tableRowH * 0.7 * adapter.getCount());

		// The dialog adapter shares the form adapter's current list, so it shows the scores
		// exactly as entered for checking.
		final IndicatorListDoneAdapter listViewAdapter = new IndicatorListDoneAdapter(
				MissionEstimateFormActivity.this, adapter.getList(), 2);
		listView.setAdapter(listViewAdapter);

		String remark = remarkEt.getText().toString();
		// An empty remark hides the remark line in the dialog instead of showing a blank row.
		if (StringUtil.isEmpty(remark)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(remark);
		}

		mDialog.setTitle("请核对任务评价");
		mDialog.setView(diaLay);
		// Not cancelable, so the user must pick either "评价" to submit or "修改" to return to the
		// form.
		mDialog.setCancelable(false);
		mDialog.setPositiveButton("评价", new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				mDialog.dismiss();
				
				// Blocks the form until EstimateHandler hides the overlay again.
				bafflePlater.setVisibility(View.VISIBLE);
				
				// Sends the mission id, staff id, the dialog list's scores and the remark text as
				// it reads when the user confirms.
				new MissionEstimateTask(MissionEstimateFormActivity.this, new EstimateHandler(), null)
				.exe(mission.getId(), es.getStaff().getId(), listViewAdapter.getList(),
						remarkEt.getText().toString());
			}
		});
		
		mDialog.setNegativeButton("修改", new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				mDialog.dismiss();
			}
		});
		
		mDialog.showDialog();
	}

	private class EstimateHandler extends Handler {
		public void handleMessage(Message msg) {
			// The overlay is hidden first on every message, so a failure also unblocks the form.
			bafflePlater.setVisibility(View.GONE);
			if (msg == null) {
				return;
			}
			switch (msg.what) {
			case 0:// 失败
				T.showShort(MissionEstimateFormActivity.this, "评价失败，请稍后再试");
				break;
			case 1:// 成功
				T.showShort(MissionEstimateFormActivity.this, "评价成功");

				// On success the result carries the scored indicators, the staff member and the
				// remark back to the caller.
				EstimateDone done = new EstimateDone();
				done.setIndicators(adapter.getList());
				done.setStaff(es.getStaff());
				done.setRemark(remarkEt.getText().toString());

				whenback(done);
				break;
			}
		}
	};

	/**
	 * 获取所有评价指标
	 */
	private void postIndicators() {
		// The fetch runs only when no indicators were passed in, whether the list is null or
		// empty.
		if (list == null || list.size() == 0) {
			new MissionIndicatorTask(this, new IndicatorHandler(), null).exe();
			// The overlay stays up until IndicatorHandler receives its message.
			bafflePlater.setVisibility(View.VISIBLE);
		}
	}

	private class IndicatorHandler extends Handler {
		public void handleMessage(Message msg) {
			bafflePlater.setVisibility(View.GONE);
			if (msg == null) {
				return;
			}
			switch (msg.what) {
			case 0:// 失败
				T.showShort(MissionEstimateFormActivity.this, "获取评价指标失败，请稍后再试");
				break;
			case 1:// 成功
				MissionBean missionBean = (MissionBean) msg.obj;
				if (missionBean != null) {
					// 下载指标
					ArrayList<Indicator> indList = missionBean.getIndList();
					CAMLog.i("missiontag", "IndicatorHandler indList="
							+ (indList == null ? 0 : indList.size()));
					// A null list from the server leaves the current adapter contents in place.
					if (indList != null && adapter != null) {
						adapter.setList(indList);

						// The score area is resized to one row per fetched indicator, e.g. 6
						// indicators at 80 give 480 px.
						scoreLay.getLayoutParams().height = lp.tableRowH * indList.size();
					}
				}

				break;
			}
		}
	};

	private void whenback(EstimateDone done) {
		// Called both on back, with null, and after a successful submit, with the built
		// EstimateDone.
		Intent it = new Intent();

		// 返回时带回指标列表
		it.putExtra("indicator", adapter == null ? null : adapter.getList());

		// 放回已评价列表
		it.putExtra("estimate_done", done);

		// RESULT_OK is sent even on a plain back, so the caller always receives the indicator
		// list; "estimate_done" is null in that case.
		setResult(RESULT_OK, it);
		MissionEstimateFormActivity.this.finish();
		MissionEstimateFormActivity.this.overridePendingTransition(
				R.anim.push_right_in, R.anim.push_right_out);
	}
}
