/*
 * Serializable finish condition for a schedule; it only stores values and enforces no rules
 * itself.
 */
package com.cyvonia.cam.android.schedule.bean;

import java.io.Serializable;

public class FinishConfig implements Serializable {

    public int method; // 0: 次数 ; 1 : 日期
    public int count;
    public long time;
    public boolean noOver; //不限次数(1) 按次数(0)

}
