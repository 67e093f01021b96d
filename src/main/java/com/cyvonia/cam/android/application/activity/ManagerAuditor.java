/*
 * Shows one approval step for an application: either an agree or reject form that posts a
 * decision, or a read-only view of an audit record that already exists. onCreate reads the
 * application bean, the audit record and several flags from the launching intent, then initView
 * sizes the rows, wires the listeners and fills the fields from whichever of the bean and the
 * record is present. Choosing the next approver or copy-to staff goes through SelectStaffActivity
 * and comes back in onActivityResult, which sets the approver and newCopytoList that submit sends.
 * SubmitTask handles the server reply: it broadcasts list updates, saves the opinion to history
 * and closes screens.
 */
package com.cyvonia.cam.android.application.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.application.bean.AuditListbean;
import com.cyvonia.cam.android.application.bean.Auditor;
import com.cyvonia.cam.android.application.db.EditHistoryDB;
import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class ManagerAuditor extends BaseWatcherActivity{
	/**
	 * Chooses agree mode (submits result 0, with the applicant, approver and copy-to rows shown)
	 * or reject mode (submits result 1); defaults to true when the intent has no "agree" extra.
	 */
	private boolean isAgree = true;
	private boolean isPush = false;
	// 为true时 结果返回给列表界面 以更新列表界面的状态
	private boolean isFromListReject = false;
	private CAMApp app;
	private RequestURL res;
	private Button agree;
	private LayoutProportion proportion;

	private RelativeLayout titleLay;
	private RelativeLayout approverLay;
	private RelativeLayout timeLay;
	private RelativeLayout applyMamLay;
	private RelativeLayout auditorLay;
	private RelativeLayout auditLay;
	private LinearLayout opinionLay;
	private RelativeLayout copytoLay;
	private RelativeLayout resultLay;
	private RelativeLayout baffleLay;
	private RelativeLayout btnLay;

	private RelativeLayout gobacklay;
	private ImageView gobackImg;
	private ImageView enter0;
	private ImageView enter1;
	private TextView title;
	private TextView goBackText;
	private TextView auditorText;
	private TextView nextAuditor;
	private TextView applyMam;
	private TextView ccs;
	private TextView copyNum;
	private TextView result;
	private TextView opinionText;
	private TextView timeText;

	private View line0;
	private View line2;
	private View line;
	private View resultLine;
	private View timeLine;

	private InstantAutoComplete opinion;
	/**
	 * Set only from the 3027 selection result; when non-null, submit sends its id as "nextauditor"
	 * and a successful reply reports state 2.
	 */
	private Staff approver;
	private ArrayAdapter<String> opinionAdapter;
	private EditHistoryDB dbHelper;
	private ArrayList<String> historyList;
	private AuditListbean auditBean;
	private Auditor audit;
	private String staffId;
	/**
	 * Stays -1 when the intent has no "function" extra; any other value makes a successful submit
	 * also broadcast "upload_todo_list_filter".
	 */
	private int function;
	private ProgressBar progressBar;
	/**
	 * The old lists hold staff already on the application, filled by initdate; the new lists hold
	 * staff picked on this screen.
	 */
	private HashMap<String, Staff> staffHashMap;
	private ArrayList<Staff> newCopytoList;
	private ArrayList<Staff> newApproverList;
	private ArrayList<Staff> oldCopytoList;
	private ArrayList<Staff> oldApproverList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_application_audit);
		app = (CAMApp) getApplication();
		res = app.getRequestUrl();
		proportion = app.getProportion();
		// Names for applicant, auditors and copy-to people are looked up in this map. A staff id
		// not in the map is skipped or left blank.
		staffHashMap = app.getStaffMap(CAMApp.getInstance().getTenant(), false);
		newCopytoList = new ArrayList<Staff>();
		newApproverList = new ArrayList<Staff>();
		oldCopytoList = new ArrayList<Staff>();
		oldApproverList = new ArrayList<Staff>();
		Intent intent = getIntent();
		// "object" carries the application being audited and "auditor" an existing audit record;
		// initView fills the form only from the ones that are non-null.
		auditBean=(AuditListbean) intent.getSerializableExtra("object");
		audit = (Auditor) intent.getSerializableExtra("auditor");
		isPush = intent.getBooleanExtra("isPush", false);
		isAgree = intent.getBooleanExtra("agree", true);
		staffId = intent.getStringExtra("staff");
		function = intent.getIntExtra("function",-1);
		isFromListReject = intent.getBooleanExtra("isfromlist2reject", false);
		dbHelper = app.getHistoryDbHelper(app.getTenant());
		// initView runs before super.onCreate, so the layout and all fields are already set when
		// the base class's onCreate executes.
		initView();
		super.onCreate(savedInstanceState);
	}

	/**
	 * Starts with an empty adapter; the opinion click listener swaps in the saved history list
	 * when the box is empty.
	 */
	private void initAdater() {
		opinionAdapter = new ArrayAdapter<String>(this, R.layout.edit_history_item, new ArrayList<String>());
		opinion.setAdapter(opinionAdapter);
	}


	private void initView() {
		titleLay = (RelativeLayout) findViewById(R.id.audit_top);
		gobacklay = (RelativeLayout) findViewById(R.id.audit_goback);
		gobackImg = (ImageView) findViewById(R.id.audit_goback_icon);
		title = (TextView) findViewById(R.id.audit_title_text);
		goBackText = (TextView) findViewById(R.id.audit_goback_text);
		auditorText = (TextView) findViewById(R.id.auditor_text);
		auditorLay = (RelativeLayout) findViewById(R.id.auditor_lay);
		auditLay = (RelativeLayout) findViewById(R.id.audit_lay);
		timeLay = (RelativeLayout) findViewById(R.id.audit_time_lay);
		applyMamLay = (RelativeLayout) findViewById(R.id.apply_mam_lay);
		approverLay = (RelativeLayout) findViewById(R.id.audit_approver);
		opinionLay = (LinearLayout) findViewById(R.id.audit_opinion_lay);
		copytoLay = (RelativeLayout) findViewById(R.id.audit_copyto);
		resultLay = (RelativeLayout) findViewById(R.id.audit_result_lay);
		baffleLay = (RelativeLayout) findViewById(R.id.audit_baffle_layer);
		btnLay = (RelativeLayout) findViewById(R.id.audit_btn_lay);
		applyMam = (TextView) findViewById(R.id.apply_mam);
		nextAuditor = (TextView) findViewById(R.id.audit_approver_name);
		ccs = (TextView) findViewById(R.id.audit_copyto_name);
		copyNum = (TextView) findViewById(R.id.audit_copyto_num);
		result = (TextView) findViewById(R.id.audit_result);
		opinionText = (TextView) findViewById(R.id.audit_opinion_text);
		timeText = (TextView) findViewById(R.id.audit_time_text);
		opinion = (InstantAutoComplete) findViewById(R.id.audit_opinion);
		enter0 = (ImageView) findViewById(R.id.audit_copyto_enter_img);
		enter1 = (ImageView) findViewById(R.id.audit_approver_enter_img);
		line = (View) findViewById(R.id.audit_line4);
		line0 =(View) findViewById(R.id.audit_line2);
		line2 = (View) findViewById(R.id.audit_line5);
		resultLine = (View) findViewById(R.id.audit_result_line);
		timeLine = (View) findViewById(R.id.audit_time_line);
		agree = (Button) findViewById(R.id.audit_agree_btn);//同意 按钮
		progressBar = (ProgressBar) findViewById(R.id.audit_baffle_progress);
		Helper.setProgressFor6(progressBar);
		// Row heights come from the app-wide proportion values so rows scale with the screen; the
		// button row gets twice the button height.
		approverLay.getLayoutParams().height = proportion.tableRowH;
		copytoLay.getLayoutParams().height = proportion.tableRowH;
		applyMamLay.getLayoutParams().height = proportion.tableRowH;
		resultLay.getLayoutParams().height = proportion.tableRowH;
		auditorLay.getLayoutParams().height = proportion.tableRowH;
		timeLay.getLayoutParams().height = proportion.tableRowH;
		opinionLay.getLayoutParams().height = proportion.tableRowH_Reason;
		btnLay.getLayoutParams().height = proportion.submitH * 2;
		agree.getLayoutParams().height = proportion.submitH;
		agree.getLayoutParams().width = proportion.submitW;
		enter0.getLayoutParams().height = proportion.item_enter;
		enter0.getLayoutParams().width = proportion.item_enter;
		enter1.getLayoutParams().height = proportion.item_enter;
		enter1.getLayoutParams().width = proportion.item_enter;
		titleLay.getLayoutParams().height = proportion.titleH;
		Helper.setHeightAndWidth(gobackImg, proportion.title_backH,
				proportion.title_backW);
		initAdater();
		initEvent();
		// In reject mode the applicant, approver and copy-to rows keep their layout visibility,
		// while the opinion box grows by half, e.g. 100 px becomes 150 px, on a grey background.
		if (isAgree) {//同意的时候
			applyMamLay.setVisibility(View.VISIBLE);
			approverLay.setVisibility(View.VISIBLE);
			copytoLay.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			line0.setVisibility(View.VISIBLE);
			title.setText("同意");
		} else
		{
			opinionLay.getLayoutParams().height = (int) (proportion.tableRowH_Reason * 1.5);
			auditLay.setBackgroundColor(Color.parseColor("#F5F5F5"));
		}
		// InitResult runs after initdate, so when both extras are present its title and visibility
		// settings replace the ones set above.
		if (auditBean != null) {
			initdate();
		}
		if (audit != null) {
			InitResult();
		}
	}


	/**
	 *  查看审批时的显示布局
	 */
	private void InitResult() {
		// Turns the form into a read-only result view: the selection rows and submit button are
		// hidden, and the auditor, time and result rows are shown.
		title.setText("审批结果");
		goBackText.setText("审批人");
		opinionText.setVisibility(View.VISIBLE);
		auditorLay.setVisibility(View.VISIBLE);
		timeLay.setVisibility(View.VISIBLE);
		resultLay.setVisibility(View.VISIBLE);
		line.setVisibility(View.VISIBLE);
		resultLine.setVisibility(View.VISIBLE);
		timeLine.setVisibility(View.VISIBLE);
		applyMamLay.setVisibility(View.GONE);
		approverLay.setVisibility(View.GONE);
		copytoLay.setVisibility(View.GONE);
		btnLay.setVisibility(View.GONE);
		line0.setVisibility(View.GONE);
		line2.setVisibility(View.VISIBLE);
		//显示申请人 xxx
		Staff staff = staffHashMap.get(staffId);
		if (staff != null) {
			applyMam.setText(staff.getName());
		}
		//判断审批结果 0 同意 1 驳回
		switch (audit.getResult()) {
		case 0:
			result.setText("通过");
			break;
		case 1:
			result.setText("驳回");
			break;
		}
		//显示审批的意见
		if (audit.getOpinion() != null && !audit.getOpinion().equals("")) {
			opinion.setText(audit.getOpinion());
		} else {
			opinion.setHint("(未填写意见)");
		}
		opinion.setEnabled(false);
		//显示审批人的姓名
		Staff staff2 = staffHashMap.get(audit.getAuditorid());
		if (staff2 != null) {
			auditorText.setText(staff2.getName());
		}
		//显示审批的时间
		timeText.setText(DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE
				.format(new Date(audit.getAudittime())));

	}

	private void initEvent() {

		//点击back返回
		gobacklay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Helper.hideInputMethod(ManagerAuditor.this, opinion);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		//点击选择下级审批人
		approverLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Request code 3027 marks approver selection and is matched in onActivityResult;
				// the current newApproverList is passed so the selector can show the existing
				// choice.
				intent.putExtra("type", 1);//type=1 审批人
				intent.putExtra("newList", newApproverList);
				intent.putExtra("message", "已选为抄送人，是否改为审批人");
				// 标志为选择审批人
				intent.putExtra("is_choose_manager", true);
				intent.setClass(ManagerAuditor.this, SelectStaffActivity.class);
				ManagerAuditor.this.startActivityForResult(intent, 3027);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		//点击抄送人，添加抄送人
		copytoLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Request code 3028 marks copy-to selection; both the new and old lists are passed
				// to the selector.
				intent.putExtra("type", 0);//0：抄送人
				intent.putExtra("newList", newCopytoList);
				intent.putExtra("oldList", oldCopytoList);
				intent.putExtra("message", "已选为审批人，是否改为抄送人");
				intent.setClass(ManagerAuditor.this, SelectStaffActivity.class);
				ManagerAuditor.this.startActivityForResult(intent, 3028);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		// 同意还是驳回提交了
		agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The single button submits 0 in agree mode and 1 in reject mode.
				if (isAgree) {
					//0 同意 1 驳回
					submit(0);
				} else {
					submit(1);
				}

			}
		});

		opinion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// History is reloaded on every click using the same two keys (7, 1) that
				// dbHelper.replace uses after a successful submit. The adapter is replaced only
				// when the box is empty; otherwise the drop-down shows the current adapter.
				historyList = dbHelper.getHistroryRecode(
						7, 1);
				String str = opinion.getText().toString();
				// 当输入框中无文本的时候 显示历史意见
				if (str == null || str.equals("")) {
					opinionAdapter = new ArrayAdapter<String>(ManagerAuditor.this,
							R.layout.edit_history_item, historyList);
					opinion.setAdapter(opinionAdapter);//中设置提示
					opinionAdapter.notifyDataSetChanged();
				}
				opinion.showDropDown();
			}
		});
	}

	/** 审批同意、驳回 */
	public void submit(int result) {
		baffleLay.setVisibility(View.VISIBLE);
		SubmitTask task = new SubmitTask(this, null, null);
		JSONObject jsonObject = new JSONObject();
		try {
			HttpPost request = new HttpPost(res
					.req(RequestURL.Path.audit));
			/** 申请id */
			jsonObject.put("applyid", auditBean.getId());
			/** 申请类型 */
			jsonObject.put("applytype", auditBean.getType());
			/** 0同意；1驳回 */
			jsonObject.put("result", result);
			String str = opinion.getText().toString();
			/** 审批意见 */
			if (str != null && !str.equals("")) {
				jsonObject.put("opinion", str);
			}
			/** 下一个节点审核人 */
			if (approver != null) {
				jsonObject.put("nextauditor", approver.getId());
			}
			JSONArray jsonArray = new JSONArray();
			// Only staff picked on this screen are sent as ccs; staff already in oldCopytoList are
			// not included.
			for (int i = 0; i < newCopytoList.size(); i++) {
				jsonArray.put(newCopytoList.get(i).getId());
			}
			/** 抄送人 */
			if (jsonArray.length() > 0) {
				jsonObject.put("ccs", jsonArray);
			}
			// The body is encoded as UTF-8 so that Chinese opinion text reaches the server intact.
			request.setEntity(new StringEntity(jsonObject.toString(), "utf-8"));
			task.execute(new HttpJson(request));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 初始化数据 */
	private void initdate() {
		// Fills the applicant name from the bean and records the existing approvers and copy-to
		// staff in the old lists; ids missing from staffHashMap are skipped.
		Staff staff = staffHashMap.get(auditBean.getStaffid());//个人的信息id
		if (staff != null) {
			applyMam.setText(staff.getName());
		}
		ArrayList<Auditor> auditorList = auditBean.getAuditors();
		if (auditorList != null && auditorList.size() > 0) {
			int num = auditorList.size();
			if (num <= 1) {
				Auditor at = auditorList.get(0);
				String name = null;
				Staff auditorStaff = staffHashMap.get(at.getAuditorid());
				if (auditorStaff != null) {
					name = auditorStaff.getName();
					oldApproverList.add(auditorStaff);
				}
			} else {
				//取前两个显示名字，后面显示“等xxx人”
				String name = "";
				for (int i = 0; i < num; i++) {
					Auditor at = auditorList.get(i);
					Staff staff1 = staffHashMap.get(at.getAuditorid());
					if (staff1 != null) {
						if (i == 0) {
							name = name + staff1.getName() + "、";
						} else if (i == 1) {
							name = name + staff1.getName();
						}
						oldApproverList.add(staff1);
					}
				}
				if (num > 2) {
					name = name + "等" + num + "人";
				}
			}

		}
		ArrayList<String> copyList = auditBean.getCcs();
		if (copyList != null && copyList.size() > 0) {
			int num = copyList.size();
			// With a single copy-to id, the text is set only when that id is found in the map;
			// otherwise ccs keeps its layout text.
			if (num <= 1) {
				String name = "";
				String staffid = copyList.get(0);
				Staff staff3 = staffHashMap.get(staffid);
				if (staff3 != null) {
					name = staff3.getName();
					ccs.setText(name);
					oldCopytoList.add(staff3);
				}
			} else {
				//取前两个显示名字，后面显示“等xxx人”
				String name = "";
				// Same rule as for approvers: two found entries give "A、B", and five entries give
				// "A、B等5人". If entry 0 is missing, only entry 1's name appears.
				for (int i = 0; i < num; i++) {
					String staffid = copyList.get(i);
					Staff staff3 = staffHashMap.get(staffid);
					if (staff3 != null) {
						if (i == 0) {
							name = name + staff3.getName() + "、";
						} else if (i == 1) {
							name = name + staff3.getName();
						}
						oldCopytoList.add(staff3);
					}
				}
				if (num > 2) {
					name = name + "等" + num + "人";
				}
				ccs.setText(name);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 选择审批人
		case 3027:
			if (resultCode != -1) {
				return;
			}
			// The approver is replaced rather than added, so newApproverList holds at most one
			// staff; a null staff empties the list but leaves the previously shown name.
			approver = (Staff) data.getSerializableExtra("staff");
			newApproverList.clear();
			if (approver == null) {
				return;
			}
			newApproverList.add(approver);
			nextAuditor.setText(approver.getName());
			break;
		// 选择抄送人
		case 3028:
			if (resultCode != -1) {
				return;
			}
			ArrayList<Staff> staffList = new ArrayList<Staff>();
			// newCopytoList is cleared and refilled, so afterwards it matches exactly the list the
			// selector returned.
			staffList = (ArrayList<Staff>) data.getSerializableExtra("newList");
			newCopytoList.clear();
			for (int i = 0; i < staffList.size(); i++) {
				newCopytoList.add(staffList.get(i));
			}
			ccs.setText(getCC(newCopytoList));
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/***
	 * @description 拼接抄送人姓名，取前两个，超过两个显示“等xxx人”
	 **/
	private String getCCStr(ArrayList<Staff> list, boolean isAddNew) {
		String cc = "";
		if (list != null && list.size() > 0) {
			int size = list.size();
			for (int i = 0; i < list.size(); i++) {
				Staff staff = list.get(i);
				if (isAddNew) {
					newCopytoList.add(staff);
				}
				if (i == 0) {
					if (size > 1) {
						cc += staff.getName() + "、";
					} else {
						cc += staff.getName();
					}
				} else if (i == 1 && i != 0) {
					cc += staff.getName();
				}
			}
			if (list.size() > 2) {
				cc += "等" + list.size() + "人";
			}
		}
		return cc;
	}

	/**
	 * The text depends on how many copy-to staff were already on the application. With old [A] and
	 * new [B] it gives "A、B"; new [B,C] gives "A、B...". With old [A,B] and two new it gives
	 * "A、B...等4人". With old [A,B,C] and one new it gives "A、B等4人". With no old staff, getCCStr
	 * formats the new list.
	 */
	private String getCC(ArrayList<Staff> plist) {
		int oldList1Size = oldCopytoList.size();
		int addcc = plist.size();
		String cc = "";
		if (oldList1Size == 0) {
			cc = getCCStr(plist, false);
		} else if (oldList1Size == 1) {
			cc = oldCopytoList.get(0).getName();
			if (addcc != 0) {
				if (addcc == 1) {
					cc += "、" + plist.get(0).getName();
				} else if (addcc > 1) {
					cc += "、" + plist.get(0).getName() + "...";
				}
			}
		} else if (oldList1Size == 2) {
			cc = oldCopytoList.get(0).getName() + "、"
					+ oldCopytoList.get(1).getName();
			if (addcc != 0) {
				if (addcc >= 1) {
					cc += "...";
					cc += ("等" + (oldList1Size + addcc) + "人");
				}
			}
		} else if (oldList1Size > 2) {
			cc = oldCopytoList.get(0).getName() + "、"
					+ oldCopytoList.get(1).getName() + "等"
					+ (oldList1Size + addcc) + "人";
		}
		return cc;
	}

	/**
	 * onPostExecute runs on the UI thread after the request finishes; a cancelled task only hides
	 * the baffle layer.
	 */
	class SubmitTask extends BaseAsyncTask{

		public SubmitTask(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
			super(context, handler, taskMap);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);
			if (isCancelled()) {
				baffleLay.setVisibility(View.GONE);
				return;
			}
			// On success, the state sent to the list screen is 0 for agree without a next
			// approver, 2 for agree with one, and 1 for reject.
			if (Helper.check(json)) {
				if (app.getApplyActivity() != null) {
					Intent intent = new Intent("upload_list_filter");
					intent.putExtra("id", auditBean.getId());
					if (isAgree) {
						if(approver != null){
							intent.putExtra("state", 2); // 同意审批且指定下一级的时候
						} else {
							intent.putExtra("state", 0);							
						}
					} else {
						intent.putExtra("state", 1);
					}
					String str = opinion.getText().toString();
					// The opinion is stored in history only after the server accepts the submit,
					// under the same keys the opinion click listener reads.
					if (str != null && !str.equals("")) {
						dbHelper.replace(str,
								7, 1);
					}
					intent.putExtra("option",str);
					if(approver != null){
						intent.putExtra("approve", approver.getId());
					}
					intent.putExtra("action", isAgree ? 0 : 1);
					// The broadcast carries both the old and new copy-to staff, unlike the request
					// body, which carries only the new ones.
					intent.putExtra("ccs",
							ApplyUtil.getStaffIds(oldCopytoList, newCopytoList));
					sendBroadcast(intent);
					// When opened from the list to reject, the result goes to this activity's
					// caller; otherwise it goes to the registered apply activity, which is then
					// finished.
					if (isFromListReject) {
						ManagerAuditor.this.setResult(Activity.RESULT_OK, intent);
					}else{
						app.getApplyActivity().setResult(Activity.RESULT_OK, intent);
					}
					if (!isFromListReject) {
						app.getApplyActivity().finish();
					}
				}
				if(function != -1){
					Intent intent = new Intent("upload_todo_list_filter");
					intent.putExtra("id", auditBean.getId());
					intent.putExtra("function", function);
					sendBroadcast(intent);
				}
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else {
				// On failure, "explanation" is shown, falling back to "message"; if both are
				// absent, the toast is empty.
				String explanation = json
						.optString("explanation", "");
				if (explanation.equals("")) {
					explanation = json
							.optString("message", "");
				}
				Toast.makeText(ManagerAuditor.this, explanation,
						Toast.LENGTH_LONG).show();
			}
			// Runs after both the success and the failure branch, so the screen is unblocked
			// either way.
			baffleLay.setVisibility(View.GONE);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key hides the keyboard and closes with the same animation as the title back
		// button; the method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Helper.hideInputMethod(this, opinion);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}

		return false;
	}
}
