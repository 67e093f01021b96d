/*
 * Serializable item with a code, name, price and count, plus editing and selection flags; the
 * price starts at zero.
 */
package com.cyvonia.cam.android.meetingroom.bean;

import java.io.Serializable;

public class CompensatesBean implements Serializable {
    public String code;
    public String name;
    public double price=0;//double
    public int count;//int
    public boolean isediting;
    public boolean iseditable;
    public boolean isSelect;//是否被选中了
}
