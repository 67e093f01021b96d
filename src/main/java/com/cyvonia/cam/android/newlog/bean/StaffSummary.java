/*
 * Holds one staff member's log totals: their id and name with counts of blank and filled days.
 */
package com.cyvonia.cam.android.newlog.bean;

import java.io.Serializable;

/**
 * 人员日志统计信息
 */
public class StaffSummary implements Serializable{
    
    private static final long serialVersionUID = -5432200339353358068L;
    private String staffId;
    /**
     * Plain counters; nothing checks that they are non-negative or that blank and filled add up to
     * any total.
     */
    private int blankDay;
    private int filledDay;
    /**
     * Stored apart from staffId, so the name is whatever was set last and is not looked up from
     * the id.
     */
    private String staffName;
    
    public String getStaffName() {
        return staffName;
    }
    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }
    public int getFilledDay() {
        return filledDay;
    }
    public void setFilledDay(int filledDay) {
        this.filledDay = filledDay;
    }
    public int getBlankDay() {
        return blankDay;
    }
    public void setBlankDay(int blankDay) {
        this.blankDay = blankDay;
    }
    public String getStaffId() {
        return staffId;
    }
    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }
    
}
