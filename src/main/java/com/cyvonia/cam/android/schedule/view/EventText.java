/*
 * A schedule cell that shows one ScheduleBean's title and, when tapped, opens the screen that
 * matches the bean's link type. The constructor stores the bean and the enable flag, then inflates
 * the layout and makes its root the click target. onClick reads the same bean later to pick the
 * target activity. Navigation happens only when the host context is a MyScheduleActivity, whose
 * isManager, staffId and selectTime fields decide which screen opens and which extras it gets.
 */
package com.cyvonia.cam.android.schedule.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.meeting.activity.LaunchMeetingDetailActivity;
import com.cyvonia.cam.android.meeting.activity.NewMeetingDetailActivity;
import com.cyvonia.cam.android.newmission.activity.NewMissionActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.schedule.activity.AddScheduleActivity;
import com.cyvonia.cam.android.schedule.activity.MyScheduleActivity;
import com.cyvonia.cam.android.schedule.bean.ScheduleBean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EventText extends RelativeLayout implements View.OnClickListener {
	private Context mContext;
	private RelativeLayout view;
	private TextView titleTv;
	private ScheduleBean bean;
	/**
	 * Passed through unchanged as the enable extra when AddScheduleActivity is opened for link
	 * type 85.
	 */
	private boolean isEnable;

	public EventText(Context context, ScheduleBean bean, boolean isEnable) {
		super(context);
		this.mContext = context;
		this.bean = bean;
		this.isEnable = isEnable;
		initView();
	}

	private void initView() {
		view = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.layout_event2, null);
		titleTv = (TextView) view.findViewById(R.id.titleView);
		// A schedule with an empty title gets a placeholder label, and onClick treats the same
		// empty title as not clickable, so such entries open nothing.
		if (StringUtil.isEmpty(bean.title)) {
			titleTv.setText("不公开");
		} else {
			titleTv.setText(bean.title);
		}
		// The listener goes on the inflated child rather than on this layout, so this view's
		// onClick runs for taps on the inflated content.
		view.setOnClickListener(this);
		addView(view);
	}

	@Override
	public void onClick(View v) {
		if (StringUtil.isEmpty(bean.title)) {
			return;
		}

		Intent intent;
		switch (bean.linkType) {
		// 日程关联会议
		case 13:
			intent = new Intent();
			// Meeting links open only inside MyScheduleActivity; in any other context nothing is
			// started.
			if (mContext instanceof MyScheduleActivity) {
				if (((MyScheduleActivity) mContext).isManager) {
					// 跳至发起者会议详情页面
					intent.setClass(mContext, LaunchMeetingDetailActivity.class);
					intent.putExtra("extra_push_meetid", bean.id);
				} else {
					// A non-manager viewing with a non-empty staffId gets the same launcher detail
					// page as a manager. Only an empty staffId opens the plain meeting page, which
					// takes both the schedule id and the linked id plus the selected day.
					if (!StringUtil
							.isEmpty(((MyScheduleActivity) mContext).staffId)) {
						intent.setClass(mContext, LaunchMeetingDetailActivity.class);
						intent.putExtra("extra_push_meetid", bean.id);
					} else {
						// 跳至普通会议详情页面
						intent = new Intent(mContext, NewMeetingDetailActivity.class);
						intent.putExtra("extra_schedule_meetid",
								bean.id);
						intent.putExtra("extra_push_meetid",
								bean.linkId);
						intent.putExtra("extra_schedule_day",
								((MyScheduleActivity) mContext).selectTime);
					}
				}
				mContext.startActivity(intent);
			}
			break;
		// 日程关联任务
		case 14:
			// The mission screen receives the linked id twice: as missionid and inside a
			// serializable map under the key id.
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", bean.linkId);
			intent = new Intent();
			intent.setClass(mContext, NewMissionActivity.class);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addCategory("com.moon.android.intent.category.WEEX");
			intent.putExtra("page", 14);
			intent.putExtra("missionid", bean.linkId);
			intent.putExtra("map", (Serializable) map);
			intent.putExtra("url", "file://assest/mission/AddCompleteMissionView.js");
			// The url extra is first written with the default script and replaced when missionMode
			// is 1, because a later putExtra with the same key overwrites the earlier value.
			if (CAMApp.missionMode == 1) {
				intent.putExtra("url", "file://assest/mission/ProjectMissionViewDetail.js");
			}
			// Started for result with request code 2 so MyScheduleActivity can react when the
			// mission screen returns; outside that activity nothing opens.
			if (mContext instanceof MyScheduleActivity) {
				((MyScheduleActivity) mContext).startActivityForResult(intent,
						2);
			}
			break;
		case 85:
			intent = new Intent();
			intent.setClass(mContext, AddScheduleActivity.class);
			intent.putExtra("schedule", bean);
			intent.putExtra("enable", isEnable);
			// For link type 85 the whole bean goes to AddScheduleActivity, and staffid is added
			// only when the host activity has a non-empty one.
			if (mContext instanceof MyScheduleActivity) {
				String st = ((MyScheduleActivity) mContext).staffId;
				if (!StringUtil.isEmpty(st)) {
					intent.putExtra("staffid", st);
				}
				mContext.startActivity(intent);
			}
			break;
		// Any other link type is ignored.
		default:
			break;
		}
	}
}
