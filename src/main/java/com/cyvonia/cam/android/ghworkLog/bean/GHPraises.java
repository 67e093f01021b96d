package com.cyvonia.cam.android.ghworkLog.bean;

import java.io.Serializable;

/**
 * 日志点赞
 */
public class GHPraises implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    private String logId;
    private String staff;
    private String staffName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }
}
