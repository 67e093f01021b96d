/*
 * Serializable record of one subordinate's attendance summary. The checkin field is both a count
 * and a status: -1 until counts are set (QUERY), -2 for ERROR, and any other value for DATA.
 * getCheckinGather and getCheckoutGather turn the counts into display labels. The three attention
 * flags are independent booleans.
 */
package com.cyvonia.cam.android.phone.checklist;

import java.io.Serializable;

/**
 * 下属考勤实体
 *
 *
 */
public class DataSubordinate implements Serializable {
    
    private static final long serialVersionUID = 1766174748469289641L;

    //------问题类型
    /**
     * 服务器错误
     */
    public static final int ERROR = 0;
    
    /**
     * 正常数据
     */
    public static final int DATA = 1;
    
    /**
     * 查询有问题
     */
    public static final int QUERY = 2;
    
    //----------特殊提醒----------------
    /**
     * 不打卡提醒
     */
    public static final int UNCHECK_ATTENTION = 0;
    
    /**
     * 打卡提醒
     */
    public static final int CHECK_ATTENTION = 1;
    
    /**
     * 考勤提醒
     */
    public static final int ATTD_ATTENTION = 2;
    
    private String checkid;
    
    private String name;
    
    private String id;

    private String phone;
    
    /**
     * Starts at -1 so hasCheckData reports QUERY until DataCheckCount.gather supplies real counts.
     */
    private int checkin = -1;
    
    /**
     * Defaults to 0, unlike checkin, so a subordinate without data shows the "none" check-out
     * label.
     */
    private int checkout = 0;
    
    private boolean isUncheckAttention = false;
    
    private boolean isCheckAttention = false;
    
    private boolean isAttdAttention = false;
    
    
    public String getCheckid() {
        return checkid;
    }

    public void setCheckid(String checkid) {
        this.checkid = checkid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * A count of 0 gives the label followed by ":无"; a count of 3 gives the label followed by
     * "3次".
     */
    public String getCheckinGather() {
        StringBuffer stb = new StringBuffer();
        stb.append("签到");
        if (checkin == 0) {
            stb.append(":无");
        } else {
            stb.append(checkin + "次");
        }
        return stb.toString();
    }

    /**
     * Builds the same kind of label as getCheckinGather, using the check-out count.
     */
    public String getCheckoutGather() {
        StringBuffer stb = new StringBuffer();
        stb.append("签退");
        if (checkout == 0) {
            stb.append(":无");
        } else {
            stb.append(checkout + "次");
        }
        return stb.toString();
    }
    
    /**
     * 查看是否有打卡数据
     * @return
     */
    public int hasCheckData(){
        // Only checkin is checked: -2 maps to ERROR, -1 to QUERY, and every other value, 0
        // included, to DATA.
        switch(checkin){
        case -2:
            return ERROR;
        case -1:
            return QUERY;
        default:return DATA;
        }
    }
    
    /**
     * Sets both counts together; DataCheckCount.gather calls this for each matching id.
     */
    public void setCheckGather(int checkin, int checkout){
        this.checkin = checkin;
        this.checkout = checkout;
    }
    
    public boolean isUncheckAttention() {
        return isUncheckAttention;
    }

    public void setUncheckAttention(boolean isUncheckAttention) {
        this.isUncheckAttention = isUncheckAttention;
    }

    public boolean isCheckAttention() {
        return isCheckAttention;
    }

    public void setCheckAttention(boolean isCheckAttention) {
        this.isCheckAttention = isCheckAttention;
    }

    public boolean isAttdAttention() {
        return isAttdAttention;
    }

    public void setAttdAttention(boolean isAttdAttention) {
        this.isAttdAttention = isAttdAttention;
    }
}
