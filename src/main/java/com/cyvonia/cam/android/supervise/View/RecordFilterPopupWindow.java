package com.cyvonia.cam.android.supervise.View;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customform.util.CustfHelper;
import com.cyvonia.cam.android.supervise.activity.RecordListActivty;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.datepicker.CustomDatePicker;

import java.text.ParseException;
import java.util.Calendar;

/**
 * 督办记录筛选：发起人、时间段。确定或重置时把条件写回 RecordListActivty 再通知 handler；
 * 发起人由 onActivityResult 的请求 1 交回 setStaff。
 */
public class RecordFilterPopupWindow extends PopupWindow {

	private RecordListActivty mActivity;
	private Handler mHandler;
	private TextView staffTv, startTimeTv, endTimeTv;
	private Staff staff;
	private long startTime = -1;
	private long endTime = -1;

	public RecordFilterPopupWindow(RecordListActivty activity, Handler handler) {
		super(activity);
		mActivity = activity;
		mHandler = handler;
		View view = LayoutInflater.from(activity).inflate(R.layout.flow_filter_popup, null);
		setContentView(view);
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		staffTv = (TextView) view.findViewById(R.id.flow_filter_staff_tv);
		startTimeTv = (TextView) view.findViewById(R.id.flow_filter_starttime_tv);
		endTimeTv = (TextView) view.findViewById(R.id.flow_filter_endtime_tv);
		// 督办记录只按发起人和时间筛选
		view.findViewById(R.id.flow_filter_function_lay).setVisibility(View.GONE);
		view.findViewById(R.id.flow_filter_staff_lay).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, SelectStaffActivity.class);
				intent.putExtra("hasSelf", true);
				intent.putExtra("type", 1);
				mActivity.startActivityForResult(intent, 1);
				mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		startTimeTv.setOnClickListener(new TimeListener(true));
		endTimeTv.setOnClickListener(new TimeListener(false));
		view.findViewById(R.id.flow_filter_submit_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				apply();
				dismiss();
			}
		});
		view.findViewById(R.id.flow_filter_reset_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reset();
			}
		});
		view.findViewById(R.id.flow_filter_bg).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/** 把条件写回页面并通知刷新 */
	private void apply() {
		mActivity.staff = staff;
		mActivity.startTime = startTime;
		mActivity.endTime = endTime;
		mHandler.sendEmptyMessage(0);
	}

	public void reset() {
		staff = null;
		startTime = -1;
		endTime = -1;
		staffTv.setText("");
		startTimeTv.setText("");
		endTimeTv.setText("");
		apply();
	}

	public void setStaff(Staff staff) {
		this.staff = staff;
		staffTv.setText(staff.getName());
	}

	private class TimeListener implements OnClickListener {
		private boolean isStart;

		TimeListener(boolean isStart) {
			this.isStart = isStart;
		}

		@Override
		public void onClick(View v) {
			CustomDatePicker picker = new CustomDatePicker(mActivity, new CustomDatePicker.ResultHandler() {
				@Override
				public void handle(String time) {
					try {
						long picked = DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE.parse(time).getTime();
						if (isStart) {
							startTime = picked;
							startTimeTv.setText(CustfHelper.formatTime(startTime, "yyyy-MM-dd"));
						} else {
							Calendar c = Calendar.getInstance();
							c.setTimeInMillis(picked);
							c.set(Calendar.HOUR_OF_DAY, 23);
							c.set(Calendar.MINUTE, 59);
							c.set(Calendar.SECOND, 59);
							endTime = c.getTimeInMillis();
							endTimeTv.setText(CustfHelper.formatTime(endTime, "yyyy-MM-dd"));
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}, "1900-01-01 00:00", "2100-01-01 00:00", isStart ? "开始时间" : "结束时间");
			picker.showSpecificTime(true, false);
			picker.setIsLoop(true);
			long shown = isStart ? startTime : endTime;
			picker.show(CustfHelper.formatTime(shown > 0 ? shown : System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
		}
	}
}
