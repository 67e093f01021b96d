/*
 * Carries one batch of log data: summaries, staff with blank days, work logs, an integer of
 * feature switch bits and a flag telling whether more entries remain. It has no logic beyond
 * getters and setters.
 */
package com.cyvonia.cam.android.newlog.bean;

import java.util.ArrayList;

public class AllDate {
    private ArrayList<Summary> summaryList;
    private ArrayList<BlankStaff> blankstaffList;
    /**
     * Holds Log items, not WorkLog; the two types are separate.
     */
    private ArrayList<Log> worklogList;
    private int setting;//功能开关标记位
    /**
     * True when more entries remain after this batch.
     */
    private boolean hasmore;
    
    public ArrayList<Summary> getSummaryList() {
        return summaryList;
    }
    public void setSummaryList(ArrayList<Summary> summaryList) {
        this.summaryList = summaryList;
    }
    public ArrayList<BlankStaff> getBlankstaffList() {
        return blankstaffList;
    }
    public void setBlankstaffList(ArrayList<BlankStaff> blankstaffList) {
        this.blankstaffList = blankstaffList;
    }
    public ArrayList<Log> getWorklogList() {
        return worklogList;
    }
    public void setWorklogList(ArrayList<Log> worklogList) {
        this.worklogList = worklogList;
    }
    public int getSetting() {
        return setting;
    }
    public void setSetting(int setting) {
        this.setting = setting;
    }
    public boolean isHasmore() {
        return hasmore;
    }
    public void setHasmore(boolean hasmore) {
        this.hasmore = hasmore;
    }
}
