package com.cyvonia.cam.android.register.bean;

import com.cyvonia.cam.android.register.view.SlideView;

/**
 * 添加员工列表中的一个联系人（姓名、号码），并持有其所在行的滑动视图。
 */
public class Contacts {
    private String name;
    private String number;
    /**
     * Row's slide view, kept with its data so the list can forward touches to it.
     */
    public SlideView slideView;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
