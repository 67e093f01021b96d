/*
 * Lets the user pick staff and enter an opinion, then submits a to-do action either for the single
 * item named by the "id" extra or, in batch mode, for each item in the list passed under "datas".
 * Staff come back from SelectStaffByIdActivity through onActivityResult. doSubmit starts
 * HandleExternalTodoTask or AddSignTask, and each task reports to submitHandler, where what 0
 * means success and what 2 means failure. On success the activity broadcasts
 * "upload_todo_list_filter" with function 9797, so list screens can refresh, and then closes with
 * RESULT_OK. In batch mode, pending items are kept in CAMApp.batExternalDealtBeanMap keyed by id,
 * and the summary is shown only once that map is empty.
 */
package com.cyvonia.cam.android.needdealt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.needdealt.bean.ExternalDealtBean;
import com.cyvonia.cam.android.needdealt.task.AddSignTask;
import com.cyvonia.cam.android.needdealt.task.HandleExternalTodoTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

/**
 * 代签
 *
 */
public class HandlerByCSActivity extends BaseWatcherActivity {

	private CAMApp app;
	/**
	 * signChoiced is the current selection and is replaced whole by the picker's result; datas is
	 * passed unchanged to the picker.
	 */
	private ArrayList<Staff> signChoiced = new ArrayList<Staff>(), datas;
	private RelativeLayout baffleLayout, titeLayout;
	private ImageView img_back;
	private TextView tv_back, tv_addsign;
	private LayoutProportion lp;
	/**
	 * A non-empty auditid selects the single-item path in doSubmit; batActionStr is the action
	 * name used to find each batch item's action code and to word the summary.
	 */
	private String title, typeid, auditid, backText, batActionStr;
	private EditText edt_reason;
	private int action;
	/**
	 * When true, the single-item path refuses an empty opinion.
	 */
	private boolean requestResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_addsign);
		app = CAMApp.getInstance();
		lp = app.getProportion();

		Intent intent = getIntent();
		// A value of 0 hides the opinion row in initUI, and the length filter then admits no text.
		max_content_num = intent.getIntExtra("extra_max_content_num", 0);// 最大限制
		auditid = intent.getStringExtra("id");
		typeid = intent.getStringExtra("typeid");
		title = intent.getStringExtra("title");
		action = intent.getIntExtra("action", -1);
		requestResponse = intent.getBooleanExtra("requireresponse", false);
		externalDealtBeenList = (ArrayList<ExternalDealtBean>) intent.getSerializableExtra("datas");
		backText = intent.getStringExtra("back_text");
		batActionStr= intent.getStringExtra("name");
		datas = (ArrayList<Staff>) intent.getSerializableExtra("datas");
		initUI();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == FORSULT_CHOOSE) {
				// An empty or null result clears the shown names; otherwise the picked names are
				// joined into the label.
				signChoiced = (ArrayList<Staff>) data.getSerializableExtra("newList");
				if (signChoiced != null && signChoiced.size() > 0) {
					String name = GetAttdsCCsUtil.getNameByArrayName(signChoiced);
					tv_addsign.setText(name);
				} else {
					tv_addsign.setText("");
				}
			}
		}
	}

	private ArrayList<ExternalDealtBean> externalDealtBeenList;
	/**
	 * Selects the batch branches in both doSubmit and submitHandler.
	 */
	private boolean isBatch = false;
	/**
	 * Reply ids are counted here for the batch summary text.
	 */
	private ArrayList<String> succesIds = new ArrayList<>();
	private ArrayList<String> failIds = new ArrayList<>();

	private int max_content_num = 0;

/////////////////////////////////////////////////////////// initview
	private void initUI() {
		View progress = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
		ProgressBar progressBar = (ProgressBar) progress.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressBar);
		baffleLayout = (RelativeLayout) findViewById(R.id.reject_reason_baffle);
		baffleLayout.addView(progress);
		Helper.waitingOff(baffleLayout);

		((TextView) findViewById(R.id.tv_title)).setText(title);
		((TextView) findViewById(R.id.tv_addsignStr)).setText("人员");
		((TextView) findViewById(R.id.tv_reason)).setText("意见");

		titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goback(0);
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

		tv_addsign = (TextView) findViewById(R.id.tv_addsign);
		tv_addsign.setHint("请选择人员");

    	// With no allowed length the opinion row is removed from view.
    	if(max_content_num ==0){
    		TableRow tableRow = (TableRow) findViewById(R.id.tr_reason);
    		tableRow.setVisibility(View.GONE);
    	}
    	
		edt_reason = (EditText) findViewById(R.id.edt_reason);
		edt_reason.setHint("请填写意见(最多" + max_content_num + "个字符)");
		edt_reason.setFilters(new InputFilter[]{
        	new InputFilter.LengthFilter(max_content_num)
		});
		
		TextView tv_reason = (TextView) findViewById(R.id.tv_reason);
		// Centres one line of text in a table row. For example, with tableRowH 120 and text size
		// 48: 48 × 1.4166 ≈ 68, and (120 − 68) / 2 gives a padding of 26.
		int paddingTop = (int) ((lp.tableRowH - tv_reason.getTextSize() * 1.4166f) / 2);
		tv_reason.setPadding(0, paddingTop, 0, 0);
		edt_reason.setPadding(0, paddingTop, 0, 0);

		Button submitBtn = (Button) findViewById(R.id.btn_submit);
		submitBtn.getLayoutParams().width = lp.submitW;
		submitBtn.getLayoutParams().height = lp.submitH;
		View topView = (View) findViewById(R.id.btnTopView);
		topView.getLayoutParams().height = lp.submit_marginTop;
		submitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doSubmit();
			}
		});

		findViewById(R.id.rl_addsign).setOnClickListener(new AddSignListener());
	}

	private void doSubmit() {
		Helper.hideInputMethod(HandlerByCSActivity.this, edt_reason);
		String reason = edt_reason.getText().toString().trim();
		// Staff must be chosen before either path runs; their codes become the id list sent with
		// every task.
		if (signChoiced == null || signChoiced.size() == 0) {
			T.showShort(HandlerByCSActivity.this, "请选择人员");
			return;
		}
		ArrayList<String> idList = new ArrayList<String>();
		for (int i = 0; i < signChoiced.size(); i++) {
			idList.add(signChoiced.get(i).getCode());
		}

		// 是单个还是批处理
		if (!StringUtil.isEmpty(auditid)) {//单个
			// 要求填写意见时，意见不能为空
			if (TextUtils.isEmpty(reason) && requestResponse) {
				// Reached only when an opinion is required and none was entered.
				T.showShort(HandlerByCSActivity.this, "请填写意见");
				return;
			}
			
			// The overlay blocks input until submitHandler either closes the screen or hides the
			// overlay again.
			Helper.waitingOn(baffleLayout);
			HandleExternalTodoTask handleExternalTodoTask = new HandleExternalTodoTask(HandlerByCSActivity.this, submitHandler, null);
			handleExternalTodoTask.exe(auditid, action, reason, idList);
		} else {
			if (isBatch) {
				// The batch path requires an opinion whether or not requestResponse is set.
				if (StringUtil.isEmpty(reason)) {
					T.showShort(HandlerByCSActivity.this, "请填写意见");
					return;
				}
				// Clearing the map and failIds first means the emptiness check in the handler
				// counts only the replies from this round.
				CAMApp.batExternalDealtBeanMap.clear();
				failIds.clear();
				Helper.waitingOn(baffleLayout);
				ExternalDealtBean bean;
				AddSignTask addSignTask;
				HandleExternalTodoTask handleExternalTodoTask;
				for (int i = 0; i < externalDealtBeenList.size(); i++) {
					bean = externalDealtBeenList.get(i);
					// The action stays 0 when no entry in the item's action list has a name equal
					// to batActionStr.
					int action = 0;
					for (int j = 0; j < bean.actionList.size(); j++) {
						if (batActionStr.equals(bean.actionList.get(j).name)) {
							action = bean.actionList.get(j).action;
							break;
						}
					}
					// Each item is stored before its task starts, so its reply can find it; every
					// reply then removes one entry.
					CAMApp.batExternalDealtBeanMap.put(bean.id, bean);
					// Action code 6002 goes through AddSignTask.submit, which takes no action
					// argument; every other code goes through HandleExternalTodoTask.exe.
					if (action == 6002) {
						addSignTask = new AddSignTask(HandlerByCSActivity.this, submitHandler, null);
						addSignTask.submit(bean.id, reason, idList);
					} else {
						handleExternalTodoTask = new HandleExternalTodoTask(HandlerByCSActivity.this, submitHandler, null);
						handleExternalTodoTask.exe(bean.id, action, reason, idList);
					}
				}
			} else {
				T.showShort(HandlerByCSActivity.this, "无可操作单据");
			}
		}
	}

	/**
	 * The handler is bound to the thread that creates the activity, so replies touch views on the
	 * main thread. It returns true for every message, including unknown ones.
	 */
	private Handler submitHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String error = null;
				try {
					// A non-String obj leaves error null, which the single-item path reports as
					// plain success.
					error = (String) msg.obj;
				} catch (Exception e) {
				}
				if (isBatch) {
					ExternalDealtBean bean;
					// The reply's id comes from its data bundle. The item is moved from the
					// pending map to the success list and broadcast on its own, with its typeid
					// when the map still held it.
					String id = msg.getData().getString("id");
					bean = CAMApp.batExternalDealtBeanMap.get(id);
					CAMApp.batExternalDealtBeanMap.remove(id);
					succesIds.add(id);
					Intent intent = new Intent("upload_todo_list_filter");
					intent.putExtra("function", 9797);
					if (bean != null) {
						intent.putExtra("typeid", bean.typeid);
					}
					intent.putExtra("id", id);
					intent.putExtra("action", msg.arg1);
					sendBroadcast(intent);
					// After the last reply, for example with three items and one failure, the
					// toast reads "<name>成功2条,<name>失败1条", and the screen closes.
					if (CAMApp.batExternalDealtBeanMap.isEmpty()) {
						if (failIds.size() > 0) {

							T.showLong(HandlerByCSActivity.this, batActionStr + "成功" + succesIds.size() + "条," + batActionStr
									+ "失败" + failIds.size() + "条");
						} else {

							T.showLong(HandlerByCSActivity.this, batActionStr + "成功");
						}
						goback(RESULT_OK);
					}
				} else {
					// On what 0, any error text is only shown; the refresh broadcast and the close
					// still happen.
					if (TextUtils.isEmpty(error)) {
						T.showShort(CAMApp.getInstance(), "操作成功");
					} else {
						T.showShort(CAMApp.getInstance(), error);
					}

					// The broadcast carries this screen's typeid and auditid, and the action code
					// from msg.arg1.
					Intent intent = new Intent("upload_todo_list_filter");
					intent.putExtra("function", 9797);
					intent.putExtra("typeid", typeid);
					intent.putExtra("action", msg.arg1);
					intent.putExtra("id", auditid);
					sendBroadcast(intent);
					goback(RESULT_OK);
				}
				break;
			case 2:
				// When the last batch reply is a failure, any earlier success leads to a summary
				// of counts and the screen closes.
				if (isBatch) {
					String id1 = msg.getData().getString("id");					
					CAMApp.batExternalDealtBeanMap.remove(id1);
					failIds.add(id1);
					if (CAMApp.batExternalDealtBeanMap.isEmpty()) {
						if (succesIds.size() > 0) {
							
							T.showLong(HandlerByCSActivity.this, batActionStr + "成功" + succesIds.size() + "条," + batActionStr
									+ "失败" + failIds.size() + "条");
							goback(RESULT_OK);
						} else if (succesIds.size() == 0) {
							
							// When every item failed, the screen stays open with the overlay
							// removed, so the user can submit again.
							T.showShort(HandlerByCSActivity.this, "单据操作失败");
							Helper.waitingOff(baffleLayout);
						} else {
							
							T.showLong(HandlerByCSActivity.this, batActionStr + "成功");
							goback(RESULT_OK);
						}
					}
				} else {
					// A single failure keeps the screen open; the message is shown only when obj
					// is a String.
					Helper.waitingOff(baffleLayout);
					if (null != msg.obj && msg.obj instanceof String) {
						T.showShort(CAMApp.getInstance(), (String) msg.obj);
					}
				}
				break;
			default:
				break;
			}
			return true;
		}
	});

	// 返回
	private void goback(int resultCode) {
		// Only RESULT_OK is set explicitly; any other code finishes with whatever result was
		// already set.
		if (RESULT_OK == resultCode) {
			setResult(RESULT_OK);
		}
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	// 返回键
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Leaving by the back key sets no result.
			goback(0);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	};
	
	private class AddSignListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The current selection is sent under "newList", the same key the result is read back
			// from, along with the staff list and auditid.
			Intent intent = new Intent(HandlerByCSActivity.this, SelectStaffByIdActivity.class);
			if (signChoiced != null && signChoiced.size() > 0) {
				intent.putExtra("newList", signChoiced);
			}
			
			intent.putExtra("datas", datas);
			intent.putExtra("extra_id", auditid);
			
			startActivityForResult(intent, FORSULT_CHOOSE);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * Request code matched in onActivityResult to recognise the picker's reply.
	 */
	private final int FORSULT_CHOOSE = 1001;

}
