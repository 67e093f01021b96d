package com.cyvonia.cam.android.attendsts.bean;

/**
 * @ClassName:DailyMonthAttend
 */
public class DailyMonthAttend {
    /**
     * One row of MonthDetailAttendAdapter; the three color strings are passed to Color.parseColor.
     */
    public String staffName;// 姓名
    public boolean isAttention;// 是否关注此人
    public int needCheckCount;// 需签到
    /**
     * This is a String, not an int, and is set on the TextView as is.
     */
    public String leaveCount;// 请假
    public int offsiteCount;// 公出
    public String absenteeismColor;// 旷工颜色
    
    public int absenteeismCount;// 旷工
    public String missedCardColor;// 未打卡颜色
    public int missedCardCount;// 未打卡
    public String abnormalColor;// 异常颜色
    public int abnormalCount;// 异常
    public int notApprovedCount;// 待审批
}
