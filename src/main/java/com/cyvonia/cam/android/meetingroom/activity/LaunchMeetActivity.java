package com.cyvonia.cam.android.meetingroom.activity;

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

import com.cyvonia.cam.android.meetingroom.bean.MRBookBean;
import com.cyvonia.cam.android.meetingroom.task.BookAddOrModifyTask;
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
 * 发起会议：主题、起止时间、会议室（无会议室时为地点）、内容，提交后预定会议室并发起会议
 */
public class LaunchMeetActivity extends BaseWatcherActivity {
	private static final int FORRESULT_ROOM = 1001;

	public RelativeLayout baffleLayout;
	protected EditText edt_theme, edt_loc, edt_content;
	private TextView tv_starttime, tv_endtime, tv_meetRoom;
	/** 没有会议室可预定 */
	protected boolean isNoMr;
	protected long startTime, endTime;
	private MRBookBean room;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launchmeet);
		readExtras(getIntent());
		initUI();
	}

	protected void readExtras(Intent it) {
		isNoMr = it.getBooleanExtra("extra_isnomr", false);
		startTime = it.getLongExtra("extra_start_time", 0);
		endTime = it.getLongExtra("extra_end_time", 0);
		room = (MRBookBean) it.getSerializableExtra("extra_mr");
	}

	private void initUI() {
		View v = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
		Helper.setProgressFor6((ProgressBar) v.findViewById(R.id.progressBar1));
		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		baffleLayout.addView(v);
		Helper.waitingOff(baffleLayout);
		String backText = getIntent().getStringExtra("back");
		if (!TextUtils.isEmpty(backText)) {
			((TextView) findViewById(R.id.tv_back)).setText(backText);
		}
		findViewById(R.id.back_lay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goback();
			}
		});
		edt_theme = (EditText) findViewById(R.id.edt_theme);
		edt_loc = (EditText) findViewById(R.id.edt_loc);
		edt_content = (EditText) findViewById(R.id.edt_content);
		tv_starttime = (TextView) findViewById(R.id.tv_starttime);
		tv_endtime = (TextView) findViewById(R.id.tv_endtime);
		tv_meetRoom = (TextView) findViewById(R.id.tv_meetRoom);
		showTimes();
		findViewById(R.id.startTimeLay).setOnClickListener(new TimeClickListener(true));
		findViewById(R.id.endTimeLay).setOnClickListener(new TimeClickListener(false));
		View roomLay = findViewById(R.id.meetRoomLay);
		if (isNoMr) {
			roomLay.setVisibility(View.GONE);
		} else {
			showRoom();
			roomLay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LaunchMeetActivity.this, SelectMeetingRoomActivity.class);
					if (room != null) {
						intent.putExtra("meetingroom", room);
					}
					startActivityForResult(intent, FORRESULT_ROOM);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
		}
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

	private void showRoom() {
		if (room != null) {
			tv_meetRoom.setText(room.getRoomName());
			if (!TextUtils.isEmpty(room.getLocation())) {
				edt_loc.setText(room.getLocation());
			}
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
			CustomDatePicker picker = new CustomDatePicker(LaunchMeetActivity.this,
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
		if (!isNoMr && room == null) {
			T.showShort(this, "请选择会议室");
			return;
		}
		send(theme);
	}

	/** 发起：预定会议室并发起会议 */
	protected void send(String theme) {
		MRBookBean bean = new MRBookBean();
		bean.setTopic(theme);
		bean.setStartTime(startTime);
		bean.setEndTime(endTime);
		if (room != null) {
			bean.setRoomid(room.getRoomid());
			bean.setRoomName(room.getRoomName());
		}
		bean.setLocation(edt_loc.getText().toString().trim());
		bean.content = edt_content.getText().toString().trim();
		bean.membersCount = -1;
		baffleLayout.setVisibility(View.VISIBLE);
		new BookAddOrModifyTask(this, saveHandler, null).exe(bean, false, false, false);
	}

	private Handler saveHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			baffleLayout.setVisibility(View.GONE);
			if (msg.what == 0) {
				T.showShort(LaunchMeetActivity.this, "发起成功");
				setResult(RESULT_OK);
				goback();
			} else if (msg.obj instanceof String && !TextUtils.isEmpty((String) msg.obj)) {
				T.showShort(LaunchMeetActivity.this, (String) msg.obj);
			}
			return true;
		}
	});

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FORRESULT_ROOM && resultCode == RESULT_OK && data != null) {
			room = (MRBookBean) data.getSerializableExtra("meetingroom");
			showRoom();
		}
	}

	protected void goback() {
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
