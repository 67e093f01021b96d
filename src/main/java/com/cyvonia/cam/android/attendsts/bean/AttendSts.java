/*
 * Serializable holder for one summary statistic: the department, the expected and actual
 * attendance counts, two lists of check-result entries and a list of tip strings. It only stores
 * values, and every field stays null or 0 until its setter is called.
 */
package com.cyvonia.cam.android.attendsts.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 汇总 统计
 */
public class AttendSts implements Serializable {
    private AttendStsDep attendStsDep;// 部门
    private int attendNeed;// 应出勤
    private int attendReal;// 实际出勤
    private ArrayList<AttendStsCheckResult> checkResultStsList;// 考勤结果
    private ArrayList<AttendStsCheckResult> checkResultStsExtraList;// 考勤结果ext
    private ArrayList<String> tips;// 考勤提示
    
    /**
     * These getters and setters pass the lists by reference without copying, so a change made
     * through a returned list is seen by this object and by anyone else holding the same list.
     */
    public ArrayList<String> getTips() {
        return tips;
    }
    
    public void setTips(ArrayList<String> tips) {
        this.tips = tips;
    }
    
    public AttendStsDep getAttendStsDep() {
        return attendStsDep;
    }
    
    public void setAttendStsDep(AttendStsDep attendStsDep) {
        this.attendStsDep = attendStsDep;
    }
    
    public int getAttendNeed() {
        return attendNeed;
    }
    
    public void setAttendNeed(int attendNeed) {
        this.attendNeed = attendNeed;
    }
    
    public int getAttendReal() {
        return attendReal;
    }
    
    public void setAttendReal(int attendReal) {
        this.attendReal = attendReal;
    }
    
    public ArrayList<AttendStsCheckResult> getCheckResultStsList() {
        return checkResultStsList;
    }
    
    public void setCheckResultStsList(ArrayList<AttendStsCheckResult> checkResultStsList) {
        this.checkResultStsList = checkResultStsList;
    }
    
    public ArrayList<AttendStsCheckResult> getCheckResultStsExtraList() {
        return checkResultStsExtraList;
    }
    
    public void setCheckResultStsExtraList(ArrayList<AttendStsCheckResult> checkResultStsExtraList) {
        this.checkResultStsExtraList = checkResultStsExtraList;
    }
}
