/*
 * Builds and submits a resume-work form that shortens an existing leave record whose details
 * arrive as Intent extras. onCreate reads the original leave, then initView wires the views, input
 * rules and click handlers, and initData fills the read-only original values and defaults the new
 * range to the original one. Submitting takes two round trips. The submit button posts a compute
 * request, and result4submit shows a confirmation dialog with the server-computed days and hours.
 * Confirming calls submitLeave, whose replies go to resumeApplyHandler. A reply of 368 sends the
 * user to pick next auditors, and onActivityResult then resubmits with the days and hours
 * submitLeave stored.
 */
package com.cyvonia.cam.android.phone.activity.leave;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.application.db.EditHistoryDB;
import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customform.util.CustfHelper;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.audit.SelectAuditorActivity;
import com.cyvonia.cam.android.phone.bean.NodeBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.leave.ResumeWorkListActivity;
import com.cyvonia.cam.android.phone.leave.http.DoComputeResume;
import com.cyvonia.cam.android.phone.leave.http.LeavePeriodResult;
import com.cyvonia.cam.android.phone.leave.http.RequestLeave;
import com.cyvonia.cam.android.phone.leave.model.LeaveExtraInfo;
import com.cyvonia.cam.android.phone.leave.util.ConvertJsonUtil;
import com.cyvonia.cam.android.phone.subview.DateSelect;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销假新建单据
 * 
 */
public class ResumeWorkApplyActivity extends BaseWatcherActivity {
	/**
	 * Request code for the CC staff picker, matched in onActivityResult.
	 */
	public static final int ACTIVITY_FOR_RESULT_CCS = 0;// 抄送人查询返回
	public static final String TAG = "respone ResumeWorkApplyActivity";

	private RelativeLayout baffleLayout;

	private EditHistoryDB dbHelper;// 编辑框历史记录帮助类
	private ArrayList<String> historyList;// 申请理由历史记录

	private TextView actualToDateTv, actualToTimeTv;
	private ArrayAdapter<String> reasonAdapter;
	private InstantAutoComplete resumeReasonEd;

	private TextView oldFromTv, oldToTv, oldTotalDayTv, oldTotalHourTv, staffTv,
			oldTotalHourTipTv;
	private TextView resumeDateStartTv, resumeTimeStartTv, totalHourTv;
	private TextView submitTimeTv;
	private EditText totalDayEd, totalHourEd;
	private TextView ccsTv;
	private ArrayList<Staff> ccsChoiced = new ArrayList<Staff>();
	private RelativeLayout resumeListLay;
	private RelativeLayout extrainfoRow;
	private LinearLayout extrainfoLinearLay;

	private ArrayList<String> ccList;
	private Button submitBtn;

	/**
	 * -1 is the default when the extra is missing; initData then leaves the original-range text
	 * blank and does not prefill the resume dates.
	 */
	private long oldStartTime = -1;
	private long oldFinishTime = -1;
	private double oldTotalDays = 0;
	private float oldTotalHours = 0;
	private long createTime;
	private String staffName, leaveid, staffId, replaceMan;
	/**
	 * Minimum-unit extra that drives initView: 5 hides hour inputs and allows decimal days, 4
	 * hides hours and time-of-day, and any other value shows everything.
	 */
	private int cell = -1;

	private TextView routeDayOldTv, routeHourOldTv;
	private double routedays, routehours;
	private RelativeLayout routeLay, routeOldLay;
	private EditText routeDayEdt, routeHourEdt;

	private TextView replaceManTv, birthdateTv;
	private RelativeLayout replaceManLay, birthdateLay;
	private long birthdate;
	private ArrayList<LeaveExtraInfo> leaveExtralnfos;
	private String oldLeaveType, oldLeaveSubType;
	/**
	 * False only when cell is 4. It is passed to the date picker, and updateTimeDisplay uses it to
	 * pin the clock times to the original ones.
	 */
	private boolean isTimeViewVisible = true;
	/**
	 * When true, initData shows the row that links to the list of this leave's existing resume
	 * records.
	 */
	private boolean hasResume;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);

		// ADJUST_RESIZE lets the layout shrink above the soft keyboard so the lower inputs stay
		// reachable.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resume_apply);
		// History store for the current tenant. The reason suggestions read and write it under the
		// keys 11 and 1.
		dbHelper = CAMApp.getInstance().getHistoryDbHelper(
				CAMApp.getInstance().getTenant());
		Intent intent = getIntent();
		// All extras are read before initView and initData because both depend on them; for
		// example, cell decides which hour views initView hides.
		leaveid = intent.getStringExtra("leaveid");
		oldStartTime = intent.getLongExtra("starttime", -1);
		oldFinishTime = intent.getLongExtra("finishtime", -1);
		oldTotalDays = intent.getDoubleExtra("days", 0);
		oldTotalHours = intent.getFloatExtra("hours_f", 0);
		createTime = intent.getLongExtra("createtime", 0);
		// May be null when no CCs were sent, so every later use checks for null first.
		ccList = (ArrayList<String>) intent.getSerializableExtra("ccs");
		oldLeaveType = intent.getStringExtra("leavetype");
		staffId = intent.getStringExtra("staffid");
		staffName = intent.getStringExtra("staffname");
		routedays = intent.getDoubleExtra("routedays", 0);
		routehours = intent.getDoubleExtra("routehours", 0);
		cell = intent.getIntExtra("minunit", -1);
		replaceMan = intent.getStringExtra("replaceman");
		birthdate = intent.getLongExtra("birthdate", 0);
		leaveExtralnfos = (ArrayList<LeaveExtraInfo>) intent
				.getSerializableExtra("extralist");
		oldLeaveSubType = intent.getStringExtra("subtype");
		hasResume = intent.getBooleanExtra("hasResumeWork", false);
		// Order matters: initData writes into views that initView looks up, including
		// resumeListLay, which is assigned at the end of initView.
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		// 停止定位
		if (CAMApp.getInstance().getLocationClientInstance() != null) {
			CAMApp.getInstance().getLocationClientInstance().stop();
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ACTIVITY_FOR_RESULT_CCS:
			if (resultCode == RESULT_OK) {
				// Three outcomes: an empty new selection shows only the original CC names, or
				// blank if there are none; original plus new shows the combined names; only new
				// shows the new names.
				ccsChoiced = (ArrayList<Staff>) data
						.getSerializableExtra("newList");
				if (ccsChoiced == null || ccsChoiced.size() <= 0) {
					if (ccList != null && ccList.size() > 0) {
						ccsTv.setText(GetAttdsCCsUtil
								.getNameStringByIdList(ccList));
					} else {
						ccsTv.setText("");
					}
				} else if (ccList != null && ccList.size() > 0) {
					ccsTv.setText(ConvertJsonUtil.getNameStringByIDsAndStaffs(
							ccList, ccsChoiced));

				} else {
					ccsTv.setText(GetAttdsCCsUtil
							.getNameStringByArray(ccsChoiced));
				}
			}

			break;
		// 下一审批人
		case 368:
			if (resultCode == RESULT_OK) {

				// The overlay goes on before the resubmit, and resumeApplyHandler turns it off. If
				// the picker returns an empty "newList", a single "staff" extra is used instead.
				// days and hours are the values saved by the previous submitLeave call.
				Helper.waitingOn(baffleLayout);
				subNextauditors = (ArrayList<Staff>) data
						.getSerializableExtra("newList");
				if (subNextauditors == null || subNextauditors.size() == 0) {

					subNextauditors = new ArrayList<Staff>();
					Staff sta = (Staff) data.getSerializableExtra("staff");
					subNextauditors.add(sta);
				}
				submitLeave(days, hours);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initView() {
		LayoutProportion lp = CAMApp.getInstance().getProportion();
		// Full-screen overlay with a progress bar, added to baffleLayout and hidden at once;
		// waitingOn and waitingOff toggle it around requests.
		View baffleView = LayoutInflater.from(this).inflate(
				R.layout.baffle_plate, null);
		Helper.setProgressFor6((ProgressBar) baffleView
				.findViewById(R.id.progressBar1));
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.resume_apply_title);
		ImageView backImg = (ImageView) findViewById(R.id.resume_apply_back);
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.resume_apply_back_layout);
		RelativeLayout staffLayout = (RelativeLayout) findViewById(R.id.resume_apply_staff_layout);
		RelativeLayout oldStartLayout = (RelativeLayout) findViewById(R.id.resume_apply_old_from_layout);
		RelativeLayout oldEndLayout = (RelativeLayout) findViewById(R.id.resume_apply_old_to_layout);
		RelativeLayout oldTotalLayout = (RelativeLayout) findViewById(R.id.resume_apply_old_total_layout);
		RelativeLayout submitTimeLayout = (RelativeLayout) findViewById(R.id.resume_apply_submit_time_layout);
		RelativeLayout startLayout = (RelativeLayout) findViewById(R.id.resume_apply_start_layout);
		RelativeLayout ActualFinishLayout = (RelativeLayout) findViewById(R.id.actualToLay);
		RelativeLayout totalLayout = (RelativeLayout) findViewById(R.id.resume_apply_total_layout);
		LinearLayout totalLinearLayout = (LinearLayout) findViewById(R.id.resume_apply_total_linlay);
		RelativeLayout ccLayout = (RelativeLayout) findViewById(R.id.resume_apply_cc_layout);
		ImageView ccEnterImg = (ImageView) findViewById(R.id.resume_apply_cc_choose);
		ImageView staffEnterImg = (ImageView) findViewById(R.id.resume_apply_staff_enter);
		TextView applyReasonTv = (TextView) findViewById(R.id.resume_apply_reason_tip);
		extrainfoRow = (RelativeLayout) findViewById(R.id.extrainfoRow);
		extrainfoLinearLay = (LinearLayout) findViewById(R.id.extrainfoLinearLay);
		replaceManLay = (RelativeLayout) findViewById(R.id.replaceManLay);
		replaceManTv = (TextView) findViewById(R.id.replaceManTv);
		birthdateLay = (RelativeLayout) findViewById(R.id.birthdateLay);
		birthdateTv = (TextView) findViewById(R.id.birthdateTv);

		baffleLayout = (RelativeLayout) findViewById(R.id.resume_apply_baffle);
		baffleLayout.addView(baffleView);
		Helper.waitingOff(baffleLayout);

		resumeReasonEd = (InstantAutoComplete) findViewById(R.id.resume_apply_reason);
		initAdater();

		staffTv = (TextView) findViewById(R.id.resume_apply_staff);
		submitTimeTv = (TextView) findViewById(R.id.resume_apply_submit_time);
		totalDayEd = (EditText) findViewById(R.id.resume_apply_total_day);
		totalHourEd = (EditText) findViewById(R.id.resume_apply_total_hour);
		totalHourTv = (TextView) findViewById(R.id.resume_apply_totalhour_tip);

		ApplyUtil.setLeaveDayListener(totalDayEd, 3, 1);
		// Keeps hour input to at most one decimal place and below 24. A leading "." becomes "0.",
		// so "2.55" loses its last digit to become "2.5", and "25" becomes "2" with a toast.
		// Leading zeros are trimmed: "00" becomes "0" and "07" becomes "7". Each Editable edit
		// runs afterTextChanged again, so these rules apply one step at a time.
		totalHourEd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int posDot = s.toString().indexOf('.');
				if (posDot == 0) {
					s.insert(0, "0");
					posDot++;
				}
				if (posDot >= 0) {

					if (s.length() - posDot > 2) {
						s.delete(s.length() - 1, s.length());
					}
				}

				String str = s.toString();
				if (str.equals("")) {
					return;
				}
				// Empty text returns above, so the parse here always has something to read, and by
				// then the dot rules have already made "." parsable.
				if (Float.valueOf(str) >= 24) {
					s.delete(s.length() - 1, s.length());
					T.showShort(ResumeWorkApplyActivity.this,
							"不能超过24小时");
				}
				if (str.startsWith("00")) {
					s.delete(1, s.length());

				} else if (str.startsWith("0") && str.length() > 1
						&& str.indexOf(".") == -1) {
					s.delete(0, 1);
				}

			}
		});

		oldFromTv = (TextView) findViewById(R.id.resume_apply_old_from);
		oldToTv = (TextView) findViewById(R.id.resume_apply_old_to);
		oldTotalDayTv = (TextView) findViewById(R.id.resume_apply_old_total_day);
		oldTotalHourTv = (TextView) findViewById(R.id.resume_apply_old_total_hour);
		oldTotalHourTipTv = (TextView) findViewById(R.id.resume_apply_old_totalhour_tip);

		resumeDateStartTv = (TextView) findViewById(R.id.resume_apply_date_start);
		resumeTimeStartTv = (TextView) findViewById(R.id.resume_apply_time_start);
		actualToDateTv = (TextView) findViewById(R.id.actualToDateTv);
		actualToTimeTv = (TextView) findViewById(R.id.actualToTimeTv);

		ccsTv = (TextView) findViewById(R.id.resume_apply_cc);
		submitBtn = (Button) findViewById(R.id.resume_apply_submit);

		routeLay = (RelativeLayout) findViewById(R.id.routeLay);
		routeOldLay = (RelativeLayout) findViewById(R.id.routeOldLay);
		routeDayEdt = (EditText) findViewById(R.id.routeDayEdt);
		routeDayOldTv = (TextView) findViewById(R.id.routeDayOldTv);
		routeHourOldTv = (TextView) findViewById(R.id.routeHourOldTv);
		TextView routeHourOldTipTv = (TextView) findViewById(R.id.routeHourOldTipTv);

		routeHourEdt = (EditText) findViewById(R.id.routeHourEdt);
		TextView routeHourTipTv = (TextView) findViewById(R.id.routeHourTv);

		ApplyUtil.setLeaveDayListener(routeDayEdt, 3, 1);
		// Applies the same one-decimal, under-24 and leading-zero rules as the total-hour watcher,
		// here to the route-hour input.
		routeHourEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int posDot = s.toString().indexOf('.');
				if (posDot == 0) {
					s.insert(0, "0");
					posDot++;
				}
				if (posDot >= 0) {

					if (s.length() - posDot > 2) {
						s.delete(s.length() - 1, s.length());
					}
				}

				String str = s.toString();
				if (str.equals("")) {
					return;
				}
				if (Float.valueOf(str) >= 24) {
					s.delete(s.length() - 1, s.length());
					T.showShort(ResumeWorkApplyActivity.this,
							"不能超过24小时");
				}
				if (str.startsWith("00")) {
					s.delete(1, s.length());

				} else if (str.startsWith("0") && str.length() > 1
						&& str.indexOf(".") == -1) {
					s.delete(0, 1);
				}
			}
		});
		// Sizes come from the app-wide LayoutProportion so rows and buttons scale with the screen.
		Helper.setHeightAndWidth(backImg, lp.title_backH, lp.title_backW);
		Helper.setHeightAndWidth(ccEnterImg, lp.item_enter, lp.item_enter);
		Helper.setHeightAndWidth(staffEnterImg, lp.item_enter, lp.item_enter);
		Helper.setHeightAndWidth(submitBtn, lp.submitH, lp.submitW);

		titleLayout.getLayoutParams().height = lp.titleH;
		staffLayout.getLayoutParams().height = lp.tableRowH;
		oldStartLayout.getLayoutParams().height = lp.tableRowH;
		oldEndLayout.getLayoutParams().height = lp.tableRowH;
		oldTotalLayout.getLayoutParams().height = lp.tableRowH;
		submitTimeLayout.getLayoutParams().height = lp.tableRowH;
		startLayout.getLayoutParams().height = lp.tableRowH;
		ActualFinishLayout.getLayoutParams().height = lp.tableRowH;
		totalLayout.getLayoutParams().height = lp.tableRowH;
		totalLinearLayout.getLayoutParams().height = lp.tableRowH;

		routeLay.getLayoutParams().height = lp.tableRowH;
		routeOldLay.getLayoutParams().height = lp.tableRowH;

		ccLayout.getLayoutParams().height = lp.tableRowH;

		// Vertical padding that centres one line of text in a row. For example, tableRowH 100 and
		// text size 24 give 24 × 1.4166 ≈ 34, so the padding is (100 − 34) / 2 = 33.
		int edP = (int) ((lp.tableRowH - applyReasonTv.getTextSize() * 1.4166f) / 2);
		resumeReasonEd.setPadding(0, edP, 0, edP);
		applyReasonTv.setPadding(0, edP, 0, edP);
		replaceManLay.setPadding(0, edP, 0, edP);
		birthdateLay.setPadding(0, edP, 0, edP);

		long curTime = System.currentTimeMillis() + 1000 * 60;
		String curTimeStr = DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE
				.format(curTime);

		// true marks the resume-start row and false the actual-finish row; TimeChooseListener
		// sends the matching picker flag.
		startLayout.setOnClickListener(new TimeChooseListener(true));
		ActualFinishLayout.setOnClickListener(new TimeChooseListener(false));

		backLayout.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goback();
			}
		});

		submitBtn.setOnClickListener(new ResumeApplyOnClickListener());

		ccLayout.setOnClickListener(new CCsListener());
		resumeReasonEd.setOnClickListener(new ShowHistoryReasonListener());
		staffTv.setText(staffName);

		// The staff row opens the profile screen only when a staff id was passed; otherwise its
		// arrow is hidden and the row does nothing.
		if (!StringUtil.isEmpty(staffId)) {
			staffEnterImg.setVisibility(View.VISIBLE);
			staffLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ResumeWorkApplyActivity.this,
							ProfileEditingActivity.class);
					intent.putExtra("extra_staff_id",
							staffId);
					ResumeWorkApplyActivity.this.startActivity(intent);
					ResumeWorkApplyActivity.this.overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			});
		} else {
			staffEnterImg.setVisibility(View.INVISIBLE);
		}

		// Unit 5 means days only, with decimals: the hour inputs are hidden and the day fields
		// accept a decimal point.
		if (cell == 5) {
			totalDayEd.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			totalHourTv.setVisibility(View.INVISIBLE);
			totalHourEd.setVisibility(View.INVISIBLE);

			routeDayEdt.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			routeHourEdt.setVisibility(View.INVISIBLE);
			routeHourTipTv.setVisibility(View.INVISIBLE);

		} else if (cell == 4) {
			oldTotalHourTv.setVisibility(View.INVISIBLE);
			oldTotalHourTipTv.setVisibility(View.INVISIBLE);

			totalHourEd.setVisibility(View.INVISIBLE);
			totalHourTv.setVisibility(View.INVISIBLE);
			isTimeViewVisible = false;
			String startTimeStr = DateFormatUtil.LEAVE_TIME_FORMATE
					.format(new Date(oldStartTime));
			resumeTimeStartTv.setText(startTimeStr);
			resumeTimeStartTv.setVisibility(View.INVISIBLE);

			totalDayEd.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_TEXT_VARIATION_NORMAL);
			routeDayEdt.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_TEXT_VARIATION_NORMAL);

			routeHourEdt.setVisibility(View.INVISIBLE);
			routeHourTipTv.setVisibility(View.INVISIBLE);
			routeHourOldTipTv.setVisibility(View.INVISIBLE);

		} else {
			oldTotalHourTv.setVisibility(View.VISIBLE);
			oldTotalHourTipTv.setVisibility(View.VISIBLE);

			totalHourEd.setVisibility(View.VISIBLE);
			totalHourTv.setVisibility(View.VISIBLE);
			isTimeViewVisible = true;

			resumeTimeStartTv.setVisibility(View.VISIBLE);

			totalDayEd.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_TEXT_VARIATION_NORMAL);
			routeDayEdt.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_TEXT_VARIATION_NORMAL);

			routeHourTipTv.setVisibility(View.VISIBLE);
			routeHourEdt.setVisibility(View.VISIBLE);
			routeHourOldTipTv.setVisibility(View.VISIBLE);
		}
		resumeListLay = (RelativeLayout) findViewById(R.id.resumeListLay);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The hardware back key takes the same path as the title back button, so the slide-out
			// animation is kept.
			goback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initAdater() {
		// The adapter starts empty; ShowHistoryReasonListener fills it from the history store when
		// the field is tapped.
		ArrayList<String> list = new ArrayList<String>();
		reasonAdapter = new ArrayAdapter<String>(this,
				R.layout.edit_history_item, list);
		resumeReasonEd.setAdapter(reasonAdapter);

	}

	private void initData() {
		// The original start fills both the read-only row and the editable resume start, so the
		// new range defaults to the whole original leave.
		if (oldStartTime != -1) {
			String oldStartStr = DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE
					.format(oldStartTime);
			oldFromTv.setText(oldStartStr);

			String startDate = DateFormatUtil.LEAVE_DATE_FORMATE
					.format(new Date(oldStartTime));
			resumeDateStartTv.setText(startDate);

			String startTime = DateFormatUtil.LEAVE_TIME_FORMATE
					.format(new Date(oldStartTime));
			resumeTimeStartTv.setText(startTime);
		} else {
			oldFromTv.setText("");
		}
		// Likewise, the original finish prefills the actual-finish date and time.
		if (oldFinishTime != -1) {
			String oldFinishStr = DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE
					.format(oldFinishTime);
			oldToTv.setText(oldFinishStr);

			String actualDate = DateFormatUtil.LEAVE_DATE_FORMATE
					.format(new Date(oldFinishTime));
			actualToDateTv.setText(actualDate);

			String actualTime = DateFormatUtil.LEAVE_TIME_FORMATE
					.format(new Date(oldFinishTime));
			actualToTimeTv.setText(actualTime);

		} else {
			oldToTv.setText("");
		}
		// Drops trailing zeros from the day count: 1.5 stays "1.5", while 2.0 turns "2.0" into
		// "2." and then "2". A zero value shows "0".
		String oldTotalDayStr = "0";
		if (!Helper.isZero(oldTotalDays)) {
			oldTotalDayStr = String.valueOf(oldTotalDays);
			if (oldTotalDayStr.indexOf(".") > 0) {
				oldTotalDayStr = oldTotalDayStr.replaceAll("0+?$", "");
				oldTotalDayStr = oldTotalDayStr.replaceAll("[.]$", "");
			}
		}
		oldTotalDayTv.setText(oldTotalDayStr);
		String oldHourString = ConvertJsonUtil.getHourString(oldTotalHours);
		oldTotalHourTv.setText(oldHourString);
		// Route rows appear only if the original leave had route days or hours. The submit click
		// checks the same condition before reading the route inputs, so otherwise subRoutedays and
		// subRoutehours stay 0.
		if (routedays > 0 || routehours > 0) {
			String routeStr = "0";
			if (!Helper.isZero(routedays)) {
				routeStr = String.valueOf(routedays);
				if (routeStr.indexOf(".") > 0) {
					routeStr = routeStr.replaceAll("0+?$", "");
					routeStr = routeStr.replaceAll("[.]$", "");
				}
			}
			routeDayOldTv.setText(routeStr);

			String routeHourString = ConvertJsonUtil
					.getHourString((float) routehours);
			routeHourOldTv.setText(routeHourString);
		} else {
			routeLay.setVisibility(View.GONE);
			routeOldLay.setVisibility(View.GONE);
		}

		// A missing create time (default 0) leaves the submit-time row blank.
		if (createTime > 0) {
			String createTimeStr = DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE
					.format(new Date(createTime));
			submitTimeTv.setText(createTimeStr);
		} else {
			submitTimeTv.setText("");
		}

		if (ccList != null && ccList.size() > 0) {
			ccsTv.setText(GetAttdsCCsUtil.getNameStringByIdList(ccList));
		} else {
			ccsTv.setText("");
		}

		// The substitute and birth-date rows are hidden unless the extras carry values.
		if (TextUtils.isEmpty(replaceMan)) {
			replaceManLay.setVisibility(View.GONE);
		} else {
			replaceManLay.setVisibility(View.VISIBLE);
			replaceManTv.setText(replaceMan);
		}
		if (birthdate > 0) {
			birthdateLay.setVisibility(View.VISIBLE);
			birthdateTv.setText(CustfHelper.formatTime(birthdate, "yyyy-MM-dd"));
		} else {
			birthdateLay.setVisibility(View.GONE);
		}
		// Rebuilds the extra-info rows from scratch each time. Each row is a read-only title/value
		// pair; -2 is WRAP_CONTENT, with a 10 dp left margin on the title.
		extrainfoLinearLay.removeAllViews();
		if (null != leaveExtralnfos && leaveExtralnfos.size() > 0) {
			for (int i = 0; i < leaveExtralnfos.size(); i++) {
				View view = LayoutInflater.from(ResumeWorkApplyActivity.this)
						.inflate(R.layout.level_extrainfo_input, null);
				TextView extrainfoTv = (TextView) view
						.findViewById(R.id.extrainfoTv);
				extrainfoTv.setText(leaveExtralnfos.get(i).title);

				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						-2, -2);
				int leftMargin = DensityUtil.dip2px(
						ResumeWorkApplyActivity.this, 10);
				param.setMargins(leftMargin, 0, 0, 0);
				extrainfoTv.setLayoutParams(param);

				EditText extrainfoEdt = (EditText) view
						.findViewById(R.id.extrainfoEdt);
				extrainfoEdt.setText(leaveExtralnfos.get(i).value);
				extrainfoEdt.setEnabled(false);

				extrainfoLinearLay.addView(view);
			}
			extrainfoRow.setVisibility(View.VISIBLE);
		} else {
			extrainfoRow.setVisibility(View.GONE);
		}
		if (hasResume) {
			resumeListLay.setVisibility(View.VISIBLE);

			final ResumeWorkApplyActivity activity = this;
			// The list screen opens only when a leave id exists; "back" sets the label of the
			// list's back control.
			resumeListLay.setOnClickListener(v -> {
				if (!TextUtils.isEmpty(leaveid)) {
					Intent intent = new Intent(activity,
							ResumeWorkListActivity.class);
					intent.putExtra("leaveid", leaveid);
					intent.putExtra("back", "销假单");
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			});
		} else {
			resumeListLay.setVisibility(View.GONE);
		}
	}

	private class ShowHistoryReasonListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// An empty field reloads all stored reasons into a new adapter and opens the dropdown.
			// Otherwise the field's own actionFilter narrows the suggestions to the typed text.
			historyList = dbHelper.getHistroryRecode(11, 1);
			String apply_reason = resumeReasonEd.getText().toString();
			if (null == apply_reason || apply_reason.equals("")) {
				reasonAdapter = new ArrayAdapter<String>(
						ResumeWorkApplyActivity.this,
						R.layout.edit_history_item, historyList);
				resumeReasonEd.setAdapter(reasonAdapter);
				reasonAdapter.notifyDataSetChanged();
				resumeReasonEd.showDropDown();
			} else {
				resumeReasonEd.actionFilter();
			}
		}
	}

	private class ResumeApplyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// The reason is required. The real submission waits for the server's computed totals,
			// so this click only collects the route values and starts the compute request.
			if (StringUtil.isEmpty(resumeReasonEd.getText().toString())) {
				T.showShort(ResumeWorkApplyActivity.this, "销假理由不能为空");
				return;
			}

			// Date and time are joined with the same separator that buildResumeTimeObject and
			// submitLeave use before parsing.
			String startTimeStr = resumeDateStartTv.getText().toString()
					+ "　" + resumeTimeStartTv.getText().toString();
			long startTime = -1;
			try {
				startTime = DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.parse(
						startTimeStr).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}

			if (routedays > 0 || routehours > 0) {

				// Empty or non-numeric route input throws in Double.valueOf; the exception is
				// caught and the value stays 0.
				String routeDayStr = routeDayEdt.getText().toString();
				String routeHourStr = routeHourEdt.getText().toString();

				double routeDays = 0;
				double routeHours = 0;
				try {
					routeDays = Double.valueOf(routeDayStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					routeHours = Double.valueOf(routeHourStr);
				} catch (Exception e) {
					e.printStackTrace();
				}

				subRoutedays = routeDays;
				subRoutehours = routeHours;
			}

			Helper.waitingOn(baffleLayout);
			submitComputeResume();

		}
	}

	private void goback() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Blocks repeated picker opening: a click sets it false, and showSelectDateView restores it
	 * 500 ms after the dialog appears.
	 */
	private boolean click_able = true;

	private class TimeChooseListener implements View.OnClickListener {

		private boolean isStart = true;

		public TimeChooseListener(boolean isStart) {
			this.isStart = isStart;
		}

		@Override
		public void onClick(View view) {
			if (click_able) {
				try {
					// Hides the keyboard for each text input before the picker slides up; any
					// failure is ignored.
					Helper.hideInputMethod(ResumeWorkApplyActivity.this,
							resumeReasonEd);
					Helper.hideInputMethod(ResumeWorkApplyActivity.this,
							totalDayEd);
					Helper.hideInputMethod(ResumeWorkApplyActivity.this,
							totalHourEd);
				} catch (Throwable e) {
				}
				click_able = false;
				if (isStart) {
					Message message = new Message();
					message.what = SHOW_STARTDATEPICK;
					// Passes the currently shown date and time to the picker unless they are
					// exactly today at "09:00". In that case obj stays null and DateSelect uses
					// its own default.
					if (!DateFormatUtil.LEAVE_DATE_FORMATE.format(
							new Date(System.currentTimeMillis())).equals(
							resumeDateStartTv.getText().toString())
							|| !"09:00".equals(resumeTimeStartTv.getText()
									.toString())) {
						message.obj = resumeDateStartTv.getText().toString()
								+ resumeTimeStartTv.getText().toString();
					}
					dateandtimeHandler.sendMessage(message);
				} else {
					Message message = new Message();
					message.what = SHOW_ENDDATEPICK;
					if (!DateFormatUtil.LEAVE_DATE_FORMATE.format(
							new Date(System.currentTimeMillis())).equals(
							actualToDateTv.getText().toString())
							|| !"09:00".equals(actualToTimeTv.getText()
									.toString())) {
						message.obj = actualToDateTv.getText().toString()
								+ actualToTimeTv.getText().toString();
					}
					dateandtimeHandler.sendMessage(message);
				}
			}
		}
	}

	/**
	 * 显示选择开始日期时间按钮
	 */
	public static final int SHOW_STARTDATEPICK = 0;
	/**
	 * 显示选择结束日期时间按钮
	 */
	public static final int SHOW_ENDDATEPICK = 1;

	/**
	 * Opens the picker through a posted message rather than directly in the click handler; flag 0
	 * is the start row and 1 the finish row.
	 */
	Handler dateandtimeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SHOW_STARTDATEPICK:
				// 0: start date flag
				showSelectDateView(0, msg.obj,
						isTimeViewVisible);
				break;
			case SHOW_ENDDATEPICK:
				// 1: end date flag
				showSelectDateView(1, msg.obj,
						isTimeViewVisible);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 显示选择日期View
	 * 
	 * @param flag
	 *            日期标识符
	 * @param date
	 *            上次设置的日期
	 * @param isTimeViewVisble
	 *            是否显示时间
	 */
	private void showSelectDateView(int flag, Object date,
			boolean isTimeViewVisble) {
		// DateSelect reports the chosen value to dateHandler, using the flag given here as the
		// message code.
		Dialog dateDialog = new DateSelect(this, R.style.Dialog, dateHandler,
				flag, isTimeViewVisble);
		if (null != date) {
			((DateSelect) dateDialog).setLastSetDateTime((String) date);
		}

		Window window = dateDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.selectdatestyle);

		dateDialog.show();

		// The window attributes are set after show() to pin the dialog to the bottom at the full
		// display width.
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dateDialog.getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = display.getWidth();

		window.setAttributes(lp);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				click_able = true;
			}
		}, 500);
	}

	/**
	 * Formats the chosen value as "monthday HH:mm", zero-padding hour 7 and minute 5 to "07:05". A
	 * time outside the original leave range triggers a toast and leaves the display unchanged. If
	 * parsing fails, the exception is swallowed and the value is still shown.
	 */
	Handler dateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:// start date selected
				Bundle startBundle = (Bundle) msg.obj;
				String startTimeStr = startBundle.getString("monthday")
						+ " "
						+ (startBundle.getInt("hour") < 10 ? "0"
								+ startBundle.getInt("hour") : startBundle
								.getInt("hour"))
						+ ":"
						+ (startBundle.getInt("minute") < 10 ? "0"
								+ startBundle.getInt("minute") : startBundle
								.getInt("minute"));
				try {
					long startTime = DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE
							.parse(startTimeStr).getTime();

					if (startTime < oldStartTime || startTime > oldFinishTime) {
						T.show(ResumeWorkApplyActivity.this,
								"销假时间需在原请假时间范围内");

						return;
					}
				} catch (Exception e) {
				}

				// The same zero-padded time is rebuilt for the display; false marks the start row.
				updateDateDisplay(startBundle.getString("monthday"), false);
				updateTimeDisplay(new StringBuilder((startBundle.getInt("hour") < 10 ? "0"
						+ startBundle.getInt("hour") : startBundle.getInt("hour"))
						+ ":"
						+ (startBundle.getInt("minute") < 10 ? "0"
								+ startBundle.getInt("minute") : startBundle
								.getInt("minute"))), false);
				break;
			case 1:// end date selected
				Bundle endBundle = (Bundle) msg.obj;
				String endTimeStr = endBundle.getString("monthday")
						+ " "
						+ (endBundle.getInt("hour") < 10 ? "0"
								+ endBundle.getInt("hour") : endBundle
								.getInt("hour"))
						+ ":"
						+ (endBundle.getInt("minute") < 10 ? "0"
								+ endBundle.getInt("minute") : endBundle
								.getInt("minute"));
				try {
					long endTime = DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE
							.parse(endTimeStr).getTime();

					if (endTime < oldStartTime || endTime > oldFinishTime) {
						T.show(ResumeWorkApplyActivity.this,
								"销假时间需在原请假时间范围内");
						return;
					}
				} catch (Exception e) {
				}

				// true routes the date and time into the actual-finish row.
				updateDateDisplay(endBundle.getString("monthday"), true);
				updateTimeDisplay(new StringBuilder((endBundle.getInt("hour") < 10 ? "0"
						+ endBundle.getInt("hour") : endBundle.getInt("hour"))
						+ ":"
						+ (endBundle.getInt("minute") < 10 ? "0"
								+ endBundle.getInt("minute") : endBundle
								.getInt("minute"))), true);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Picks the start or finish date view by flag and shows the value in black.
	 */
	private void updateDateDisplay(String date, boolean isEndDate) {
		TextView resumeDateTv = null;
		if (isEndDate) {
			resumeDateTv = (TextView) this.actualToDateTv;
		} else {
			resumeDateTv = (TextView) this.resumeDateStartTv;
		}
		resumeDateTv.setTextColor(0xFF000000);
		resumeDateTv.setText(date);

	}

	/**
	 * Writes the chosen time to the start or finish view. When times are hidden (unit 4), it
	 * overwrites that with the original finish or start time and hides it again, so day-only leave
	 * keeps its original clock times.
	 */
	public void updateTimeDisplay(StringBuilder time, boolean isEndTime) {
		TextView timeTv = null;
		if (isEndTime) {
			timeTv = (TextView) this.actualToTimeTv;
		} else {
			timeTv = (TextView) this.resumeTimeStartTv;
		}
		timeTv.setTextColor(0xFF000000);
		timeTv.setText(time);

		if (!isTimeViewVisible) {
			String timeStr = DateFormatUtil.LEAVE_TIME_FORMATE
					.format(new Date(oldFinishTime));
			if (isEndTime) {
				actualToTimeTv.setText(timeStr);
				actualToTimeTv.setVisibility(View.INVISIBLE);
			} else {
				timeStr = DateFormatUtil.LEAVE_TIME_FORMATE
						.format(new Date(oldStartTime));
				resumeTimeStartTv.setText(timeStr);
				resumeTimeStartTv.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Builds the compute request from the displayed range, the typed totals (empty fields count as
	 * 0) and the route values saved by the submit click. Returns null after a toast if a date
	 * fails to parse or a JSON put fails.
	 */
	private JSONObject buildResumeTimeObject() {
		JSONObject object;
		try {
			object = new JSONObject();
			String startTimeStr = resumeDateStartTv.getText().toString()
					+ "　" + resumeTimeStartTv.getText().toString();
			String endTimeStr = actualToDateTv.getText().toString() + "　"
					+ actualToTimeTv.getText().toString();

			long startTime = DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE
					.parse(startTimeStr).getTime();

			long finishTime = DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE
					.parse(endTimeStr).getTime();

			object.put("starttime", startTime);
			object.put("finishtime", finishTime);

			String totalDayStr = totalDayEd.getText().toString();
			String totalHourStr = totalHourEd.getText().toString();

			double totalDays = 0;
			double totalHours = 0;
			totalDays = !StringUtil.isEmpty(totalDayStr) ? Double
					.valueOf(totalDayStr) : 0;
			totalHours = !StringUtil.isEmpty(totalHourStr) ? Double
					.valueOf(totalHourStr) : 0;

			object.put("routedays", subRoutedays);
			object.put("routehours", subRoutehours);
			object.put("days", totalDays);
			object.put("hours", totalHours);
			object.put("leavetype", oldLeaveType);
			object.put("subtype", oldLeaveSubType);

			object.put("id", leaveid);

			CAMLog.d("ResumeCompute", object.toString());

		} catch (ParseException e) {
			object = null;
			e.printStackTrace();
			T.showShort(this, "解析恢复上班时间失败");
		} catch (JSONException e) {
			object = null;
			e.printStackTrace();
			T.showShort(this, "构造失败");
		}

		return object;
	}

	/**
	 * Next auditors picked after a 368 reply; resumeApplyHandler clears them when a submission
	 * fails.
	 */
	private ArrayList<Staff> subNextauditors;
	/**
	 * Route days and hours read from the inputs on submit, or 0 when the original leave had no
	 * route time.
	 */
	private double subRoutedays, subRoutehours;

	private void submitComputeResume() {
		// DoComputeResume reports back to result4submit, where code 50 opens the confirmation
		// dialog.
		HttpJson postJson = HttpJson.create(buildResumeTimeObject(),
				CAMApp.getInstance().getRequestUrl()
						.req(RequestURL.Path.ResumeCompute));

		Helper.waitingOn(baffleLayout);
		new DoComputeResume(this, result4submit, null)
				.execute(new HttpJson[] { postJson });
	}

	/**
	 * Last totals passed to submitLeave, kept so the auditor result in onActivityResult can
	 * resubmit with the same values.
	 */
	private float days, hours;

	private void submitLeave(float days, float hours) {
		// Saved before any checks, so a later auditor-driven resubmission reuses these totals.
		this.days = days;
		this.hours = hours;
		if (!StringUtil.isEmpty(leaveid)) {
			try {
				String startTimeStr = resumeDateStartTv.getText().toString()
						+ "　" + resumeTimeStartTv.getText().toString();
				String endTimeStr = actualToDateTv.getText().toString() + "　"
						+ actualToTimeTv.getText().toString();
				long startTime = DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE
						.parse(startTimeStr).getTime();

				long finishTime = DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE
						.parse(endTimeStr).getTime();

				// The CC array merges the original ids with newly chosen staff. Replies go to
				// resumeApplyHandler: 0 success, 2 failure, 368 auditor needed.
				RequestLeave.postResumeApply(this, resumeApplyHandler, leaveid,
						startTime, finishTime, days, hours, resumeReasonEd
								.getText().toString(), ConvertJsonUtil
								.getAddCCsArray(ccList, ccsChoiced),
						subNextauditors, subRoutedays, subRoutehours);
			} catch (ParseException e) {
				e.printStackTrace();
				T.showShort(this, "解析恢复上班时间失败");
			}

		} else {
			// Without a leave id nothing is sent; the overlay is removed and a toast is shown.
			Helper.waitingOff(baffleLayout);
			T.showShort(this, "leaveid为空");
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler resumeApplyHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Runs for every reply code, so the overlay never stays up after a response.
			Helper.waitingOff(baffleLayout);
			switch (msg.what) {
			case 0:
				// Saves the trimmed reason under the same keys (11, 1) the suggestion dropdown
				// reads, then returns RESULT_OK with the leave id and closes.
				String applyReason = resumeReasonEd.getText().toString().trim();
				if (!StringUtil.isEmpty(applyReason)) {
					dbHelper.replace(applyReason, 11, 1);
				}

				T.showShort(CAMApp.getInstance(), "销假成功");

				Intent it = new Intent();
				it.putExtra("leaveid", leaveid);
				setResult(RESULT_OK, it);
				goback();
				break;
			case 2:
				// Chosen auditors are cleared so the next attempt starts a fresh selection; the
				// server message is shown if there is one.
				if (subNextauditors != null) {
					subNextauditors.clear();
				}
				T.showShort(CAMApp.getInstance(),
						msg.obj == null ? "销假失败" : "销假失败:\n" + (String) msg.obj);
				break;
			case 368:
				// 提示去选择下一审批人
				final Bundle data = new Bundle(msg.getData());
				final CustomDialog mDialog = new CustomDialog(ResumeWorkApplyActivity.this);
				mDialog.setCanceledOnTouchOutside(true);
				mDialog.setTitle("提示");
				mDialog.setMessage("\n去选择下一审批人员\n");
				mDialog.setCancelable(false);
				mDialog.setPositiveButton(R.string.dialog_ok, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ArrayList<Staff> nextAuditors = (ArrayList<Staff>) data
								.getSerializable("auditors");
						int type = data.getInt("stafftype");
						boolean isSingleSelect = data.getBoolean(
								"issingleselect");
						Intent it = new Intent();
						// TYPE_ALL opens the general staff picker (type 1 single, 0 multiple).
						// Other types pick from the given candidates. Either way the result
						// returns to onActivityResult with request code 368.
						if (type == NodeBean.TYPE_ALL) {
							it.setClass(ResumeWorkApplyActivity.this,
									SelectStaffActivity.class);
							if (isSingleSelect) {
								it.putExtra("type", 1);
							} else {
								it.putExtra("type", 0);
							}
						} else {

							it.setClass(ResumeWorkApplyActivity.this,
									SelectAuditorActivity.class);
							it.putExtra("extra_ids", nextAuditors);
							it.putExtra("extra_isradio", isSingleSelect);
						}
						startActivityForResult(it, 368);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
						mDialog.dismiss();
					}
				});
				mDialog.setNegativeButton(R.string.dialog_negative,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mDialog.dismiss();

							}
						});
				mDialog.showDialog();

				break;

			default:
				break;
			}
			return true;
		}
	});

	private class CCsListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(ResumeWorkApplyActivity.this,
					SelectStaffActivity.class);
			// The CC picker receives the original CCs as staff objects and any current choices, so
			// it can show both.
			if (ccList != null && ccList.size() > 0) {
				intent.putExtra("oldList",
						ConvertJsonUtil.getStaffListByIdList(ccList));
			}
			if (ccsChoiced != null && ccsChoiced.size() > 0) {
				intent.putExtra("newList", ccsChoiced);
			}

			startActivityForResult(intent, ACTIVITY_FOR_RESULT_CCS);

			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		}
	}

	@SuppressLint("HandlerLeak")
	private Handler result4submit = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Reply codes from DoComputeResume: 50 carries a LeavePeriodResult for confirmation,
			// while 901 and 2 carry a message. The overlay is cleared for every code.
			if (msg.what == 0) {
				T.showShort(CAMApp.getInstance(), "销假单提交成功");
			} else if (msg.what == 50) {// 销假单时间计算成功
				LeavePeriodResult lpr = (LeavePeriodResult) msg.obj;
				showConfirmResumeTimeDialog(lpr);
			} else if (msg.what == 901) {
				String prove = (String) msg.obj;
				Toast.makeText(CAMApp.getInstance(), prove, Toast.LENGTH_LONG)
						.show();
			} else if (msg.what == 2) {
				String prove = (String) msg.obj;
				Toast.makeText(CAMApp.getInstance(), "销假单提交失败\n" + prove,
						Toast.LENGTH_SHORT).show();
			}
			Helper.waitingOff(baffleLayout);
		};
	};

	private void showConfirmResumeTimeDialog(final LeavePeriodResult lpr) {
		final CustomDialog mDialog = new CustomDialog(this);
		mDialog.setCancelable(false);

		RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(
				this).inflate(R.layout.dialog_message, null);
		TextView dialog_message_Tv = (TextView) relativeLayout
				.findViewById(R.id.dialog_message);
		dialog_message_Tv.setTextColor(getResources().getColor(
				R.color.dialog_text_color));
		TextView dialog_prompt_Tv = (TextView) relativeLayout
				.findViewById(R.id.dialog_prompt);
		String startTimeStr = resumeDateStartTv.getText().toString() + "　"
				+ resumeTimeStartTv.getText().toString();
		String endTimeStr = actualToDateTv.getText().toString() + "　"
				+ actualToTimeTv.getText().toString();
		// Server times take priority; a zero or negative time falls back to the displayed strings.
		if (lpr.getStartTime() > 0) {
			startTimeStr = DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE
					.format(lpr.getStartTime());
		}
		if (lpr.getEndTime() > 0) {
			endTimeStr = DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE
					.format(lpr.getEndTime());
		}

		StringBuffer sb = new StringBuffer();
		sb.append("现请假从：");
		sb.append(startTimeStr);
		sb.append("\n到　　　：");
		sb.append(endTimeStr);
		sb.append("\n实际请假：");

		// Days are trimmed like initData (2.0 becomes "2"). "0小时" appears only when both days and
		// hours are zero, so the line is never empty.
		if (!Helper.isZero(lpr.getDays())) {
			String daysS = String.valueOf(lpr.getDays());
			if (daysS.indexOf(".") > 0) {
				daysS = daysS.replaceAll("0+?$", "");
				daysS = daysS.replaceAll("[.]$", "");
			}
			sb.append(daysS);
			sb.append("天");
		}

		if (!Helper.isZero(lpr.getHours())) {
			String hoursString = ConvertJsonUtil.getHourString(lpr.getHours());
			sb.append(hoursString);
			sb.append("小时");
		} else if (Helper.isZero(lpr.getDays())) {
			sb.append("0小时");
		}
		dialog_message_Tv.setText(sb);
		StringBuffer tipsb = new StringBuffer();
		if (lpr.getTimeexception() != null
				&& !lpr.getTimeexception().equals("")) {
			String timeError = lpr.getTimeexception();
			tipsb.append("提醒：\n" + timeError);
		}
		if (lpr.getProveTip() != null
				&& lpr.getProveTip().trim().length() != 0) {
			// With both tips present, the first tip is numbered. Index 3 is the newline after the
			// three-character heading, so the text becomes heading, "\n1." + time error, then
			// "\n2." + prove tip.
			if (tipsb.toString().length() > 0) {
				tipsb.replace(3, 4, "\n1.");
				tipsb.append("\n2.");
			}
			tipsb.append(lpr.getProveTip());
		}
		if (tipsb.toString().length() > 0) {
			dialog_prompt_Tv.setVisibility(View.VISIBLE);
			dialog_prompt_Tv.setText(tipsb.toString());
		}

		mDialog.setTitle("请核对销假单").setView(relativeLayout)
				.setNegativeButton(R.string.check_leave_cancel, new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mDialog.dismiss();
					}
				});
		// The submit button is added only when there is no prove tip; otherwise the dialog offers
		// just cancel.
		if (lpr.getProveTip() == null
				|| lpr.getProveTip().trim().length() == 0) {
			mDialog.setPositiveButton(R.string.submit, new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mDialog.dismiss();
					Helper.waitingOn(baffleLayout);
					// Submits with the server-computed days and hours, not the values typed into
					// the total fields.
					submitLeave(lpr.getDays(), lpr.getHours());
				}
			});
		}

		mDialog.showDialog();
	}

}
