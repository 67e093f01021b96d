package com.cyvonia.cam.android.phonenumber.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phonenumber.bean.PhoneNO;
import com.cyvonia.cam.android.phonenumber.common.PhoneHttpCon;
import com.cyvonia.cam.android.phonenumber.http.PhoneHttp;
import com.cyvonia.cam.android.phonenumber.task.QueryPhoneByIdTask;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 手机号变更申请单：申请人、部门、原号码、新号码、申请时间、状态；待审批时可同意或驳回。
 * extra "object"为申请（PhoneNO），或"id"按id查询；"from"为1时（历史记录）只查看
 */
public class PhoneAuditFormActivity extends BaseWatcherActivity {
	private static final int REQUEST_REJECT = 1;
	private PhoneNO phone;
	private int function;
	private int from;
	private LinearLayout body;
	private LinearLayout buttons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		phone = (PhoneNO) intent.getSerializableExtra("object");
		function = intent.getIntExtra("function", -1);
		from = intent.getIntExtra("from", 0);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		LinearLayout title = new LinearLayout(this);
		title.setGravity(Gravity.CENTER_VERTICAL);
		TextView back = text(StringUtil.isEmpty(intent.getStringExtra("back")) ? "返回"
				: intent.getStringExtra("back"), 16, "#333333");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.addView(back);
		TextView titleText = text("手机号变更", 18, "#333333");
		titleText.setGravity(Gravity.CENTER);
		title.addView(titleText, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(title);
		body = new LinearLayout(this);
		body.setOrientation(LinearLayout.VERTICAL);
		root.addView(body);
		buttons = new LinearLayout(this);
		root.addView(buttons);
		setContentView(root);

		if (phone != null) {
			showPhone();
		} else if (!StringUtil.isEmpty(intent.getStringExtra("id"))) {
			new QueryPhoneByIdTask(this, queryHandler, null).query(intent.getStringExtra("id"));
		}
	}

	private TextView text(String s, int sp, String color) {
		TextView tv = new TextView(this);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		tv.setPadding(pad, pad, pad, pad);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tv.setTextColor(Color.parseColor(color));
		tv.setText(s);
		return tv;
	}

	private void addRow(String name, String value) {
		LinearLayout row = new LinearLayout(this);
		row.addView(text(name, 15, "#999999"));
		row.addView(text(value == null ? "" : value, 15, "#333333"));
		body.addView(row);
	}

	private void showPhone() {
		body.removeAllViews();
		buttons.removeAllViews();
		addRow("申请人", phone.getStaffName());
		addRow("部门", phone.getDeptName());
		addRow("原手机号", phone.getOld());
		addRow("新手机号", phone.getYoung());
		if (phone.getTime() > 0) {
			addRow("申请时间", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(phone.getTime())));
		}
		String state = "";
		switch (phone.getStatus()) {
		case PhoneHttpCon.STATUS_WAIT:
			state = "待审批";
			break;
		case PhoneHttpCon.STATUS_PASS:
			state = "已通过";
			break;
		case PhoneHttpCon.STATUS_REJECT:
			state = "已驳回";
			break;
		}
		addRow("状态", state);
		if (phone.getStatus() == PhoneHttpCon.STATUS_REJECT && !StringUtil.isEmpty(phone.getReason())) {
			addRow("驳回理由", phone.getReason());
		}
		// 待审批且不是从历史记录进入时可以审批
		if (phone.getStatus() == PhoneHttpCon.STATUS_WAIT && from != 1) {
			Button agree = new Button(this);
			agree.setText("同意");
			agree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PhoneHttp.post(auditHandler, PhoneAuditFormActivity.this,
							PhoneHttpCon.ACTION_PASS, "", phone.getId());
				}
			});
			Button reject = new Button(this);
			reject.setText("驳回");
			reject.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("object", phone);
					intent.putExtra("function", function);
					intent.setClass(PhoneAuditFormActivity.this, PhoneRejectActvity.class);
					startActivityForResult(intent, REQUEST_REJECT);
				}
			});
			buttons.addView(reject, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			buttons.addView(agree, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_REJECT && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	private Handler queryHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				phone = (PhoneNO) msg.obj;
				showPhone();
			} else if (msg.obj != null) {
				T.showShort(PhoneAuditFormActivity.this, (String) msg.obj);
			}
			return true;
		}
	});

	private Handler auditHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			JSONObject json = (JSONObject) msg.obj;
			if (json == null) {
				return true;
			}
			if (Helper.check(json)) {
				T.showShort(PhoneAuditFormActivity.this, "审批成功");
				if (function != -1) {
					// 同驳回：通知列表移除该条（待审批个数随之更新）
					Intent intent = new Intent("upload_todo_list_filter");
					intent.putExtra("function", function);
					intent.putExtra("id", phone.getId());
					sendBroadcast(intent);
				}
				setResult(RESULT_OK);
				finish();
			} else {
				T.showShort(PhoneAuditFormActivity.this, json.optString("explanation"));
			}
			return true;
		}
	});
}
