/*
 * Sorts a department list in place by order, then phonetic, then name. Nulls sort last at each
 * step.
 */
package com.cyvonia.cam.android.communication.organization.utils;

import com.cyvonia.cam.android.communication.bean.Dept;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DeptSet {
	public static void sort(ArrayList<Dept> deptSet) {
		Collections.sort(deptSet, new Comparator<Dept>() {

			@Override
			public int compare(Dept depet1, Dept depet2) {
				if (null == depet1 && null == depet2) {
					return 0;
				} else if (null == depet1) {
					return 1;
				} else if (null == depet2) {
					return -1;
				} else {
					// Orders are Longs compared as numbers, so order 3 comes before 12. A
					// department with a null order sorts after all ordered ones.
					Long order1 = depet1.getOrder();
					Long order2 = depet2.getOrder();
					if (null == order1 && null == order2) {
						return 0;
					} else if (null == order1) {
						return 1;
					} else if (null == order2) {
						return -1;
					} else {
						int cpOrder = order1.compareTo(order2);
						if (cpOrder == 0) {
							// Within an equal order, two null phonetics compare equal and names
							// are not consulted. Stable sorting keeps such departments in their
							// input order.
							if (null == depet1.getPhonetic() && null == depet2.getPhonetic()) {
								return 0;
							} else if (null == depet1.getPhonetic()) {
								return 1;
							} else if (null == depet2.getPhonetic()) {
								return -1;
							} else {
								int cpPy = depet1.getPhonetic().compareTo(depet2.getPhonetic());
								if (cpPy == 0) {
									// Names use the same null-last rule. Two null names give 0,
									// and otherwise String.compareTo decides.
									if (null == depet1.getName() && null == depet2.getName()) {
										return 0;
									} else if (null == depet1.getName()) {
										return 1;
									} else if (null == depet2.getName()) {
										return -1;
									}
									return depet1.getName().compareTo(
											depet2.getName());
								} else {
									return cpPy;
								}
							}
						} else {
							return cpOrder;
						}

					}
				}

			}
		});
	}
}
