package com.cyvonia.cam.android.schedulemanager.View;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.schedulemanager.activity.SelectShiftListActivty;
import com.cyvonia.cam.android.schedulemanager.utils.ScheduleUtil;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 班次记录筛选：起止日期与人员。确定后把条件写回 SelectShiftListActivty 并通知其重新查询。
 */
public class ShiftFilterPopupWindow extends PopupWindow {
	private SelectShiftListActivty mActivity;
	private Handler mHandler;
	private long startTime = -1;
	private long endTime = -1;
	private ArrayList<Staff> staffs = new ArrayList<Staff>();
	private TextView startTv, endTv, staffTv;

	public ShiftFilterPopupWindow(SelectShiftListActivty activity, Handler handler) {
		super(activity);
		mActivity = activity;
		mHandler = handler;
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setOutsideTouchable(true);
		LinearLayout body = new LinearLayout(activity);
		body.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
		body.setPadding(pad, pad, pad, pad);
		startTv = addRow(body, "开始日期");
		endTv = addRow(body, "结束日期");
		staffTv = addRow(body, "人员");
		Button ok = new Button(activity);
		ok.setText("确定");
		body.addView(ok);
		setContentView(body);

		startTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDate(true);
			}
		});
		endTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDate(false);
			}
		});
		staffTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, SelectStaffActivity.class);
				// 多选：选好后按“完成”以"newList"返回，SelectShiftListActivty按此读取
				intent.putExtra("type", SelectStaffActivity.APPROVER);
				intent.putExtra("newList", staffs);
				mActivity.startActivityForResult(intent, 1);
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (startTime > endTime) {
					T.show(mActivity, "开始日期不能晚于结束日期");
					return;
				}
				mActivity.startTime = startTime;
				mActivity.endTime = endTime;
				mActivity.staffs = staffs;
				dismiss();
				mHandler.sendEmptyMessage(0);
			}
		});
	}

	private TextView addRow(LinearLayout body, String label) {
		LinearLayout row = new LinearLayout(mActivity);
		row.setGravity(Gravity.CENTER_VERTICAL);
		TextView title = new TextView(mActivity);
		title.setText(label + "：");
		row.addView(title);
		TextView value = new TextView(mActivity);
		value.setPadding(0, 16, 0, 16);
		row.addView(value, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		body.addView(row);
		return value;
	}

	private void pickDate(final boolean isStart) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(isStart ? startTime : endTime);
		new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				Calendar picked = Calendar.getInstance();
				picked.setTimeInMillis(isStart ? startTime : endTime);
				picked.set(year, month, day);
				if (isStart) {
					startTime = picked.getTimeInMillis();
				} else {
					endTime = picked.getTimeInMillis();
				}
				showValues();
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void showValues() {
		startTv.setText(ScheduleUtil.date2String(startTime));
		endTv.setText(ScheduleUtil.date2String(endTime));
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < staffs.size(); i++) {
			if (i > 0) {
				names.append("、");
			}
			names.append(staffs.get(i).getName());
		}
		staffTv.setText(names.length() > 0 ? names.toString() : "全部");
	}

	/** 打开列表时的默认条件 */
	public void setDefault(long startTime, long endTime, Staff staff, int type, String shiftId) {
		this.startTime = startTime;
		this.endTime = endTime;
		staffs = new ArrayList<Staff>();
		if (staff != null) {
			staffs.add(staff);
		}
		showValues();
	}

	/** 人员选择返回后 */
	public void setStaffs(ArrayList<Staff> staffs) {
		this.staffs = staffs;
		showValues();
	}
}
