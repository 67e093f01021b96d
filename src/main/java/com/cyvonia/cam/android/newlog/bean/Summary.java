package com.cyvonia.cam.android.newlog.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 月度日报汇总：起止时间、每人的填写/未填天数、每天的填写情况
 */
public class Summary implements Serializable {

    private static final long serialVersionUID = 1L;
    private long startTime;
    private long finishTime;
    private ArrayList<StaffSummary> staffSumarys;
    private ArrayList<SummaryDay> summaryDay;

    public long getStartTime() {
        return startTime;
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

    public ArrayList<StaffSummary> getStaffSumarys() {
        return staffSumarys;
    }

    public void setStaffSumarys(ArrayList<StaffSummary> staffSumarys) {
        this.staffSumarys = staffSumarys;
    }

    public ArrayList<SummaryDay> getSummaryDay() {
        return summaryDay;
    }

    public void setSummaryDay(ArrayList<SummaryDay> summaryDay) {
        this.summaryDay = summaryDay;
    }
}
