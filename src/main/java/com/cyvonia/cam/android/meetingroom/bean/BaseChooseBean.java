/*
 * Serializable pair of a code and a display name, both set by the constructor.
 */
package com.cyvonia.cam.android.meetingroom.bean;

import java.io.Serializable;

public class BaseChooseBean implements Serializable {
    public String code;
    public String name;

    public BaseChooseBean(String c,String n){
        this.code=c;
        this.name=n;
    }
}
