package com.cyvonia.cam.android.phone.activity.leave;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.audit.AuditActionActivity;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import com.cyvonia.cam.android.phone.leave.http.RequestLeave;
import com.cyvonia.cam.android.phone.leave.util.ConvertJsonUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 请假单审批详情：审批人查看请假单，按单据带来的操作按钮审批（同意、驳回…）；抄送人只查看。
 * 调用方的 Intent 参数与销假单详情 ResumeWorkDetailActivity 相同。
 */
public class AuditDetailActivity extends BaseWatcherActivity {

	private RelativeLayout baffleLayout;
	private LinearLayout btnLayout;

	private String backText;
	private String leaveid;
	private String auditid;
	private String statusString;
	private String staffName;
	private String leaveType;
	private String leaveSubType;
	private String reason;
	private String timeexception;
	private long startTime;
	private long finishTime;
	private long createTime;
	private double totalDays;
	private float totalHours;
	private int auditPosition;
	private ArrayList<String> ccList;
	private ArrayList<String> nextAuditorList;
	private ArrayList<ActionBean> actionBeans;
	private ArrayList<Staff> ccsChoiced;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audit_detail);
		Intent intent = getIntent();
		backText = intent.getStringExtra("back_text");
		leaveid = intent.getStringExtra("leaveid");
		auditid = intent.getStringExtra("auditid");
		statusString = intent.getStringExtra("state_string");
		staffName = intent.getStringExtra("extra_staff_name");
		leaveType = intent.getStringExtra("leavetype");
		leaveSubType = intent.getStringExtra("subtype");
		reason = intent.getStringExtra("reason");
		timeexception = intent.getStringExtra("timeexception");
		startTime = intent.getLongExtra("starttime", -1);
		finishTime = intent.getLongExtra("finishtime", -1);
		createTime = intent.getLongExtra("createtime", 0);
		totalDays = intent.getDoubleExtra("days", 0);
		totalHours = intent.getFloatExtra("hours_f", 0f);
		auditPosition = intent.getIntExtra("audit_position", -1);
		ccList = (ArrayList<String>) intent.getSerializableExtra("extra_resume_ccs");
		nextAuditorList = (ArrayList<String>) intent.getSerializableExtra("nextauditors");
		actionBeans = (ArrayList<ActionBean>) intent.getSerializableExtra("actionlist");
		initView();
		showBill();
		// 推送、督办、流程中心打开时只带推送类型，单据按推送ID查询
		int pushType = intent.getIntExtra("pushType", -1);
		if (pushType != -1) {
			String pushLeaveId = CAMApp.getInstance().getPushid(pushType, true);
			if (!StringUtil.isEmpty(pushLeaveId)) {
				Helper.waitingOn(baffleLayout);
				RequestLeave.postLeaveAuditById(this, queryHandler, pushLeaveId);
			}
		}
	}

	private void initView() {
		View baffle = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
		Helper.setProgressFor6((ProgressBar) baffle.findViewById(R.id.progressBar1));
		baffleLayout = (RelativeLayout) findViewById(R.id.audit_detail_baffle);
		baffleLayout.addView(baffle);
		Helper.waitingOff(baffleLayout);

		TextView backTv = (TextView) findViewById(R.id.audit_detail_back_tv);
		backTv.setText(StringUtil.isEmpty(backText) ? "返回" : backText);
		findViewById(R.id.audit_detail_back_layout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goback();
			}
		});

		btnLayout = (LinearLayout) findViewById(R.id.audit_detail_btn_layout);
	}

	private void showBill() {
		setText(R.id.audit_detail_status, statusString);
		setText(R.id.audit_detail_staff, staffName);
		// 子类型与假别不同时显示为"假别-子类型"
		if (!TextUtils.isEmpty(leaveSubType) && !leaveSubType.equals(leaveType)) {
			setText(R.id.audit_detail_type, leaveType + "-" + leaveSubType);
		} else {
			setText(R.id.audit_detail_type, leaveType);
		}
		setText(R.id.audit_detail_from, startTime != -1
				? DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.format(startTime) : "");
		setText(R.id.audit_detail_to, finishTime != -1
				? DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.format(finishTime) : "");
		String dayString = "0";
		if (!Helper.isZero(totalDays)) {
			dayString = String.valueOf(totalDays).replaceAll("\\.0+$", "");
		}
		setText(R.id.audit_detail_total_day, dayString);
		setText(R.id.audit_detail_total_hour, ConvertJsonUtil.getHourString(totalHours));
		setText(R.id.audit_detail_reason, reason);
		setText(R.id.audit_detail_submit_time, createTime > 0
				? DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE.format(new Date(createTime)) : "");
		setText(R.id.audit_detail_nextauditors, nextAuditorList != null
				? GetAttdsCCsUtil.getNameStringByIdList(nextAuditorList) : "");
		setText(R.id.audit_detail_cc, ccList != null
				? GetAttdsCCsUtil.getNameStringByIdList(ccList) : "");

		// 创建审批按钮
		btnLayout.removeAllViews();
		if (actionBeans != null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			for (ActionBean bean : actionBeans) {
				View contentView = inflater.inflate(R.layout.button_layout, null);
				Button actionBtn = (Button) contentView.findViewById(R.id.btn);
				actionBtn.setText(bean.name);
				actionBtn.setBackgroundColor(ActionBean.parseColor(bean.color));
				actionBtn.setOnClickListener(new ActionClickListener(bean));
				btnLayout.addView(contentView);
			}
		}
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(StringUtil.isEmpty(text) ? "" : text);
	}

	private void goback() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private class ActionClickListener implements View.OnClickListener {
		private ActionBean actionBean;

		public ActionClickListener(ActionBean bean) {
			this.actionBean = bean;
		}

		public void onClick(View v) {
			if (StringUtil.isEmpty(auditid)) {
				T.showShort(AuditDetailActivity.this, "找不到单据，无法操作");
				return;
			}
			if (!StringUtil.isEmpty(timeexception) && actionBean.action == 1) {
				final CustomDialog mDialog = new CustomDialog(AuditDetailActivity.this);
				mDialog.setTitle("提示");
				mDialog.setMessage(timeexception + "\n" + "是否继续审批?");
				mDialog.setCancelable(false);
				mDialog.setPositiveButton("确定", new View.OnClickListener() {
					public void onClick(View v) {
						mDialog.dismiss();
						submitAction(actionBean);
					}
				});
				mDialog.setNegativeButton("取消", new View.OnClickListener() {
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
				mDialog.showDialog();
			} else {
				submitAction(actionBean);
			}
		}
	}

	/**
	 * 带填写项的操作（如驳回理由）转到 AuditActionActivity，结果以 9700 返回；其余直接提交。
	 */
	private void submitAction(ActionBean actionBean) {
		JSONArray ccs = ConvertJsonUtil.getAddCCsArray(ccList, ccsChoiced);
		if (actionBean.rowBeans != null && actionBean.rowBeans.size() > 0) {
			Intent intent = new Intent(this, AuditActionActivity.class);
			intent.putExtra("action", actionBean);
			if (ccs != null) {
				intent.putExtra("extra_cc", ccs.toString());
			}
			intent.putExtra("auditid", auditid);
			intent.putExtra("type", 1);
			startActivityForResult(intent, 9700);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			Helper.waitingOn(baffleLayout);
			RequestLeave.postAuditAction(this, submitHandler, auditid,
					actionBean.action, null, ccs, -1, -1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == RESULT_OK) {
			// 选择的抄送人
			ccsChoiced = (ArrayList<Staff>) data.getSerializableExtra("newList");
		} else if (requestCode == 9700 && resultCode == RESULT_OK) {
			returnResult(2);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void returnResult(int action) {
		Intent intent = new Intent();
		intent.putExtra("activity_result_type", 1);
		intent.putExtra("audit_position", auditPosition);
		intent.putExtra("auditid", auditid);
		intent.putExtra("leaveid", leaveid);
		intent.putExtra("action", action);
		intent.putExtra("ccs", ConvertJsonUtil.getCCListWithOld(ccList, ccsChoiced));
		setResult(RESULT_OK, intent);
		goback();
	}

	/**
	 * 按ID查到的单据（取第一条）
	 */
	private Handler queryHandler = new Handler() {
		public void handleMessage(Message msg) {
			Helper.waitingOff(baffleLayout);
			if (msg.what == 0 && msg.obj instanceof ArrayList && !((ArrayList<?>) msg.obj).isEmpty()) {
				HashMap<String, Object> bill = (HashMap<String, Object>) ((ArrayList<?>) msg.obj).get(0);
				leaveid = (String) bill.get("leaveid");
				auditid = (String) bill.get("id");
				statusString = (String) bill.get("state");
				staffName = (String) bill.get("staff");
				leaveType = (String) bill.get("leavetype");
				leaveSubType = (String) bill.get("subtype");
				reason = (String) bill.get("reason");
				timeexception = (String) bill.get("timeexception");
				startTime = bill.get("starttime") == null ? -1 : (Long) bill.get("starttime");
				finishTime = bill.get("finishtime") == null ? -1 : (Long) bill.get("finishtime");
				createTime = bill.get("createtime") == null ? 0 : (Long) bill.get("createtime");
				totalDays = bill.get("days") == null ? 0 : (Double) bill.get("days");
				totalHours = bill.get("hours_f") == null ? 0 : (Float) bill.get("hours_f");
				ccList = (ArrayList<String>) bill.get("ccs");
				nextAuditorList = (ArrayList<String>) bill.get("nextauditors");
				actionBeans = (ArrayList<ActionBean>) bill.get("actionlist");
				showBill();
			} else if (msg.obj instanceof String) {
				T.showShort(CAMApp.getInstance(), (String) msg.obj);
			}
		}
	};

	private Handler submitHandler = new Handler() {
		public void handleMessage(Message msg) {
			Helper.waitingOff(baffleLayout);
			switch (msg.what) {
			case 0: // 提交成功
				Intent refreshOne = new Intent("upload_todo_list_filter");
				refreshOne.putExtra("function", 2);
				refreshOne.putExtra("id", auditid);
				sendBroadcast(refreshOne);
				returnResult(1);
				break;
			case 2: // 失败
				if (msg.obj instanceof String) {
					T.showShort(CAMApp.getInstance(), (String) msg.obj);
				}
				break;
			default:
				break;
			}
		}
	};
}
