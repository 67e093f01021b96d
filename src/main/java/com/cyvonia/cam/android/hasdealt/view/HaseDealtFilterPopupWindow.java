package com.cyvonia.cam.android.hasdealt.view;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customform.util.CustfHelper;
import com.cyvonia.cam.android.hasdealt.activity.HasDealtActivity;
import com.cyvonia.cam.android.hasdealt.activity.SelectEipTypeActivty;
import com.cyvonia.cam.android.hasdealt.bean.EipFunction;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectDeptActivity;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.choosemember.bean.SelectDept;
import com.cyvonia.cam.android.utils.datepicker.CustomDatePicker;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 已办筛选：类型、发起人、发起部门、时间段、编号。确定时把条件写回 HasDealtActivity 再通知 handler。
 * 选择页的结果由 HasDealtActivity.onActivityResult 交回 setTypes / setStaffs / setDepts。
 */
public class HaseDealtFilterPopupWindow extends PopupWindow {

	private HasDealtActivity mActivity;
	private Handler mHandler;
	private TextView typeTv, staffTv, deptTv, startTimeTv, endTimeTv;
	private EditText numberEdit;
	private ArrayList<EipFunction> typeList = new ArrayList<EipFunction>();
	private ArrayList<Staff> staffs = new ArrayList<Staff>();
	private ArrayList<SelectDept> depts = new ArrayList<SelectDept>();
	private long startTime = -1;
	private long endTime = -1;

	public HaseDealtFilterPopupWindow(HasDealtActivity activity, Handler handler) {
		super(activity);
		mActivity = activity;
		mHandler = handler;
		View view = LayoutInflater.from(activity).inflate(R.layout.filterpopup_view, null);
		setContentView(view);
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		typeTv = (TextView) view.findViewById(R.id.hasdealt_filter_type_tv);
		staffTv = (TextView) view.findViewById(R.id.hasdealt_filter_staff_tv);
		deptTv = (TextView) view.findViewById(R.id.hasdealt_filter_dept_tv);
		startTimeTv = (TextView) view.findViewById(R.id.hasdealt_filter_starttime_tv);
		endTimeTv = (TextView) view.findViewById(R.id.hasdealt_filter_endtime_tv);
		numberEdit = (EditText) view.findViewById(R.id.hasdealt_filter_number_tv);
		// 已办没有内容和抄送条件
		view.findViewById(R.id.contentLay).setVisibility(View.GONE);
		view.findViewById(R.id.ccsTitleTv).setVisibility(View.GONE);
		view.findViewById(R.id.ccsLay).setVisibility(View.GONE);

		view.findViewById(R.id.hasdealt_filter_type_lay).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, SelectEipTypeActivty.class);
				intent.putExtra("list", typeList);
				start(intent, HasDealtActivity.SELECT_TYPE);
			}
		});
		view.findViewById(R.id.hasdealt_filter_staff_lay).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, SelectStaffActivity.class);
				intent.putExtra("hasSelf", true);
				intent.putExtra("newList", staffs);
				start(intent, HasDealtActivity.SELECT_STAFF);
			}
		});
		view.findViewById(R.id.hasdealt_filter_dept_lay).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> list = new ArrayList<String>();
				for (int i = 0; i < depts.size(); i++) {
					list.add(depts.get(i).getId());
				}
				Intent intent = new Intent(mActivity, SelectDeptActivity.class);
				intent.putExtra("sub_selected", true);
				intent.putExtra("default", list);
				start(intent, HasDealtActivity.SELECT_DEPT);
			}
		});
		view.findViewById(R.id.hasdealt_filter_starttime_lay).setOnClickListener(new TimeListener(true));
		view.findViewById(R.id.hasdealt_filter_endtime_lay).setOnClickListener(new TimeListener(false));
		view.findViewById(R.id.filter_submit_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.typeList = new ArrayList<EipFunction>(typeList);
				mActivity.staffs = new ArrayList<Staff>(staffs);
				mActivity.depts = new ArrayList<SelectDept>(depts);
				mActivity.startTime = startTime;
				mActivity.endTime = endTime;
				mActivity.number = numberEdit.getText().toString();
				mHandler.sendEmptyMessage(0);
				dismiss();
			}
		});
		view.findViewById(R.id.filter_reset_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setTypes(null);
				setStaffs(null);
				setDepts(null);
				setDefaultTime(-1, -1);
				numberEdit.setText("");
			}
		});
		view.findViewById(R.id.filter_bg_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void start(Intent intent, int requestCode) {
		mActivity.startActivityForResult(intent, requestCode);
		mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void setDefaultTime(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
		startTimeTv.setText(startTime > 0 ? CustfHelper.formatTime(startTime, "yyyy-MM-dd") : "");
		endTimeTv.setText(endTime > 0 ? CustfHelper.formatTime(endTime, "yyyy-MM-dd") : "");
	}

	public void setTypes(ArrayList<EipFunction> types) {
		typeList.clear();
		if (types != null) {
			typeList.addAll(types);
		}
		ArrayList<String> names = new ArrayList<String>();
		for (EipFunction f : typeList) {
			names.add(f.name);
		}
		typeTv.setText(joinNames(names, "个"));
	}

	public void setStaffs(ArrayList<Staff> staffs) {
		this.staffs.clear();
		if (staffs != null) {
			this.staffs.addAll(staffs);
		}
		ArrayList<String> names = new ArrayList<String>();
		for (Staff s : this.staffs) {
			names.add(s.getName());
		}
		staffTv.setText(joinNames(names, "人"));
	}

	public void setDepts(ArrayList<SelectDept> depts) {
		this.depts.clear();
		if (depts != null) {
			this.depts.addAll(depts);
		}
		ArrayList<String> names = new ArrayList<String>();
		for (SelectDept d : this.depts) {
			names.add(d.getName());
		}
		deptTv.setText(joinNames(names, "个部门"));
	}

	/** 两个以内列出名字，多于两个："A、B等3人" */
	private String joinNames(ArrayList<String> names, String unit) {
		if (names.size() == 0) {
			return "";
		}
		if (names.size() == 1) {
			return names.get(0);
		}
		String tip = names.get(0) + "、" + names.get(1);
		if (names.size() > 2) {
			tip = tip + "等" + names.size() + unit;
		}
		return tip;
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
							setDefaultTime(picked, endTime);
						} else {
							Calendar c = Calendar.getInstance();
							c.setTimeInMillis(picked);
							c.set(Calendar.HOUR_OF_DAY, 23);
							c.set(Calendar.MINUTE, 59);
							c.set(Calendar.SECOND, 59);
							setDefaultTime(startTime, c.getTimeInMillis());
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
