/*
 * Identifies a chat message by user id, message id and receive type. The defaults "" and 1 are
 * overwritten by the only constructor.
 */
package com.cyvonia.cam.android.communication.bean;

import java.io.Serializable;

public class ChatMsgBase implements Serializable {
    private static final long serialVersionUID = 2417600611612779449L;
    public String userId = "";
    public String msgId = "";
    public int receiveType = 1;

    public ChatMsgBase(String userId, String msgId, int receiveType) {
        super();
        this.userId = userId;
        this.msgId = msgId;
        this.receiveType = receiveType;
    }
}
