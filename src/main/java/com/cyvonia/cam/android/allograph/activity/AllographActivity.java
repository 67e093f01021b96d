package com.cyvonia.cam.android.allograph.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyvonia.cam.android.business.util.BusinessUtil;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 代签：选人员、日期、签到和签退时间、备注后提交；右上角“记录”查看代签记录
 */
public class AllographActivity extends BaseWatcherActivity {
	private static final int REQUEST_STAFF = 1;
	private ArrayList<String> staffIds = new ArrayList<String>();
	private Calendar date = Calendar.getInstance();
	/** 签到、签退的时和分，未选时为-1 */
	private int inHour = -1, inMinute, outHour = -1, outMinute;
	private TextView staffTv, dateTv, inTv, outTv;
	private EditText memoEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout title = new LinearLayout(this);
		title.setGravity(Gravity.CENTER_VERTICAL);
		String backStr = getIntent().getStringExtra("back");
		TextView back = text(StringUtil.isEmpty(backStr) ? "返回" : backStr, "#333333");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.addView(back);
		TextView titleTv = text("代签", "#333333");
		titleTv.setGravity(Gravity.CENTER);
		title.addView(titleTv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		TextView record = text("记录", "#333333");
		record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AllographActivity.this, AllographListActivity.class));
			}
		});
		title.addView(record);
		root.addView(title);

		staffTv = row(root, "人员", "请选择");
		dateTv = row(root, "日期", new SimpleDateFormat("yyyy-MM-dd").format(date.getTime()));
		inTv = row(root, "签到时间", "请选择");
		outTv = row(root, "签退时间", "请选择");
		memoEt = new EditText(this);
		memoEt.setHint("备注");
		root.addView(memoEt);
		Button submit = new Button(this);
		submit.setText("提交");
		root.addView(submit);
		setContentView(root);

		staffTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AllographActivity.this, SelectStaffActivity.class);
				intent.putExtra("newList", BusinessUtil.toStaffList(staffIds));
				intent.putExtra("hasSelf", false);
				startActivityForResult(intent, REQUEST_STAFF);
			}
		});
		dateTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(AllographActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						date.set(year, month, day);
						dateTv.setText(new SimpleDateFormat("yyyy-MM-dd").format(date.getTime()));
					}
				}, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		inTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new TimePickerDialog(AllographActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						inHour = hour;
						inMinute = minute;
						inTv.setText(String.format("%02d:%02d", hour, minute));
					}
				}, 9, 0, true).show();
			}
		});
		outTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new TimePickerDialog(AllographActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						outHour = hour;
						outMinute = minute;
						outTv.setText(String.format("%02d:%02d", hour, minute));
					}
				}, 18, 0, true).show();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private TextView text(String s, String color) {
		TextView tv = new TextView(this);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		tv.setPadding(pad, pad, pad, pad);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setTextColor(Color.parseColor(color));
		tv.setText(s);
		return tv;
	}

	private TextView row(LinearLayout root, String name, String value) {
		LinearLayout row = new LinearLayout(this);
		row.addView(text(name, "#999999"));
		TextView valueTv = text(value, "#333333");
		row.addView(valueTv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(row);
		return valueTv;
	}

	/** 日期加时分；未选时为-1 */
	private long timeOf(int hour, int minute) {
		if (hour < 0) {
			return -1;
		}
		Calendar c = (Calendar) date.clone();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private void submit() {
		if (staffIds.size() == 0) {
			T.showShort(this, "请选择人员");
			return;
		}
		if (inHour < 0 && outHour < 0) {
			T.showShort(this, "请选择签到或签退时间");
			return;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("staffidlist", BusinessUtil.toJSONArray(staffIds));
			json.put("checkintime", timeOf(inHour, inMinute));
			json.put("checkouttime", timeOf(outHour, outMinute));
			json.put("memo", memoEt.getText().toString());
			HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.Allograph));
			post.setEntity(new StringEntity(json.toString(), "UTF-8"));
			new BaseAsyncTask(this, submitHandler, null) {
				@Override
				protected void onPostExecute(JSONObject result) {
					super.onPostExecute(result);
					Message msg = new Message();
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}.execute(new HttpJson(post));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler submitHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			JSONObject json = (JSONObject) msg.obj;
			if (json == null) {
				return true;
			}
			if (Helper.check(json)) {
				T.showShort(AllographActivity.this, "提交成功");
				finish();
			} else {
				T.showShort(AllographActivity.this, json.optString("explanation"));
			}
			return true;
		}
	});

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_STAFF && resultCode == RESULT_OK && data != null) {
			ArrayList<Staff> staffs = (ArrayList<Staff>) data.getSerializableExtra("newList");
			staffIds = BusinessUtil.toIdList(staffs);
			String names = GetAttdsCCsUtil.getNameStringByIdList(staffIds);
			staffTv.setText(StringUtil.isEmpty(names) ? "请选择" : names);
		}
	}
}
