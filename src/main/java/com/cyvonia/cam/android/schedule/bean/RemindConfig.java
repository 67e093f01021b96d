package com.cyvonia.cam.android.schedule.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class RemindConfig implements Serializable {

    /**
     * remindType decides whether space or time is the value to read.
     */
    public int remindType; //0: 之前时间  1：时刻
    public int space; //相对时间
    public long time; //绝对时间
    public ArrayList<Integer> methods; //0：系统消息 1：邮件 2：短信
}
