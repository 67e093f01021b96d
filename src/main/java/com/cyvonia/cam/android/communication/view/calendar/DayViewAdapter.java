package com.cyvonia.cam.android.communication.view.calendar;

/**
 * 日历单元格的自定义视图适配器
 */
public interface DayViewAdapter {
  /**
   * 为日历单元格填充内容视图
   */
  void makeCellView(CalendarCellView parent);
}
