/*
 * Colour palette and map key names for the bar chart's data rows.
 */
package com.cyvonia.cam.android.projectstatistics.tableview;

import android.graphics.Color;

public interface BarChartConst {

    /**
     * Ten parsed colours. BarChartView paints bars with entry 3 unless a row carries its own
     * COLOR.
     */
    public static int[] COLORS = {
            Color.parseColor("#F67979"),
            Color.parseColor("#A0CA47"),
            Color.parseColor("#FFAE1F"),
            Color.parseColor("#4AAAE9"),
            Color.parseColor("#FE673D"),
            Color.parseColor("#3DC8CB"),
            Color.parseColor("#B981EE"),
            Color.parseColor("#3DCBA0"),
            Color.parseColor("#F34A66"),
            Color.parseColor("#DFD532"),
    };

    /**
     * As read by the chart, TITLE holds a String label, VALUE holds a Double, Integer or Float,
     * and COLOR holds an Integer colour.
     */
    public static final String TITLE = "title";
    public static final String VALUE = "value";
    public static final String COLOR = "color";
}
