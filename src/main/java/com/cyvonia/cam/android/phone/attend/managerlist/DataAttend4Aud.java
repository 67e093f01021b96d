/*
 * Serializable row model for one attendance record in the manager's audit list, filled field by
 * field by DoQueryAtdAudTask from the server reply and read back by the list display. Besides
 * staff, department, check time and type, attendance and audit results, location, leave and
 * project-work data, it holds UI-side flags (select, hideText, itemType, isMemoUpdate). Three
 * getters derive display values instead of returning stored fields. getAuditStr builds the audit
 * status label from auditStatus, audit, atdresult and canaudit. getAudresult chooses between the
 * audit and attendance results, and getCheck formats the check time together with its type.
 */
package com.cyvonia.cam.android.phone.attend.managerlist;

import com.cyvonia.cam.android.attendsts.bean.DailyAttend;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.project.bean.ProjectWork;

import java.io.Serializable;
import java.util.ArrayList;

public class DataAttend4Aud implements Serializable{
	/**
	 * Labels that getAuditStr returns; strUndit and strAudited are also the keys that
	 * DoQueryAtdAudTask.getAuditStatusString rewrites.
	 */
	public static final String strCanAudit = "可审核";
	public static final String strUndit = "未审核";
	
	public static final String strAudited = "已审核";
	/**
	 * Values for checktype; the parser stores -1 when "checktype" is missing, and getCheck prints
	 * nothing for CHECK_TYPE_NULL and treats every type other than CHECK_TYPE_GOWORK as sign-out.
	 */
	public static final int CHECK_TYPE_NULL = -1;
	public static final int CHECK_TYPE_GOWORK = 0;
	public static final int CHECK_TYPE_OUTWORD = 1;
	private String id;
	private long date;
	private String staffId;
	private String dept;
	private String staffmemo;
	/**
	 * Starts as "" rather than null, so getAudresult never returns null for a record whose result
	 * was never set.
	 */
	private String atdresult = "";
	private int atdvalue;
	public DailyAttend dailyAttend;
	private String audresult = "";
	private int audvalue;
	private long checkTime;
	// 0=上班签到、1=下班签退
	private int checktype;
	private String turnname;
	private String mark;
	/**
	 * Defaults to true; false makes getAuditStr append the expired marker to whatever label it
	 * computed.
	 */
	private boolean canaudit = true;
	private String name;
	private String phonetic;
	/**
	 * Stays null unless the parser saw a non-empty "leaveidlist", so readers must check for null
	 * rather than for an empty list.
	 */
	private ArrayList<String> leaveIdList = null;
	private String unallowed = null;
	private String unallowed2 = null;
	/**
	 * Written directly by the parser from "visitcount", which defaults to 0 when absent.
	 */
	public int visitcount = 0;
	private ArrayList<Staff> leaveAuditor = null;
	private String facepicid;

	/**
	 * When non-empty, this text is returned by getAuditStr unchanged and the computed label is
	 * skipped.
	 */
	private String auditStatus;// 审核状态描述
	private boolean isMemoUpdate;// 备注是否更改
	private int itemType = 1;// 数据类型，默认为1
	private boolean hideText = false;
	private ArrayList<ProjectWork> projWorkList;
	private String auditor;
	private String audittime;

	/**
	 * -10000 lies outside every valid latitude and longitude range; the parser overwrites both
	 * with 0 when the reply lacks the keys.
	 */
	private double lat = -10000;
	private double lng = -10000;
	/**
	 * Same placeholder text that the parser stores for a missing or empty location.
	 */
	private String location = "无";
	private double accuracy = 0;

	public static final String ATT_RESULT_NORMAL = "正常";
	
	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public double getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}

	public String getStaffId() {
		return staffId;
	}

	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}

	public boolean isHideText() {
		return hideText;
	}

	public void setHideText(boolean hideText) {
		this.hideText = hideText;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public ArrayList<ProjectWork> getProjWorkList() {
		return projWorkList;
	}

	public void setProjWorkList(ArrayList<ProjectWork> projWorkList) {
		this.projWorkList = projWorkList;
	}

	public String getFacepicid() {
	    return facepicid;
	}

	public void setFacepicid(String facepicid) {
	    this.facepicid = facepicid;
	}
	
	public String getAuditStatus() {
		return auditStatus;
	}

	public boolean isMemoUpdate() {
		return isMemoUpdate;
	}

	public void setMemoUpdate(boolean isMemoUpdate) {
		this.isMemoUpdate = isMemoUpdate;
	}

	public void setAuditStatus(String auditStatus) {
		this.auditStatus = auditStatus;
	}

	public String getAudittime() {
		return audittime;
	}

	public void setAudittime(String audittime) {
		this.audittime = audittime;
	}

	public String getAuditor() {
		return auditor;
	}

	public void setAuditor(String auditor) {
		this.auditor = auditor;
	}

	private boolean select = false;

	public void setSelect(boolean select) {
		this.select = select;
	}

	public boolean isSelect() {
		return select;
	}

	private boolean audit = false;

	public boolean isAudit() {
		return audit;
	}

	/**
	 * Example with auditStatus empty: audit false, atdresult equal to ATT_RESULT_NORMAL and
	 * canaudit true gives strCanAudit. The same case with canaudit false gives just the expired
	 * marker. A non-normal result with canaudit false gives strUndit followed by the parenthesised
	 * marker.
	 */
	public String getAuditStr() {
		String sts = "";
		if (StringUtil.isEmpty(auditStatus)) { //is null
			if (audit) {
				sts = strAudited;
			} else {
				if (ATT_RESULT_NORMAL.equals(atdresult)) {
					if (canaudit) {
						sts = strCanAudit;
					}
				} else {
					sts = strUndit;
				}
			}
			
			// An empty label can only come from the normal-but-not-auditable case, so it gets the
			// bare marker; any other label gets it in parentheses.
			if (!canaudit) {
				if (StringUtil.isEmpty(sts)) {
					sts += "过期";
				} else {
					sts += "(过期)";
				}
			}

			return sts;
		} else {
			return auditStatus;
		}
	}

	public void setAudit(boolean audit) {
		this.audit = audit;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getDate() {
		return date;
	}

	/**
	 * Formats the epoch-millisecond date with the shared short-date formatter.
	 */
	public String getDateStr() {
		return DateFormatUtil.SHORT_DATE.format(date);
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getTurnname() {
		return turnname;
	}

	public void setTurnname(String turnname) {
		this.turnname = turnname;
	}

	// 签到信息
	public String getCheck() {
		String checkStr = "";
		// Both checks are needed: the parser stores 0 for a missing "checktime" and -1 for a
		// missing "checktype", and either one yields an empty string.
		if (checkTime > 0 && checktype != CHECK_TYPE_NULL) {
			checkStr = DateFormatUtil.SHORT_TIME.format(checkTime);
			// Type 0 appends the sign-in word; every other type that passed the check, including
			// CHECK_TYPE_OUTWORD, appends the sign-out word.
			checkStr = checkStr + (checktype == CHECK_TYPE_GOWORK ? "签到" : "签退");
		}

		return checkStr;
	}

	public long getCheckTime() {
		return checkTime;
	}

	public void setCheckTime(long checkTime) {
		this.checkTime = checkTime;
	}

	public int getChecktype() {
		return checktype;
	}

	public void setChecktype(int checktype) {
		this.checktype = checktype;
	}

	public String getAtdresult() {
		return atdresult;
	}

	public void setAtdresult(String atdresult) {
		this.atdresult = atdresult;
	}

	public int getAtdvalue() {
		return atdvalue;
	}

	public void setAtdvalue(int atdvalue) {
		this.atdvalue = atdvalue;
	}

	public String getAudresult() {
		// Until the record is audited, the attendance result stands in for the audit result.
		return audit ? audresult : atdresult;
	}

	public void setAudresult(String audresult) {
		this.audresult = audresult;
	}

	public int getAudvalue() {
		return audvalue;
	}

	public void setAudvalue(int audvalue) {
		this.audvalue = audvalue;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getStaffMemo() {
		return staffmemo;
	}

	public void setStaffMemo(String memo) {
		this.staffmemo = memo;
	}

	public boolean isCanaudit() {
		return canaudit;
	}

	public void setCanaudit(boolean canaudit) {
		this.canaudit = canaudit;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhonetic() {
		return phonetic;
	}

	public void setPhonetic(String pinyin) {
		this.phonetic = pinyin;
	}

	public ArrayList<String> getLeaveIdList() {
		return leaveIdList;
	}

	public void setLeaveIdList(ArrayList<String> leaveIdList) {
		this.leaveIdList = leaveIdList;
	}

	public String getUnallowed() {
		return unallowed;
	}

	public void setUnallowed(String unallowed) {
		this.unallowed = unallowed;
	}

	public String getUnallowed2() {
		return unallowed2;
	}

	public void setUnallowed2(String unallowed2) {
		this.unallowed2 = unallowed2;
	}

	public ArrayList<Staff> getLeaveAuditor() {
		return leaveAuditor;
	}

	public void setLeaveAuditor(ArrayList<Staff> leaveAuditor) {
		this.leaveAuditor = leaveAuditor;
	}
}
