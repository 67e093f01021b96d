/*
 * Orders TrackBean objects by ascending start time; a null on either side compares as equal to
 * anything.
 */
package com.cyvonia.cam.android.worktrack.utils;

import com.cyvonia.cam.android.worktrack.bean.TrackBean;

import java.util.Comparator;

public class TraceComparator implements Comparator<TrackBean> {

	@Override
	public int compare(TrackBean lhs, TrackBean rhs) {
		if(lhs == null || rhs == null){
			return 0;
		}
		if(lhs.getStartTime() < rhs.getStartTime()){
			return -1;
		}else if(lhs.getStartTime() > rhs.getStartTime()){
			return 1;
		}
		return 0;
	}

}
