/*
 * Records, for one date, whether it is blank and the names of the staff concerned, kept together
 * in a single string.
 */
package com.cyvonia.cam.android.newlog.bean;

import java.io.Serializable;

/**
 * 一天未填充工作日志的人员
 */
public class BlankStaff implements Serializable{

    private static final long serialVersionUID = 6737393909083621119L;
    /**
     * Stored as a raw long; nothing here fixes its unit or time zone.
     */
    private long blankDate;
    private boolean isBlank;
    /**
     * One string, not a list; any separator between names is set by whoever fills it.
     */
    private String blanknames;
    public long getBlankDate() {
        return blankDate;
    }
    public void setBlankDate(long blankDate) {
        this.blankDate = blankDate;
    }
    public boolean isBlank() {
        return isBlank;
    }
    public void setBlank(boolean isBlank) {
        this.isBlank = isBlank;
    }
    public String getBlanknames() {
        return blanknames;
    }
    public void setBlanknames(String blanknames) {
        this.blanknames = blanknames;
    }

}
