/*
 * Serializable holder for the update notices to query: one NotifyMessage each for department,
 * staff and group data, plus a list of staff online-status notices. It only stores and returns
 * references, and its getters and setters pass objects through without copying them.
 */
package com.cyvonia.cam.android.communication.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *更新bean
 * 
 */
public class NeedQueryBean implements Serializable{
    
    /**
     * Fixed so that serialized instances stay readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 5031340406323475670L;
    private NotifyMessage deptMessage;              /** 部门信息需要更新的信息 */
    private NotifyMessage staffMessage;             /** 用户信息需要更新的信息*/
    private NotifyMessage groupMessage;             /** 群组信息需要更新的信息*/
    /**
     * Starts as an empty list with the no-argument constructor. The four-argument constructor and
     * the setter replace it with the caller's list, which may be null.
     */
    private ArrayList<NotifyMessage> staffStatusList = new ArrayList<NotifyMessage>();             /** 用户在线状态信息*/
    
    
    public NeedQueryBean() {
        super();
    }
    
    public NeedQueryBean(NotifyMessage deptMsg,NotifyMessage staffMsg,NotifyMessage groupMsg,ArrayList<NotifyMessage> staffStatusList) {
        super();   
        this.deptMessage = deptMsg;
        this.staffMessage = staffMsg;
        this.groupMessage = groupMsg;
        this.staffStatusList = staffStatusList;
    }

    public NotifyMessage getDeptMessage() {
        return deptMessage;
    }

    public void setDeptMessage(NotifyMessage deptMessage) {
        this.deptMessage = deptMessage;
    }

    public NotifyMessage getStaffMessage() {
        return staffMessage;
    }

    public void setStaffMessage(NotifyMessage staffMessage) {
        this.staffMessage = staffMessage;
    }

    public NotifyMessage getGroupMessage() {
        return groupMessage;
    }

    public void setGroupMessage(NotifyMessage groupMessage) {
        this.groupMessage = groupMessage;
    }

    public ArrayList<NotifyMessage> getStaffStatusList() {
        return staffStatusList;
    }

    public void setStaffStatusList(ArrayList<NotifyMessage> staffStatusList) {
        this.staffStatusList = staffStatusList;
    }    
}
