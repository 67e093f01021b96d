/*
 * Sorts a staff list in place by hours, largest first, and orders equal hours by staff name.
 */
package com.cyvonia.cam.android.projectstatistics.model;

import com.cyvonia.cam.android.projectstatistics.bean.StaffStaBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HourSet {
    public static void sort(ArrayList<StaffStaBean> os) {
        // 对时间成本排序
        Collections.sort(os, new Comparator<StaffStaBean>() {
            @Override
            public int compare(StaffStaBean o1, StaffStaBean o2) {
                // A null entry or negative hours on either side compares as equal to anything.
                if (o1 == null || o2 == null || o1.getHour() < 0
                        || o2.getHour() < 0) {
                    return 0;
                }
                // The arguments are swapped to get descending order. For example, B 3, A 8 and C 8
                // sort to A 8, C 8, B 3, because the tie between A and C goes by name.
                int result = Double.compare(o2.getHour(), o1.getHour());
                if (result == 0) {
                    if (o1.getStaffName() == null || o2.getStaffName() == null) {
                        return 0;
                    }
                    return o1.getStaffName().compareTo(o2.getStaffName());
                }
                return result;
            }
        });
    }
}
