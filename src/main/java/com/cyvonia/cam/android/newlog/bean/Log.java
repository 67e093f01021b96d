package com.cyvonia.cam.android.newlog.bean;

import java.io.Serializable;

/**
 * 日报版本信息（日报id、版本号、日报日期、是否删除），用于与本地日报比对
 */
public class Log implements Serializable {

    private static final long serialVersionUID = 1L;
    private String logId;
    private long version;
    private long logDate;
    private boolean deleted;

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public long getLogDate() {
        return logDate;
    }

    public void setLogDate(long logDate) {
        this.logDate = logDate;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
