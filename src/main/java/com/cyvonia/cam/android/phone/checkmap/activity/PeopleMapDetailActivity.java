package com.cyvonia.cam.android.phone.checkmap.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.checkmap.adapter.PeopleMapDetailListAdapter;

import java.util.ArrayList;

/**
 * 地图上同一位置的多名同事：从打卡地图（或加班打卡地图）的多人气泡进入，列出这些人，
 * 点人可打电话、发消息或查看其打卡记录（加班时按传入的时段查询）。
 */
public class PeopleMapDetailActivity extends BaseWatcherActivity {
	private boolean isFromOvertime;
	private long startTime;
	private long finishTime;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attend_staff_list);
		isFromOvertime = getIntent().getBooleanExtra("isFromOvertime", false);
		startTime = getIntent().getLongExtra("starttime", 0);
		finishTime = getIntent().getLongExtra("finishtime", 0);
		ArrayList<Staff> people = (ArrayList<Staff>) getIntent().getSerializableExtra("peoplelist");
		if (people == null) {
			people = new ArrayList<Staff>();
		}
		((TextView) findViewById(R.id.simple_list_title)).setText("同事位置（" + people.size() + "人）");
		findViewById(R.id.simple_list_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.simple_list_view);
		listView.setAdapter(new PeopleMapDetailListAdapter(this, people,
				CAMApp.getInstance().getProportion()));
		findViewById(R.id.simple_list_empty).setVisibility(people.isEmpty() ? View.VISIBLE : View.GONE);
	}

	public boolean isFromOvertime() {
		return isFromOvertime;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getFinishTime() {
		return finishTime;
	}
}
