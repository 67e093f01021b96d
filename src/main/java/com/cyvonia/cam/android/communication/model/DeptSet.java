package com.cyvonia.cam.android.communication.model;

import com.cyvonia.cam.android.communication.bean.Dept;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeptSet {
	/**
	 * Sorts in place by phonetic, then by name.
	 */
	public static void sort(List<Dept> list) {
		Collections.sort(list, new Comparator<Dept>() {

			@Override
			public int compare(Dept lhs, Dept rhs) {
				// Any null element, phonetic or name makes the pair compare equal.
				if (null == lhs || null == rhs || null == lhs.getPhonetic()
						|| null == rhs.getPhonetic() || null == lhs.getName()
						|| null == rhs.getName()) {
					return 0;
				} else {

					int cpPy = lhs.getPhonetic().compareTo(rhs.getPhonetic());
					if (cpPy == 0) {
						return lhs.getName().compareTo(rhs.getName());
					} else {
						return cpPy;
					}
				}
			}

		});
	}
}
