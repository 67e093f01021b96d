/*
 * Serializable reminder settings: an interval count and unit, a list of channel codes that starts
 * empty, and a lead time.
 */
package com.cyvonia.cam.android.meetingroom.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**会议提醒业务实体
 * 「remindspace是提醒间隔数，间隔数乘以remindmode是间隔的分钟或者小时，remindtype:以逗号分隔的数值，0短信，1微信.remindtime是提醒时间，提前多长时间提醒，单位是毫秒.」
 */
public class RemindBean implements Serializable {
    public int space;//提醒间隔数
    public int mode;//间隔值：60000=1分钟 3600000=1小时
    public ArrayList<Integer> types = new ArrayList<>();//提醒通道：1微信，0短信
    public long time;//提醒时间
}
