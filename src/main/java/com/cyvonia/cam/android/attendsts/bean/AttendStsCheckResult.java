/*
 * Serializable value object for one check-result category: its label, separate check-in and
 * check-out totals, an extra total and a color ordering number. It has only plain getters and
 * setters; the int fields are 0 and checkResult is null until set.
 */
package com.cyvonia.cam.android.attendsts.bean;

/**
 * 考勤结果:正常 异常 其他等各种结果
 */
public class AttendStsCheckResult implements java.io.Serializable {
    private String checkResult;
    private int checkInSum;
    private int checkOutSum;
    /**
     * Stored exactly as given; no range check is made here.
     */
    private int colorOrder;
    private int extraSum;
    
    public int getColorOrder() {
        return colorOrder;
    }
    
    public void setColorOrder(int colorOrder) {
        this.colorOrder = colorOrder;
    }
    
    public int getExtraSum() {
        return extraSum;
    }
    
    public void setExtraSum(int extraSum) {
        this.extraSum = extraSum;
    }
    
    public String getCheckResult() {
        return checkResult;
    }
    
    public void setCheckResult(String checkResult) {
        this.checkResult = checkResult;
    }
    
    public int getCheckInSum() {
        return checkInSum;
    }
    
    public void setCheckInSum(int checkInSum) {
        this.checkInSum = checkInSum;
    }
    
    public int getCheckOutSum() {
        return checkOutSum;
    }
    
    public void setCheckOutSum(int checkOutSum) {
        this.checkOutSum = checkOutSum;
    }
}
