/*
 * Serializable record of one project's cost statistics: total hours and funds, a head count, a
 * colour, two name spellings, and optional per-staff and per-month breakdowns. StatisticsSet sorts
 * lists of these by totalHours or totalFunds, and HourSet or MoneySet can sort the per-staff list.
 * Most state sits behind getters and setters, but the time range, the confidentiality flag and the
 * project code are public fields that are read and written directly.
 */
package com.cyvonia.cam.android.projectstatistics.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class StatisticsBean implements Serializable {

    /**
     * 当前成本统计
     */
    private static final long serialVersionUID = 4883085954000710047L;
    /**
     * The capitalised name exists only on the field; the accessors are getStatisticsId and
     * setStatisticsId.
     */
    private String StatisticsId;
    private String projectName;
    private double totalHours;
    private double totalFunds;
    private String wholeSpell;
    private String simpleSpell;
    private int people;
    private int color;
    /**
     * Both lists stay null until set, and the getters return the same list object, so sorting a
     * returned list in place changes this bean.
     */
    private ArrayList<StaffStaBean> ssList = null;
    private ArrayList<MonthStaBean> msList = null;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getPeople() {
        return people;
    }

    public void setPeople(int people) {
        this.people = people;
    }

    public String getStatisticsId() {
        return StatisticsId;
    }

    public void setStatisticsId(String statisticsId) {
        StatisticsId = statisticsId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public ArrayList<StaffStaBean> getSsList() {
        return ssList;
    }

    public void setSsList(ArrayList<StaffStaBean> ssList) {
        this.ssList = ssList;
    }

    public ArrayList<MonthStaBean> getMsList() {
        return msList;
    }

    public void setMsList(ArrayList<MonthStaBean> msList) {
        this.msList = msList;
    }

    public double getTotalHours() {
        return totalHours;
    }

    public void setTotalHours(double totalHours) {
        this.totalHours = totalHours;
    }

    public double getTotalFunds() {
        return totalFunds;
    }

    public void setTotalFunds(double totalFunds) {
        this.totalFunds = totalFunds;
    }

    public String getWholeSpell() {
        return wholeSpell;
    }

    public void setWholeSpell(String wholeSpell) {
        this.wholeSpell = wholeSpell;
    }

    public String getSimpleSpell() {
        return simpleSpell;
    }

    public void setSimpleSpell(String simpleSpell) {
        this.simpleSpell = simpleSpell;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * Public fields with no accessors; they hold 0 until assigned.
     */
    public long startTime;
    public long endTime;

    public boolean isConfidential;

    public String projectCode;

}
