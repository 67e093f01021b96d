/*
 * Records that one staff member read a work log: an id, the staff id and name, and the read time
 * as a string.
 */
package com.cyvonia.cam.android.newlog.bean;

import java.io.Serializable;

/**
 * 已读
 */
public class Read implements Serializable{
    
    private static final long serialVersionUID = 8653472600026724682L;
    /**
     * WorkLog.getReadString writes readid, staff (under the key staffid) and staffName; readTime
     * is not written there.
     */
    private String readid;
    private String staff;
    /**
     * Kept as a string, so no format is checked here.
     */
    private String readTime;
    private String staffName;
    public String getStaffName() {
        return staffName;
    }
    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }
    public String getReadTime() {
        return readTime;
    }
    public void setReadTime(String readTime) {
        this.readTime = readTime;
    }
    public String getReadid() {
        return readid;
    }
    public void setReadid(String readid) {
        this.readid = readid;
    }
    public String getStaff() {
        return staff;
    }
    public void setStaff(String staff) {
        this.staff = staff;
    }

}
