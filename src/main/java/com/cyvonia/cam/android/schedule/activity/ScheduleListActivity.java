/*
 * Shows a list of schedules passed in as "commonlist" and keeps it in step with
 * "refresh_list_filter" broadcasts. onCreate reads the list, an enable flag, the selected day, a
 * staff id and a manager flag from the intent, then builds a ListView backed by
 * ScheduleListAdapter. The receiver removes an entry by id for type 1. For other types it copies a
 * broadcast ScheduleBean's fields onto the entry with the same id, or sets only the title of the
 * entry with a given id. getTimeStr builds a schedule's start-end label relative to the selected
 * day.
 */
package com.cyvonia.cam.android.schedule.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.schedule.adapter.ScheduleListAdapter;
import com.cyvonia.cam.android.schedule.bean.ScheduleBean;
import com.cyvonia.cam.android.schedule.utils.ScheduleUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * 更多日程列表
 */
public class ScheduleListActivity extends NavigationBaseActivity {
	private ArrayList<ScheduleBean> list;
	private ListView listView;
	private ScheduleListAdapter adapter;
	private boolean isEnable;
	public long selectTime;
	public String staffId;
	public boolean isManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isEnable = getIntent().getBooleanExtra("enable", true);
		list = (ArrayList<ScheduleBean>) getIntent().getSerializableExtra(
				"commonlist");
		// -1 marks that no selected day was passed; getTimeStr compares schedules against this
		// value.
		selectTime = getIntent().getLongExtra("selecttime", -1);
		staffId = getIntent().getStringExtra("staffid");
		isManager = getIntent().getBooleanExtra("isManager", false);
		initTitle();
		initBody();
	}

	@Override
	protected void onResume() {
		// The receiver is registered on resume but released only in onDestroy, so updates still
		// arrive while the activity is paused; the null check in registBroad prevents a second
		// registration on later resumes.
		registBroad();
		super.onResume();
	}

	/**
	 * When ScheduleUtils.isTody(startTime, endTime) is true, the label shows the real start and
	 * end times. Otherwise it is clipped to the selected day: "start-24:00" when that day matches
	 * the start, "00:00-end" when it matches the end, and "00:00-24:00" in any other case.
	 */
	public String getTimeStr(long startTime, long endTime) {
		String timeStr = "";
		boolean isTodayStart = ScheduleUtils.isTody(startTime, endTime);
		if (isTodayStart) {
			timeStr = DateFormatUtil.LEAVE_TIME_FORMATE.format(new Date(
					startTime))
					+ "-"
					+ DateFormatUtil.LEAVE_TIME_FORMATE.format(new Date(endTime));
		} else {
			if (ScheduleUtils.isTody(startTime, selectTime)) {
				timeStr = DateFormatUtil.LEAVE_TIME_FORMATE.format(new Date(
						startTime)) + "-24:00";
			} else if (ScheduleUtils.isTody(endTime, selectTime)) {
				timeStr = "00:00-"
						+ DateFormatUtil.LEAVE_TIME_FORMATE.format(new Date(
								endTime));
			} else {
				timeStr = "00:00-24:00";
			}
		}
		return timeStr;
	}

	private UpdateBroad updateBroad;

	@Override
	protected void onDestroy() {
		unRegeistBroad();
		super.onDestroy();
	}

	private void initTitle() {
		backText.setText("返回");
		title.setText("更多日程");
	}

	private void registBroad() {
		if (updateBroad == null) {
			updateBroad = new UpdateBroad();
			IntentFilter filter = new IntentFilter("refresh_list_filter");
			registerReceiver(updateBroad, filter);
		}
	}

	private void unRegeistBroad() {
		if (updateBroad != null) {
			// The field is not reset after unregistering; this is only called from onDestroy.
			unregisterReceiver(updateBroad);
		}
	}

	private void initBody() {
		if (list == null) {
			list = new ArrayList<ScheduleBean>();
		}
		listView = new ListView(this);
		listView.setDividerHeight(0);
		adapter = new ScheduleListAdapter(this, list, isEnable);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		body.addView(listView, Helper.fillparent);
		// An empty list shows the shared no-data layout instead of a blank list.
		if (list.size() == 0) {
			nodataLay.setVisibility(View.VISIBLE);
		}
	}

	class UpdateBroad extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// type defaults to 0 when absent, so only an explicit 1 triggers a removal.
			int type = intent.getIntExtra("type", 0);
			if (type == 1) {
				String id = intent.getStringExtra("id");
				for (ScheduleBean bean : list) {
					// Each listed entry must have a non-null id, since equals is called on it.
					if (bean.id.equals(id)) {
						list.remove(bean);
						adapter.notifyDataSetChanged();
						if (list.size() == 0) {
							nodataLay.setVisibility(View.VISIBLE);
						}
						// The break right after remove stops the for-each from continuing over the
						// list it just changed.
						break;
					}
				}
			} else {
				// Any type other than 1 updates in place: a full bean replaces the listed fields
				// of the matching entry, and without a bean only the title is changed.
				ScheduleBean bean = (ScheduleBean) intent
						.getSerializableExtra("schedule");
				if (bean != null) {
					for (ScheduleBean b : list) {
						if (bean.id.equals(b.id)) {
							b.title = bean.title;
							b.content = bean.content;
							b.startTime = bean.startTime;
							b.endTime = bean.endTime;
							b.overconfig = bean.overconfig;
							b.publicConfig = bean.publicConfig;
							b.remindconfig = bean.remindconfig;
							b.repeatconfig = bean.repeatconfig;
							b.location = bean.location;
							b.isFullday = bean.isFullday;
							b.extension = bean.extension;
							adapter.notifyDataSetChanged();
							break;
						}
					}
				} else {
					String id = intent.getStringExtra("id");
					String title = intent.getStringExtra("title");
					// A broadcast with an empty id changes nothing.
					if (!StringUtil.isEmpty(id)) {
						for (ScheduleBean b : list) {
							if (b.id.equals(id)) {
								b.title = title;
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
			}
		}
	}
}
