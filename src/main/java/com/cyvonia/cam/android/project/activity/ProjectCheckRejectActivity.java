/*
 * Collects a written reason for voiding one or more project checks, posts it to the project check
 * audit endpoint with action 2, and reports the outcome. onCreate reads from the intent a single
 * check, a map of selected checks, a function code and an optional post name. The submit listener
 * builds the request and runs it through ProjectCheckAutitTask. The task's reply reaches
 * auditHandler, which broadcasts updates and closes the screen on success or shows the error text
 * on failure. idList is the state shared between the two: submit fills it and the handler sends
 * it.
 */
package com.cyvonia.cam.android.project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.project.bean.ProjectCheckbean;
import com.cyvonia.cam.android.project.task.ProjectCheckAutitTask;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 作废
 */
public class ProjectCheckRejectActivity extends BaseWatcherActivity {
	private RelativeLayout titleLay;
	private RelativeLayout gobacklay;
	private ImageView gobackImg;
	private TextView titleTv;
	private RelativeLayout btnLay;
	private RelativeLayout baffleLay;
	private RelativeLayout reasonLay;
	private InstantAutoComplete reason;
	private Button submit;
	private RequestURL res;
	private LayoutProportion proportion;
	private CAMApp app;
	private HashMap<String, ProjectCheckbean> selectWork;
	private int function;
	private ProjectCheckbean bean;
	/**
	 * Filled only in the multi-select path of submit, with the selectWork keys, and sent as the
	 * "ids" extra after a successful audit.
	 */
	private ArrayList<String> idList = new ArrayList<String>();
	/**
	 * When non-empty, this replaces the check's own post name both in the request and on the check
	 * after success.
	 */
	private String postName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(ProjectCheckRejectActivity.this);// 状态栏处理
		setContentView(R.layout.activity_reject);
		
		app = (CAMApp) getApplication();
		proportion = app.getProportion();
		res = app.getRequestUrl();

		Intent intent = getIntent();
		function = intent.getIntExtra("function", -1);
		selectWork = (HashMap<String, ProjectCheckbean>) intent
				.getSerializableExtra("projectchecks");
		bean = (ProjectCheckbean) getIntent().getSerializableExtra("checkbean");
		postName = getIntent().getStringExtra("postname");

		initView();

		super.onCreate(savedInstanceState);
	}

	private void initView() {
		titleLay = (RelativeLayout) findViewById(R.id.reject_top);
		gobacklay = (RelativeLayout) findViewById(R.id.reject_goback);
		gobackImg = (ImageView) findViewById(R.id.reject_goback_icon);
		titleTv = (TextView) findViewById(R.id.reject_title);
		btnLay = (RelativeLayout) findViewById(R.id.reject_btn);
		baffleLay = (RelativeLayout) findViewById(R.id.reject_baffle_layer);
		Helper.setProgressFor6((ProgressBar) findViewById(R.id.reject_baffle_progress));
		reasonLay = (RelativeLayout) findViewById(R.id.reject_body);
		reason = (InstantAutoComplete) findViewById(R.id.reject_reason);
		submit = (Button) findViewById(R.id.reject_submit_btn);

		// 页面适配
		int reasonH = (DensityUtil.getScreenHeight(this) - proportion.titleH) / 4;
		reason.getLayoutParams().width = proportion.submitW;
		// The reason area is at least a quarter of the screen height left below the title bar,
		// e.g. a 1920 px screen with a 160 px title gives (1920 - 160) / 4 = 440 px.
		reasonLay.setMinimumHeight(reasonH);
		// The button area is three submit buttons tall, so the button sits with free space around
		// it.
		btnLay.getLayoutParams().height = proportion.submitH * 3;
		submit.getLayoutParams().width = proportion.submitW;
		submit.getLayoutParams().height = proportion.submitH;

		titleLay.getLayoutParams().height = proportion.titleH;
		Helper.setHeightAndWidth(gobackImg, proportion.title_backH,
				proportion.title_backW);
		titleTv.setText(getResources().getString(R.string.cancellation_title));
		
		initEvent();
	}

	private void initEvent() {
		gobacklay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Helper.hideInputMethod(ProjectCheckRejectActivity.this, reason);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		reason.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is trimmed, so a reason of only spaces counts as empty and is rejected
				// with a toast.
				final String text = reason.getText().toString().trim();
				if (text == null || text.equals("")) {
					Toast.makeText(ProjectCheckRejectActivity.this, "请输入作废原因", Toast.LENGTH_LONG).show();
					return;
				}
				Helper.hideInputMethod(ProjectCheckRejectActivity.this, reason);
				// The overlay covers the screen while the request runs; auditHandler hides it
				// again.
				baffleLay.setVisibility(View.VISIBLE);
				JSONArray array = new JSONArray();
				// A single check passed as "checkbean" takes precedence, and selectWork is read
				// only when it is absent.
				if (bean != null) {
					JSONObject object = new JSONObject();
					try {
						object.put("id", bean.getId());
						if(!StringUtil.isEmpty(postName)){
							object.put("postname", postName);
						}else{
							object.put("postname", bean.getPostName());
						}
						array.put(object);
					} catch (Exception e) {
					}
				} else {
					Iterator<Map.Entry<String, ProjectCheckbean>> it = selectWork
							.entrySet().iterator();
					while (it.hasNext()) {
						JSONObject object = new JSONObject();
						Map.Entry<String, ProjectCheckbean> entry = it.next();
						// The map key, not a field of the check, is sent as the id; entries with a
						// null key are left out of the request and of idList.
						if (entry.getKey() != null) {
							try {
								idList.add(entry.getKey());
								object.put("id", entry.getKey());
								object.put("postname", selectWork.get(entry.getKey()).getPostName());
								array.put(object);
							} catch (Exception e) {
							}
						}
					}
				}
				ProjectCheckAutitTask task = new ProjectCheckAutitTask(
						ProjectCheckRejectActivity.this, auditHandler, null);
				HttpPost projectCheckAuditPost = new HttpPost(
						res.req(RequestURL.Path.ProjectCheckAudit));
				JSONObject params = new JSONObject();
				try {
					// The body is UTF-8 JSON such as
					// {"action":2,"audits":[{"id":..,"postname":..}],"reason":".."}.
					params.put("action", 2);
					params.put("audits", array);
					params.put("reason", text);
					CAMLog.d("ProjectCheckAudit",params.toString());
					projectCheckAuditPost.setEntity(new StringEntity(params.toString(),
							"utf-8"));
					task.execute(new HttpJson(projectCheckAuditPost));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		reasonLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Helper.showInputMethod(ProjectCheckRejectActivity.this, reason);
			}
		});
	}
	
	/**
	 * Code 0 means success and code 1 means failure, with the message in msg.obj as a String.
	 */
	Handler auditHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				Helper.waitingOff(baffleLay);
				// With several checks, the ids go out as one list and the reason is returned to
				// the caller as the activity result. With a single check, that check is marked
				// state 2 with the reason and broadcast in full.
				if (bean == null) {
					if(function != -1){
						Intent intent = new Intent("upload_todo_list_filter");
						intent.putExtra("function", function);
						intent.putExtra("ids",idList);
						sendBroadcast(intent);
					}
					Intent data1 = new Intent();
					data1.putExtra("reason", reason.getText().toString().trim());
					// -1 is the value of Activity.RESULT_OK.
					setResult(-1, data1);
				} else {
					if(function != -1){
						Intent intent = new Intent("upload_todo_list_filter");
						intent.putExtra("function", function);
						intent.putExtra("id",bean.getId());
						sendBroadcast(intent);
					}
					bean.setState(2);
					bean.setReason(reason.getText().toString().trim());
					if(!StringUtil.isEmpty(postName)){
						bean.setPostName(postName);
					}
					Intent intent = new Intent("project_check_audit_filter");
					intent.putExtra("checkbean", bean);
					sendBroadcast(intent);
				}
				Toast.makeText(ProjectCheckRejectActivity.this, "审批成功", Toast.LENGTH_LONG).show();
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			case 1:
				Helper.waitingOff(baffleLay);
				Toast.makeText(ProjectCheckRejectActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				break;
			}
			// This runs for every message code, so the overlay is hidden even for codes the switch
			// does not handle.
			baffleLay.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen with the same slide animation as the title back button.
		// The method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Helper.hideInputMethod(this, reason);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return false;
	}
}
