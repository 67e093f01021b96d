/*
 * Plain holder, not serializable, that pairs a date string with a long time value.
 */
package com.cyvonia.cam.android.meetingroom.bean;

public class MRTimeBean {
	public String date;
    public long time;
}
