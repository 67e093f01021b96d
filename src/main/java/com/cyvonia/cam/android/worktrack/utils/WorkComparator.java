package com.cyvonia.cam.android.worktrack.utils;

import com.cyvonia.cam.android.worktrack.bean.WorkModul;

import java.util.Comparator;

/**
 * Orders works by time, earliest first.
 */
public class WorkComparator implements Comparator<WorkModul> {

	@Override
	public int compare(WorkModul lhs, WorkModul rhs) {
		if (lhs.getTime() < rhs.getTime()) {
			return -1;
		} else if (lhs.getTime() > rhs.getTime()) {
			return 1;
		}
		return 0;
	}
}
