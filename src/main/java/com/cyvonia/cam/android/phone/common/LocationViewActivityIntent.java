package com.cyvonia.cam.android.phone.common;

import android.app.Activity;

import com.cyvonia.cam.android.phone.R;

/**
 * 打开位置查看页（LocationViewActivity）的Intent
 */
public class LocationViewActivityIntent extends ActivityIntent {

	private static final String LAT = "lat";
	private static final String LNG = "lng";
	private static final String RADIUS = "radius";
	private static final String NAME = "name";
	private static final String MEMO = "memo";
	private static final String ADDR = "addr";
	private static final String CHECK_TIME = "checktime";
	private static final String FROM_PUSH = "frompush";
	private static final String PUSH_STAFF_ID = "pushstaffid";
	private static final String FROM_TYPE = "fromtype";
	private static final String CHECK_TYPE = "checktype";

	@Override
	protected String getActivityName() {
		return "com.cyvonia.cam.android.phone.activity.LocationViewActivity";
	}

	@Override
	protected String getPackageName() {
		return "com.cyvonia.cam.android.phone";
	}

	/** 打开位置查看页，带左进右出的动画 */
	public void startActivityWithAnimation(Activity activity) {
		startActivity(activity);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public double getLat() {
		return getDoubleExtra(LAT, 0);
	}

	public void setLat(double lat) {
		putExtra(LAT, lat);
	}

	public double getLng() {
		return getDoubleExtra(LNG, 0);
	}

	public void setLng(double lng) {
		putExtra(LNG, lng);
	}

	public double getRadius() {
		return getDoubleExtra(RADIUS, 0);
	}

	public void setRadius(double radius) {
		putExtra(RADIUS, radius);
	}

	public String getName() {
		return getStringExtra(NAME);
	}

	public void setName(String name) {
		putExtra(NAME, name);
	}

	public String getMemo() {
		return getStringExtra(MEMO);
	}

	public void setMemo(String memo) {
		putExtra(MEMO, memo);
	}

	public String getAddr() {
		return getStringExtra(ADDR);
	}

	public void setAddr(String addr) {
		putExtra(ADDR, addr);
	}

	public String getCheckTime() {
		return getStringExtra(CHECK_TIME);
	}

	public void setCheckTime(String checkTime) {
		putExtra(CHECK_TIME, checkTime);
	}

	public boolean isFromPush() {
		return getBooleanExtra(FROM_PUSH, false);
	}

	public void setFromPush(boolean fromPush) {
		putExtra(FROM_PUSH, fromPush);
	}

	public String getPushStaffId() {
		return getStringExtra(PUSH_STAFF_ID);
	}

	public void setPushStaffId(String pushStaffId) {
		putExtra(PUSH_STAFF_ID, pushStaffId);
	}

	/** 打开来源：1 考勤记录，2 消息，3 考勤，4 督办，5 工作轨迹，6 客户 */
	public int getFromType() {
		return getIntExtra(FROM_TYPE, 0);
	}

	public void setFromType(int fromType) {
		putExtra(FROM_TYPE, fromType);
	}

	public int getCheckType() {
		return getIntExtra(CHECK_TYPE, 0);
	}

	public void setCheckType(int checkType) {
		putExtra(CHECK_TYPE, checkType);
	}
}
