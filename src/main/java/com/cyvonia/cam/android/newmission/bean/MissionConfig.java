/*
 * Serializable bundle of settings for one mission screen: the mission, sub-mission and group
 * names, feature switches, and a display mode.
 */
package com.cyvonia.cam.android.newmission.bean;

import java.io.Serializable;

public class MissionConfig implements Serializable{
    
    public String missionName;
    public String subMissionName;
    public String groupName;
    public boolean isSelectSub;
    public boolean checkIn;   //签到
    public boolean checkOut;  //签退    
    public boolean isWriteHour;//是否填写工时
    public boolean isAddGroup;//是否新建项目组
    public boolean isModifyHours;//是否修改任务用时
    public boolean isActivityRequired;//是否用本地活动关联任务
    
    public boolean isSuper;
    public int mode; //呈现模式     0：普通  1：项目  
    /**
     * Named values for mode; no other int has a constant here.
     */
    public static final int MODE_GROUB=0;
    public static final int MODE_PROJECT=1;
    
}
