package com.cyvonia.cam.android.eipnotice.bean;

import java.io.Serializable;

/**
 * 公告列表的一条：id、标题、时间、详情地址、是否已读
 */
public class NoticeBean implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    private String title;
    private long time;
    private String url;
    private boolean read;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
