/*
 * Holds one leave request as a serializable value object: applicant and requester ids, start and
 * finish timestamps, day and hour totals, type, reason, a numeric state, attachments, copy
 * recipients and the approval history. Timestamp getters format through shared DateFormatUtil
 * formatters and drop the year when the timestamp falls in the current calendar year. getStateText
 * turns the state code, the approval list and the canAudit flag into a display label, using the
 * codes in the nested LeaveStateInfo enum. clear resets a subset of fields to sentinel values, and
 * clone copies a subset into a new instance that shares its list objects.
 */
package com.cyvonia.cam.android.phone.leave.model;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;

public class DataLeave implements Serializable {
    public static final String DEFAULT_START_TIME = "09:00";
    public static final String DEFAULT_END_TIME = "18:00";
    private static final long serialVersionUID = -1238618201169313372L;
    /**
     * getState falls back to this label when the state code matches no LeaveStateInfo entry, as
     * happens after clear.
     */
    private static final String UNKNOWN_TEXT = "未知状态";

    private boolean isRead;
    private String rejectReson;
    private String applyStaffid;
    private String applyStaffName;

    private String staffid;
    private String staffname;
    private long startTime;
    private long createTime;
    private long finishTime;
    private double days;
    private float hours;
    private String leaveType;
    private String reason;
    private long reqTime;
    private int state;
    private String leaveid;
    private ArrayList<PicInfo> picInfos;
    private String reply;
    private int cell;
    private ArrayList<String> nextAuditors;
    private ArrayList<String> ccList;
    // 销假
    private boolean isResumeWork;

    private ArrayList<LeaveApproved> approveds;
    private String auditor;

    private String typeTip;

    public String secondDept;
    public String personStatus;
    public String replaceMan;
    public String policy;

    public long actualStartTime;
    public String leaveSubType;
    public ArrayList<LeaveExtraInfo> leaveExtraInfos;

    public ArrayList<ActionBean> actionBeans;

    public double routeOldHours;
    public double routeOldDays;
    public double routedays;
    public double routehours;
    public long birthdate;
    public boolean hasResume;

    public boolean iscanback;
    public boolean houreditenable;
    public boolean isspreadtrack;

    /**
     * The old* fields start at zero or null; clear sets them back to these values and clone
     * carries them over.
     */
    private long oldFinishTime = 0;

    private double oldTotaldays = 0;
    private float oldTotalHours = 0;
    private String oldReason;
    /**
     * Defaults to true; when false, getState picks the expired variants of the pending labels.
     */
    private boolean canAudit = true;

    public boolean isCanAudit() {
        return canAudit;
    }

    public void setCanAudit(boolean canAudit) {
        this.canAudit = canAudit;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public String getTypeTip() {
        return typeTip;
    }

    public void setTypeTip(String typeTip) {
        this.typeTip = typeTip;
    }

    public String getApplyStaffid() {
        return applyStaffid;
    }

    public void setApplyStaffid(String applyStaffid) {
        this.applyStaffid = applyStaffid;
    }

    public String getApplyStaffName() {
        return applyStaffName;
    }

    public void setApplyStaffName(String applyStaffName) {
        this.applyStaffName = applyStaffName;
    }


    public int getCell() {
        return cell;
    }

    public void setCell(int cell) {
        this.cell = cell;
    }

    public ArrayList<String> getNextAuditors() {
        return nextAuditors;
    }

    public void setNextAuditors(ArrayList<String> nextAuditors) {
        this.nextAuditors = nextAuditors;
    }

    public ArrayList<LeaveApproved> getApproveds() {
        return approveds;
    }

    /**
     * Builds a new list of auditor ids in approval order, skipping null records and records whose
     * auditorid is empty. It returns an empty list, not null, when approveds is null or empty, and
     * it keeps repeated ids.
     */
    public ArrayList<String> getApprovedStaff() {
        ArrayList<String> strings = new ArrayList<String>();
        if (approveds != null && approveds.size() > 0) {
            for (int i = 0; i < approveds.size(); i++) {
                LeaveApproved leaveApproved = approveds.get(i);
                if (leaveApproved == null || StringUtil.isEmpty(leaveApproved.auditorid)) {
                    continue;
                }
                strings.add(leaveApproved.auditorid);
            }
        }

        return strings;
    }

    public void setApproveds(ArrayList<LeaveApproved> approveds) {
        this.approveds = approveds;
    }

    public String getAuditor() {
        return auditor;
    }

    public void setAuditor(String auditor) {
        this.auditor = auditor;
    }

    public String getRejectReson() {
        return rejectReson;
    }

    public void setRejectReson(String rejectReson) {
        this.rejectReson = rejectReson;
    }

    public String getStaffid() {
        return staffid;
    }

    public void setStaffid(String staffid) {
        this.staffid = staffid;
    }

    public String getStaffname() {
        return staffname;
    }

    public void setStaffname(String staffname) {
        this.staffname = staffname;
    }

    public boolean isResumeWork() {
        return isResumeWork;
    }

    public void setResumeWork(boolean resumeWork) {
        isResumeWork = resumeWork;
    }

    public long getOldFinishTime() {
        return oldFinishTime;
    }

    public void setOldFinishTime(long oldFinishTime) {
        this.oldFinishTime = oldFinishTime;
    }

    public double getOldTotaldays() {
        return oldTotaldays;
    }

    public void setOldTotaldays(double oldTotaldays) {
        this.oldTotaldays = oldTotaldays;
    }

    public float getOldTotalHours() {
        // new BigDecimal(float) widens the value to its exact double form, and setScale(1, 4)
        // rounds half up to one decimal, so a stored 2.25 reads back as 2.3 while the field itself
        // is unchanged.
        BigDecimal b = new BigDecimal(oldTotalHours);
        float f1 = b.setScale(1, 4).floatValue();
        return f1;
    }

    public void setOldTotalHours(float oldTotalHours) {
        // The value passes through Helper.floatFormat and Float.valueOf before it is stored, so
        // getOldTotalHours later rounds the formatted value, not the raw argument; setHours works
        // the same way.
        this.oldTotalHours = Float.valueOf(Helper.floatFormat(oldTotalHours));
    }

    public String getOldReason() {
        return oldReason;
    }

    public void setOldReason(String oldReason) {
        this.oldReason = oldReason;
    }


    public ArrayList<String> getCcList() {
        return ccList;
    }

    public void setCcList(ArrayList<String> ccList) {
        this.ccList = ccList;
    }

    /**
     * Resolves the label in two steps. First, a leave whose own stored state is pending gets a
     * waiting-for-next-step label when the app-wide isEnableRepealLeave flag is on and at least
     * one approval record exists; that label has an expired suffix when the canAudit argument is
     * false. Otherwise, the state argument is matched against the LeaveStateInfo codes, and a
     * pending leave whose canAudit field is false gets an expired pending label. Example: state 1,
     * approveds empty and canAudit true returns Unaudit.info.
     */
    public static String getState(DataLeave leaveInfo, int state, ArrayList<LeaveApproved> approveds, boolean isResumeWork, boolean canAudit) {
        if (leaveInfo.getState() == LeaveStateInfo.Unaudit.code && CAMApp.getInstance().isEnableRepealLeave() && approveds != null && approveds.size() > 0) {
            if (canAudit) {
                return "等待下一步审批";
            } else {
                return "等待下一步审批(过期)";
            }
        }
        // Stays UNKNOWN_TEXT when no branch below matches, for example with the Integer.MIN_VALUE
        // that clear sets.
        String result = UNKNOWN_TEXT;

        if (state == LeaveStateInfo.Unsubmit.code) {
            result = LeaveStateInfo.Unsubmit.info;
        } else if (state == LeaveStateInfo.Unaudit.code) {
            if (leaveInfo.canAudit) {
                result = LeaveStateInfo.Unaudit.info;
            } else {
                result = "未审批(过期)";
            }
        } else if (state == LeaveStateInfo.Pass.code) {
            result = LeaveStateInfo.Pass.info;
        } else if (state == LeaveStateInfo.Reject.code) {
            result = LeaveStateInfo.Reject.info;
        } else if (state == LeaveStateInfo.Abolish.code) {
            result = LeaveStateInfo.Abolish.info;
        } else if (state == LeaveStateInfo.Cc.code) {
            result = LeaveStateInfo.Cc.info;
        }
        return result;
    }

    /**
     * Each code is the int stored in the state field and compared in getState; info is the label
     * shown for that code.
     */
    public enum LeaveStateInfo {
        // 未提交
        Unsubmit(0, "未提交"),
        // 未审批
        Unaudit(1, "待审批"),
        // 通过
        Pass(2, "通过"),
        // 驳回
        Reject(3, "驳回"),
        // 作废
        Abolish(4, "作废"),
        Cc(5, "抄送给我");

        public int code;
        public String info;

        private LeaveStateInfo(int code, String info) {
            this.code = code;
            this.info = info;
        }
    }

    public String getLeaveType() {
        return leaveType;
    }

    public void setLeaveType(String leaveType) {
        this.leaveType = leaveType;
    }

    public long getReqTime() {
        return reqTime;
    }

    public void setReqTime(long reqTime) {
        this.reqTime = reqTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getStartMinute() {
        return DateFormatUtil.LEAVE_TIME_FORMATE.format(getStartTime());
    }

    public String getStartFullDate() {
        long time = getStartTime();
        return DateFormatUtil.LEAVE_DATE_FORMATE.format(time);
    }

    /**
     * Uses SHORT_DATE when the start time is in the current year and SHORT_DATE_WITH_YEAR
     * otherwise, so the year appears only for other years; getFinishDate applies the same rule.
     */
    public String getStartDate() {
        long time = getStartTime();
        if (isAtSameYear(time)) {
            return DateFormatUtil.SHORT_DATE.format(time);
        } else {
            return DateFormatUtil.SHORT_DATE_WITH_YEAR.format(time);
        }
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public String getFinishMinute() {
        return DateFormatUtil.LEAVE_TIME_FORMATE.format(getFinishTime());
    }

    public String getFinishDate() {
        long time = getFinishTime();
        if (isAtSameYear(time)) {
            return DateFormatUtil.SHORT_DATE.format(time);
        } else {
            return DateFormatUtil.SHORT_DATE_WITH_YEAR.format(time);
        }
    }

    public String getFinishFullDate() {
        long time = getFinishTime();
        return DateFormatUtil.LEAVE_DATE_FORMATE.format(time);
    }

    /**
     * java.sql.Date.getYear returns the year minus 1900 in the default time zone. The offset
     * cancels out because both dates go through the same call, and the current year is read fresh
     * on each call.
     */
    @SuppressWarnings("deprecation")
    private boolean isAtSameYear(long time) {
        Date oldDate = new Date(time);
        int currentYear = new Date(System.currentTimeMillis()).getYear();
        return oldDate.getYear() == currentYear;
    }

    public double getDays() {
        return days;
    }

    public void setDays(double days) {
        this.days = days;
    }

    public float getHours() {
        return hours;
    }

    /**
     * Subtracting the truncated integer part leaves the fraction. If Helper.isZero treats that
     * fraction as zero, the whole number is printed without a decimal, so 8.0 gives "8" and 7.5
     * gives "7.5".
     */
    public String getHoursString() {
        float tmpHours = hours - (int) hours;
        if (Helper.isZero(tmpHours)) {
            return String.valueOf((int) hours);
        } else {
            return String.valueOf(hours);
        }
    }

    public void setHours(float hours) {
        this.hours = Float.valueOf(Helper.floatFormat(hours));
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Passes this object's own fields, so both steps of getState check the same state value.
     */
    public String getStateText() {
        return getState(this, state, approveds, isResumeWork, canAudit);
    }

    public ArrayList<PicInfo> getPicInfos() {
        return picInfos;
    }

    public void setPicInfos(ArrayList<PicInfo> picInfos) {
        this.picInfos = picInfos;
    }

    public String getLeaveid() {
        return leaveid;
    }

    public void setLeaveid(String leaveid) {
        this.leaveid = leaveid;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    /**
     * Resets the request fields to sentinels: -1 for times, days and hours, Integer.MIN_VALUE for
     * state so that it matches no LeaveStateInfo code, and null or zero for the rest of this list.
     * staffid, staffname, reply, approveds, canAudit and the public fields other than leaveSubType
     * keep their values.
     */
    public void clear() {
        startTime = -1;
        days = -1;
        leaveType = null;
        leaveSubType = null;
        reason = null;
        finishTime = -1;
        hours = -1;
        state = Integer.MIN_VALUE;

        reqTime = -1;
        leaveid = null;
        picInfos = null;
        ccList = null;

        oldFinishTime = 0;
        oldTotaldays = 0;
        oldTotalHours = 0;
        oldReason = null;
        isResumeWork = false;
        createTime = -1;
        applyStaffid = null;
        applyStaffName = null;
    }

    /**
     * Builds a new instance field by field rather than through Object.clone. Fields not listed,
     * such as staffid, approveds, canAudit and most public fields, stay at their defaults in the
     * copy. Hours go through setHours and setOldTotalHours again, so Helper.floatFormat reformats
     * them.
     */
    public DataLeave clone() {
        DataLeave dataLeave = new DataLeave();

        dataLeave.setStartTime(startTime);
        dataLeave.setFinishTime(finishTime);
        dataLeave.setHours(hours);
        dataLeave.setLeaveType(leaveType);
        dataLeave.leaveSubType = leaveSubType;
        dataLeave.setReason(reason);
        dataLeave.setDays(days);
        dataLeave.setReply(reply);
        dataLeave.setReqTime(reqTime);
        dataLeave.setState(state);
        dataLeave.setLeaveid(leaveid);
        // picInfos and ccList are passed as the same list objects, so a change made to either list
        // through one instance shows in both.
        dataLeave.setPicInfos(picInfos);
        dataLeave.setCcList(ccList);
        dataLeave.setOldFinishTime(oldFinishTime);
        dataLeave.setOldTotaldays(oldTotaldays);
        dataLeave.setOldTotalHours(oldTotalHours);
        dataLeave.setOldReason(oldReason);
        dataLeave.setResumeWork(isResumeWork);
        dataLeave.setCreateTime(createTime);
        dataLeave.setApplyStaffid(applyStaffid);
        dataLeave.setApplyStaffName(applyStaffName);

        return dataLeave;

    }
}
