/*
 * Serializable description of one selectable day: a timestamp, a weekday label and day numbers.
 */
package com.cyvonia.cam.android.meetingroom.bean;

import java.io.Serializable;

public class DateChooseBean implements Serializable {
    public long time;
    public String week;
    public int day;
    public int dayofyear;
}
