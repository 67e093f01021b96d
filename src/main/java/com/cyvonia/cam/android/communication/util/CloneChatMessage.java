/*
 * Builds a fresh ChatMessage for the recent-contacts list from an existing message, copying its
 * identity, status, time, recall and read-state fields one at a time.
 */
package com.cyvonia.cam.android.communication.util;

import com.cyvonia.cam.android.communication.bean.ChatMessage;

public class CloneChatMessage {
    /**
     * 创建最近联系人的消息对象
     */
    public static ChatMessage cloneChatMessage4Recent(String tenant,
            ChatMessage msg) {
        ChatMessage cloneMsg = new ChatMessage();
        cloneMsg.setUserId(msg.getUserId());
        cloneMsg.setUserName(msg.getUserName());
        cloneMsg.setBitmap(msg.getBitmap());
        // The content is not copied but rebuilt by ParseMsgContentUtil from the message and the
        // sender's staff name, which GetUserUtil resolves for the given tenant. An empty sender id
        // gives an empty name.
        cloneMsg.setContent(ParseMsgContentUtil.getMsgContent(msg,
                GetUserUtil.getStaffName(tenant, msg.getSenderId())));
        cloneMsg.setFailReSend(msg.isFailReSend());
        cloneMsg.setGroupId(msg.getGroupId());
        cloneMsg.setGroupName(msg.getGroupName());
        cloneMsg.setIsCome(msg.getIsCome());
        cloneMsg.setIsRead(msg.getIsRead());
        cloneMsg.setIsSend(msg.getIsSend());
        cloneMsg.setLocation(msg.getLocation());
        cloneMsg.setMemo(msg.getMemo());
        cloneMsg.setMsgId(msg.getMsgId());
        cloneMsg.setMsgType(msg.getMsgType());
        cloneMsg.setReceiveType(msg.getReceiveType());
        cloneMsg.setSelfSend(msg.isSelfSend());
        cloneMsg.setSenderId(msg.getSenderId());
        cloneMsg.setSenderName(msg.getSenderName());
        cloneMsg.setSendTime(msg.getSendTime());
        cloneMsg.setTimeVisible(msg.isTimeVisible());
        // These public fields are assigned directly. Any new ChatMessage field must be added to
        // this list, or the copy will lack it.
        cloneMsg.isRecall = msg.isRecall;
        cloneMsg.recallTime = msg.recallTime;
        cloneMsg.readState = msg.readState;
        cloneMsg.readStateStr = msg.readStateStr;
        cloneMsg.readReqState = msg.readReqState;
        return cloneMsg;
    }
}
