/*
 * Collects a short audit opinion for one leave request and posts it, with the chosen action,
 * through RequestLeave.postAuditAction. onCreate reads the intent extras before inflating the
 * layout, and initView then sets up a 30-character counter, a dropdown of earlier reasons kept in
 * EditHistoryDB, and a submit button. Submitting shows a waiting overlay and hands the reply to
 * submitHandler. On success it saves the text to history, can broadcast a list refresh, returns
 * RESULT_OK with the audit identifiers and closes the page.
 */
package com.cyvonia.cam.android.phone.activity.leave;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.db.EditHistoryDB;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.leave.http.RequestLeave;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class RejectLeaveActivity extends BaseWatcherActivity {
	private InstantAutoComplete contentText = null;
	private TextView backTv = null;
	private TextView titleTv;
	/**
	 * 最大汉子字数
	 */
	public static final int MAX_FONT_NUM = 30;

	private TextView numTipText = null;
	private RelativeLayout baffleLayout;
	private String auditid;
	private int auditPosition;
	private int action;
	private int function;
	private String backText;
	private EditHistoryDB dbHelper;
	private ArrayList<String> historyList;
	private ArrayAdapter<String> reasonAdapter;
	/**
	 * Built when the activity is constructed, so it posts to that thread's looper; its only use is
	 * delaying the first history dropdown.
	 */
	private android.os.Handler delayShowHistoryHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		CAMApp app = CAMApp.getInstance();
		dbHelper = app.getHistoryDbHelper(app.getTenant());
		auditid = getIntent().getStringExtra("auditid");
		auditPosition = getIntent().getIntExtra("audit_position", -1);
		backText = getIntent().getStringExtra("back_text");
		// A missing extra gives 2, the one action for which submitting requires a non-empty
		// reason.
		action = getIntent().getIntExtra("action",
				2);
		// -1 marks the extra as absent; it decides the back label and whether success sends a
		// broadcast.
		function = getIntent().getIntExtra("function", -1);
		setContentView(R.layout.activity_reject_leave_reason);
		initView();
	}

	private void initView() {
		LayoutProportion proportion = CAMApp.getInstance().getProportion();
		LayoutInflater t_inflater = LayoutInflater.from(RejectLeaveActivity.this);
		View baffle = t_inflater.inflate(R.layout.baffle_plate, null);
		ProgressBar progressBar = (ProgressBar) baffle
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressBar);
		baffleLayout = (RelativeLayout) this
				.findViewById(R.id.reject_reason_baffle);
		baffleLayout.addView(baffle);
		// The overlay is attached and then hidden at once; it is shown again only while a submit
		// is in flight.
		Helper.waitingOff(baffleLayout);
		
		RelativeLayout layoutTitle = (RelativeLayout) findViewById(R.id.reject_reason_title);
		ImageView backIV = (ImageView) findViewById(R.id.reject_reason_back);
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.reject_reason_back_layout);
		RelativeLayout layoutEdit = (RelativeLayout) findViewById(R.id.reject_reason_edit_layout);
		backTv = (TextView) findViewById(R.id.reject_reason_back_tv);
		titleTv = (TextView) findViewById(R.id.reject_reason_title_text);
		if (function != -1) {
			backTv.setText("返回");
		} else {
			backTv.setText("请假单");
		}
		if (action == 1) {
			titleTv.setText("审批意见");
		}
		contentText = (InstantAutoComplete) this
				.findViewById(R.id.reject_reason_edittext);
		initAdater();
		numTipText = (TextView) this
				.findViewById(R.id.reject_reason_edit_numtip);

		Button button = (Button) findViewById(R.id.reject_reason_submit);
		numTipText.setText(String.valueOf(MAX_FONT_NUM));

		// Example: a screen height of 1920 and a title height of 160 give (1920 - 160) / 4 = 440
		// as the edit area's minimum height.
		int heightPadding = (DensityUtil.getScreenHeight(this)
				- proportion.titleH) / 4;
		layoutEdit.setMinimumHeight(heightPadding);
		EditWatcher editWatcher = new EditWatcher();
		contentText.addTextChangedListener(editWatcher);
		Helper.setHeightAndWidth(backIV, proportion.title_backH,
				proportion.title_backW);

		Helper.setHeightAndWidth(button, proportion.submitH, proportion.submitW);

		layoutTitle.getLayoutParams().height = proportion.titleH;
		// Runs after the default labels are set, so a non-empty back_text extra overrides them.
		showBackText();

		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goback();
			}
		});
		contentText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showHistoryReason();
			}
		});
		button.setOnClickListener(new SubmitListener());
		// Clearing the field fires EditWatcher, so the counter is reset through the same path as
		// typing.
		contentText.setText("");
		numTipText.setText(String.valueOf(MAX_FONT_NUM));
		// The first dropdown waits 500 ms, and any Throwable is swallowed so a failed popup cannot
		// crash the page.
		delayShowHistoryHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					showHistoryReason();
				} catch (Throwable e) {
				}
			}
		}, 500);
	}

	private class EditWatcher implements TextWatcher {
		private CharSequence temp;
		private int selectionStart;
		private int selectionEnd;

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			temp = arg0;
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void afterTextChanged(Editable arg0) {
			// Remaining characters, e.g. 30 - 12 = 18 shown after twelve characters.
			int number = MAX_FONT_NUM - arg0.length();
			numTipText.setText("" + number);
			selectionStart = contentText.getSelectionStart();
			selectionEnd = contentText.getSelectionEnd();
			// temp holds the full text captured in onTextChanged, so this checks the length after
			// the edit.
			if (temp.length() > MAX_FONT_NUM) {
				try {
					// Example: typing a 31st character at the end leaves the cursor at 31, so
					// delete(30, 31) removes that character and the cursor is put back at 30.
					// Editing the Editable here and calling setText both run this watcher again.
					arg0.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart - 1;
					contentText.setText(arg0);
					contentText.setSelection(tempSelection);
				} catch (Throwable t) {
				}
			}
		}
	}

	private class SubmitListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Without an audit id nothing is sent; only a toast is shown.
			if (!StringUtil.isEmpty(auditid)) {
				String info = contentText.getText().toString();
				if (action == 2
						&& StringUtil.isEmpty(info)) {
					T.showShort(RejectLeaveActivity.this, "驳回理由不能为空");
					return;
				}
				Helper.waitingOn(baffleLayout);
				RequestLeave.postAuditAction(RejectLeaveActivity.this,
						submitHandler, auditid, action, contentText.getText()
								.toString(), null, 0.0, 0.0);
			} else {
				T.showShort(RejectLeaveActivity.this, "leaveid为空");
			}
		}
	}

	private void initAdater() {
		// Starts empty; showHistoryReason replaces it with a history-backed adapter.
		reasonAdapter = new ArrayAdapter<String>(this,
				R.layout.edit_history_item, new ArrayList<String>());
		contentText.setAdapter(reasonAdapter);
	}

	private void showHistoryReason() {
		// Uses the same two keys that submitHandler passes to replace, so reasons saved after
		// success show up here.
		historyList = dbHelper.getHistroryRecode(9,
				1);
		String info = contentText.getText().toString();
		// With an empty field the whole history list is offered at once; otherwise the component's
		// own filtering is used.
		if (info == null || info.equals("")) {
			reasonAdapter = new ArrayAdapter<String>(this,
					R.layout.edit_history_item, historyList);
			contentText.setAdapter(reasonAdapter);
			reasonAdapter.notifyDataSetChanged();
			contentText.showDropDown();
		} else {
			contentText.actionFilter();
		}
	}

	private void showBackText() {
		if (!StringUtil.isEmpty(backText)) {
			backTv.setText(backText);
		}
	}

	/**
	 * 退回上一级页面
	 * 
	 */
	private void goback() {
		Helper.hideInputMethod(this, contentText);
		this.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The page is closed for the back key, and the event still goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
		}
		return super.onKeyDown(keyCode, event);
	}

	private Handler submitHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// The overlay is hidden before the result code is checked, so it also goes away on
			// failure.
			Helper.waitingOff(baffleLayout);
			// 0: submitted, 2: failed with a message in obj
			switch (msg.what) {
			case 0:
				if (contentText != null) {
					String text = contentText.getText().toString().trim();
					// The trimmed text is saved only when it is non-empty, so blank opinions never
					// enter the history.
					if (!StringUtil.isEmpty(text)) {
						dbHelper.replace(text, 9,
								1);
					}
				}
				if (function != -1) {
					Intent intent = new Intent(
							"upload_todo_list_filter");
					intent.putExtra("function", function);
					intent.putExtra("id", auditid);
					sendBroadcast(intent);
				}
				// The caller gets the list position, id and action back, so it can update the
				// matching row.
				Intent intent = new Intent();
				intent.putExtra("activity_result_type", 1);
				intent.putExtra("audit_position", auditPosition);
				intent.putExtra("auditid", auditid);
				intent.putExtra("action", action);
				setResult(Activity.RESULT_OK, intent);
				goback();
				break;
			case 2:
				// Failure only shows a toast when obj is a String; the page stays open so the user
				// can submit again.
				if (null != msg.obj && msg.obj instanceof String) {
					String errMsg = (String) msg.obj;
					T.showShort(CAMApp.getInstance(), "驳回请假单失败："
							+ "\n" + errMsg);
				}
			}
		};
	};

}
