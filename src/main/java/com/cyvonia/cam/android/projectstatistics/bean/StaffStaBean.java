/*
 * Serializable holder for one staff member's totals: a name plus hours and funds as doubles.
 * HourSet and MoneySet sort lists of these by those fields, largest first, with the name breaking
 * ties.
 */
package com.cyvonia.cam.android.projectstatistics.bean;

import java.io.Serializable;

public class StaffStaBean implements Serializable {

    /**
     * 员工统计
     */
    private static final long serialVersionUID = -4010497065961709431L;
    /**
     * If this is null on either side of a tie, the sorters treat the pair as equal.
     */
    private String staffName;
    private double hour;
    private double fund;

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public double getHour() {
        return hour;
    }

    public void setHour(double hour) {
        this.hour = hour;
    }

    public double getFund() {
        return fund;
    }

    public void setFund(double fund) {
        this.fund = fund;
    }

}
