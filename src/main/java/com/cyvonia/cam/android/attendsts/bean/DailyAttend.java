/*
 * Plain holder for one staff member's daily attendance: a name plus the on-duty and off-duty
 * SimpleAttend records, each null until set. Unlike the summary beans, it does not implement
 * Serializable.
 */
package com.cyvonia.cam.android.attendsts.bean;

/**
 * @ClassName:DailyAttend
 */
public class DailyAttend {
    
    private String staffName;
    private SimpleAttend workOn;
    private SimpleAttend workOff;
    
    public String getStaffName() {
        return staffName;
    }
    
    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }
    
    public SimpleAttend getWorkOn() {
        return workOn;
    }
    
    public void setWorkOn(SimpleAttend workOn) {
        this.workOn = workOn;
    }
    
    public SimpleAttend getWorkOff() {
        return workOff;
    }
    
    public void setWorkOff(SimpleAttend workOff) {
        this.workOff = workOff;
    }
}
