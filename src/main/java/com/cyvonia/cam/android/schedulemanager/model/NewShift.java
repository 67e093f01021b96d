/*
 * Serializable shift entry whose replaceShit field holds a second NewShift with the replacement
 * date, shift and staff.
 */
package com.cyvonia.cam.android.schedulemanager.model;

import java.io.Serializable;

public class NewShift implements Serializable {
	public String id;
	public String name;
	public long date;
	public String staffId;
	public String scheduleId;
	public boolean showDate;
	public boolean isSelected;
	public NewShift replaceShit;
	public String state;
}
