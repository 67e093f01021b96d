/*
 * Sorts a staff list in place by funds, largest first, and orders equal funds by staff name.
 */
package com.cyvonia.cam.android.projectstatistics.model;

import com.cyvonia.cam.android.projectstatistics.bean.StaffStaBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MoneySet {
    public static void sort(ArrayList<StaffStaBean> os) {
        // 对货币成本进行排序
        Collections.sort(os, new Comparator<StaffStaBean>() {
            @Override
            public int compare(StaffStaBean o1, StaffStaBean o2) {
                // A null entry or a negative fund on either side compares as equal to anything.
                if (o1 == null || o2 == null || o1.getFund() < 0
                        || o2.getFund() < 0) {
                    return 0;
                }
                // Swapped arguments give descending order. For example, X 50, B 120 and A 120
                // become A 120, B 120, X 50, because ties go by name.
                int result = Double.compare(o2.getFund(), o1.getFund());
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
