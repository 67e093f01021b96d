package com.cyvonia.cam.android.ghworkLog.bean;

import java.io.Serializable;

/**
 * 日志评论
 */
public class GHLogComment implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    private String logid;
    private String sender;
    private String senderName;
    private String to;
    private String content;
    private long commenttime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLogid() {
        return logid;
    }

    public void setLogid(String logid) {
        this.logid = logid;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getTo() {
        return to;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCommenttime() {
        return commenttime;
    }

    public void setCommenttime(long commenttime) {
        this.commenttime = commenttime;
    }
}
