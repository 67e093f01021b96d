/*
 * Holds schedule lists as columns, plus the group's firstStart and lastEnd bounds.
 */
package com.cyvonia.cam.android.schedule.bean;

import com.cyvonia.cam.android.phone.util.DateFormatUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScheduleGroup {
	public List<List<ScheduleBean>> columns = new ArrayList<List<ScheduleBean>>();
	public long firstStart;
    public long lastEnd;
    
    @Override
    public String toString() {
    	// Both bounds are epoch milliseconds, formatted with one shared pattern and joined by a
    	// hyphen.
    	return DateFormatUtil.LEAVE_TIME_FORMATE.format(new Date(firstStart))+"-"+ DateFormatUtil.LEAVE_TIME_FORMATE.format(new Date(lastEnd));
    }
}
