/*
 * A RelativeLayout that inflates a scrollable detail form for one ProjectWork record, fills it
 * from that record and wires its click actions. The constructor and setPush run initView first
 * (find every view, then size rows and buttons from LayoutProportion) and, when a record is
 * present, initValue and then initEvent, which both read the views that initView has found. The
 * field from picks the layout: 2 shows the staff row, the confirmed-hours row and the approve,
 * reject and cancel buttons, while any other value shows editable hours, remark, content and
 * onsite rows with a submit button. Submit and approve send JSON POSTs through task objects, and
 * the replies arrive at submitHandler or auditHandler, which hide the activity's baffle overlay
 * and, on success, finish the host activity with the updated record. The hour picker dialog
 * reports back through hourHandler, which uses select to decide which hours field gets the value.
 */
package com.cyvonia.cam.android.project.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.subview.HoursSelect;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.project.activity.CheckedLocationActivity;
import com.cyvonia.cam.android.project.activity.ProjectDetailActivity;
import com.cyvonia.cam.android.project.activity.ProjectRejectActivity;
import com.cyvonia.cam.android.project.activity.ProjectWorkDetailActivity;
import com.cyvonia.cam.android.project.activity.SelectContentActivity;
import com.cyvonia.cam.android.project.bean.ProjContent;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.project.bean.Record;
import com.cyvonia.cam.android.project.task.AlterProjectWorkTask;
import com.cyvonia.cam.android.project.task.ProjectAutitTask;
import com.cyvonia.cam.android.project.utils.ProjectUtils;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectWorkDetailBody extends RelativeLayout {
	private Context mContext;
	private ProjectWorkDetailActivity mActivity;
	private ProjectWork work;
	private CAMApp app;
	private RequestURL res;
	private LayoutProportion proportion;
	/**
	 * Set to 0 by the hours row and to 1 by the confirmed-hours row just before the picker opens;
	 * hourHandler reads it when the picked value comes back.
	 */
	private int select; // 1是确认时长
	/**
	 * A value of 2 switches initValue, initOnsiteView and both hour-row listeners to the
	 * confirm/audit layout; any other value gives the editable layout.
	 */
	private int from;
	/**
	 * Confirmed hours read when approve is pressed, kept so auditHandler can store the same value
	 * on work once the server accepts.
	 */
	private String realHours;

	/**
	 * Taken from work in initValue; each entry fills the check-in or check-out row.
	 */
	private ArrayList<Record> recordList;
	private EditText remarkEdit;
	private RelativeLayout remarkLay, stateLay, staffLay, projectNameLay,
			hoursLay, contentLay, reasonLay, checkInLay, checkOutLay,
			auditBtnLay, btnLay, missionLay, progressLay,affirmHoursLay, onsiteLay;
	private ImageView nameEnter, contentEnter, checkInEnter, checkOutEnter;
	private TextView stateTv, nameTv, staffTv, hourEdit, affrimHourEdit,
			reasonTv, checkInTv, checkOutTv, contentTv, nameTitle, reasonTitle,
			missionTv, progressTv, missionTitle, checkInTitle, checkOutTitle,
			contentTitle;
	private View reasonLine, affrimHourLine, contentLine, staffLine,
			onsiteLine, missionLine, progressLine;
	private Button submintBtn, agressBtn, rejectBtn, cancellationBtn;
	private CheckBox onsiteYesCb, onsiteNoCb;
	private ProgressBar progressBar;

	private ScrollView bodyLay;

	/**
	 * The context must be a ProjectWorkDetailActivity, because it is cast to one here. With a null
	 * work only the empty layout is built, and setPush can fill it later.
	 */
	public ProjectWorkDetailBody(Context context, CAMApp app,
			ProjectWork work, int from) {
		super(context);
		this.mContext = context;
		this.mActivity = ((ProjectWorkDetailActivity) context);
		this.app = app;
		this.from = from;
		res = app.getRequestUrl();
		proportion = app.getProportion();
		this.work = work;
		initView();
		if (work != null) {
			initValue();
			initEvent();
		}
	}

	/**
	 * Must run before initValue and initEvent, which use every field assigned here; initProportion
	 * is called last because it sizes the views found here.
	 */
	private void initView() {
		bodyLay = (ScrollView) LayoutInflater.from(mContext).inflate(
				R.layout.project_work_detail_view, null);
		addView(bodyLay);
		stateLay = (RelativeLayout) bodyLay
				.findViewById(R.id.project_state_lay);
		staffLay = (RelativeLayout) bodyLay
				.findViewById(R.id.project_staff_lay);
		projectNameLay = (RelativeLayout) bodyLay
				.findViewById(R.id.project_name_lay);
		missionLay = (RelativeLayout) bodyLay
				.findViewById(R.id.project_mission_lay);
		progressLay = (RelativeLayout) bodyLay.findViewById(R.id.progress_lay);
		hoursLay = (RelativeLayout) bodyLay.findViewById(R.id.project_hours_lay);
		onsiteLay = (RelativeLayout) bodyLay.findViewById(R.id.project_work_onsite_lay);
		contentLay = (RelativeLayout) bodyLay.findViewById(R.id.content_lay);
		affirmHoursLay = (RelativeLayout) bodyLay
				.findViewById(R.id.project_affirm_hours_lay);
		checkInLay = (RelativeLayout) bodyLay
				.findViewById(R.id.project_chcekin_lay);
		checkOutLay = (RelativeLayout) bodyLay
				.findViewById(R.id.project_chcekout_lay);
		reasonLay = (RelativeLayout) bodyLay
				.findViewById(R.id.project_reject_lay);
		remarkLay = (RelativeLayout) bodyLay
				.findViewById(R.id.project_remark_lay);
		nameEnter = (ImageView) bodyLay.findViewById(R.id.name_enter_icon);
		checkInEnter = (ImageView) bodyLay
				.findViewById(R.id.checkin_enter_icon);
		checkOutEnter = (ImageView) bodyLay
				.findViewById(R.id.checkout_enter_icon);
		contentEnter = (ImageView) bodyLay.findViewById(R.id.content_enter_icon);
		auditBtnLay = (RelativeLayout) bodyLay.findViewById(R.id.audit_btn);
		btnLay = (RelativeLayout) bodyLay.findViewById(R.id.project_btn_lay);

		stateTv = (TextView) bodyLay.findViewById(R.id.project_state_text);
		staffTv = (TextView) bodyLay.findViewById(R.id.project_staff_text);
		nameTv = (TextView) bodyLay.findViewById(R.id.name_text);
		reasonTv = (TextView) bodyLay.findViewById(R.id.reject_text);
		checkInTv = (TextView) bodyLay.findViewById(R.id.checkin_detail_text);
		checkOutTv = (TextView) bodyLay.findViewById(R.id.checkout_detail_text);

		contentTv = (TextView) bodyLay.findViewById(R.id.content_text);
		hourEdit = (TextView) bodyLay.findViewById(R.id.hours_edit);
		affrimHourEdit = (TextView) bodyLay
				.findViewById(R.id.affirm_hours_edit);
		nameTitle = (TextView) bodyLay.findViewById(R.id.project_name_title);
		reasonTitle = (TextView) bodyLay.findViewById(R.id.project_reject_text);
		missionTv = (TextView) bodyLay.findViewById(R.id.mission_text);
		missionTitle = (TextView) bodyLay.findViewById(R.id.mission_title);
		progressTv = (TextView) bodyLay.findViewById(R.id.progress_tv);
		checkInTitle = (TextView) bodyLay
				.findViewById(R.id.project_checkin_text);
		checkOutTitle = (TextView) bodyLay
				.findViewById(R.id.project_checkout_text);
		contentTitle = (TextView) bodyLay.findViewById(R.id.content_title);
		onsiteYesCb = (CheckBox) bodyLay.findViewById(R.id.project_work_onsite_yes_cb);
		onsiteNoCb = (CheckBox) bodyLay.findViewById(R.id.project_work_onsite_no_cb);

		remarkEdit = (EditText) bodyLay.findViewById(R.id.project_remark_edit);

		reasonLine = bodyLay.findViewById(R.id.reason_line);
		staffLine = bodyLay.findViewById(R.id.blow_staff_line);
		affrimHourLine = bodyLay.findViewById(R.id.affirm_hours_line);
		contentLine = bodyLay.findViewById(R.id.content_line);
		onsiteLine = bodyLay.findViewById(R.id.project_work_onsite_line);
		missionLine = bodyLay.findViewById(R.id.mission_line);
		progressLine = bodyLay.findViewById(R.id.progress_line);

		submintBtn = (Button) bodyLay.findViewById(R.id.project_submit_btn);
		agressBtn = (Button) bodyLay.findViewById(R.id.project_agree_btn);
		rejectBtn = (Button) bodyLay.findViewById(R.id.project_reject_btn);
		cancellationBtn = (Button) bodyLay.findViewById(R.id.project_cancellation_btn);
		progressBar = (ProgressBar) bodyLay.findViewById(R.id.progress_bar);

		initProportion();
	}

	/**
	 * setOnClickListener keeps only one listener per view, so a second call through setPush
	 * replaces these listeners rather than adding more.
	 */
	private void initEvent()
	{
		// The two onsite boxes act as an exclusive pair, but clicking the checked box unchecks it,
		// so both may end up unchecked and getSelectedOnsite then returns null.
		onsiteYesCb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onsiteYesCb.isChecked()) {
					onsiteNoCb.setChecked(false);
				}
			}
		});
		onsiteNoCb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onsiteNoCb.isChecked()) {
					onsiteYesCb.setChecked(false);
				}
			}
		});
		projectNameLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(mContext, ProjectDetailActivity.class);
				intent.putExtra("projectid", work.getProject().getId());
				if(mContext instanceof ProjectWorkDetailActivity){
					((ProjectWorkDetailActivity)mContext).startActivity(intent);
					((ProjectWorkDetailActivity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		contentLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(work.getProject()!=null)
				{
					Intent intent = new Intent();
					intent.setClass(mContext, SelectContentActivity.class);
					intent.putExtra("projectid", work.getProject().getId());
					// The picked content comes back to the activity under request code 103;
					// setContnt is the method here that applies a ProjContent to this view.
					mActivity.startActivityForResult(intent,103);
					mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else{
					T.show(mActivity, "请选择项目");
				}
			}
		});
		submintBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isEmpty()) {
					return;
				}
				((ProjectWorkDetailActivity)mActivity).baffleLayer.setVisibility(View.VISIBLE);
				String hourString = hourEdit.getText().toString().trim();
				String remarkString = remarkEdit.getText().toString().trim();
				// The local record is updated before the request, so hours and realHours both take
				// the entered value, and the object returned on success carries what was sent.
				work.setHours(hourString);
				work.setRealHours(hourString);
				work.setRemark(remarkString);
				if(CAMApp.getProCheckNeedOnsite())//显示现场勾选项的用户
					work.setOnsite(getSelectedOnsite());

				AlterProjectWorkTask task = new AlterProjectWorkTask(mContext,
						submitHandler, null, work.getProject().getId());
				HttpPost post = new HttpPost(
						res.req(RequestURL.Path.AlterProjectWork));
				JSONObject jObject = new JSONObject();
				try {
					jObject.put("id", work.getId());
					// contentid is sent only when content selection is on, the same flag that
					// shows the content row in the editable layout.
					if (CAMApp.isSelectContent) {
						jObject.put("contentid", work.getContentId());
					}
					jObject.put("hours", hourString);
					jObject.put("remark", remarkString);
					// Adds onsite only when the onsite flag is on and a box is checked; otherwise
					// the key is left out.
					putOnsite(jObject);
					post.setEntity(new StringEntity(jObject.toString(),
							"utf-8"));
					task.execute(new HttpJson(post));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		agressBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result is set to canceled first, so the activity reports canceled unless
				// auditHandler later replaces it with RESULT_OK after a successful approve.
				mActivity.setResult(Activity.RESULT_CANCELED);
				((ProjectWorkDetailActivity)mActivity).baffleLayer.setVisibility(View.VISIBLE);
				// The audit request takes an array of ids; this screen always sends a
				// single-element array holding this record's id.
				JSONArray workids = new JSONArray();
				workids.put(work.getId());
				ProjectAutitTask task = new ProjectAutitTask(mContext,
						auditHandler, null);
				HttpPost post = new HttpPost(
						res.req(RequestURL.Path.ProjectAudit));
				JSONObject jObject = new JSONObject();
				try {
					// Action 1 approves; the confirmed hours come from the confirmed-hours field
					// as currently shown.
					jObject.put("action", 1);
					jObject.put("ids", workids);
					realHours = affrimHourEdit.getText().toString();
					jObject.put("hours", realHours);

					post.setEntity(new StringEntity(jObject.toString(),
							"utf-8"));
					task.execute(new HttpJson(post));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		rejectBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result code 1 is set before the reject screen opens, so it is what the caller
				// gets when this activity ends.
				mActivity.setResult(1);
				Intent intent = new Intent();
				intent.setClass(mContext, ProjectRejectActivity.class);
				// The function extra is forwarded only when the activity has one, that is, when
				// getFunction is not -1.
				if (mActivity.getFunction() != -1) {
					intent.putExtra("function", mActivity.getFunction());
				}
				intent.putExtra("projectWork", work);
				mActivity.startActivity(intent);
				mActivity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		hoursLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The submitter's hours can be changed only outside mode 2, before expiry, and
				// while the state is neither 1 nor 3.
				if (from == 2 || work.isExceedTime()
						|| work.getState() == 1
						|| work.getState() == 3) {
					return;
				}
				select = 0;
				showSelectDateView(hourEdit.getText().toString());
			}
		});
		affirmHoursLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirmed hours can be changed only in mode 2, before expiry, while the state is
				// 0.
				if (from != 2 || work.isExceedTime()
						|| work.getState() != 0) {
					return;
				}
				select = 1;
				showSelectDateView(affrimHourEdit.getText().toString());
			}
		});
		cancellationBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, ProjectRejectActivity.class);
				intent.putExtra("projectWork", work);
				// The same reject screen is opened with action 3 for cancellation, unlike
				// rejectBtn, which sends no action and sets no result.
				intent.putExtra("action", 3);
				mActivity.startActivity(intent);
				mActivity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
	}

	/**
	 * Replaces the shown record and refills the form; a null record leaves the previous contents
	 * and listeners in place.
	 */
	public void setPush(ProjectWork work) {
		this.work = work;
		if (work != null) {
			initValue();
			initEvent();
		}
	}

	/**
	 * Returns true when the hours are missing or not positive and shows a toast saying so; false
	 * means submit may go on. For example "0" returns true with a toast, while "1.5" returns
	 * false. The field is a TextView set from work.getHours and hourHandler, and
	 * Double.parseDouble throws NumberFormatException on text that is not a number.
	 */
	protected boolean isEmpty()
	{
		boolean flag = true;
		String hour = hourEdit.getText().toString();
		if (hour != null && !hour.equals("")) {
			if (Double.parseDouble(hour) <= 0)
			{
				Toast.makeText(mContext, "工作时长必须大于0", Toast.LENGTH_LONG).show();
			}
			else
			{
				flag = false;
			}
		} else {
			Toast.makeText(mContext, "请填写工作时长", Toast.LENGTH_LONG).show();
		}
		return flag;
	}

	/**
	 * Fills every row from work and then, depending on from, state, expiry and permissions,
	 * chooses which rows and buttons are visible and how tall the button area is. States 0 to 3
	 * each get a label; any other state leaves the label unchanged.
	 */
	private void initValue() {
		switch (work.getState()) {
		case 0:
			if (work.isExceedTime()) {
				stateTv.setText("未确认(过期)");
			} else {
				stateTv.setText("未确认");
			}
			break;
		case 1:
			stateTv.setText("已确认");
			break;
		case 2:
			stateTv.setText("已驳回");
			break;
		case 3:
			stateTv.setText("已作废");
			break;

		default:
			break;
		}

		initOnsiteView();

		Project project = work.getProject();
		// A confidential project shows only its code, or a placeholder when no code is set.
		// Otherwise the name is shown, followed by the code in grey when one exists.
		final boolean hasProCode = !StringUtil.isEmpty(project.getCode());
		if(project.isConfidential){
			String code = hasProCode ? project.getCode() : "暂未设置项目编号";
			nameTv.setText(code);
		}else if(hasProCode){
			// The separator is one full-width space, so the code starts at name length plus 1. For
			// example, name "Alpha" and code "P01" give a 9-character string, and the grey span
			// covers indexes 6 to 9, which is "P01".
			String proName = project.getName() + "　" + project.getCode();
			int proCodeIndex = project.getName().length() + 1;
			SpannableString sp = new SpannableString(proName);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xff999999);
			sp.setSpan(colorSpan, proCodeIndex, proName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			nameTv.setText(sp);
		}else{
			nameTv.setText(project.getName());
		}

		hourEdit.setText(work.getHours());
		recordList = work.getRecordList();
		// Each record fills the check-in row (type 0) or the check-out row (any other type). If
		// several records share a type, the last one in the list wins. A record without a
		// location shows an empty address, as RecordOnclick also allows.
		if (recordList != null && recordList.size() > 0) {
			for (int i = 0; i < recordList.size(); i++) {
				Record record = recordList.get(i);
				if (record.getCheckType() == 0) {
					String addressString = TimeUtil.getFriendlyChatTime(
							record.getCheckTime(), true)
							+ "在"
							+ (record.getLocation() != null ? record.getLocation().getAddress() : "") + "签到";
					checkInTv.setText(addressString);
					checkInLay.setOnClickListener(new RecordOnclick(record));
					checkInEnter.setVisibility(View.VISIBLE);
				} else {
					String addressString = TimeUtil.getFriendlyChatTime(
							record.getCheckTime(), true)
							+ "在"
							+ (record.getLocation() != null ? record.getLocation().getAddress() : "") + "签退";
					checkOutTv.setText(addressString);
					checkOutLay.setOnClickListener(new RecordOnclick(record));
					checkOutEnter.setVisibility(View.VISIBLE);
				}
			}
		}

		// When both a reject reason and an invalid reason exist, the invalid reason is written
		// last and wins, and the row title changes to the cancellation label.
		if (work.getReject() != null && !work.getReject().equals("")) {
			reasonTv.setText(work.getReject());
			reasonLay.setVisibility(View.VISIBLE);
			reasonLine.setVisibility(View.VISIBLE);
		}
		if (work.getInvalidReason() != null
				&& !work.getInvalidReason().equals("")) {
			reasonTv.setText(work.getInvalidReason());
			reasonLay.setVisibility(View.VISIBLE);
			reasonLine.setVisibility(View.VISIBLE);
			reasonTitle.setText(getResources().getString(
					R.string.cancellation_reason));
		}

		if (work.getRemark() != null && !work.getRemark().equals("")) {
			remarkEdit.setText(work.getRemark());
		} else {
			remarkEdit.setHint("无");
		}
		// The progress value is shown both as text with a percent sign and on the progress bar.
		if(!StringUtil.isEmpty(work.missionTitle)){ //已关联任务
			missionTv.setText(work.missionTitle);
			progressTv.setText(work.missionProgress+"%");
			progressBar.setProgress(work.missionProgress);
			showMission();
		}

		// Mode 2: remark is read-only, the staff row is shown, and content appears read-only only
		// when the record has some.
		if (from == 2) {
			remarkEdit.setEnabled(false);
			staffLay.setVisibility(View.VISIBLE);
			staffLine.setVisibility(View.VISIBLE);
			if(!StringUtil.isEmpty(work.getContent())){
				contentLay.setVisibility(View.VISIBLE);
				contentLine.setVisibility(View.VISIBLE);
				contentEnter.setVisibility(View.GONE);
				contentTv.setText(work.getContent());
				contentLay.setEnabled(false);
			}else{
				contentLay.setVisibility(View.GONE);
				contentLine.setVisibility(View.GONE);
			}
			// State 0 shows the confirmed hours. Before expiry, users who can audit get the
			// approve/reject pair and a button area 4 submit-heights tall; after expiry they get
			// only the cancel button in 3 submit-heights.
			if (work.getState() == 0) {
				affirmHoursLay.setVisibility(View.VISIBLE);
				affrimHourLine.setVisibility(View.VISIBLE);
				affrimHourEdit.setText(work.getRealHours());
				if (!work.isExceedTime()) {
					if (work.isCanAudit()) {
						auditBtnLay.setVisibility(View.VISIBLE);
						btnLay.getLayoutParams().height = proportion.submitH * 4;
					}
				} else {
					if (work.isCanAudit()) {
						cancellationBtn.setVisibility(View.VISIBLE);
						btnLay.getLayoutParams().height = proportion.submitH * 3;
					}
				}
				submintBtn.setVisibility(View.GONE);
			} else if (work.getState() == 1) {
				affirmHoursLay.setVisibility(View.VISIBLE);
				affrimHourLine.setVisibility(View.VISIBLE);
				affrimHourEdit.setText(work.getRealHours());
				if (work.isCanAudit()) {
					cancellationBtn.setVisibility(View.VISIBLE);
					btnLay.getLayoutParams().height = proportion.submitH * 3;
				}
				auditBtnLay.setVisibility(View.GONE);
				submintBtn.setVisibility(View.GONE);
			} else {
				btnLay.setVisibility(View.GONE);
			}

			if (work.getStaffName() != null && !work.getStaffName().equals("")) {
				staffTv.setText(work.getStaffName());
			}
		} else {
			if (work.isExceedTime()
					|| work.getState() == 1) {
				remarkEdit.setEnabled(false);
			}
			if(work.getState() == 1){
				affirmHoursLay.setVisibility(View.VISIBLE);
				affrimHourLine.setVisibility(View.VISIBLE);
				affrimHourEdit.setText(work.getRealHours());
			}
			// Unconfirmed or rejected records can be resubmitted only before expiry; then the
			// content row is shown with its picker arrow when content selection is on.
			if (work.getState() == 0
					|| work.getState() == 2) {
				auditBtnLay.setVisibility(View.GONE);
				if(work.isExceedTime()){
					submintBtn.setVisibility(View.GONE);
				}else{
					submintBtn.setVisibility(View.VISIBLE);
					if(CAMApp.isSelectContent) {
						contentLay.setVisibility(View.VISIBLE);
						contentLine.setVisibility(View.VISIBLE);
						contentEnter.setVisibility(View.VISIBLE);
						contentTv.setText(work.getContent());
					}else{
						contentLay.setVisibility(View.GONE);
						contentLine.setVisibility(View.GONE);
					}
				}
				btnLay.getLayoutParams().height = proportion.submitH * 3;
			}else{
				if(!StringUtil.isEmpty(work.getContent())) {
					contentLay.setVisibility(View.VISIBLE);
					contentLine.setVisibility(View.VISIBLE);
					contentEnter.setVisibility(View.GONE);
					contentTv.setText(work.getContent());
					contentLay.setEnabled(false);
				}else{
					contentLay.setVisibility(View.GONE);
					contentLine.setVisibility(View.GONE);
				}
				btnLay.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Sets the visibility, checked state and enabled state of the onsite pair. For example, with
	 * from 1, state 0, not expired, no saved value and the onsite flag on, isEnable is true,
	 * defaultYes is false and isShow is true, so an editable row appears with both boxes
	 * unchecked. In mode 2 with no saved value, isShow is false and the row is hidden.
	 */
	private void initOnsiteView(){
		Boolean onsiteData = work.getOnsite();

		boolean isEnable = from != 2 &&
				(!work.isExceedTime() && (work.getState() != 1)
						&& (work.getState() != 3));

		boolean defaultYes = (from != 2) &&
				(work.isExceedTime() || (work.getState() == 1));

		boolean isShow = (onsiteData != null) ||
				(from != 2 && CAMApp.getProCheckNeedOnsite() && !defaultYes);

		onsiteLay.setVisibility(isShow ? View.VISIBLE : View.GONE);
		onsiteLine.setVisibility(isShow ? View.VISIBLE : View.GONE);
		// A null saved value leaves both boxes unchecked.
		onsiteYesCb.setChecked((onsiteData != null) && onsiteData);
		onsiteNoCb.setChecked((onsiteData != null) && !onsiteData);
		onsiteYesCb.setEnabled(isEnable);
		onsiteNoCb.setEnabled(isEnable);
	}

	/**
	 * Tri-state reading of the pair: true for yes, false for no, null when neither box is checked.
	 */
	private Boolean getSelectedOnsite(){
		if(onsiteYesCb.isChecked()){
			return true;
		}else if(onsiteNoCb.isChecked()){
			return false;
		}else{
			return null;
		}
	}

	/**
	 * Leaving the key out when nothing is chosen or the flag is off means the request carries no
	 * onsite value at all, rather than false.
	 */
	private void putOnsite(JSONObject jObject) throws Exception {
		if(CAMApp.getProCheckNeedOnsite()) {
			//显示现场勾选项的用户
			Boolean onsiteData = getSelectedOnsite();
			if (onsiteData != null) {
				jObject.put("onsite", onsiteData.booleanValue());
			}
		}
	}

	private void showMission() {
		missionLay.setVisibility(View.VISIBLE);
		progressLay.setVisibility(View.VISIBLE);
		missionLine.setVisibility(View.VISIBLE);
		progressLine.setVisibility(View.VISIBLE);
	}

	Handler auditHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 確認返回
				if (mActivity.getFunction() != -1) {
					Intent intent = new Intent("upload_todo_list_filter");
					intent.putExtra("function", mActivity.getFunction());
					intent.putExtra("id", work.getId());
					mActivity.sendBroadcast(intent);
				}
				work.setState(1);
				work.setRealHours(realHours);
				Intent intent = new Intent();
				intent.putExtra("projectWork", work);
				mActivity.setResult(Activity.RESULT_OK, intent);
				mActivity.finish();
				mActivity.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				Toast.makeText(mContext, "审批成功", Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_LONG)
						.show();
				break;
			}
			((ProjectWorkDetailActivity)mActivity).baffleLayer.setVisibility(View.GONE);
			super.handleMessage(msg);
		}

	};

	/**
	 * On what 0 the updated record is returned with RESULT_OK and the activity finishes; what 1
	 * shows msg.obj, which must be a String, as a toast. The overlay is hidden afterwards in
	 * either case.
	 */
	Handler submitHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				Intent intent = new Intent();
				intent.putExtra("projectWork", work);
				if (mContext instanceof ProjectWorkDetailActivity) {
					((ProjectWorkDetailActivity) mContext).setResult(Activity.RESULT_OK,
							intent);
					((ProjectWorkDetailActivity) mContext).finish();
				}
				Toast.makeText(mContext, "修改成功", Toast.LENGTH_LONG).show();

				break;
			case 1:
				Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_LONG)
						.show();
				break;
			}
			super.handleMessage(msg);
			((ProjectWorkDetailActivity)mActivity).baffleLayer.setVisibility(View.GONE);
		}

	};

	/**
	 * msg.obj must be a Bundle holding the picked value under "hour"; it goes to the hours field
	 * when select is 0 and to the confirmed-hours field otherwise.
	 */
	Handler hourHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Bundle bundle = (Bundle) msg.obj;
			String hour = bundle.getString("hour");

			if (select == 0) {
				hourEdit.setText(hour);
			} else {
				affrimHourEdit.setText(hour);
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Opens a new HoursSelect dialog at the bottom of the screen, stretched to the full display
	 * width, and seeds it with the current value when there is one.
	 */
	public void showSelectDateView(String hour) {
		Dialog mDateTimePicker = null;
		mDateTimePicker = new HoursSelect(mContext, R.style.Dialog, hourHandler);
		if (hour != null && !hour.equals("")) {
			// When ProjectUtils.isNumeric accepts the text, ".0" is appended before it is handed
			// to the dialog, so an accepted "3" is passed as "3.0".
			if (ProjectUtils.isNumeric(hour)) {
				hour += ".0";
			}
			((HoursSelect) mDateTimePicker).setLastSetDateTime(hour);
		}

		Window window = mDateTimePicker.getWindow();
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.selectdatestyle); // 添加动画
		mDateTimePicker.show();
		// 得到对话框的窗口．
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// 设置对话框大小
		WindowManager.LayoutParams p = mDateTimePicker.getWindow().getAttributes(); // 获取对话框当前的参数值
		// The width is read from the default display and applied after show, so the dialog window
		// spans the screen.
		p.gravity = Gravity.BOTTOM;
		p.width = display.getWidth(); // 宽度为屏幕宽度
		window.setAttributes(p);

		new Handler().postDelayed(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
			}
		}, 500);

	}

	/**
	 * Stores both the id and the text of the chosen content on work, so the next submit sends the
	 * new contentid when content selection is on.
	 */
	public void setContnt(ProjContent content) {
		contentTv.setText(content.getContent());
		work.setContentId(content.getId());
		work.setContent(content.getContent());
	}

	/**
	 * Sizes the form from LayoutProportion. The state row gets a fixed height, the other rows get
	 * tableRowH as a minimum height, the buttons are submitW by submitH, the arrow icons are
	 * square at item_enter, and both hour fields are at least 8% of layoutW wide.
	 */
	private void initProportion() {
		stateLay.getLayoutParams().height = proportion.tableRowH;

		staffLay.setMinimumHeight(proportion.tableRowH);
		projectNameLay.setMinimumHeight(proportion.tableRowH);
		hoursLay.setMinimumHeight(proportion.tableRowH);
		affirmHoursLay.setMinimumHeight(proportion.tableRowH);
		reasonLay.setMinimumHeight(proportion.tableRowH);
		checkInLay.setMinimumHeight(proportion.tableRowH);
		checkOutLay.setMinimumHeight(proportion.tableRowH);
		contentLay.setMinimumHeight(proportion.tableRowH);
		onsiteLay.setMinimumHeight(proportion.tableRowH);
		progressLay.setMinimumHeight(proportion.tableRowH);
		remarkEdit.setMinimumHeight(proportion.tableRowH_Reason);

		agressBtn.getLayoutParams().height = proportion.submitH;
		agressBtn.getLayoutParams().width = proportion.submitW;
		rejectBtn.getLayoutParams().height = proportion.submitH;
		rejectBtn.getLayoutParams().width = proportion.submitW;
		submintBtn.getLayoutParams().height = proportion.submitH;
		submintBtn.getLayoutParams().width = proportion.submitW;
		cancellationBtn.getLayoutParams().height = proportion.submitH;
		cancellationBtn.getLayoutParams().width = proportion.submitW;

		nameEnter.getLayoutParams().height = proportion.item_enter;
		nameEnter.getLayoutParams().width = proportion.item_enter;

		checkInEnter.getLayoutParams().height = proportion.item_enter;
		checkInEnter.getLayoutParams().width = proportion.item_enter;
		checkOutEnter.getLayoutParams().height = proportion.item_enter;
		checkOutEnter.getLayoutParams().width = proportion.item_enter;
		contentEnter.getLayoutParams().height = proportion.item_enter;
		contentEnter.getLayoutParams().width = proportion.item_enter;

		affrimHourEdit.setMinimumWidth((int)(proportion.layoutW * 0.08));
		hourEdit.setMinimumWidth((int)(proportion.layoutW * 0.08));

		// Vertical padding that centres one line of text in a row, treating a line as 1.4166 times
		// the text size. For example, a tableRowH of 120 and a text size of 40 give (120 - 56.664)
		// / 2 = 31.668, cast to 31 pixels top and bottom.
		int heightPadding = (int) ((proportion.tableRowH - nameTv
				.getTextSize() * 1.4166f) / 2.0f);
		nameTv.setPadding(0, heightPadding, 0, heightPadding);
		nameTitle.setPadding(0, heightPadding, 0, heightPadding);
		missionTv.setPadding(0, heightPadding, 0, heightPadding);
		missionTitle.setPadding(0, heightPadding, 0, heightPadding);
		checkInTv.setPadding(0, heightPadding, 0, heightPadding);
		checkInTitle.setPadding(0, heightPadding, 0, heightPadding);
		contentTitle.setPadding(0, heightPadding, 0, heightPadding);
		checkOutTv.setPadding(0, heightPadding, 0, heightPadding);
		checkOutTitle.setPadding(0, heightPadding, 0, heightPadding);
		contentTv.setPadding(0, heightPadding, 0, heightPadding);

	}

	/**
	 * Opens the location screen for one check-in or check-out record; the record is attached only
	 * when it has a location, and the title extra is always sent.
	 */
	class RecordOnclick implements OnClickListener {
		Record record;

		public RecordOnclick(Record record) {
			this.record = record;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(mContext, CheckedLocationActivity.class);
			intent.putExtra("title", "打卡位置");
			if (record.getLocation() != null) {
				intent.putExtra("record", record);
			}
			mActivity.startActivity(intent);
			mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
}
