/*
 * Serializable pair of an invitee staff ID and a memo, both set by the constructor.
 */
package com.cyvonia.cam.android.videomeeting.bean;

import java.io.Serializable;

public class InviteBean implements Serializable {
    public String staffid;//被邀请者ID
    public String memo;//邀请者备注
    
    public InviteBean(String staffid,String memo){
    	this.staffid = staffid;
    	this.memo = memo;
    }
}
