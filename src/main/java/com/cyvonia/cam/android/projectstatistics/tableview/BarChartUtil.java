/*
 * Helpers for the bar chart. They derive the axis maximum from the rows' numeric values, measure
 * text width, and turn numbers into text using either a supplied DecimalFormat or a rule that
 * prints whole numbers bare and others with one decimal.
 */
package com.cyvonia.cam.android.projectstatistics.tableview;

import android.graphics.Paint;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class BarChartUtil {

    /**
     * Only Double, Integer and Float VALUE entries count; other types and nulls are skipped. The
     * running maximum starts at 0, so an empty, null or all-negative list gives 0.
     */
    public static int getMaxValue(ArrayList<HashMap<String, Object>> datas) {

        int maxValue = 0;
        double value = 0;
        double max_tmp = 0;
        if (datas != null) {
            if (datas.size() > 0) {
                for (HashMap<String, Object> map : datas) {
                    Object intValue = map.get(BarChartConst.VALUE);

                    if (intValue != null) {
                        if (intValue instanceof Double) {
                            value = (Double) intValue;
                        } else if (intValue instanceof Integer) {
                            value = (double) ((Integer) intValue * 1.0);
                        } else if (intValue instanceof Float) {
                            value = (double) ((Float) intValue * 1.0);
                        } else {
                            continue;
                        }
                        if (value > max_tmp) {
                            max_tmp = value;
                        }
                    }
                }
            }
        }
        // 向上取整到偶数
        double ceilMaxValue = Math.ceil(max_tmp);
        // Takes the ceiling first, then adds one to an odd result. A largest value of 7.2 gives 8,
        // 8.5 gives 9 and then 10, and 6 stays 6.
        double remaind = ceilMaxValue % 2;
        if (Math.abs(remaind) < 0.01) {
            maxValue = (int) ceilMaxValue;
        } else {
            maxValue = (int) (ceilMaxValue + 1);
        }
        return maxValue;
    }

    public static float getStringWidth(Paint paint, String str) {
        return paint.measureText(str);
    }

    public static String formatFloatValue(DecimalFormat df, float value) {
        return df.format(value);
    }

    public static String formatFloatValue(float value) {
        // The int cast truncates, so the value equals it only when the value is whole. For
        // example, 3.0 prints as 3 and 2.46 prints as 2.5 through %.1f, which uses the default
        // locale's decimal sign.
        int integer = (int) (value);
        if (value == integer) {
            return String.valueOf(integer);
        } else {
            return String.format("%.1f", value);
        }
    }

    /**
     * 格式化double值，整数直接输出，否则保留一位小数
     */
    public static String formatDoubleValue(double value) {
        // Same rule for doubles: 40.0 becomes 40 and 12.27 becomes 12.3.
        int integer = (int) (value);
        if (value == integer) {
            return String.valueOf(integer);
        } else {
            return String.format("%.1f", value);
        }
    }

    /**
     * 格式化double值
     */
    public static String formatDoubleValue(DecimalFormat df, double value) {
        return df.format(value);
    }

}
