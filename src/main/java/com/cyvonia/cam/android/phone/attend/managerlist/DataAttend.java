/*
 * Serializable attendance record for one day, holding the date, check-in and check-out times,
 * locations, abnormal entries, forms and display flags, plus helpers that turn the times into
 * display text. A time of 0 means no punch, and the have methods report it as missing. A time of
 * -1 leaves that side out of getCheckDescription entirely.
 */
package com.cyvonia.cam.android.phone.attend.managerlist;

import com.cyvonia.cam.android.phone.attend.staff.AttendLocation;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DatePeriodUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class DataAttend implements Serializable {

	/**
	 * A fixed serial id keeps serialized instances readable across builds as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 8388683497709104075L;
	/**
	 * These fields are package-private, so code in the same package can fill them directly; date
	 * is formatted through DatePeriodUtil.
	 */
	long date;
	
	long checkin;
	long checkout;
	String principal;
	String additional;
	AttendLocation[] location;
	ArrayList<AbnormalChecked> abnormallist;
	boolean isexcep;
	private boolean hideAttendance;	//非本人页面是否被隐藏
	private String checkRecordStr;//点名签到下发的签到记录字符串
	private ArrayList<FormBean> formlist;//含有签到的表单集合

	public long getDate() {
		return date;
	};

	public String getDateString() {
		return DatePeriodUtil.getFriendlyDate(date, false);
	}

	public long getCheckin() {
		return checkin;
	}
	
	public String getCheckDescription(){
		StringBuffer ret = new StringBuffer();
		// Example: checkin 0 with checkout -1 gives "签到 无 ". When both are -1 nothing is appended,
		// the trimmed text is empty, and "无有效打卡记录" is used.
		if(checkin != -1) ret.append("签到" + (haveCheckin()?getCheckinString():" 无 "));
		if(checkout != -1) ret.append(" 签退" + (haveCheckout()?getCheckoutString():" 无"));
		if(ret.toString().trim().length() == 0) ret.append("无有效打卡记录");
		return ret.toString();
	}

	public long getCheckout() {
		return checkout;
	}

	public String getPrincipal() {
		return principal;
	}

	public String getAdditional() {
		return additional;
	}

	public DataAttend() {

	}

	public DataAttend(long date, long checkin, long checkout,
			String principal, String additional, AttendLocation[] location,
			boolean isexcep) {
		super();
		this.date = date;
		this.checkin = checkin;
		this.checkout = checkout;
		this.principal = principal;
		this.additional = additional;
		this.location = location;
		this.isexcep = isexcep;
	}

	/**
	 * This constructor leaves isexcep false.
	 */
	public DataAttend(long date, long checkin, long checkout,
			String principal, String additional, AttendLocation[] location) {
		super();
		this.date = date;
		this.checkin = checkin;
		this.checkout = checkout;
		this.principal = principal;
		this.additional = additional;
		this.location = location;
	}

	/**
	 * Only 0 counts as missing, so -1 returns true here; getCheckDescription therefore checks for
	 * -1 before calling this.
	 */
	public boolean haveCheckin() {

		return checkin != 0;
	}

	public boolean haveCheckout() {
		return checkout != 0;
	}

	public boolean haveAdditional() {
		return additional != null;
	}

	public String getCheckinString() {
		return DateFormatUtil.SHORT_TIME.format(checkin);
	}

	public String getCheckoutString() {

		return DateFormatUtil.SHORT_TIME.format(checkout);
	}

	public int getLocationSize() {
		if (location != null) {
			return location.length;
		} else {
			return 0;
		}
	}

	public ArrayList<AbnormalChecked> getAbnormallist() {
		return abnormallist;
	}

	public void setAbnormallist(ArrayList<AbnormalChecked> abnormallist) {
		this.abnormallist = abnormallist;
	}

	/**
	 * Returns null past the end of the array or when there are no locations; the index must not be
	 * negative.
	 */
	public AttendLocation getLocation(int index) {
		if (index < getLocationSize()) {
			return location[index];
		} else {
			return null;
		}
	}

	public boolean isIsexcep() {
		return isexcep;
	}

	public void setIsexcep(boolean isexcep) {
		this.isexcep = isexcep;
	}

	public boolean isHideAttendance() {
		return hideAttendance;
	}

	public void setHideAttendance(boolean hideAttendance) {
		this.hideAttendance = hideAttendance;
	}

	public String getCheckRecordStr() {
		return checkRecordStr;
	}

	public void setCheckRecordStr(String checkRecordStr) {
		this.checkRecordStr = checkRecordStr;
	}

	public ArrayList<FormBean> getFormlist() {
		return formlist;
	}

	public void setFormlist(ArrayList<FormBean> formlist) {
		this.formlist = formlist;
	}

}
