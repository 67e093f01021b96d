package com.cyvonia.cam.android.meeting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.meeting.bean.MeetingBean;
import com.cyvonia.cam.android.meeting.task.CreateMeetTask;
import com.cyvonia.cam.android.meeting.task.RequestCreatMeet;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.datepicker.CustomDatePicker;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.text.ParseException;
import java.util.Date;

/**
 * 新建会议通知：主题、起止时间、地点、内容；由会议室预订进入时带预订号、时间和地点
 */
public class CreatMeetingActivity extends BaseWatcherActivity {

	public RelativeLayout baffleLayout;
	private EditText edt_theme, edt_loc, edt_content;
	private TextView tv_starttime, tv_endtime;
	private long startTime, endTime;
	private String bookid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launchmeet);
		Intent it = getIntent();
		bookid = it.getStringExtra("bookid");
		startTime = it.getLongExtra("starttime", 0);
		endTime = it.getLongExtra("endtime", 0);
		initUI(it.getStringExtra("back"), it.getStringExtra("location"));
	}

	private void initUI(String backText, String location) {
		View v = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
		Helper.setProgressFor6((ProgressBar) v.findViewById(R.id.progressBar1));
		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		baffleLayout.addView(v);
		Helper.waitingOff(baffleLayout);
		((TextView) findViewById(R.id.tv_title)).setText("新建会议");
		((TextView) findViewById(R.id.submitTv)).setText("发送");
		if (!TextUtils.isEmpty(backText)) {
			((TextView) findViewById(R.id.tv_back)).setText(backText);
		}
		findViewById(R.id.back_lay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goback();
			}
		});
		findViewById(R.id.meetRoomLay).setVisibility(View.GONE);
		edt_theme = (EditText) findViewById(R.id.edt_theme);
		edt_loc = (EditText) findViewById(R.id.edt_loc);
		edt_content = (EditText) findViewById(R.id.edt_content);
		tv_starttime = (TextView) findViewById(R.id.tv_starttime);
		tv_endtime = (TextView) findViewById(R.id.tv_endtime);
		if (!TextUtils.isEmpty(location)) {
			edt_loc.setText(location);
		}
		showTimes();
		findViewById(R.id.startTimeLay).setOnClickListener(new TimeClickListener(true));
		findViewById(R.id.endTimeLay).setOnClickListener(new TimeClickListener(false));
		findViewById(R.id.submitTv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void showTimes() {
		if (startTime > 0) {
			tv_starttime.setText(DateFormatUtil.FULL_FORMATE_WITH_SPACE.format(new Date(startTime)));
		}
		if (endTime > 0) {
			tv_endtime.setText(DateFormatUtil.FULL_FORMATE_WITH_SPACE.format(new Date(endTime)));
		}
	}

	private class TimeClickListener implements View.OnClickListener {
		private boolean isStart;

		TimeClickListener(boolean isStart) {
			this.isStart = isStart;
		}

		@Override
		public void onClick(View v) {
			long now = System.currentTimeMillis();
			CustomDatePicker picker = new CustomDatePicker(CreatMeetingActivity.this,
					new CustomDatePicker.ResultHandler() {
						@Override
						public void handle(String time) {
							try {
								long t = DateFormatUtil.FULL_FORMATE_WITH_SPACE.parse(time).getTime();
								if (isStart) {
									startTime = t;
								} else {
									endTime = t;
								}
								showTimes();
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}, DateFormatUtil.FULL_FORMATE_WITH_SPACE.format(new Date(now)),
					DateFormatUtil.FULL_FORMATE_WITH_SPACE.format(new Date(now + 365L * 24 * 3600 * 1000)));
			long shown = isStart ? startTime : endTime;
			picker.show(DateFormatUtil.FULL_FORMATE_WITH_SPACE.format(new Date(shown > 0 ? shown : now)));
		}
	}

	private void submit() {
		String theme = edt_theme.getText().toString().trim();
		if (TextUtils.isEmpty(theme)) {
			T.showShort(this, "请输入会议主题");
			return;
		}
		if (startTime <= 0 || endTime <= 0) {
			T.showShort(this, "请选择会议时间");
			return;
		}
		if (endTime <= startTime) {
			T.showShort(this, "结束时间必须晚于开始时间");
			return;
		}
		MeetingBean bean = new MeetingBean();
		bean.setTheme(theme);
		bean.setPlace(edt_loc.getText().toString().trim());
		bean.setContent(edt_content.getText().toString().trim());
		bean.setStarttime(startTime);
		bean.setFinishtime(endTime);
		bean.setBookid(bookid);
		baffleLayout.setVisibility(View.VISIBLE);
		RequestCreatMeet.post(this, bean, createHandler);
	}

	private Handler createHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			baffleLayout.setVisibility(View.GONE);
			if (msg.what == 0) {
				T.showShort(CreatMeetingActivity.this, "会议已发送");
				setResult(RESULT_OK);
				goback();
			} else if (msg.obj instanceof Bundle) {
				String err = ((Bundle) msg.obj).getString(CreateMeetTask.EXTRA_ERR_INFO);
				if (!TextUtils.isEmpty(err)) {
					T.showShort(CreatMeetingActivity.this, err);
				}
			}
			return true;
		}
	});

	private void goback() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
