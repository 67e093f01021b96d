/*
 * Holds the map keys that chart rows use for title, value, id and color, plus a fixed palette of
 * nine parsed colors, whose index 3 is the chart view's starting bar color.
 */
package com.cyvonia.cam.android.mission.tableview;

import android.graphics.Color;

public interface BarChartConst
{
    public static final String TITLE = "title";
    public static final String VALUE = "value";
    public static final String STAFF_ID = "staffid";
    /**
     * Same string as the literal key drawBar checks for a row's bar color.
     */
    public static final String COLOR = "color";
    
    public static final int COLORS[] = new int[]{
         Color.parseColor("#71EAD0"),//绿
         Color.parseColor("#FFE582"),//黄
         Color.parseColor("#9CD8F2"),//蓝色
         Color.parseColor("#FFB0CC"),
         Color.parseColor("#FA9B9B"),
         Color.parseColor("#F9C6C2"),
         Color.parseColor("#BAF3FD"),
         Color.parseColor("#B7C6FD"),
         Color.parseColor("#76E9FF")
    };
    
}
