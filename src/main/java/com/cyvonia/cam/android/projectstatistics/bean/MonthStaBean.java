/*
 * Serializable holder for one month's totals, with fund and hour as doubles and the month as both
 * a long and a display string. The accessors only read and write the fields.
 */
package com.cyvonia.cam.android.projectstatistics.bean;

import java.io.Serializable;

public class MonthStaBean implements Serializable {

    /**
     * 月份统计
     */
    private static final long serialVersionUID = -4782083836757413570L;
    private double fund;
    private String monthStr;
    /**
     * Stored next to monthStr; nothing in this class keeps the two in step.
     */
    private long month;
    private double hour;

    public double getFund() {
        return fund;
    }

    public void setFund(double fund) {
        this.fund = fund;
    }

    public String getMonthStr() {
        return monthStr;
    }

    public void setMonthStr(String monthStr) {
        this.monthStr = monthStr;
    }

    public long getMonth() {
        return month;
    }

    public void setMonth(long month) {
        this.month = month;
    }

    public double getHour() {
        return hour;
    }

    public void setHour(double hour) {
        this.hour = hour;
    }

}
