package com.cyvonia.cam.android.meetingroom.bean;

import java.io.Serializable;

public class SelectRange implements Serializable {
    public int startrow;//开始行
    public int endrow;  //结束行
    public int startindex;//开始下标
    public int endindex;//结束下标
    /**
     * The minute fields store the start and end times alongside the row and index bounds.
     */
    public int startminute;//开始的分钟数
    public int endminute;//结束的分钟数
}
