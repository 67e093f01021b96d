/*
 * Pairs a picture with the chat message it belongs to, as one entry of an upload queue. Both are
 * given to the constructor and can be replaced through the setters. Java serialization of an
 * instance succeeds only if PicInfo and ChatMessage are serializable too.
 */
package com.cyvonia.cam.android.communication.bean;

import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.Serializable;

public class ChatPhotoUpQueueBean implements Serializable {

    private static final long serialVersionUID = -2823444915510469316L;
    private PicInfo picInfo;

    private ChatMessage chatMessage;

    public ChatPhotoUpQueueBean(PicInfo picInfo, ChatMessage chatMessage) {
        this.picInfo = picInfo;
        this.chatMessage = chatMessage;
    }

    public PicInfo getPicInfo() {
        return picInfo;
    }

    public void setPicInfo(PicInfo picInfo) {
        this.picInfo = picInfo;
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }

    public void setChatMessage(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }

}
