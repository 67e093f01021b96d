/*
 * A serializable pair of an unread message count and a staff id. QueryAttendRankingTask creates
 * one only when the server reports a positive unread number, and passes it under
 * BUNDLE_UNREAD_MESSAGE.
 */
package com.cyvonia.cam.android.attendrank.bean;

import java.io.Serializable;

public class UnreadMsgBean implements Serializable {
    private int unreadMsg;
    public String staffId;

    public UnreadMsgBean() {
    }

    public UnreadMsgBean(String staffId, int unreadMsg) {
        this.staffId = staffId;
        this.unreadMsg = unreadMsg;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public int getUnreadMsg() {
        return unreadMsg;
    }

    public void setUnreadMsg(int unreadMsg) {
        this.unreadMsg = unreadMsg;
    }
}
