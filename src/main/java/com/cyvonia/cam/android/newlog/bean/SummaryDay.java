package com.cyvonia.cam.android.newlog.bean;

import java.io.Serializable;

/**
 * 汇总中的一天：日期与填写类型
 */
public class SummaryDay implements Serializable {

    private static final long serialVersionUID = 1L;
    private long date;
    private int type;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
