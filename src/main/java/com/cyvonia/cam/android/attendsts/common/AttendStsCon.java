/*
 * Shared constants for the attendance statistics screens: label texts, check-result type codes,
 * time spans in milliseconds, a map from color slots to color resources, response field names and
 * a log tag. Everything is static, and the color map is built once when the class is initialized.
 */
package com.cyvonia.cam.android.attendsts.common;

import com.cyvonia.cam.android.phone.R;

import java.util.HashMap;

public class AttendStsCon {
    
    public static final String DESCRIPTION_DAILY = "出勤人数";
    public static final String DESCRIPTION_MONTHLY = "出勤人天";
    
    /**
     * The four type codes run consecutively from 0 to 3.
     */
    public static final int CHECK_RESULT_TYPE_YES = 0;// 出勤类型:正常
    public static final int CHECK_RESULT_TYPE_DOUBT = 1;// 出勤类型:疑似异常
    public static final int CHECK_RESULT_TYPE_NONE = 2;// 出勤类型:未出勤
    public static final int CHECK_RESULT_TYPE_SPECIAL = 3;// 出勤类型:特殊出勤类型
    
    /**
     * 24*60*60*1000 is evaluated in int as 86,400,000, which fits. MONTH multiplies the long DAY,
     * so thirty days, 2,592,000,000 ms, is computed in long and does not overflow int.
     */
    public static final long DAY = 24 * 60 * 60 * 1000;
    public static final long MONTH = DAY * 30;
    
    public static final int BAR_COLOR_DEFAULT = 100;
    /**
     * get returns null for any key other than 0 to 10 and BAR_COLOR_DEFAULT, whose key 100 holds
     * the gray default. Keys 2 and 6 map to the same color. The map is public and can be modified.
     */
    public static final HashMap<Integer, Integer> barColorMap = getBarColorMap();
    private static HashMap getBarColorMap() {
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
        map.put(0, R.color.bar_color_blue);
        map.put(1, R.color.bar_color_green_light);
        map.put(2, R.color.bar_color_orange);
        map.put(3, R.color.bar_color_pink);
        map.put(4, R.color.bar_color_red);
        map.put(5, R.color.bar_color_green);
        map.put(6, R.color.bar_color_orange);
        map.put(7, R.color.bar_color_lake_water);
        map.put(8, R.color.bar_color_red2);
        map.put(9, R.color.bar_color_green2);
        map.put(10, R.color.bar_color_blue2);
        map.put(BAR_COLOR_DEFAULT, R.color.bar_color_gray_light);// default
        return map;
    }
    
    // ========================================================
    // 常量 网络提示
    // ========================================================
    public static final String TIP_QUERY_FAIL = "获取统计数据失败，请稍后再试";
    
    // ========================================================
    // 常量 网络与解析
    // ========================================================
    public static final String ATTENDANCE = "attendance";
    public static final String COLOR = "color";
    public static final String TYPE = "type";
    public static final String TIME = "time";
    public static final String NAME = "name";
    public static final String COUNT = "count";
    
    public static final String HEAD_COUNT = "headcount";
    public static final String HAS_SUB_DEPT = "hassubdept";
    public static final String STAFF_ID = "staffid";
    public static final String DEPT = "dept";
    public static final String DEPT_NAME = "deptname";
    
    public static final String LIST = "list";
    public static final String OTHER_LIST = "otherlist";
    public static final String FUNCTION = "function";
    public static final String SUM = "sum";
    public static final String EXPLANATION = "explanation";
    public static final String EXC_EXPLAIN = "excexplain";
    public static final String CHECK_IN = "checkin";
    public static final String CHECK_OUT = "checkout";
    public static final String CHECK_LIST = "checklist";
    public static final String CHECK_EXPLAIN_LIST = "checkexplainlist";
    
    // ========================================================
    // Log
    // ========================================================
    public static final String TAG = "attendsts";
}
