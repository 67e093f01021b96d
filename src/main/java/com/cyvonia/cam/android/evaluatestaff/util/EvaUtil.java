package com.cyvonia.cam.android.evaluatestaff.util;

import com.cyvonia.cam.android.evaluatestaff.common.EvaJson;

/**
 * 评价员工页面的显示文字
 */
public class EvaUtil {

    /** 标题：按统计时间范围 */
    public static String getTitleByTimeType(int timeType) {
        switch (timeType) {
            case EvaJson.TIME_TYPE_THREE_MONTH:
                return "近三个月";
            case EvaJson.TIME_TYPE_YEAR:
                return "本年";
            case EvaJson.TIME_TYPE_MONTH:
            default:
                return "本月";
        }
    }

    /** 评价次数 */
    public static String getSum(int sum) {
        return sum + "次";
    }
}
