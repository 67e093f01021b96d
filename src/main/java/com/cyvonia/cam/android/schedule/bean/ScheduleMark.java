/*
 * Marker data linking a date to label text, a color and an agenda flag.
 */
package com.cyvonia.cam.android.schedule.bean;

public class ScheduleMark {
    public long date;
    public String mark;
    public int color;
    public boolean hasAgenda;
}
