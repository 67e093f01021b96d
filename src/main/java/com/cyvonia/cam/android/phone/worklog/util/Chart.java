package com.cyvonia.cam.android.phone.worklog.util;

/**
 * 日志统计折线图的图表对象（LineChartView 持有，绘制时不再读取）
 */
public class Chart {
}
