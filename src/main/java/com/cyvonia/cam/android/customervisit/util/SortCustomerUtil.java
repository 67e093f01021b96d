/*
 * Sorts a customer list in place by phonetic string, and by name when the phonetic strings are
 * equal. At each level, a null customer, null phonetic or null name sorts after the non-null
 * values.
 */
package com.cyvonia.cam.android.customervisit.util;

import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SortCustomerUtil { // 按照拼音排序
	public static void sort(ArrayList<CustomerBean> informs) {
		Collections.sort(informs, new Comparator<CustomerBean>() {

			@Override
			public int compare(CustomerBean lhs, CustomerBean rhs) {
				if (lhs == null && rhs == null)
					return 0;
				if (lhs == null) {
					return 1;
				}
				if (rhs == null) {
					return -1;
				}
				if (lhs.getPhonetic() == null && rhs.getPhonetic() == null)
					return 0;
				if (lhs.getPhonetic() == null) {
					return 1;
				}
				if (rhs.getPhonetic() == null) {
					return -1;
				}

				// String.compareTo compares UTF-16 code units, so the order is case-sensitive,
				// e.g. "Zhang" sorts before "li".
				int comparePhonetic = lhs.getPhonetic().compareTo(
						rhs.getPhonetic());
				if (comparePhonetic == 0) {
					if (lhs.getName() == null && rhs.getName() == null)
						return 0;
					if (lhs.getName() == null) {
						return 1;
					}
					if (rhs.getName() == null) {
						return -1;
					}
					return lhs.getName().compareTo(rhs.getName());
				}
				return comparePhonetic;
			}
		});
	}

}
