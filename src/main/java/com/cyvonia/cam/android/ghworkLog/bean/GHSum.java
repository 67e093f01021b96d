package com.cyvonia.cam.android.ghworkLog.bean;

import java.io.Serializable;

/**
 * 星级排行/统计的一项：人员或部门id、统计类型、数值
 */
public class GHSum implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    private int type;
    private double value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
