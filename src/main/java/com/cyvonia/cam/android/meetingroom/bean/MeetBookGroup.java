/*
 * Serializable group of bookings, held as columns that are each a list of MRBookBean, and running
 * from firstStart to lastEnd in epoch milliseconds.
 */
package com.cyvonia.cam.android.meetingroom.bean;

import com.cyvonia.cam.android.phone.util.DateFormatUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MeetBookGroup implements Serializable {
    public long firstStart;//其中开始时间
    public long lastEnd;//最后结束时间
    public List<List<MRBookBean>> columns = new ArrayList<>();

    @Override
    public String toString() {
        // Formats both ends with the shared LEAVE_TIME_FORMATE and joins them with a hyphen.
        return DateFormatUtil.LEAVE_TIME_FORMATE.format(new Date(firstStart)) + "-" + DateFormatUtil.LEAVE_TIME_FORMATE.format(new Date(lastEnd));
    }
}
