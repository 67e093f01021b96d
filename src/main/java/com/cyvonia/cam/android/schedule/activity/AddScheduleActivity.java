package com.cyvonia.cam.android.schedule.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.schedule.bean.ScheduleBean;
import com.cyvonia.cam.android.schedule.commom.ScheduleParams;
import com.cyvonia.cam.android.schedule.task.AddScheduleTask;
import com.cyvonia.cam.android.schedule.utils.ScheduleUtils;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Date;

/**
 * 新建或查看/修改一条日程：标题、内容、全天、开始和结束时间。
 * extras: "schedule" 已有日程（查看/修改），"enable" 是否可修改，"staffid" 为谁的日程，
 * "time" 新建时所选的那天。
 */
public class AddScheduleActivity extends Activity {

	/** 表单控件放在本页时读写：表单类型、表单id、第一个未填项的提示 */
	public String typeId, formId;
	public String hasError = "";
	private EditText titleEdit;
	private EditText contentEdit;
	private CheckBox fullDayCb;
	private TextView startTv;
	private TextView endTv;
	private Button submitBtn;
	private RelativeLayout baffleLay;

	private ScheduleBean schedule;
	private boolean enable;
	private String staffId;
	private long startTime;
	private long endTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_schedule);
		Intent intent = getIntent();
		schedule = (ScheduleBean) intent.getSerializableExtra("schedule");
		enable = intent.getBooleanExtra("enable", true);
		staffId = intent.getStringExtra("staffid");
		initView();
		initValue(intent.getLongExtra("time", 0));
	}

	private void initView() {
		TextView titleTv = (TextView) findViewById(R.id.add_schedule_title);
		titleTv.setText(schedule == null ? "新建日程" : "日程详情");
		findViewById(R.id.add_schedule_back_lay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleEdit = (EditText) findViewById(R.id.add_schedule_title_edit);
		contentEdit = (EditText) findViewById(R.id.add_schedule_content_edit);
		fullDayCb = (CheckBox) findViewById(R.id.add_schedule_fullday_cb);
		startTv = (TextView) findViewById(R.id.add_schedule_start_tv);
		endTv = (TextView) findViewById(R.id.add_schedule_end_tv);
		submitBtn = (Button) findViewById(R.id.add_schedule_submit_btn);
		baffleLay = (RelativeLayout) findViewById(R.id.add_schedule_baffle);

		findViewById(R.id.add_schedule_start_lay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickTime(true);
			}
		});
		findViewById(R.id.add_schedule_end_lay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickTime(false);
			}
		});
		fullDayCb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimes();
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/** 新建时从所选那天的下一个整点开始（23点起则从当天23点），持续一小时 */
	private void initValue(long dayTime) {
		if (schedule != null) {
			titleEdit.setText(schedule.title);
			contentEdit.setText(schedule.content);
			fullDayCb.setChecked(schedule.isFullday);
			startTime = schedule.startTime;
			endTime = schedule.endTime;
		} else {
			Calendar now = Calendar.getInstance();
			Calendar c = Calendar.getInstance();
			if (dayTime > 0) {
				c.setTimeInMillis(dayTime);
			}
			c.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			if (c.get(Calendar.HOUR_OF_DAY) < 23) {
				c.add(Calendar.HOUR_OF_DAY, 1);
			}
			startTime = c.getTimeInMillis();
			endTime = startTime + 60 * 60 * 1000L;
		}
		titleEdit.setEnabled(enable);
		contentEdit.setEnabled(enable);
		fullDayCb.setEnabled(enable);
		submitBtn.setVisibility(enable ? View.VISIBLE : View.GONE);
		showTimes();
	}

	private void showTimes() {
		if (fullDayCb.isChecked()) {
			startTv.setText(DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(startTime)));
			endTv.setText(DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(endTime)));
		} else {
			startTv.setText(DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(startTime)) + " "
					+ DateFormatUtil.LEAVE_TIME_FORMATE.format(new Date(startTime)));
			endTv.setText(DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(endTime)) + " "
					+ DateFormatUtil.LEAVE_TIME_FORMATE.format(new Date(endTime)));
		}
	}

	/** 先选日期，不是全天时再选时间 */
	private void pickTime(final boolean isStart) {
		if (!enable) {
			return;
		}
		final Calendar c = Calendar.getInstance();
		c.setTimeInMillis(isStart ? startTime : endTime);
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				c.set(year, month, day);
				if (fullDayCb.isChecked()) {
					setTime(isStart, c.getTimeInMillis());
					return;
				}
				new TimePickerDialog(AddScheduleActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						c.set(Calendar.HOUR_OF_DAY, hour);
						c.set(Calendar.MINUTE, minute);
						setTime(isStart, c.getTimeInMillis());
					}
				}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void setTime(boolean isStart, long time) {
		if (isStart) {
			// 结束时间随开始时间一起移动，保持原来的时长
			endTime = time + (endTime - startTime);
			startTime = time;
		} else {
			endTime = time;
		}
		showTimes();
	}

	private void submit() {
		String title = titleEdit.getText().toString().trim();
		if (StringUtil.isEmpty(title)) {
			Toast.makeText(this, "请输入日程标题", Toast.LENGTH_LONG).show();
			return;
		}
		long begin = fullDayCb.isChecked() ? ScheduleUtils.getDayStart(startTime) : startTime;
		long end = fullDayCb.isChecked() ? ScheduleUtils.getDayEnd(endTime) : endTime;
		if (end < begin) {
			Toast.makeText(this, "结束时间不能早于开始时间", Toast.LENGTH_LONG).show();
			return;
		}
		baffleLay.setVisibility(View.VISIBLE);
		AddScheduleTask task = new AddScheduleTask(this, addHandler, null);
		HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.AddSchedule));
		JSONObject params = new JSONObject();
		try {
			if (schedule != null) {
				params.put(ScheduleParams.ID, schedule.id);
			}
			if (!StringUtil.isEmpty(staffId)) {
				params.put(ScheduleParams.STAFF_ID, staffId);
			}
			params.put(ScheduleParams.TITLE, title);
			params.put(ScheduleParams.CONTENT, contentEdit.getText().toString().trim());
			params.put(ScheduleParams.IS_FULLDAY, fullDayCb.isChecked());
			params.put(ScheduleParams.BEGIN_TIME, begin);
			params.put(ScheduleParams.END_TIME, end);
			post.setEntity(new StringEntity(params.toString(), "utf-8"));
			task.execute(new HttpJson(post));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** what 0 保存成功；1 和 800（时间冲突）带着服务器的说明 */
	private Handler addHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			baffleLay.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				setResult(RESULT_OK);
				finish();
				break;
			default:
				Toast.makeText(AddScheduleActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
}
