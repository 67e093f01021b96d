package com.cyvonia.cam.android.register.bean;

import java.io.Serializable;

/**
 * 已添加的员工（姓名、手机号），用于发送邀请短信。
 */
public class RegisterModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public String toString() {
        return name + ":" + phone;
    }
}
