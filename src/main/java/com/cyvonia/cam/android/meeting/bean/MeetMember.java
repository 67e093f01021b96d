/*
 * Serializable record of one person's place in a meeting: meeting id, staff id, memo, type, reply
 * type and check-in time, reached through plain getters and setters, plus a public staffname
 * field.
 */
package com.cyvonia.cam.android.meeting.bean;

import java.io.Serializable;

public class MeetMember implements Serializable {

    private static final long serialVersionUID = 4971392650797982092L;
    private String meetid, staff, memo; //会议id，人员id，备注
    /**
     * type starts at 0 and replytype at -1, so a member whose reply was never set still reads -1.
     */
    private int type = 0, replytype = -1; //类型，回复类型
    /**
     * Stays 0 until setCheckTime stores a value.
     */
    private long checkTime; //签到时间
    public String staffname;

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getMeetid() {
        return meetid;
    }

    public void setMeetid(String meetid) {
        this.meetid = meetid;
    }

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getReplytype() {
        return replytype;
    }

    public void setReplytype(int replytype) {
        this.replytype = replytype;
    }

    public long getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(long checkTime) {
        this.checkTime = checkTime;
    }

}
