package com.cyvonia.cam.android.newlog.bean;

import java.io.Serializable;

/**
 * 日报下方显示的一行：已读人员（comment为false）或一条评论（comment为true）
 */
public class NewComment implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    private String staffId;
    private String staffName;
    private String content;
    private boolean comment;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isComment() {
        return comment;
    }

    public void setComment(boolean comment) {
        this.comment = comment;
    }
}
