/*
 * Plain serializable record pairing an original date, shift id and staff with the date, shift id
 * and staff that replace them.
 */
package com.cyvonia.cam.android.schedulemanager.model;

import java.io.Serializable;

public class ChangRecord implements Serializable {
	public long originalDate;
	public String originalShiftId;
	public String originalStaff;
	
	public long changeDate;
	public String changeShiftId;
	public String changeStaff;
}
