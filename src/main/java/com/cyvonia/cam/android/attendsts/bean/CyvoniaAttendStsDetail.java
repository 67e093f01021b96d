package com.cyvonia.cam.android.attendsts.bean;

import java.io.Serializable;

/**
 * 统计 详情 List<CyvoniaAttendStsDetail>
 */
public class CyvoniaAttendStsDetail implements Serializable {
    
    /**
     * The same class holds department fields (id, name, path), daily fields (workOn, workOff) and
     * monthly fields; itemType tells which apply.
     */
    public String id;
    public String name;
    public String path;// 部门路径
    
    public int itemType;
    
    public String staffName;
    public SimpleAttend workOn;
    public SimpleAttend workOff;
    
    public boolean isAttention;// 是否关注此人
    public int needCheckCount;// 需签到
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
