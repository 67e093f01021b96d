/*
 * Shows one attendance record from the "checkbean" extra and lets the user approve it or open a
 * reject screen. The user may first change the post and the work count. initData decides which
 * controls stay editable from the record's state and expiry flag. The agree button posts a JSON
 * audit with action 1 through a task that reports to auditHandler, which returns the record as the
 * result. A rejection ends this screen when a broadcast on "project_check_audit_filter" arrives;
 * that receiver lives from the first onResume to onDestroy. onCreate looks up views before sizing
 * them and binding events, and fills data last, so the text watcher already filters the initial
 * hours text.
 */
package com.cyvonia.cam.android.project.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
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
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.project.bean.ProjectCheckbean;
import com.cyvonia.cam.android.project.task.ProjectCheckAutitTask;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 考勤确认页面
 */
public class ProjectCheckAuditActivity extends BaseWatcherActivity {
	private RelativeLayout titleLay;
	private RelativeLayout gobacklay;
	private RelativeLayout projectLay;
	private RelativeLayout postLay;
	private RelativeLayout calculateLay;
	private RelativeLayout stateLay;
	private RelativeLayout reasonLay;
	private RelativeLayout btnLay;
	private RelativeLayout baffler;
	private ImageView gobackImg;
	private ImageView enterImg;
	private TextView title;
	private TextView projectNameTv;
	private TextView postNameTv;
	private TextView stateTv;
	private TextView reasonTv;
	private EditText hoursEdit;
	private Button agreeBtn;
	private Button rejectBtn;
	private View line;

	/**
	 * Request code for the post picker; onActivityResult matches on it to read the chosen post.
	 */
	public static final int SELECT_POST = 100;

	
	private boolean change = false;
	
	private CAMApp app;
	private LayoutProportion proportion;
	private RequestURL res;
	private ProjectCheckbean bean;
	private RejectReceiver receiver;// 拒绝返回接收器
	/**
	 * Last text the hours watcher wrote back. When its own setText fires the watcher again with
	 * the same text, the watcher returns early instead of looping.
	 */
	private String previousText = "";

	/**
	 * Stays -1 when the extra is absent. Any other value is forwarded to the reject screen and put
	 * into the to-do broadcast on success.
	 */
	private int function;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_check_audit);
		app = (CAMApp) getApplication();
		res = app.getRequestUrl();
		proportion = app.getProportion();
		// May be null when the extra is absent; initData and the agree button both check for that
		// before using it.
		bean = (ProjectCheckbean) getIntent().getSerializableExtra("checkbean");
		function = getIntent().getIntExtra("function",-1);
		initView();
		initprarams();
		initEvent();
		initData();
	}

	private void initData() {
		if (null != bean) {
			title.setText(bean.getStaffName());
			postNameTv.setText(bean.getPostName());

			boolean hasProjCode = !StringUtil.isEmpty(bean.projCode);
			// Confidential records show only the project code, or a placeholder text when there is
			// no code, never the project name.
			if (bean.isConfidential) {
				String tigcode = "暂未设置项目编号";
				String projCode = hasProjCode ? bean.projCode : tigcode;
				projectNameTv.setText(projCode);
			} else {
				if (hasProjCode) {
					String temp = bean.getProjName() + "　" + bean.projCode;
					int start = bean.getProjName().length() + 1;
					SpannableString styledText = new SpannableString(temp);
					styledText.setSpan(new ForegroundColorSpan(0xff999999),
							start, temp.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					projectNameTv.setText(styledText);
				} else {
					projectNameTv.setText(bean.getProjName());
				}
			}
			if(!StringUtil.isEmpty(bean.getReason())){
				reasonLay.setVisibility(View.VISIBLE);
				reasonTv.setText(bean.getReason());
				line.setVisibility(View.VISIBLE);
			}
			hoursEdit.setText(bean.getWorkCount());
			// For state 0 or 1, an expired record loses its buttons and post arrow and its hours
			// field is locked. State 2 is always locked that way. Any other state leaves the state
			// text and controls as the layout sets them.
			switch (bean.getState()) {
			case 0:
				if (bean.isExceedTime()) {
					stateTv.setText("未确认(过期)");
					enterImg.setVisibility(View.GONE);
					btnLay.setVisibility(View.GONE);
					hoursEdit.setEnabled(false);
				} else {
					stateTv.setText("未确认");
					enterImg.setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				if (bean.isExceedTime()) {
					stateTv.setText("已确认(过期)");
					btnLay.setVisibility(View.GONE);
					enterImg.setVisibility(View.GONE);
					hoursEdit.setEnabled(false);
				} else {
					stateTv.setText("已确认");
				}

				break;
			case 2:
				stateTv.setText("已作废");
				btnLay.setVisibility(View.GONE);
				enterImg.setVisibility(View.GONE);
				hoursEdit.setEnabled(false);
				break;
			}
		}
	}

	private void initEvent() {
		gobacklay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		postLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The post picker opens only for states 0 and 1 that are not expired, matching the
				// records initData leaves editable.
				if (null != bean && (bean.getState() == 0 || bean.getState() == 1)&&!bean.isExceedTime()) {
					Intent intent = new Intent();
					intent.setClass(ProjectCheckAuditActivity.this,
							PostListActivity.class);
					intent.putExtra("projectid", bean.getProjId());
					startActivityForResult(intent, SELECT_POST);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}

			}
		});
		agreeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null == bean) {
					return;
				}
				String hours = hoursEdit.getText().toString();
				// An empty count shows a toast and sends nothing, which also keeps the substring
				// call below from failing on an empty string.
				if (hours == null || hours.equals("")) {
					Toast.makeText(ProjectCheckAuditActivity.this, "必须填写计几个工",
							Toast.LENGTH_LONG).show();
					return;
				}
				// Blocking overlay with a progress bar; auditHandler hides it once the task
				// replies.
				baffler.setVisibility(View.VISIBLE);
				JSONArray array = new JSONArray();
				JSONObject obj = new JSONObject();
				try {
					// audits [{"id":"100","workcount":"单位","postname":"岗位"}]
					obj.put("id", bean.getId());
					// A count typed as ".5" is sent as "0.5".
					if(hours.substring(0, 1).equals(".")){
						hours = "0"+hours;
					}
					obj.put("workcount", hours);
					obj.put("postname", postNameTv.getText().toString());
					array.put(obj);
				} catch (Exception e) {
				}
				// auditHandler treats what 0 as success and what 1 as failure carrying a message
				// string in obj.
				ProjectCheckAutitTask task = new ProjectCheckAutitTask(
						ProjectCheckAuditActivity.this, auditHandler, null);
				HttpPost net = new HttpPost(
						res.req(RequestURL.Path.ProjectCheckAudit));
				JSONObject jsonObject = new JSONObject();
				try {
					// {"action":1,"audits":[{"id":"100","workcount":"单位","postname":"岗位"}]}
					jsonObject.put("action", 1);
					jsonObject.put("audits", array);
					StringEntity stringEntity = new StringEntity(
							jsonObject.toString(), "utf-8");
					net.setEntity(stringEntity);
					HttpJson httpData = new HttpJson(net);
					task.execute(httpData);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		rejectBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(ProjectCheckAuditActivity.this,
						ProjectCheckRejectActivity.class);
				// The reject screen gets the record, the post name currently shown and, when set,
				// function. This screen does not finish here; it waits for RejectReceiver.
				intent.putExtra("checkbean", bean);
				if(function!=-1){
					intent.putExtra("function",function);
				}
				intent.putExtra("postname", postNameTv.getText().toString());
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);

			}
		});
		hoursEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Re-entry guard: the setText below calls this method again with identical text,
				// which matches previousText and returns.
				if (previousText.equals(s.toString())) {
					return;
				}
				// With a dot, at most one digit is kept after it: "1.25" has 4-1-1=2 digits after
				// the dot and becomes "1.2", while "0.5" is kept.
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 1) {
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 2);
					}
				} else if (s.length() > 1) {
					String preffix = s.toString().substring(0, 1);
					if (preffix.equals("0")) {
						s = s.toString().substring(1, s.length());
					} else {
						s = preffix;
					}
				}
				previousText = s.toString();
				hoursEdit.setText(s.toString());
				// setText puts the cursor back at the start, so it is moved to the end for
				// continued typing.
				hoursEdit.setSelection(hoursEdit.length());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * Sizes controls from the app's LayoutProportion. The hours field takes 10% of the layout
	 * width and the title is capped at 65%.
	 */
	private void initprarams() {
		agreeBtn.getLayoutParams().width = proportion.submitW;
		agreeBtn.getLayoutParams().height = proportion.submitH;
		rejectBtn.getLayoutParams().width = proportion.submitW;
		rejectBtn.getLayoutParams().height = proportion.submitH;
		enterImg.getLayoutParams().height = proportion.item_enter;
		enterImg.getLayoutParams().width = proportion.item_enter;
		projectLay.setMinimumHeight(proportion.tableRowH);
		reasonLay.setMinimumHeight(proportion.tableRowH);
		postLay.getLayoutParams().height = proportion.tableRowH;
		calculateLay.getLayoutParams().height = proportion.tableRowH;
		stateLay.getLayoutParams().height = proportion.tableRowH;
		titleLay.getLayoutParams().height = proportion.titleH;
		hoursEdit.getLayoutParams().width = (int) (proportion.layoutW*0.1);
		Helper.setHeightAndWidth(gobackImg, proportion.title_backH,
				proportion.title_backW);
		title.setMaxWidth((int) (proportion.layoutW*0.65));
	}

	private void initView() {
		titleLay = (RelativeLayout) findViewById(R.id.project_check_audit_top);
		gobacklay = (RelativeLayout) findViewById(R.id.project_check_audit_goback);
		gobackImg = (ImageView) findViewById(R.id.project_check_audit_goback_icon);
		title = (TextView) findViewById(R.id.project_check_audit_title);
		projectLay = (RelativeLayout) findViewById(R.id.project_name_lay);
		postLay = (RelativeLayout) findViewById(R.id.post_name_lay);
		stateLay = (RelativeLayout) findViewById(R.id.check_audit_state_lay);
		calculateLay = (RelativeLayout) findViewById(R.id.calculate_lay);
		reasonLay = (RelativeLayout) findViewById(R.id.check_audit_reason_lay);
		btnLay = (RelativeLayout) findViewById(R.id.btn_lay);
		baffler = (RelativeLayout) findViewById(R.id.check_audit_baffle_layer);
		Helper.setProgressFor6((ProgressBar) findViewById(R.id.check_audit_baffle_progress));
		projectNameTv = (TextView) findViewById(R.id.project_name_tv);
		postNameTv = (TextView) findViewById(R.id.post_name_tv);
		stateTv = (TextView) findViewById(R.id.check_audit_state_name_tv);
		reasonTv = (TextView) findViewById(R.id.check_audit_reason_name_tv);
		hoursEdit = (EditText) findViewById(R.id.calculate_hours_edt);
		enterImg = (ImageView) findViewById(R.id.post_name_enter_img);
		agreeBtn = (Button) findViewById(R.id.check_audit_agree_btn);
		rejectBtn = (Button) findViewById(R.id.check_audit_reject_btn);
		line = (View) findViewById(R.id.pc_line3);
	}

	/**
	 * Created while the activity is built on the main thread, so the task's replies are handled
	 * there. Every message, whether success, failure or any other code, hides the overlay at the
	 * end.
	 */
	Handler auditHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The local record is marked confirmed before it is returned, so the caller
				// receives state 1.
				bean.setState(1);
				if(function!=-1){
					// The to-do broadcast carries the function and the record id, and is sent only
					// when function was supplied.
					Intent intent = new Intent("upload_todo_list_filter");
					intent.putExtra("function", function);
					intent.putExtra("id", bean.getId());
					sendBroadcast(intent);
				}
				Intent intent = new Intent();
				intent.putExtra("checkbean", bean);
				setResult(Activity.RESULT_OK, intent);
				Toast.makeText(ProjectCheckAuditActivity.this, "审批成功",
						Toast.LENGTH_LONG).show();
				finish();
				break;
			case 1:
				String response = (String) msg.obj;
				Toast.makeText(ProjectCheckAuditActivity.this, response,
						Toast.LENGTH_LONG).show();
			}
			baffler.setVisibility(View.GONE);
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onResume() {
		// The null check registers the receiver only once across repeated resumes; it stays
		// registered until onDestroy.
		if (receiver == null) {
			IntentFilter filter = new IntentFilter("project_check_audit_filter");
			receiver = new RejectReceiver();
			registerReceiver(receiver, filter);
		}
		super.onResume();
	}

	private class RejectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent received) {
			// This local shadows the field, so the result holds the record sent by the reject
			// screen, not the one shown here.
			ProjectCheckbean bean = (ProjectCheckbean) received
					.getSerializableExtra("checkbean");
			Intent intent = new Intent();
			intent.putExtra("checkbean", bean);
			ProjectCheckAuditActivity.this.setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed child results are ignored, so data is only read after RESULT_OK.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case SELECT_POST:
			// The chosen post replaces the displayed name. Both the agree and reject paths read
			// that text as the post name, so the choice is what gets sent.
			postNameTv.setText(data.getStringExtra("type"));
			postNameTv.setTextColor(Color.parseColor("#1c1c1c"));
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	};
}
