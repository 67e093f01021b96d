/*
 * Serializable record of one meeting reply. It holds ids for the reply, the meeting, the sender
 * and the receiver, along with the text content, a creation time, a reply type, a send flag and an
 * optional avatar image. Every field is private and reached only through getters and setters that
 * store and return values without checks.
 */
package com.cyvonia.cam.android.meeting.bean;

import com.cyvonia.cam.android.communication.bean.AvatarImage;

import java.io.Serializable;

public class MeetReplyBean implements Serializable {

    private static final long serialVersionUID = -6821761975143995498L;
    private String memo, meetid, sender, recver;
    private String replyid, content;
    /**
     * Defaults to 0 until setCreattime is called.
     */
    private long creattime;
    private int type; //回复类型
    /**
     * Starts at -1, so a flag that was never set can be told apart from any value a caller stores.
     */
    private int isSend = -1;
    /**
     * Null until set; when it is non-null, Java serialization of the reply also needs AvatarImage
     * to be serializable.
     */
    private AvatarImage avatarImage;



    public AvatarImage getAvatarImage() {
        return avatarImage;
    }

    public void setAvatarImage(AvatarImage avatarImage) {
        this.avatarImage = avatarImage;
    }

    public int getIsSend() {
        return isSend;
    }

    public void setIsSend(int isSend) {
        this.isSend = isSend;
    }

    public String getReplyid() {
        return replyid;
    }

    public void setReplyid(String replyid) {
        this.replyid = replyid;
    }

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCreattime() {
        return creattime;
    }

    public void setCreattime(long creattime) {
        this.creattime = creattime;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getRecver() {
        return recver;
    }

    public void setRecver(String recver) {
        this.recver = recver;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
