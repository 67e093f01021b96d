package com.cyvonia.cam.android.evaluatestaff.bean;

import java.io.Serializable;

/**
 * 评价项：id、名称、次数
 */
public class Eva implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private int sum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }
}
