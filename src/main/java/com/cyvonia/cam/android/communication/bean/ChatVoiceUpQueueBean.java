/*
 * Pairs a voice body with its chat message as one upload queue entry. Its serialVersionUID has the
 * same value as the photo queue bean's, but Java checks the UID per class, so the two types stay
 * separate.
 */
package com.cyvonia.cam.android.communication.bean;

import java.io.Serializable;

public class ChatVoiceUpQueueBean implements Serializable {

    private static final long serialVersionUID = -2823444915510469316L;
    private VoiceBody body;

    private ChatMessage chatMessage;

    public ChatVoiceUpQueueBean(VoiceBody body, ChatMessage chatMessage) {
        this.body = body;
        this.chatMessage = chatMessage;
    }

    public VoiceBody getVoiceBody() {
        return body;
    }

    public void setVoiceBody(VoiceBody body) {
        this.body = body;
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }

    public void setChatMessage(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }

}
