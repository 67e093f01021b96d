package com.cyvonia.cam.android.meeting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import com.cyvonia.cam.android.meeting.bean.MeetingBean;
import com.cyvonia.cam.android.meeting.task.CreateMeetTask;
import com.cyvonia.cam.android.meeting.task.RequestCreatMeet;
import com.cyvonia.cam.android.meetingroom.activity.LaunchMeetActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.T;

/**
 * 新建会议通知：主题、起止时间、地点、内容；由会议室预订进入时带预订号、时间和地点。
 * 表单同发起会议（不选会议室），提交时发送会议通知
 */
public class CreatMeetingActivity extends LaunchMeetActivity {

	private String bookid;

	@Override
	protected void readExtras(Intent it) {
		isNoMr = true;
		bookid = it.getStringExtra("bookid");
		startTime = it.getLongExtra("starttime", 0);
		endTime = it.getLongExtra("endtime", 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.tv_title)).setText("新建会议");
		((TextView) findViewById(R.id.submitTv)).setText("发送");
		String location = getIntent().getStringExtra("location");
		if (!TextUtils.isEmpty(location)) {
			edt_loc.setText(location);
		}
	}

	@Override
	protected void send(String theme) {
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
}
