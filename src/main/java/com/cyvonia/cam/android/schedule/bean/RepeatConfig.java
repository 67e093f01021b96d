package com.cyvonia.cam.android.schedule.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class RepeatConfig implements Serializable {
    /**
     * Starts at -1, which by the listed values means custom.
     */
    public int mode = -1; //-1:自定义 0:每天 1：每周几:每月几   2：每月第几个周几       3: 周一到周五  4：每月几号
    public ArrayList<Integer> everyMonth; //每个月几号
    public ArrayList<Integer> everyWeek; //每个星期几 1：周日 ...
    public int space; //间隔几天
    /**
     * Starts at -1; count and date are read according to endType.
     */
    public int endType = -1; //0：重复次数 1：重复日期 2：永不结束
    public int count;
    public long date;
}
