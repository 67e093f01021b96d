package com.cyvonia.cam.android.flowcenter.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.cyvonia.cam.android.flowcenter.activity.FlowCenterListActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.supervise.bean.FlowFunctionBean;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.datepicker.CustomDatePicker;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 流程中心筛选：流程类型、状态（仅抄送我的页）、发起人、时间段。确定或重置时把条件写回
 * FlowCenterListActivity 再通知 handler；发起人由 onActivityResult 的请求 0 交回 setStaff。
 */
public class FlowFilterPopupWindow extends PopupWindow {

	private FlowCenterListActivity mActivity;
	private Handler mHandler;
	private TextView functionTv, stateTv, staffTv, startTimeTv, endTimeTv;
	private View stateLay;
	private ArrayList<FlowFunctionBean> functions = new ArrayList<FlowFunctionBean>();
	private ArrayList<FlowFunctionBean> states = new ArrayList<FlowFunctionBean>();
	private FlowFunctionBean function;
	private FlowFunctionBean state;
	private Staff staff;
	private long startTime = -1;
	private long endTime = -1;

	public FlowFilterPopupWindow(FlowCenterListActivity activity, Handler handler) {
		super(activity);
		mActivity = activity;
		mHandler = handler;
		View view = LayoutInflater.from(activity).inflate(R.layout.flow_filter_popup, null);
		setContentView(view);
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		functionTv = (TextView) view.findViewById(R.id.flow_filter_function_tv);
		stateTv = (TextView) view.findViewById(R.id.flow_filter_state_tv);
		staffTv = (TextView) view.findViewById(R.id.flow_filter_staff_tv);
		startTimeTv = (TextView) view.findViewById(R.id.flow_filter_starttime_tv);
		endTimeTv = (TextView) view.findViewById(R.id.flow_filter_endtime_tv);
		stateLay = view.findViewById(R.id.flow_filter_state_lay);
		// 抄送我的页的状态：审核中，已通过，已拒绝
		String[] stateTexts = {"审核中", "已通过", "已拒绝"};
		for (int i = 0; i < stateTexts.length; i++) {
			FlowFunctionBean bean = new FlowFunctionBean();
			bean.state = i;
			bean.text = stateTexts[i];
			states.add(bean);
		}

		view.findViewById(R.id.flow_filter_function_lay).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				choose("流程类型", functions, functionTv, true);
			}
		});
		stateLay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				choose("状态", states, stateTv, false);
			}
		});
		view.findViewById(R.id.flow_filter_staff_lay).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, SelectStaffActivity.class);
				intent.putExtra("hasSelf", true);
				intent.putExtra("type", 1);
				mActivity.startActivityForResult(intent, 0);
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

	private void choose(String title, final ArrayList<FlowFunctionBean> list, final TextView tv,
			final boolean isFunction) {
		String[] items = new String[list.size() + 1];
		items[0] = "全部";
		for (int i = 0; i < list.size(); i++) {
			items[i + 1] = list.get(i).text;
		}
		new AlertDialog.Builder(mActivity).setTitle(title)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FlowFunctionBean bean = which == 0 ? null : list.get(which - 1);
						if (isFunction) {
							function = bean;
						} else {
							state = bean;
						}
						tv.setText(bean == null ? "" : bean.text);
					}
				}).show();
	}

	/** 把条件写回页面并通知刷新 */
	private void apply() {
		mActivity.functionBean = function;
		mActivity.stateBean = state;
		mActivity.staff = staff;
		mActivity.startTime = startTime;
		mActivity.endTime = endTime;
		mActivity.isFilter = function != null || state != null || staff != null || startTime > 0
				|| endTime > 0;
		mHandler.sendEmptyMessage(0);
	}

	public void reset() {
		function = null;
		state = null;
		staff = null;
		startTime = -1;
		endTime = -1;
		functionTv.setText("");
		stateTv.setText("");
		staffTv.setText("");
		startTimeTv.setText("");
		endTimeTv.setText("");
		apply();
	}

	/** 流程类型：列表首行的全部流程（flowType 100）由选项“全部”代替 */
	public void setFunction(ArrayList<FlowFunctionBean> list) {
		functions.clear();
		for (FlowFunctionBean bean : list) {
			if (bean.flowType != 100) {
				functions.add(bean);
			}
		}
	}

	public void setStateVisible(boolean visible) {
		stateLay.setVisibility(visible ? View.VISIBLE : View.GONE);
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
