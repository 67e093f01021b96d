/*
 * Serializable holder for a push chat target: a user identifier, that user's display name and an
 * integer receive type. The single constructor sets all three fields, so the default of 1 on
 * pushChatReceiveType never survives construction. The setters let each value be changed
 * afterward.
 */
package com.cyvonia.cam.android.communication.bean;

import java.io.Serializable;

public class PushChatBean implements Serializable{

    private static final long serialVersionUID = -6708867204841499335L;
    private String pushChatUser = null;
    private String pushChatUserName = null;
    private int pushChatReceiveType = 1;
    public PushChatBean(String pushChatUser,String pushChatUserName,int pushChatReceiveType){
        this.pushChatUser = pushChatUser;
        this.pushChatUserName = pushChatUserName;
        this.pushChatReceiveType = pushChatReceiveType;
    }
    public String getPushChatUser() {
        return pushChatUser;
    }
    public void setPushChatUser(String pushChatUser) {
        this.pushChatUser = pushChatUser;
    }
    public String getPushChatUserName() {
        return pushChatUserName;
    }
    public void setPushChatUserName(String pushChatUserName) {
        this.pushChatUserName = pushChatUserName;
    }
    public int getPushChatReceiveType() {
        return pushChatReceiveType;
    }
    public void setPushChatReceiveType(int pushChatReceiveType) {
        this.pushChatReceiveType = pushChatReceiveType;
    }
}
