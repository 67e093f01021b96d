package com.cyvonia.cam.android.communication.view.calendar;

import java.util.Date;

/**
 * 用于装饰日历单元格的接口
 */
public interface CalendarCellDecorator {

    /**
     * 根据给定日期装饰日历单元格
     */
    void decorate(CalendarCellView cellView, Date date);
}
