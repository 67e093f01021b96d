/*
 * Serializable reminder setting with a reminder type, a number of advance minutes and a custom
 * time, all public and all set by the constructor.
 */
package com.cyvonia.cam.android.meeting.bean;

import java.io.Serializable;

public class RemindBean implements Serializable{
    private static final long serialVersionUID = -4159037904966443980L;
    public int remindType, advanceMinutes;
    public long customTime;

    public RemindBean(int remindType, int advanceMinutes, long customTime) {
        super();
        this.remindType = remindType;
        this.advanceMinutes = advanceMinutes;
        this.customTime = customTime;
    }

}
