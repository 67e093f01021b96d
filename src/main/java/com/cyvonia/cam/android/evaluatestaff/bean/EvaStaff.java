package com.cyvonia.cam.android.evaluatestaff.bean;

import java.io.Serializable;

/**
 * 我发出的评价：被评价人、评价项、内容、时间
 */
public class EvaStaff implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    private String staffName;
    private String evaName;
    private String content;
    private long time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public String getEvaName() {
        return evaName;
    }

    public void setEvaName(String evaName) {
        this.evaName = evaName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
