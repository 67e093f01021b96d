package com.cyvonia.cam.android.attendsts.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.week.activity.AbsWeexActivity;
import com.taobao.weex.utils.WXSoInstallMgrSdk;

/**
 * 考勤统计中点部门的异常、请假、加班、出差进入：按人员列出该部门在所选日期（或月份）的情况。
 * 页面由 Weex 显示，通过 StatisticsForStaffModule 读取这里的部门、日期和统计类型。
 */
public class StsForStaffActivity extends AbsWeexActivity {
	/** Weex 页面 */
	public static final String PAGE_URL = "file://assest/statistics/StatisticsForStaffView.js";
	private static final String[] TITLES = { "考勤异常", "请假", "加班", "出差" };

	private String deptId;
	private String deptName;
	private int year, month, day;
	private long startDate, endDate;
	private int dateType;
	private int statisticsType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welfare);
		mContainer = (ViewGroup) findViewById(R.id.container);
		deptId = getIntent().getStringExtra("deptid");
		deptName = getIntent().getStringExtra("deptname");
		year = getIntent().getIntExtra("year", 0);
		month = getIntent().getIntExtra("month", 0);
		day = getIntent().getIntExtra("day", 0);
		startDate = getIntent().getLongExtra("starttime", 0);
		endDate = getIntent().getLongExtra("endtime", 0);
		dateType = getIntent().getIntExtra("datetype", 0);
		statisticsType = getIntent().getIntExtra("type", 0);
		if (!WXSoInstallMgrSdk.isCPUSupport()) {
			return;
		}
		loadUrl(PAGE_URL);
	}

	public String getDeptId() {
		return deptId;
	}

	public String getDeptName() {
		return deptName;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	public long getStartDate() {
		return startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public int getDateType() {
		return dateType;
	}

	public int getStatisticsType() {
		return statisticsType;
	}

	public String getTitleStr() {
		String title = statisticsType >= 0 && statisticsType < TITLES.length ? TITLES[statisticsType] : "";
		return deptName == null ? title : deptName + title;
	}
}
