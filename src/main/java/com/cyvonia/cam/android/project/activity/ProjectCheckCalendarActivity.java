/*
 * Shows project check records for one selected day beside a collapsible calendar, lets the user
 * confirm or void a chosen set of them, and marks calendar days from per-day summary counts. Two
 * server queries drive the screen: getProjectCheckSumData fetches summaries for the six-week grid
 * around the selected month and feeds setProjectSumData, while DoQueryCheckList fetches records
 * for the day range in startTime and finishTime under the current filter and rebuilds the list
 * adapter. The selection lives in selectWork, filled by the adapter callback or select-all.
 * Confirming posts it directly, and voiding goes through ProjectCheckRejectActivity. Both end in
 * setData and a fresh summary query, and firstRefreshCander keeps calendar callbacks from querying
 * until the first summary reply has been handled.
 */
package com.cyvonia.cam.android.project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.DoQueryAtdauditTask;
import com.cyvonia.cam.android.phone.bean.SumList;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.project.adapter.ProjectCheckAffiramAdapter;
import com.cyvonia.cam.android.project.bean.ProjectCheckbean;
import com.cyvonia.cam.android.project.task.ProjectCheckAutitTask;
import com.cyvonia.cam.android.project.task.QueryProjCheckTask;
import com.cyvonia.cam.android.project.utils.ProjectUtils;
import com.cyvonia.cam.android.utils.calendar.CollapseCalendarView;
import com.cyvonia.cam.android.utils.calendar.LocalDate;
import com.cyvonia.cam.android.utils.calendar.manager.CalendarManager;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectCheckCalendarActivity extends BaseWatcherActivity {
	private CAMApp app;
	private LayoutProportion proportion;
	private RequestURL res;
	/**
	 * Records shown in the list for the current day and filter; the adapter is built over this
	 * same instance, so the handlers clear and refill it in place and then notify or rebuild the
	 * adapter.
	 */
	private ArrayList<ProjectCheckbean> list;
	private LocalDate saveSelectMonth;
	private LocalDate saveChangeMonth;
	private RelativeLayout goback_layout;
	private RelativeLayout title_layout;
	private RelativeLayout main_layout;
	private RelativeLayout explan_layout;
	private RelativeLayout checkbuttonGroups_layout;
	private RelativeLayout baffle_layout;
	private ListView mListView;
	private ProjectCheckAffiramAdapter adapter;
	private LinearLayout bottomBar_layout;
	private ImageView gobackIv;
	private TextView backTv;
	private Button selectall_btn;
	private Button pass_btn;
	private Button reject_btn;
	private Button cancel_btn;
	/**
	 * Request codes checked in onActivityResult: 200 is used when opening the void screen for the
	 * current selection, and 100 marks a result carrying one updated record under the extra
	 * "checkbean".
	 */
	public static final int REQUERST_CODE_SINGLE = 100;
	public static final int REQUERST_CODE_MORE = 200;
	/**
	 * Selected records keyed by id. It stays null until the adapter callback or select-all assigns
	 * it, which is why clear() calls on it are guarded by null checks.
	 */
	private HashMap<String, ProjectCheckbean> selectWork;
	/**
	 * Audit entries built from selectWork just before a confirm request or after a void result;
	 * setData reads it to find which list rows to change.
	 */
	private JSONArray ids;
	private Button nocheck_btn, checked_btn, all_btn, rejected_btn;
	/**
	 * Filter codes sent as the "filter" field of the list query; filter starts at NO_AUDIT,
	 * matching the button that initTop highlights.
	 */
	private int ALL = 0;
	private int NO_AUDIT = 1;
	private int AGREE = 2;
	private int REJECTED = 3;
	private int filter = NO_AUDIT;
	private CollapseCalendarView mCalendarView;
	private CalendarManager manager;
	/**
	 * Millisecond bounds of the list query, always one whole day as set through
	 * getStartTime(LocalDate) and getStopTime.
	 */
	private long startTime;
	private long finishTime;
	private ArrayList<SumList> projectSumList = new ArrayList<SumList>();
	private String backStr;
	/**
	 * Labels handed to the calendar view for its normal and abnormal day markers.
	 */
	private String NormalText = "已确认";
	private String AbnormalText = "未确认";
	/**
	 * Stays false until 500 ms after the first summary reply, whether it succeeded or failed;
	 * until then month changes and date picks only record the date and redraw, sending no request.
	 */
	private boolean firstRefreshCander = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_affirm);
		backStr = getIntent().getStringExtra("back");
		app = (CAMApp) getApplication();
		proportion = app.getProportion();
		res = app.getRequestUrl();
		list = new ArrayList<ProjectCheckbean>();
		// initView must run first: it finds the views and inflates the bottom bar whose buttons
		// initParam, initTop and initEvent then use.
		initView();
		initTop();
		initParam();
		initEvent();
		// The first list query covers today, from its timestamp to one day minus a millisecond
		// later; the first summary query has already been sent from initView.
		LocalDate start = new LocalDate();
		startTime = getStartTime(start);
		finishTime = getStopTime(start);
		DoQueryCheckList();
	}

	private void initParam() {
		Helper.setHeightAndWidth(gobackIv, proportion.title_backH,
				proportion.title_backW);
		// Each filter button gets a minimum width of 15% of the layout width, e.g. 108 px when
		// layoutW is 720.
		nocheck_btn.setMinWidth((int) (proportion.layoutW * 0.15));
		checked_btn.setMinWidth((int) (proportion.layoutW * 0.15));
		all_btn.setMinWidth((int) (proportion.layoutW * 0.15));
		rejected_btn.setMinWidth((int) (proportion.layoutW * 0.15));
	}

	private void initView() {
		mCalendarView = (CollapseCalendarView) findViewById(R.id.project_check_affirm_calendarview);
		mCalendarView.setNormalIcon4ludian();
		mCalendarView.setNormalTextAndAbnormalText(NormalText, AbnormalText);
		main_layout = (RelativeLayout) findViewById(R.id.project_check_affirm_mainlayout);
		title_layout = (RelativeLayout) findViewById(R.id.project_check_affirm_title);
		goback_layout = (RelativeLayout) findViewById(R.id.project_check_affirm_goback_lay);
		gobackIv = (ImageView) findViewById(R.id.project_check_affirm_goback_img);
		mListView = (ListView) findViewById(R.id.project_check_affirm_list);
		mListView.setFadingEdgeLength(0);
		mListView.setCacheColorHint(0);
		mListView.setDividerHeight(0);
		backTv = (TextView) findViewById(R.id.project_check_affirm_goback_text);
		checkbuttonGroups_layout = (RelativeLayout) findViewById(R.id.project_check_affirm_bottombar);
		explan_layout = (RelativeLayout) findViewById(R.id.project_check_affirm_explan);
		baffle_layout = (RelativeLayout) findViewById(R.id.project_check_affirm_baffle);
		nocheck_btn = (Button) findViewById(R.id.project_check_affirm_nocheck);
		checked_btn = (Button) findViewById(R.id.project_check_affirm_checked);
		all_btn = (Button) findViewById(R.id.project_check_affirm_all);
		rejected_btn = (Button) findViewById(R.id.project_check_affirm_rejected);
		initBottom();
		// The waiting overlay content is inflated once into baffle_layout; Helper.waitingOn and
		// waitingOff toggle that layout around each request.
		View v = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
		ProgressBar pb = (ProgressBar) v.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(pb);
		baffle_layout.addView(v);
		// The back label comes from the "back" extra when that extra is not empty.
		if (!StringUtil.isEmpty(backStr)) {
			backTv.setText(backStr);
		} else {
			backTv.setText("返回");
		}
		// The manager starts in week view on today and must exist before the summary call below,
		// since getStartTime and getFinishTime read its selected day.
		manager = new CalendarManager(LocalDate.now(), CalendarManager.State.WEEK, LocalDate
				.now().withYear(100), LocalDate.now().plusYears(100));
		getProjectCheckSumData(getStartTime().getDate().getTime(),
				getFinishTime().getDate().getTime());
		manager.setMonthChangeListener(new CalendarManager.OnMonthChangeListener() {

			@Override
			public void monthChange(String year, LocalDate selectDay) {
				// Once the gate is open, a month change refetches summaries for the new grid; it
				// never touches the record list.
				saveChangeMonth = selectDay;
				if (firstRefreshCander) {
					getProjectCheckSumData(getStartTime().getDate().getTime(),
							getFinishTime().getDate().getTime());
				}
				mCalendarView.populateLayout();
			}
		});
		mCalendarView.setDateSelectListener(new CollapseCalendarView.OnDateSelect() {

			@Override
			public void onDateSelected(LocalDate selectDate) {
				// Picking a date narrows the list query to that single day and, once the gate is
				// open, re-queries with the current filter.
				saveSelectMonth = selectDate;
				startTime = getStartTime(selectDate);
				finishTime = getStopTime(selectDate);
				if (firstRefreshCander) {
					DoQueryCheckList();
				}
			}
		});
		mCalendarView.init(manager);
		mCalendarView.populateLayout();
		// An empty adapter gives the list something to show before the first reply; the list
		// handler replaces it on every success.
		adapter = new ProjectCheckAffiramAdapter(this, list);
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	public void initTop() {
		// Highlights the pending filter button and resets the other three, matching the default
		// filter.
		nocheck_btn
				.setBackgroundResource(R.drawable.button_attendancecheck_clicked);
		nocheck_btn
				.setTextColor(getResources().getColor(R.color.blue_normal));
		rejected_btn
				.setBackgroundResource(R.drawable.button_attendancecheck_normal);
		rejected_btn.setTextColor(getResources()
				.getColor(R.color.calendar_click));
		checked_btn
				.setBackgroundResource(R.drawable.button_attendancecheck_normal);
		checked_btn.setTextColor(getResources()
				.getColor(R.color.calendar_click));
		all_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
		all_btn.setTextColor(getResources().getColor(R.color.calendar_click));
	}

	private void initEvent() {
		goback_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
				finish();
			}
		});
		selectall_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Select-all starts a new selection map and adds every row in state 0 or 1 that is
				// not past its time, recording each in both this map and the adapter's own map;
				// rows in other states keep their current flag.
				selectWork = new HashMap<String, ProjectCheckbean>();
				for (int i = 0; i < list.size(); i++) {
					ProjectCheckbean checkbean = list.get(i);
					switch (checkbean.getState()) {
					case 0:
						if (!checkbean.isExceedTime()) {
							checkbean.setSelect(true);
							selectWork.put(checkbean.getId(), checkbean);
							adapter.getSeleWork().put(checkbean.getId(),
									checkbean);
						}
						break;
					case 1:
						if (!checkbean.isExceedTime()) {
							checkbean.setSelect(true);
							selectWork.put(checkbean.getId(), checkbean);
							adapter.getSeleWork().put(checkbean.getId(),
									checkbean);
						}
						break;
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		pass_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each selected id becomes an entry with its work count and post name; an entry
				// whose building throws is skipped without notice, so the request can carry fewer
				// entries than were selected.
				ids = new JSONArray();
				Iterator<?> iter = selectWork.entrySet().iterator();
				while (iter.hasNext()) {
					JSONObject postJson = new JSONObject();
					Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
					if (entry.getKey() != null) {
						try {
							postJson.put("id", entry.getKey());
							postJson.put("workcount", selectWork.get(entry
									.getKey()).getWorkCount());
							postJson.put("postname", selectWork.get(entry
									.getKey()).getPostName());
							ids.put(postJson);
						} catch (Exception e) {
						}
					}
				}
				// 批量确认
				Helper.waitingOn(baffle_layout);
				// The confirm request sends action 1 with the entries; auditHandler turns the
				// overlay off and, on success, gives the matching rows state 1 through setData.
				ProjectCheckAutitTask batPass = new ProjectCheckAutitTask(ProjectCheckCalendarActivity.this,
						auditHandler, null);
				HttpPost httpRequest = new HttpPost(
						res.req(RequestURL.Path.ProjectCheckAudit));
				JSONObject json = new JSONObject();
				try {
					json.put("action", 1);
					json.put("audits", ids);
					CAMLog.d("ProjectCheckAudit", json.toString());
					httpRequest.setEntity(new StringEntity(json.toString(),
							"utf-8"));
					batPass.execute(new HttpJson(httpRequest));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		reject_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The whole selection map goes to the void screen as an extra; entries are rebuilt
				// from it only when that screen returns RESULT_OK under REQUERST_CODE_MORE.
				Intent i = new Intent();
				i.setClass(ProjectCheckCalendarActivity.this,
						ProjectCheckRejectActivity.class);
				i.putExtra("projectchecks", selectWork);
				startActivityForResult(i, REQUERST_CODE_MORE);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel clears every row flag and both selection maps, so the next select-all or
				// tap starts from nothing, then hides the bottom bar.
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setSelect(false);
				}
				adapter.getSeleWork().clear();
				if (selectWork != null) {
					selectWork.clear();
				}
				adapter.notifyDataSetChanged();
				hideBottom();
			}

		});
		// One listener serves all four filter buttons and tells them apart by view id.
		TitleButtonsClick listener = new TitleButtonsClick();
		nocheck_btn.setOnClickListener(listener);
		rejected_btn.setOnClickListener(listener);
		checked_btn.setOnClickListener(listener);
		all_btn.setOnClickListener(listener);
	}

	private void initBottom() {
		// The action bar is inflated on its own and placed in checkbuttonGroups_layout at
		// proportion.bottomH height; showBottom and hideBottom toggle that container, not the bar
		// itself.
		bottomBar_layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.bottombar_projectaudit, null);
		bottomBar_layout.setId(R.layout.bottom_btn_view);
		pass_btn = (Button) bottomBar_layout
				.findViewById(R.id.projectnewaudit_pass);
		reject_btn = (Button) bottomBar_layout
				.findViewById(R.id.projectnewaudit_reject);
		selectall_btn = (Button) bottomBar_layout
				.findViewById(R.id.projectnewaudit_selectall);
		cancel_btn = (Button) bottomBar_layout
				.findViewById(R.id.projectnewaudit_cancel);
		pass_btn.setText("确认");
		reject_btn.setText("作废");
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				proportion.bottomH);
		checkbuttonGroups_layout.addView(bottomBar_layout, params);
	}

	public void getProjectCheckSumData(long starttime, long finishtime) {
		// Posts type 1 with the given millisecond range, normally the 42-day grid from
		// getStartTime() to getFinishTime(); the reply reaches getProjectSumDataHandler, which
		// turns off the overlay switched on here.
		Helper.waitingOn(baffle_layout);
		HttpPost httpRequest = new HttpPost(
				res.req(RequestURL.Path.queryProjectAdtsum));
		JSONObject json = new JSONObject();
		try {
			json.put("type", 1);
			json.put("starttime", starttime);
			json.put("finishtime", finishtime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity se = null;
		try {
			se = new StringEntity(json.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpRequest.setEntity(se);
		DoQueryAtdauditTask projectSumDataTask = new DoQueryAtdauditTask(this,
				getProjectSumDataHandler, starttime, null);
		projectSumDataTask.execute(new HttpJson(httpRequest));
	}
	
	/**
	 * Message what 0 carries the day summaries as a serializable list under "sumlist"; any other
	 * value redraws the calendar without new data and shows a toast.
	 */
	public Handler getProjectSumDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				Helper.waitingOff(baffle_layout);
				Bundle bundle = msg.getData();
				projectSumList = (ArrayList<SumList>) bundle
						.getSerializable("sumlist");
				setProjectSumData(projectSumList);
			} else {
				Helper.waitingOff(baffle_layout);
				mCalendarView.init(manager);
				mCalendarView.populateLayout();
				Toast.makeText(ProjectCheckCalendarActivity.this,
						"获取项目汇总信息失败", Toast.LENGTH_SHORT).show();
			}
			// Both outcomes schedule the gate flip on the main thread 500 ms later, so calendar
			// callbacks raised by the redraw above start no queries.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					firstRefreshCander = true;
				}
			}, 500);

		}
	};

	public void setProjectSumData(ArrayList<SumList> sumlist) {
		// Builds a map from "yyyy-MM-dd" date to a marker object for the calendar. Example:
		// totalexc 0 gives type 4; totalexc 5 with unaudexc 0 gives type 0; totalexc 5 with
		// unaudexc 2 gives type 3; a negative unaudexc leaves the object with no type.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		JSONObject array = new JSONObject();
		for (int i = 0; i < sumlist.size(); i++) {
			try {
				JSONObject key = new JSONObject();
				if (sumlist.get(i).getTotalexc() == 0) {
					key.put("type", 4);
				} else if (sumlist.get(i).getUnaudexc() == 0) {
					key.put("type", 0);
				} else {
					if (sumlist.get(i).getUnaudexc() > 0) {
						key.put("type", 3);
					}
				}
				// A later summary with the same formatted date replaces the earlier one in the
				// map.
				array.put(sdf.format(sumlist.get(i).getDate()), key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The data is set before init and populateLayout, so the redraw includes the new markers.
		mCalendarView.setArrayData(array);
		mCalendarView.init(manager);
		mCalendarView.populateLayout();
	}

	public void DoQueryCheckList() {
		// Any old selection is dropped and the bar hidden before the request, since the reply
		// replaces every row; the request carries the filter and the day range in startTime and
		// finishTime.
		hideBottom();
		if (selectWork != null) {
			selectWork.clear();
		}
		Helper.waitingOn(baffle_layout);
		QueryProjCheckTask queryTask = new QueryProjCheckTask(this,
				getProjectAuditList, null);
		HttpPost httpRequest = new HttpPost(
				res.req(RequestURL.Path.queryProjecCheck));
		JSONObject json = new JSONObject();
		try {
			json.put("filter", filter);
			json.put("starttime", startTime);
			json.put("finishtime", finishTime);
			httpRequest.setEntity(new StringEntity(json.toString(), "utf-8"));
			queryTask.execute(new HttpJson(httpRequest));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Message what 0 carries the new records in obj, possibly null, which leaves the list empty;
	 * what 1 carries an error text to show.
	 */
	public Handler getProjectAuditList = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Helper.waitingOff(baffle_layout);
				list.clear();
				@SuppressWarnings("unchecked")
				ArrayList<ProjectCheckbean> pjAudits = (ArrayList<ProjectCheckbean>) msg.obj;
				if (pjAudits != null) {
					list.addAll(pjAudits);
				}
				// A new adapter is built on each reply, so its selection map starts empty; its
				// callback makes that map the activity's selectWork and shows the bottom bar only
				// while it holds at least one record.
				adapter = new ProjectCheckAffiramAdapter(
						ProjectCheckCalendarActivity.this, list);
				adapter.setSelectCallBack(new ProjectCheckAffiramAdapter.SelectCallBack() {

					@Override
					public void onListenSeleFiles(
							HashMap<String, ProjectCheckbean> seleAudit) {
						selectWork = seleAudit;
						if (seleAudit != null && seleAudit.size() > 0) {
							showBottom();
						} else {
							hideBottom();
						}
					}
				});
				mListView.setVerticalScrollBarEnabled(true);
				mListView.setAdapter(adapter);
				Helper.waitingOff(baffle_layout);
				break;
			case 1:
				Helper.waitingOff(baffle_layout);
				Toast.makeText(ProjectCheckCalendarActivity.this,
						(String) msg.obj, Toast.LENGTH_LONG).show();
				// On error the backing list is cleared and the adapter is notified.
				list.clear();
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			return true;
		}
	});

	/**
	 * Handles the confirm reply: on what 0 the selected rows take state 1 and the calendar
	 * summaries are refetched; on what 1 obj holds the message to show. The overlay is turned off
	 * whatever the outcome.
	 */
	Handler auditHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setData(1, null);
				getProjectCheckSumData(getStartTime().getDate().getTime(),
						getFinishTime().getDate().getTime());
				Toast.makeText(ProjectCheckCalendarActivity.this, "审批成功",
						Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(ProjectCheckCalendarActivity.this,
						(String) msg.obj, Toast.LENGTH_LONG).show();
				break;
			}
			Helper.waitingOff(baffle_layout);
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child screen that did not return RESULT_OK changes nothing here.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUERST_CODE_SINGLE:
			// The returned record is matched by id, and only the first match is changed. Under the
			// pending filter that row is removed and ProjectUtils.setFlag runs over the shortened
			// list; under any other filter its state, reason, post name and work count are copied
			// in.
			ProjectCheckbean checkbean = (ProjectCheckbean) data
					.getSerializableExtra("checkbean");
			if (checkbean != null) {
				int size = list.size();
				for (int i = 0; i < size; i++) {
					ProjectCheckbean info = list.get(i);
					if (checkbean.getId().equals(info.getId())) {
						if (filter != NO_AUDIT) {
							info.setState(checkbean.getState());
							info.setReason(checkbean.getReason());
							info.setPostName(checkbean.getPostName());
							info.setWorkCount(checkbean.getWorkCount());
						} else {
							list.remove(info);
							ProjectUtils.setFlag(list);
						}
						break;
					}
				}
			}
			adapter.notifyDataSetChanged();
			// Summaries are refetched so the day markers follow the changed record.
			getProjectCheckSumData(getStartTime().getDate().getTime(),
					getFinishTime().getDate().getTime());
			break;
		case REQUERST_CODE_MORE:
			// 批量拒绝回调成功
			ids = new JSONArray();
			Iterator<?> iter = selectWork.entrySet().iterator();
			while (iter.hasNext()) {
				JSONObject postJson = new JSONObject();
				Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
				if (entry.getKey() != null) {
					try {
						postJson.put("id", entry.getKey());
						postJson.put("postname", selectWork.get(entry
								.getKey()).getPostName());
						ids.put(postJson);
					} catch (Exception e) {
					}
				}
			}
			String reason = data.getStringExtra("reason");
			setData(2, reason);
			getProjectCheckSumData(getStartTime().getDate().getTime(),
					getFinishTime().getDate().getTime());
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Applies an audit result to the rows named in ids. Under ALL each matching row keeps its
	 * place and takes state select, plus the reason when that is not empty; under any other filter
	 * each matching row is removed. Example: filter NO_AUDIT, ids holding id "7", list [5, 7, 9]
	 * ends as [5, 9]. Ids with no row are ignored; afterwards the selection is emptied and the bar
	 * hidden.
	 */
	public void setData(int select, String reason) {
		if (filter == ALL) {
			for (int i = 0; i < ids.length(); i++) {
				JSONObject tempo = (JSONObject) ids.opt(i);
				String id = tempo.optString("id");
				for (int j = 0; j < list.size(); j++) {
					ProjectCheckbean check = list.get(j);
					if (id.equals(check.getId())) {
						check.setState(select);
						if (!StringUtil.isEmpty(reason)) {
							check.setReason(reason);
						}
						break;
					}
				}
			}
		} else {
			for (int i = 0; i < ids.length(); i++) {
				JSONObject tempo = (JSONObject) ids.opt(i);
				String id = tempo.optString("id");
				for (int j = 0; j < list.size(); j++) {
					ProjectCheckbean check = list.get(j);
					if (id.equals(check.getId())) {
						list.remove(check);
						break;
					}
				}
			}
		}
		selectWork.clear();
		adapter.notifyDataSetChanged();
		hideBottom();
	}

	/**
	 * Sets filter from the pressed button, highlights that button and resets the other three, then
	 * hides the bottom bar and re-queries the list for the same day range.
	 */
	public class TitleButtonsClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.project_check_affirm_nocheck:
				filter = NO_AUDIT;
				nocheck_btn.setBackgroundResource(R.drawable.button_attendancecheck_clicked);
				nocheck_btn.setTextColor(getResources().getColor(R.color.blue_normal));
				rejected_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
				rejected_btn.setTextColor(getResources().getColor(R.color.calendar_click));
				checked_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
				checked_btn.setTextColor(getResources().getColor(R.color.calendar_click));
				all_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
				all_btn.setTextColor(getResources().getColor(R.color.calendar_click));
				break;
			case R.id.project_check_affirm_rejected:
				filter = REJECTED;
				nocheck_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
				nocheck_btn.setTextColor(getResources().getColor(R.color.calendar_click));
				rejected_btn.setBackgroundResource(R.drawable.button_attendancecheck_clicked);
				rejected_btn.setTextColor(getResources().getColor(R.color.blue_normal));
				checked_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
				checked_btn.setTextColor(getResources().getColor(R.color.calendar_click));
				all_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
				all_btn.setTextColor(getResources().getColor(R.color.calendar_click));
				break;
			case R.id.project_check_affirm_checked:
				filter = AGREE;
				nocheck_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
				nocheck_btn.setTextColor(getResources().getColor(R.color.calendar_click));
				rejected_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
				rejected_btn.setTextColor(getResources().getColor(R.color.calendar_click));
				checked_btn.setBackgroundResource(R.drawable.button_attendancecheck_clicked);
				checked_btn.setTextColor(getResources().getColor(R.color.blue_normal));
				all_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
				all_btn.setTextColor(getResources().getColor(R.color.calendar_click));
				break;
			case R.id.project_check_affirm_all:
				filter = ALL;
				nocheck_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
				nocheck_btn.setTextColor(getResources().getColor(R.color.calendar_click));
				rejected_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
				rejected_btn.setTextColor(getResources().getColor(R.color.calendar_click));
				checked_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
				checked_btn.setTextColor(getResources().getColor(R.color.calendar_click));
				all_btn.setBackgroundResource(R.drawable.button_attendancecheck_clicked);
				all_btn.setTextColor(getResources().getColor(R.color.blue_normal));
				break;
			}
			hideBottom();
			DoQueryCheckList();
		}
	}

	/**
	 * Takes the first day of the selected month and sets its day-of-week to 1, giving the first
	 * cell of the calendar grid.
	 */
	private LocalDate getStartTime() {
		LocalDate start = new LocalDate(manager.getSelectedDay().withDayOfMonth(1)
				.getDate().getTime());
		LocalDate finishi = new LocalDate(manager.getSelectedDay()
				.withDayOfMonth(manager.getSelectedDay().dayOfMonth().getMaximumValue())
				.getDate().getTime());
		start = start.withDayOfWeek(1);
		finishi = start.plusDays(41);
		return start;
	}

	/**
	 * Returns the grid start from the same steps as getStartTime() plus 41 days, so the summary
	 * range spans 42 days, six full weeks.
	 */
	private LocalDate getFinishTime() {
		LocalDate start = new LocalDate(manager.getSelectedDay().withDayOfMonth(1)
				.getDate().getTime());
		LocalDate finishi = new LocalDate(manager.getSelectedDay()
				.withDayOfMonth(manager.getSelectedDay().dayOfMonth().getMaximumValue())
				.getDate().getTime());
		start = start.withDayOfWeek(1);
		finishi = start.plusDays(41);
		return finishi;
	}

	/**
	 * Timestamp of the date itself, used as the inclusive start of a one-day list query.
	 */
	public long getStartTime(LocalDate start) {
		return start.getDate().getTime();
	}

	/**
	 * Adds one day of milliseconds, 86,400,000, minus one, so the range ends just before the next
	 * day; a start of 0 gives 86,399,999.
	 */
	public long getStopTime(LocalDate start) {
		return start.getDate().getTime() + 1 * 24 * 60 * 60 * 1000 - 1;
	}

	/**
	 * GONE also removes the bar's space from the layout, letting the list take the freed height.
	 */
	public void hideBottom() {
		checkbuttonGroups_layout.setVisibility(View.GONE);
	}

	public void showBottom() {
		checkbuttonGroups_layout.setVisibility(View.VISIBLE);
	}

}
