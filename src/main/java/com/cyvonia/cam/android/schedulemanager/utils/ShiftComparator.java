package com.cyvonia.cam.android.schedulemanager.utils;

import com.cyvonia.cam.android.schedulemanager.model.NewShift;

import java.util.Comparator;

/**
 * 调班明细按原班次日期从早到晚排序
 */
public class ShiftComparator implements Comparator<NewShift> {
	@Override
	public int compare(NewShift lhs, NewShift rhs) {
		if (lhs.date < rhs.date) {
			return -1;
		}
		return lhs.date > rhs.date ? 1 : 0;
	}
}
