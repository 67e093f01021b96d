/*
 * Serializable repeat settings: an interval, a mode, a date, lists of weekdays and month days, and
 * an end rule by count or by date.
 */
package com.cyvonia.cam.android.meetingroom.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 0不重复repeattype
 * 1每天
 * 2每周
 * 3工作日
 * 4每月
 * 5每年
 */
public class RepeatBean implements Serializable {
    public int space;
    public int mode;
    public long date;
    public ArrayList<Integer> everyWeek;
    public ArrayList<Integer> everyMonth;
    /**
     * Starts at -1, which is neither listed end type, until one is chosen.
     */
    public int endType = -1;//(0次数,1日期)
    public int count;
}
