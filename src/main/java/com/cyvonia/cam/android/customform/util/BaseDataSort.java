/*
 * Sorts a list of base-data entries in place by baseid, in ascending string order, with entries
 * whose baseid is null placed after the rest.
 */
package com.cyvonia.cam.android.customform.util;

import com.cyvonia.cam.android.customform.bean.BaseDataBean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaseDataSort {
    public static void sort(List<BaseDataBean> d) {
	Collections.sort(d, new Comparator<BaseDataBean>() {
	    public int compare(BaseDataBean lhs, BaseDataBean rhs) {

		// A null entry compares equal to any other entry.
		if (lhs != null && rhs != null) {
		    if (lhs == null) {
			return 1;
		    }
		    if (rhs == null) {
			return -1;
		    } else {
			if (lhs.baseid == null && rhs.baseid == null) {
			    return 0;
			} else if (lhs.baseid == null) {
			    return 1;
			} else if (rhs.baseid == null) {
			    return -1;
			}
			// Example: baseids "b", null, "a" end up ordered "a", "b", null.
			return lhs.baseid.compareTo(rhs.baseid);
		    }
		} else
		    return 0;

	    }
	});
    }

}
