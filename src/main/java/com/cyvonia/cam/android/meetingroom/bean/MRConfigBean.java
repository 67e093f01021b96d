/*
 * Serializable booking settings: one integer limit and seven boolean switches, all zero or false
 * until filled in.
 */
package com.cyvonia.cam.android.meetingroom.bean;

import java.io.Serializable;

public class MRConfigBean implements Serializable {
    public int timespace;//每周期申请最大间隔时间
    public boolean servicecount;//是否按人员数量计算服务费
    public boolean fees;//是否收费
    public boolean writemembers;//是否本人必须在列席人员内
    public boolean approval;//是否需审批
    public boolean serviceprice;//是否可调整服务费
    public boolean discount;//是否可打折
    public boolean paidservice;//是否计费服务

}
