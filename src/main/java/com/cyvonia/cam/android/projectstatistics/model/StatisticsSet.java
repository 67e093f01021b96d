/*
 * Sorts lists of project statistics in place, either by total hours or by total funds. Both orders
 * put the largest total first and break ties by project name in ascending order.
 */
package com.cyvonia.cam.android.projectstatistics.model;

import com.cyvonia.cam.android.projectstatistics.bean.StatisticsBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StatisticsSet {
    /**
     * 时间成本排序
     */
    public static void sortHour(ArrayList<StatisticsBean> os) {
        // 对时间成本排序
        Collections.sort(os, new Comparator<StatisticsBean>() {
            @Override
            public int compare(StatisticsBean o1, StatisticsBean o2) {
                // A null bean or a negative total on either side compares as equal to anything.
                if (o1 == null || o2 == null || o1.getTotalHours() < 0
                        || o2.getTotalHours() < 0) {
                    return 0;
                }
                // The reversed arguments make the order descending; for example, totals of 12.5,
                // 40 and 40 come out as 40, 40, 12.5.
                int result = Double.compare(o2.getTotalHours(),
                        o1.getTotalHours());
                if (result == 0) {
                    // Equal totals fall back to name order, and if either name is null the pair
                    // counts as equal.
                    if (o1.getProjectName() == null
                            || o2.getProjectName() == null) {
                        return 0;
                    }
                    return o1.getProjectName().compareTo(o2.getProjectName());
                }
                return result;
            }
        });
    }

    /**
     * 货币成本排序
     */
    public static void sortFund(ArrayList<StatisticsBean> os) {
        // 对货币成本进行排序
        Collections.sort(os, new Comparator<StatisticsBean>() {
            @Override
            public int compare(StatisticsBean o1, StatisticsBean o2) {
                // Same rule as sortHour: null beans and negative funds compare as equal to
                // anything.
                if (o1 == null || o2 == null || o1.getTotalFunds() < 0
                        || o2.getTotalFunds() < 0) {
                    return 0;
                }
                // Descending by totalFunds, so projects Beta 300 and Alpha 300 end up as Alpha,
                // then Beta.
                int result = Double.compare(o2.getTotalFunds(),
                        o1.getTotalFunds());
                if (result == 0) {
                    if (o1.getProjectName() == null
                            || o2.getProjectName() == null) {
                        return 0;
                    }
                    return o1.getProjectName().compareTo(o2.getProjectName());
                }
                return result;
            }
        });
    }
}
