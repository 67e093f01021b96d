package com.cyvonia.cam.android.eipnotice.bean;

import java.io.Serializable;

/**
 * 公告类别：编码与名称
 */
public class NoticeType implements Serializable {

    private static final long serialVersionUID = 1L;
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
