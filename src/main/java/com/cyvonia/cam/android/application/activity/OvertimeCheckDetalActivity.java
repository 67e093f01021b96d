/*
 * Shows one overtime check record passed in through the launching intent and lets the user approve
 * it with an entered real-hours value, or hand it to a rejection screen. onCreate reads the intent
 * extras, then binds views, sizes them from the shared LayoutProportion, wires the listeners and
 * fills the fields from the bean, in that order. Approval runs OvertimeCheckRejectTask, whose
 * outcome comes back through auditHandler. A receiver listening on the audit broadcast action also
 * closes this screen. Both paths hand the bean back to the caller under the "checkbean" result
 * extra.
 */
package com.cyvonia.cam.android.application.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.application.bean.OvertimeCheckBean;
import com.cyvonia.cam.android.application.task.OvertimeCheckRejectTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.Date;

import org.json.JSONArray;

public class OvertimeCheckDetalActivity extends BaseWatcherActivity {
	private CAMApp app;
	private LayoutProportion lp;
	private RelativeLayout titleLay;
	private RelativeLayout gobacklay;
	private ImageView gobackImg;
	private TextView gobackText;
	private TextView titleTv;
	private RelativeLayout topRigthLay;

	private RelativeLayout stateLay;
	private RelativeLayout creatorLay;
	private RelativeLayout typeLay;
	private RelativeLayout startTimeLay;
	private RelativeLayout finishTimeLay;
	private RelativeLayout applyHourLay;
	private RelativeLayout checkinLay;
	private RelativeLayout checkOutLay;
	private RelativeLayout realHourLay;
	private RelativeLayout resultLay;
	private RelativeLayout rejectLay;
	private RelativeLayout bafflerLay;
	private ProgressBar proBar;
	private RelativeLayout btnLay;

	private TextView stateTv;
	private TextView creatorTv;
	private TextView typeTv;
	private TextView startTimeTv;
	private TextView finishTimeTv;
	private TextView applyHourTv;
	private TextView checkInTv;
	private TextView checkOutTv;
	private EditText realHourEdit;
	private TextView resultTv;
	private TextView rejectTv;
	private View rejectLine;
	private Button agreeBtn;
	private Button rejectBtn;

	/**
	 * Set from the "from_check" extra, false by default; it only decides whether an unconfirmed
	 * record shows the approve and reject buttons.
	 */
	private boolean formCheck;
	private int function;
	private OvertimeCheckBean bean;
	private String backStr;
	
	/**
	 * Maximum digits allowed after the decimal point in the real-hours field. The watcher also
	 * caps entries without a point at DECIMAL_DIGITS + 2 = 3 characters.
	 */
	private static final int DECIMAL_DIGITS = 1;
	private String emptyText = "";
	private RejectReceiver receiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_overtimer_check_detail);

		app = CAMApp.getInstance();
		lp = app.getProportion();

		// Extras are read before initView because initView uses backStr for the back label.
		backStr = getIntent().getStringExtra("back");
		bean = (OvertimeCheckBean) getIntent().getSerializableExtra(
				"overtime_check");
		formCheck = getIntent().getBooleanExtra("from_check", false);
		function = getIntent().getIntExtra("function", -1);

		// initView must run first, because initParam, initEvent and initValue all dereference the
		// view fields it assigns.
		initView();
		initParam();
		initEvent();
		initValue();

	}

	private void initEvent() {
		gobacklay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
		});
		topRigthLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(OvertimeCheckDetalActivity.this,
						OvertineCheckListActivity.class);
				intent.putExtra("staffname", bean.getStaffName());
				intent.putExtra("extraworkid", bean.getId());
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		agreeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing is sent when no record was passed in.
				if (bean == null)
					return;
				String s = realHourEdit.getText().toString();
				// An empty hours field shows a toast and stops, so the task never runs without a
				// value.
				if (s == null || s.equals("")) {
					Toast.makeText(OvertimeCheckDetalActivity.this,
							"必须填写计几个工", 1).show();
					return;
				}
				// The overlay blocks further taps while the request runs; auditHandler hides it
				// again for every message it gets.
				bafflerLay.setVisibility(View.VISIBLE);
				// The task takes an array of ids; here it holds only this record's id.
				JSONArray checkIds = new JSONArray();
				try {
					checkIds.put(bean.getId());
				} catch (Exception e) {

				}
				OvertimeCheckRejectTask task = new OvertimeCheckRejectTask(
						OvertimeCheckDetalActivity.this, auditHandler, null);
				// The entered text goes to the task as typed, already trimmed to its limits by the
				// watcher below.
				task.agree(s, checkIds);
			}
		});
		rejectBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(OvertimeCheckDetalActivity.this,
						OvertimeCheckRejectActivity.class);
				intent.putExtra("checkbean", bean);
				// The reject screen receives "function" only when the caller supplied one, so -1
				// is never forwarded.
				if (function!=-1) {
					intent.putExtra("function", function);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		realHourEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Trims excess fraction digits. For "2.35", the index of the point is 1, so 4 - 1
				// - 1 = 2 > 1, and the text becomes subSequence(0, 3) = "2.3".
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > DECIMAL_DIGITS ) {
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + DECIMAL_DIGITS + 1);
						// setText fires this watcher again with the shorter text; that nested pass
						// finds nothing more to trim.
						realHourEdit.setText(s);
						realHourEdit.setSelection(s.length());
					}
				}
				// With no point, indexOf returns -1, so the left side is just the length. "1234"
				// gives 4 > 3 and is cut to "123". With a point, the step above already keeps this
				// false.
				if ((s.length() - 1 - s.toString().indexOf(".")) > (DECIMAL_DIGITS+2)) {
					s = s.toString().subSequence(0,  DECIMAL_DIGITS+2);
					realHourEdit.setText(s);
					realHourEdit.setSelection(s.length());
				}
				// A lone "." becomes "0.", with the cursor placed after both characters.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					realHourEdit.setText(s);
					realHourEdit.setSelection(2);
				}
				// Blocks leading zeros: "05" has a second character that is not a point, so it is
				// reset to "0", while "0.5" passes.
				if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						realHourEdit.setText(s.subSequence(0, 1));
						realHourEdit.setSelection(1);
						return;
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void initValue() {
		if (bean != null) {
			titleTv.setText(bean.getStaffName());
			// State 1 is the only case that can enable editing and show the buttons, and only when
			// the screen was opened with from_check. Other values not listed leave the label and
			// field as the layout defines them.
			switch (bean.getState()) {
			case 1:
				stateTv.setText("未确认");
				if (formCheck) {
					btnLay.setVisibility(View.VISIBLE);
					realHourEdit.setEnabled(true);
				}
				break;
			case 2:
				stateTv.setText("已确认");
				realHourEdit.setEnabled(false);
				break;
			case 3:
				stateTv.setText("已作废");
				realHourEdit.setEnabled(false);
				break;
			default:
				break;
			}
			creatorTv.setText(bean.getProposerName());
			typeTv.setText(bean.getType());
			startTimeTv
					.setText(DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE
							.format(new Date(bean.getStarTime())));
			finishTimeTv.setText(DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE
					.format(new Date(bean.getFinishTime())));
			applyHourTv.setText(bean.getApplyHour()+"小时");
			// A time of 0 or less counts as no check-in and shows a placeholder instead of a
			// formatted date.
			if (bean.getCheckInTime() > 0) {
				checkInTv
						.setText(DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE
								.format(new Date(bean.getCheckInTime())));
			} else {
				checkInTv.setText("无");
			}
			if (bean.getCheckOutTime() > 0) {
				checkOutTv
						.setText(DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE
								.format(new Date(bean.getCheckOutTime())));
			} else {
				checkOutTv.setText("无");
			}
			realHourEdit.setText(bean.getRealHour());
			realHourEdit.setSelection(realHourEdit.length());
			resultTv.setText(bean.getResult());
			rejectTv.setText(bean.getReason());
			// The reject row and its divider appear only when the record carries a non-empty
			// reason.
			if (!StringUtil.isEmpty(bean.getReason())) {
				rejectLay.setVisibility(View.VISIBLE);
				rejectLine.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
		protected void onResume() {
			// The null check keeps repeated resumes from registering a second receiver; the same
			// instance stays registered until onDestroy.
			if (receiver == null) {
				IntentFilter filter = new IntentFilter(
						"overtime_check_audit_filter");
				receiver = new RejectReceiver();
				// From Android 13, registerReceiver needs an export flag; NOT_EXPORTED limits
				// delivery to broadcasts from this app.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					registerReceiver(receiver, filter);
				}
			}
			super.onResume();
		}@Override
			protected void onDestroy() {
				// Unregisters only if onResume created the receiver.
				if (receiver != null) {
					unregisterReceiver(receiver);
				}
				super.onDestroy();
			}

	private void initParam() {
		// Every detail row gets the same height from the proportion object, so the table lines up
		// on any screen size.
		titleLay.getLayoutParams().height = lp.titleH;
		stateLay.getLayoutParams().height = lp.tableRowH;
		creatorLay.getLayoutParams().height = lp.tableRowH;
		typeLay.getLayoutParams().height = lp.tableRowH;
		startTimeLay.getLayoutParams().height = lp.tableRowH;
		finishTimeLay.getLayoutParams().height = lp.tableRowH;
		applyHourLay.getLayoutParams().height = lp.tableRowH;
		checkinLay.getLayoutParams().height = lp.tableRowH;
		checkOutLay.getLayoutParams().height = lp.tableRowH;
		realHourLay.getLayoutParams().height = lp.tableRowH;
		resultLay.getLayoutParams().height = lp.tableRowH;
		rejectLay.getLayoutParams().height = lp.tableRowH;

		Helper.setHeightAndWidth(gobackImg, lp.title_backH, lp.title_backW);

		agreeBtn.getLayoutParams().width = lp.submitW;
		agreeBtn.getLayoutParams().height = lp.submitH;
		rejectBtn.getLayoutParams().width = lp.submitW;
		rejectBtn.getLayoutParams().height = lp.submitH;
		// Sizes are fractions of the layout width: at layoutW = 1080, the hours field is at least
		// 108 px wide and the title at most 540 px.
		realHourEdit.setMinimumWidth((int) (lp.layoutW * 0.1));
		titleTv.setMaxWidth((int) (lp.layoutW * 0.5));
	}

	private void initView() {
		titleLay = (RelativeLayout) findViewById(R.id.overtimer_check_top);
		gobacklay = (RelativeLayout) findViewById(R.id.overtimer_check_goback);
		gobackImg = (ImageView) findViewById(R.id.overtimer_check_goback_icon);
		gobackText = (TextView) findViewById(R.id.overtimer_check_goback_text);
		titleTv = (TextView) findViewById(R.id.overtimer_check_title);
		topRigthLay = (RelativeLayout) findViewById(R.id.overtimer_check_top_rigth);

		stateLay = (RelativeLayout) findViewById(R.id.overtimer_check_state_lay);
		creatorLay = (RelativeLayout) findViewById(R.id.overtimer_check_creator_lay);
		typeLay = (RelativeLayout) findViewById(R.id.overtimer_check_type_lay);
		startTimeLay = (RelativeLayout) findViewById(R.id.overtimer_check_starttime_lay);
		finishTimeLay = (RelativeLayout) findViewById(R.id.overtimer_check_finishtime_lay);
		applyHourLay = (RelativeLayout) findViewById(R.id.overtimer_check_applyhour_lay);
		checkinLay = (RelativeLayout) findViewById(R.id.overtimer_checkin_lay);
		checkOutLay = (RelativeLayout) findViewById(R.id.overtimer_checkout_lay);
		realHourLay = (RelativeLayout) findViewById(R.id.overtimer_check_realhour_lay);
		resultLay = (RelativeLayout) findViewById(R.id.overtimer_check_result_lay);
		rejectLay = (RelativeLayout) findViewById(R.id.overtimer_check_reject_lay);
		bafflerLay = (RelativeLayout) findViewById(R.id.overtimer_check_baffle_layer);
		proBar = (ProgressBar) findViewById(R.id.overtimer_check_baffle_progress);
		btnLay = (RelativeLayout) findViewById(R.id.overtimer_check_btn);

		stateTv = (TextView) findViewById(R.id.overtimer_check_state_state_tv);
		creatorTv = (TextView) findViewById(R.id.overtimer_check_creator_tv);
		typeTv = (TextView) findViewById(R.id.overtimer_check_type_tv);
		startTimeTv = (TextView) findViewById(R.id.overtimer_check_starttime_tv);
		finishTimeTv = (TextView) findViewById(R.id.overtimer_check_finishtime_tv);
		applyHourTv = (TextView) findViewById(R.id.overtimer_check_applyhour_tv);
		checkInTv = (TextView) findViewById(R.id.overtimer_checkin_tv);
		checkOutTv = (TextView) findViewById(R.id.overtimer_checkout_tv);
		realHourEdit = (EditText) findViewById(R.id.overtimer_check_realhour_edt);
		resultTv = (TextView) findViewById(R.id.overtimer_check_result_tv);
		rejectTv = (TextView) findViewById(R.id.overtimer_check_reject_tv);
		rejectLine = (View) findViewById(R.id.overtimer_check_reject_line);
		agreeBtn = (Button) findViewById(R.id.overtimer_check_agree_btn);
		rejectBtn = (Button) findViewById(R.id.overtimer_check_reject_btn);

		Helper.setProgressFor6(proBar);

		// Uses the caller-supplied back label when one was given, otherwise a default label.
		if (!StringUtil.isEmpty(backStr)) {
			gobackText.setText(backStr);
		} else {
			gobackText.setText("返回");
		}
		
		
	}
	/**
	 * Receives the approval task's result. what 0 means success; what 1 carries an error message
	 * in obj.
	 */
	Handler auditHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Marks the local copy as confirmed (state 2) before it is returned, so the caller
				// sees the new state without reloading.
				bean.setState(2);
				if (function!=-1) {
					Intent i = new Intent(
							"upload_todo_list_filter");
					i.putExtra("function", function);
					i.putExtra("id", bean.getId());
					sendBroadcast(i);
				}
				Intent intent = new Intent();
				intent.putExtra("checkbean", bean);
				setResult(RESULT_OK, intent);
				Toast.makeText(OvertimeCheckDetalActivity.this, "审批成功", 1).show();
				finish();
				break;
			// The screen stays open on failure, so the user can retry once the overlay is hidden.
			case 1:
				String fail = (String) msg.obj;
				Toast.makeText(OvertimeCheckDetalActivity.this, fail, 1).show();
				break;
			default:
				break;
			}
			// Runs for every message, including unknown codes, so the blocking overlay never stays
			// up after a reply.
			bafflerLay.setVisibility(View.GONE);
			super.handleMessage(msg);
		};
	};
	/**
	 * Copies the "checkbean" extra of the broadcast into this activity's result and finishes, so
	 * the caller receives that bean instead of the one shown here.
	 */
	private class RejectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			OvertimeCheckBean checkbean = (OvertimeCheckBean) intent
					.getSerializableExtra("checkbean");
			Intent intentback = new Intent();
			intentback.putExtra("checkbean", checkbean);
			OvertimeCheckDetalActivity.this.setResult(RESULT_OK, intentback);
			finish();
		}
	}
}
