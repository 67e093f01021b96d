/*
 * Serializable list of selectable days with a current-day index and a selected day-of-year value.
 */
package com.cyvonia.cam.android.meetingroom.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class DateRangeBean implements Serializable {
    public int currentDayIndex;
    public ArrayList<DateChooseBean> datelist;
    public int selectDayOfYear;
}
