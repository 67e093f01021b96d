/*
 * Sorts a department list in place by phonetic, then by name. Nulls sort last at each step, and
 * compareNullable holds the shared null handling for both fields.
 */
package com.cyvonia.cam.android.communication.model;

import com.cyvonia.cam.android.communication.bean.Dept;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeptSet {
	public static void sort(List<Dept> list) {
		Collections.sort(list, new Comparator<Dept>() {

			@Override
			public int compare(Dept lhs, Dept rhs) {
				// Null elements, phonetics and names go last, as in StaffSet and GroupSet.
				if (lhs == rhs) {
					return 0;
				} else if (null == lhs) {
					return 1;
				} else if (null == rhs) {
					return -1;
				} else {

					// When both phonetics are null, cpPy is 0 and the names decide the order, so
					// the name tie-break still applies.
					int cpPy = compareNullable(lhs.getPhonetic(), rhs.getPhonetic());
					if (cpPy == 0) {
						return compareNullable(lhs.getName(), rhs.getName());
					} else {
						return cpPy;
					}
				}
			}

		});
	}

	/**
	 * Returns 1 for (null, "a"), -1 for ("a", null) and 0 for (null, null). Otherwise it uses the
	 * natural compareTo.
	 */
	private static <T extends Comparable<? super T>> int compareNullable(T a, T b) {
		if (a == null) {
			return b == null ? 0 : 1;
		}
		return b == null ? -1 : a.compareTo(b);
	}
}
