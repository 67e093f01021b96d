/*
 * Runs the screen where a user carries out one approval action on a pending item. onCreate reads
 * the action definition and routing data from the launching Intent. initUI turns each row of the
 * action into a next-node chooser, an approver chooser or a reason box, and registers every
 * chooser text view in textViews with its list index as its tag. Click listeners store that tag in
 * forResult_tvTAG before opening a picker, and onActivityResult uses the request code and that tag
 * to fill the right row, keeping picked staff in signChoiced and the picked node in nodeBean.
 * doSubmit checks those shared fields and sends the request through a helper chosen by type,
 * handing each helper submitHandler, which reports the outcome, broadcasts a list refresh and
 * closes the screen.
 */
package com.cyvonia.cam.android.phone.audit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.business.http.BusinessHttp;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.expensemanage.task.ExpenseAuditTask;
import com.cyvonia.cam.android.flowcenter.task.FlowAuditTask;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.audit.task.ExtraWorkTask;
import com.cyvonia.cam.android.phone.bean.NodeBean;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import com.cyvonia.cam.android.phone.leave.bean.ActionRowBean;
import com.cyvonia.cam.android.phone.leave.http.RequestLeave;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.schedulemanager.task.ChangeShiftAuditTask;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @ClassName: AuditActionActivity
 * @Description: 待办之审批操作界面
 */
public class AuditActionActivity extends BaseWatcherActivity {

	/**
	 * 用于请假审批
	 */
	private double days;
	/**
	 * Both amounts default to -1 when the Intent lacks them; hours is sent with leave (type 1) and
	 * overtime (type 2) submissions, days only with leave.
	 */
	private double hours;

	public final static String EXTRA_STAFF = "extra_staff";
	/**
	 * Staff ids from the launcher, forwarded only by the type 3 and type 2 submissions; stays null
	 * if the extra is absent.
	 */
	private ArrayList<String> staffArray;

	public final static String EXTRA_CC = "extra_cc";
	/**
	 * Copied-recipient string passed unchanged to every submission except type 100.
	 */
	private String ccArray;

	/**
	 * 一般加班通用提交审批
	 */
	public final static String EXTRA_APPLYTYPE = "extra_applytype";
	/**
	 * Defaults to 0 and is used only by the general overtime submission for types 7 to 10.
	 */
	private int applytype;

	private ActionBean actionBean;
	/**
	 * Chooses both the submission helper in doSubmit and how submitHandler reads the reply; it is
	 * also passed to the node picker.
	 */
	private int type;
	private String auditid;
	// 下一节点选择结果
	private NodeBean nodeBean;

	private ImageView img_back;
	private TextView tv_back;
	private String backText;
	private RelativeLayout titeLayout;
	private LinearLayout bodyLayout;
	/**
	 * One list shared by all rows: each picker result replaces it, so only the most recent pick,
	 * from whichever row, is submitted.
	 */
	private ArrayList<Staff> signChoiced = new ArrayList<Staff>();
	private LayoutProportion lp;
	private CAMApp app;
	private RelativeLayout baffleLayout;
	/**
	 * Stays 0 unless a reason row with a positive length exists; 0 turns off the required-reason
	 * check in doSubmit.
	 */
	private int max_content_num = 0;
	private EditText edt_reason;
	/**
	 * Updated on every keystroke and left null if the user never types.
	 */
	private String reason;
	private boolean requestResponse = false;// 是否必填
	private boolean needUpdate = false;// 是否需要更新
	/**
	 * Tag of the row whose picker was opened last; it is set before each startActivityForResult
	 * and read back in onActivityResult to find that row.
	 */
	private int forResult_tvTAG;
	private int function; // 记录 待办/已办列表功能(用于刷新列表)

	/**
	 * The index of each entry equals its text view's tag, because tags are assigned as
	 * textViews.size() just before the add.
	 */
	private ArrayList<TextViewBeean> textViews = new ArrayList<TextViewBeean>();

	/**
	 * Request codes for the picker screens; each result branch in onActivityResult depends on
	 * which of these was used.
	 */
	private final int FORSULT_CHOOSEAUDIT_ALL = 1001;
	private final int FORSULT_CHOOSENODE = 1002;
	private final int FORSULT_CHOOSEAUDIT = 1003;
	private final int FORSULT_CHOOSENODE_ALL = 1004;
	private final int FORSULT_CHOOSENODE_AUDIT = 1005;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_auditaction);
		app = CAMApp.getInstance();
		lp = app.getProportion();
		Intent intent = getIntent();
		// initUI reads actionBean.name and rowBeans directly, so the "action" extra must be
		// present.
		actionBean = (ActionBean) intent.getSerializableExtra("action");
		auditid = intent.getStringExtra("auditid");
		type = intent.getIntExtra("type", 0);
		backText = intent.getStringExtra("back_text");
		hours = intent.getDoubleExtra("hours", -1);
		days = intent.getDoubleExtra("days", -1);
		ccArray = intent.getStringExtra(EXTRA_CC);
		staffArray = (ArrayList<String>) intent
				.getSerializableExtra(EXTRA_STAFF);
		applytype = intent.getIntExtra(EXTRA_APPLYTYPE, 0);
		function = intent.getIntExtra("function", -1);
		initUI();
	}

	/**
	 * Only RESULT_OK is handled, so a cancelled picker leaves the rows, signChoiced and nodeBean
	 * unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// Result from the full staff picker: single-select rows get one "staff" extra and
				// multi-select rows get "newList". Either way signChoiced is replaced and the
				// names appear in the row whose tag matches.
				case FORSULT_CHOOSEAUDIT_ALL:{
					for (int i = 0; i < textViews.size(); i++) {
						TextViewBeean tBean = textViews.get(i);
						TextView tv = tBean.textView;
						if (forResult_tvTAG == (Integer) tv.getTag()) {
							signChoiced.clear();
							if (tBean.issingleselect) {
								Staff s = (Staff) data
										.getSerializableExtra("staff");
								signChoiced.add(s);
							} else {
								signChoiced = (ArrayList<Staff>) data
										.getSerializableExtra("newList");
							}
							if (signChoiced != null && signChoiced.size() > 0) {
								tv.setText(GetAttdsCCsUtil
										.getNameStringByArray(signChoiced));
							} else {
								tv.setText("");
							}
							break;
						}
					}
		
				}break;
				// A new node makes earlier approvers invalid, so the shared selection and the
				// approver text of every node row are cleared before the chosen node is shown.
				case FORSULT_CHOOSENODE:{
					nodeBean = (NodeBean) data
							.getSerializableExtra("extra_data");
					signChoiced.clear();
					for (int i = 0; i < textViews.size(); i++) {
						final TextViewBeean tBean = textViews.get(i);
						if(tBean.needHideView != null){
							((TextView)tBean.needHideView.findViewById(R.id.tv_audit)).
								setText("");
						}
						TextView tv = tBean.textView;
						if (forResult_tvTAG == (Integer) tv.getTag()) {
							tv.setText(nodeBean.title);
							// The approver row attached to the node row is shown only when the
							// node requires an approver.
							if(tBean.needHideView != null){
								if(nodeBean.needauditor){
									tBean.needHideView.setVisibility(View.VISIBLE);
								}else{
									tBean.needHideView.setVisibility(View.GONE);
								}
							}
							// The matched row is always a type-0 node row, since only
							// ChooseNodeListener uses this request code, and initUI always gives
							// such rows a needHideView. Its approver click is rewired here:
							// TYPE_ALL opens the full staff picker, and any other staff type opens
							// the picker limited to this node.
							if(nodeBean.stafftype == NodeBean.TYPE_ALL){//所有人
								tBean.needHideView.findViewById
												(R.id.rl_audit).setOnClickListener(new ChooseAuditAllListener(forResult_tvTAG,
																tBean.rowBean.issingleselect, FORSULT_CHOOSENODE_ALL));
							}else{
								tBean.needHideView.findViewById
								(R.id.rl_audit).setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										forResult_tvTAG = (Integer)tBean.textView.getTag();
										Intent intent = new Intent(AuditActionActivity.this, 
												SelectStaffByNodeIdActivity.class);
										intent.putExtra("extra_isradio", tBean.rowBean.issingleselect);
										intent.putExtra("extra_id", auditid);
										intent.putExtra("extra_nodeid", nodeBean.nodeid);
										startActivityForResult(intent, FORSULT_CHOOSENODE_AUDIT);
										overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
									}
								});
							}
						}
					}
					// The node needs an approver but offers no staff to choose, so the user is
					// warned.
					if(nodeBean.stafftype == NodeBean.TYPE_NO && nodeBean.needauditor){
						T.showShort(this, "暂无人员可选");
					}
					break;
				}
				// The node-limited picker always returns a list under "newList", for single-select
				// and multi-select alike.
				case FORSULT_CHOOSEAUDIT:{
					signChoiced = (ArrayList<Staff>) data
							.getSerializableExtra("newList");
					for (int i = 0; i < textViews.size(); i++) {
						TextViewBeean tBean = textViews.get(i);
						TextView tv = tBean.textView;
						if (forResult_tvTAG == (Integer) tv.getTag()) {
							if (signChoiced != null && signChoiced.size() > 0) {
								tv.setText(GetAttdsCCsUtil
										.getNameStringByArray(signChoiced));
							} else {
								tv.setText("");
							}
							break;
						}
					}
					break;
				}
				// Same reading as the full-picker branch, but the names go into the approver row
				// attached to the matched node row rather than into the node text itself.
				case FORSULT_CHOOSENODE_ALL:{
					for (int i = 0; i < textViews.size(); i++) {
						TextViewBeean tBean = textViews.get(i);
						TextView tv = tBean.textView;
						if (forResult_tvTAG == (Integer) tv.getTag()) {
							signChoiced.clear();
							if (tBean.rowBean.issingleselect) {
								Staff s = (Staff) data
										.getSerializableExtra("staff");
								signChoiced.add(s);
							} else {
								signChoiced = (ArrayList<Staff>) data
										.getSerializableExtra("newList");
							}
							if (signChoiced != null && signChoiced.size() > 0) {
								((TextView)tBean.needHideView.findViewById(R.id.tv_audit)).
									setText(GetAttdsCCsUtil
											.getNameStringByArray(signChoiced));
							} else {
								((TextView)tBean.needHideView.findViewById(R.id.tv_audit)).
									setText("");
							}
							break;
						}
					}
					break;
				}
				// Node-limited result for a rewired approver row; the names are written into the
				// attached approver view.
				case FORSULT_CHOOSENODE_AUDIT : {
					signChoiced = (ArrayList<Staff>) data
							.getSerializableExtra("newList");
					for (int i = 0; i < textViews.size(); i++) {
						TextViewBeean tBean = textViews.get(i);
						TextView tv = tBean.textView;
						if (forResult_tvTAG == (Integer) tv.getTag()) {
							if (signChoiced != null && signChoiced.size() > 0) {
								((TextView)tBean.needHideView.findViewById(R.id.tv_audit)).
									setText(GetAttdsCCsUtil
											.getNameStringByArray(signChoiced));
							} else {
								((TextView)tBean.needHideView.findViewById(R.id.tv_audit)).
									setText("");
							}
							break;
						}
					}
					break;
				}
				default:break;
			}
			// A picker may return no list, so an empty one is restored, because doSubmit loops
			// over signChoiced without a null check.
			if (signChoiced == null) {
				signChoiced = new ArrayList<Staff>();
			}
		}
	}

	/**
	 * Builds the title bar, one view per action row, and the submit button. Rows are added to
	 * bodyLayout in the order of actionBean.rowBeans.
	 */
	private void initUI() {
		// Overlay with a progress bar, hidden now and shown while a submission is running.
		View baffle = LayoutInflater.from(this).inflate(R.layout.baffle_plate,
				null);
		Helper.setProgressFor6((ProgressBar) baffle.findViewById(R.id.progressBar1));
		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		baffleLayout.addView(baffle);
		Helper.waitingOff(baffleLayout);

		titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.backLayout);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(actionBean.name);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goback(RESULT_CANCELED);
			}
		});
		img_back = (ImageView) findViewById(R.id.img_backicon);
		tv_back = (TextView) findViewById(R.id.tv_back);
		if (!TextUtils.isEmpty(backText)) {
			tv_back.setText(backText);
		}
		titeLayout.getLayoutParams().height = lp.titleH;
		img_back.getLayoutParams().height = lp.title_backH;
		img_back.getLayoutParams().width = lp.title_backW;

		bodyLayout = (LinearLayout) findViewById(R.id.bodyLayout);
		if (actionBean.rowBeans != null && actionBean.rowBeans.size() > 0) {
			LayoutInflater inflater = LayoutInflater.from(this);
			for (int i = 0; i < actionBean.rowBeans.size(); i++) {
				final ActionRowBean rowBean = actionBean.rowBeans.get(i);
				// Row types: 0 is a next node plus its approver, 1 is a staff chooser, 2 is a
				// reason box; any other type blocks submission.
				switch (rowBean.type) {
				case 0:// 完全选择下一节点
					View nextNodeView = inflater.inflate(
							R.layout.item_auditac_choose, null);
					TextView nextTitle = (TextView) nextNodeView
							.findViewById(R.id.tv_auditTitle);
					nextTitle.setText("下一节点");
					final TextView tv_nextNode = (TextView) nextNodeView
							.findViewById(R.id.tv_audit);
					tv_nextNode.setHint("请选择下一节点");
					// The tag is the index this bean will get in textViews; for a first row of
					// type 0 the node text gets 0 and its approver text gets 1.
					tv_nextNode.setTag(textViews.size());
					final TextViewBeean nodeTextViewBeean = new TextViewBeean(tv_nextNode, rowBean.issingleselect);
					nextNodeView.findViewById(R.id.rl_audit)
							.setOnClickListener(new ChooseNodeListener((Integer)tv_nextNode.getTag()));
					nodeTextViewBeean.rowBean = rowBean;
					textViews.add(nodeTextViewBeean);
					bodyLayout.addView(nextNodeView);

					// 赠加选择节点下一节点点审批人逻辑
					View auditView = inflater.inflate(
							R.layout.item_auditac_choose, null);
					// Linking the approver view to the node bean lets node results show, hide,
					// clear and fill it.
					nodeTextViewBeean.needHideView = auditView;
					TextView auditTitle = (TextView) auditView
							.findViewById(R.id.tv_auditTitle);
					auditTitle.setText("审批人");
					final TextView rl_audit = (TextView) auditView
							.findViewById(R.id.tv_audit);
					rl_audit.setHint("请选择审批人");
					rl_audit.setTag(textViews.size());
					// ChooseAuditListener refuses to open until a node has been picked. After a
					// pick, onActivityResult replaces this listener.
					auditView.findViewById(R.id.rl_audit)
							.setOnClickListener(new ChooseAuditListener(
									(Integer) rl_audit.getTag(), rowBean.issingleselect));
					// This bean gets no rowBean or needHideView; only the node bean carries those.
					textViews.add(new TextViewBeean(rl_audit, rowBean.issingleselect));
					bodyLayout.addView(auditView);
					break;
				case 1:// 选择审批人
					View staffView = inflater.inflate(
							R.layout.item_auditac_choose, null);
					TextView staffTitle = (TextView) staffView
							.findViewById(R.id.tv_auditTitle);
					staffTitle.setText(rowBean.title);
					final TextView tv_audit = (TextView) staffView
							.findViewById(R.id.tv_audit);
					tv_audit.setHint("请选择" + rowBean.title);
					tv_audit.setTag(textViews.size());
					textViews.add(new TextViewBeean(tv_audit, rowBean.issingleselect));
					// Without a node id the row picks from all staff; with one, the picker is
					// limited to that node's staff.
					if(TextUtils.isEmpty(rowBean.nodeid)){
						staffView.findViewById(R.id.rl_audit).setOnClickListener(
								new ChooseAuditAllListener((Integer) tv_audit.getTag(),rowBean.issingleselect, FORSULT_CHOOSEAUDIT_ALL));
					}else{
						staffView.findViewById(R.id.rl_audit).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								forResult_tvTAG = (Integer) tv_audit.getTag();
								Intent intent = new Intent(AuditActionActivity.this, 
										SelectStaffByNodeIdActivity.class);
								intent.putExtra("extra_isradio", rowBean.issingleselect);
								intent.putExtra("extra_id", auditid);
								intent.putExtra("extra_nodeid", rowBean.nodeid);
								startActivityForResult(intent, FORSULT_CHOOSEAUDIT);
								overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
						});
					}
					bodyLayout.addView(staffView);
					break;
				case 2:// 填写原因
					// A reason row is built only when responselength is positive. Otherwise it is
					// skipped, no reason is required and edt_reason stays null.
					if (rowBean.responselength > 0) {
						max_content_num = rowBean.responselength;
						requestResponse = rowBean.requireresponse;
						View inputReason = inflater.inflate(
								R.layout.item_auditac_imput, null);
						TextView tv_reason = (TextView) inputReason
								.findViewById(R.id.tv_reason);
						tv_reason.setText(rowBean.title);
						edt_reason = (EditText) inputReason
								.findViewById(R.id.edt_reason);
						edt_reason.setHint("请填写" + rowBean.title + "("
								+ max_content_num + "字以内)");
						edt_reason.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								max_content_num) });
						// The padding centres the text in a row of height tableRowH. For example,
						// a 24px text size gives textH 33.998; with tableRowH 100 that is (100 −
						// 33.998) / 2, which truncates to a padding of 33.
						float textH = tv_reason.getTextSize() * 1.4166f;
						int padding = (int) ((lp.tableRowH - textH) / 2);
						tv_reason.setPadding(0, padding, 0, padding);
						edt_reason.setPadding(0, padding, 0, padding);
						edt_reason.addTextChangedListener(new TextWatcher() {
							@Override
							public void onTextChanged(CharSequence s,
													  int start, int before, int count) {
								reason = s.toString();
							}

							@Override
							public void beforeTextChanged(CharSequence s,
														  int start, int count, int after) {
							}

							@Override
							public void afterTextChanged(Editable s) {
							}
						});
						bodyLayout.addView(inputReason);
					}

					break;
				default:
					// 含有未识别的行，需要更新
					needUpdate = true;
					break;
				}
			}
		}

		Button btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.getLayoutParams().width = lp.submitW;
		btn_submit.getLayoutParams().height = lp.submitH;
		btn_submit.setText(actionBean.name);
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doSubmit();
			}
		});
	}

	/**
	 * Gets the outcome of whichever request doSubmit started. The overlay and keyboard are cleared
	 * first for every outcome.
	 */
	private Handler submitHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Helper.waitingOff(baffleLayout);
			if (edt_reason != null) {
				Helper.hideInputMethod(AuditActionActivity.this, edt_reason);
			}
			// Types 3, 100, 12 and 101 deliver a JSONObject whose success is judged by
			// Helper.check, and the error reason is shown either way. The other types signal
			// success with what == 0 and may carry a String message in obj.
			switch (type) {
			case 3:
			case 100:
			case 12:
			case 101:
				// 这些类型返回JSON结果
				JSONObject joBack = (JSONObject) msg.obj;
				String result = Helper.getErrReason(joBack);
				if(Helper.check(joBack)){
					if(TextUtils.isEmpty(result)){
						T.showShort(CAMApp.getInstance(), "操作成功");
					}else{
						T.showShort(CAMApp.getInstance(), result);					
					}
					// function is -1 when the launcher did not pass one, and then no refresh
					// broadcast is sent.
					if(function != -1){
						// 发送action通知刷新list
						Intent intent_merge = new Intent("upload_todo_list_filter");
						intent_merge.putExtra("id", auditid);
						intent_merge.putExtra("function", function);
						sendBroadcast(intent_merge);
					}
					goback(RESULT_OK);
				}else{
					T.showShort(AuditActionActivity.this, result);					
				}
				break;
			default:
				// On failure only a String message is shown, and the screen stays open so the user
				// can retry.
				if (msg.what != 0) {
					if (msg.obj != null && msg.obj instanceof String) {
						T.showShort(AuditActionActivity.this,
								(String) msg.obj);
					}
				} else {
					String tip = null;
					// The try/catch absorbs a ClassCastException if obj is not a String, and the
					// default success text is then shown.
					try {
						tip = (String) msg.obj;
					} catch (Exception e) {
					}
					if (TextUtils.isEmpty(tip)) {
						T.showShort(CAMApp.getInstance(), "操作成功");
					} else {
						T.showShort(CAMApp.getInstance(), tip);
					}
					if(function != -1){
						// 发送action通知刷新list
						Intent intent_merge = new Intent("upload_todo_list_filter");
						intent_merge.putExtra("id", auditid);
						intent_merge.putExtra("function", function);
						sendBroadcast(intent_merge);
					}
					goback(RESULT_OK);
				}
				break;
			}
			return true;
		}
	});

	/**
	 * Checks run in this order: an unrecognised row blocks submission, a node that needs an
	 * approver requires one, and a required reason must be filled. Only then is the overlay shown
	 * and the request sent.
	 */
	private void doSubmit() {
		if (needUpdate) {
			T.showShort(this, "请更新程序后再操作");
			return;
		}
		// An approver is required only when the chosen node says so; with no node chosen this
		// check is skipped.
		if(nodeBean != null && nodeBean.needauditor && (signChoiced == null || signChoiced.size() == 0)){
			T.showShort(this, "请选择审批人员");
			return;
		}
		// Only staff ids are sent, taken in selection order from the shared list.
		ArrayList<String> signids = new ArrayList<String>();
		for (int i = 0; i < signChoiced.size(); i++) {
			signids.add(signChoiced.get(i).getId());
		}
		// A reason is required only when a reason row was built and marked as required; whitespace
		// counts as filled.
		if (max_content_num > 0 && requestResponse
				&& TextUtils.isEmpty(reason)) {
			T.showShort(this, "请填写审批意见");
			return;
		}
		Helper.waitingOn(baffleLayout);
		// When no node was picked, an empty node id is sent.
		String nodeId = (nodeBean != null ? nodeBean.nodeid : "");
		switch (type) {
			case 1:
				// 请假（包括调休）
				RequestLeave.exe(this, submitHandler, auditid,
						actionBean.action, reason, nodeId, signids,
						ccArray, days, hours);
				break;
			case 3:
				BusinessHttp.audit(this, submitHandler, auditid, actionBean.action,
						reason, ccArray, nodeId, signids, staffArray);
				break;
			case 12:
				new ExpenseAuditTask(AuditActionActivity.this, submitHandler, null)
						.submit(auditid, actionBean.action, reason, ccArray,
								nodeId, signids);
				break;
			case 2:
				new ExtraWorkTask(AuditActionActivity.this, submitHandler, null).
					exe(auditid, actionBean.action, reason, 
							ccArray, nodeId, signids, staffArray,hours);
				break;
			case 7:
			case 8:
			case 9:
			case 10:
				new ExtraWorkTask(AuditActionActivity.this, submitHandler, null)
						.exeGenera(auditid, actionBean.action, reason,
								ccArray, nodeId, signids, applytype);
				break;
			case 100:
				ChangeShiftAuditTask task = new ChangeShiftAuditTask(AuditActionActivity.this, submitHandler, null);
				task.setFromAuditView(true);//来自审批界面
				// This type sends only the item id, action and reason; node, approvers and copied
				// recipients are not forwarded.
				task.changeShiftAudit(auditid, actionBean.action, reason);
				break;
			case 101:
				new FlowAuditTask(AuditActionActivity.this, submitHandler, null).
					submit(auditid, actionBean.action, reason, 
							ccArray, nodeId, signids);
				break;
		}
	}

	/**
	 * Only RESULT_OK attaches result data. A cancel finishes with the default result, so the
	 * caller sees no action or id.
	 */
	private void goback(int resultCode) {
		if (RESULT_OK == resultCode) {
			Intent intent = new Intent();
			intent.putExtra("action", actionBean.action);
			intent.putExtra("auditid", auditid);
			// The item id is put under both "auditid" and "id", so callers can read either key.
			intent.putExtra("id", auditid);
			intent.putExtra("activity_result_type", 1);
			setResult(RESULT_OK, intent);
		}
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key behaves like the title back button and cancels without a result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback(RESULT_CANCELED);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opens the full staff picker and passes the current selection so it can be preselected. The
	 * caller chooses the request code: FORSULT_CHOOSEAUDIT_ALL for standalone staff rows, or
	 * FORSULT_CHOOSENODE_ALL for the approver row of a node.
	 */
	private class ChooseAuditAllListener implements View.OnClickListener {
		private int tvTAG;
		private boolean issingleselect;
		private int forResult;
		
		public ChooseAuditAllListener(int tag, boolean issingleselect, int forResult) {
			this.tvTAG = tag;
			this.issingleselect = issingleselect;
			this.forResult = forResult;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AuditActionActivity.this,
					SelectStaffActivity.class);
			if (signChoiced != null && signChoiced.size() > 0) {
				intent.putExtra("newList", signChoiced);
			}
			if (issingleselect) {
				// The picker's type extra is 1 for single-select and 0 for multi-select.
				intent.putExtra("type", 1);
			} else {
				intent.putExtra("type", 0);
			}
			forResult_tvTAG = tvTAG;
			startActivityForResult(intent, forResult);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * Opens the node picker for this item. It sends the item id and type, so the nodes offered
	 * depend on the kind of item being approved.
	 */
	private class ChooseNodeListener implements View.OnClickListener {
		private int tvTAG;
		
		public ChooseNodeListener(int tag) {
			this.tvTAG = tag;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AuditActionActivity.this,
					ChooseNodeActivity.class);
			forResult_tvTAG = tvTAG;
			intent.putExtra("extra_id", auditid);
			intent.putExtra("extra_type", type);
			startActivityForResult(intent, FORSULT_CHOOSENODE);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * Initial handler of a node's approver row. Its result arrives as FORSULT_CHOOSEAUDIT, so the
	 * names go into this row's own text view.
	 */
	private class ChooseAuditListener implements View.OnClickListener {
		private boolean issingleselect;
		private int tvTAG;

		public ChooseAuditListener(int tag, boolean issingleselect) {
			this.tvTAG = tag;
			this.issingleselect = issingleselect;
		}

		@Override
		public void onClick(View v) {
			if(nodeBean == null){
				T.showShort(AuditActionActivity.this, "请先选择下一节点");
				return;
			}
			forResult_tvTAG = tvTAG;
			Intent intent = new Intent(AuditActionActivity.this, 
					SelectStaffByNodeIdActivity.class);
			intent.putExtra("extra_isradio", issingleselect);
			intent.putExtra("extra_id", auditid);
			intent.putExtra("extra_nodeid", nodeBean.nodeid);
			startActivityForResult(intent, FORSULT_CHOOSEAUDIT);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	
	/**
	 * Pairs a chooser text view with its select mode. Node beans also carry their rowBean and
	 * their approver view in needHideView, while every other bean leaves both null.
	 */
	private class TextViewBeean {
		public TextView textView;
		public boolean issingleselect;
		public View needHideView;
		public ActionRowBean rowBean;
		public TextViewBeean(TextView textView, boolean singleselect){
			this.textView = textView;
			this.issingleselect = singleselect;
		}
	}

}
