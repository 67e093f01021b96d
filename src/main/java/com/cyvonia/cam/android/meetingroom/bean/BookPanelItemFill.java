/*
 * Serializable holder of two flags, both false until they are set.
 */
package com.cyvonia.cam.android.meetingroom.bean;

import java.io.Serializable;

public class BookPanelItemFill implements Serializable {
    public boolean isStart;//行选中状态填充 判断是否是开始
    public boolean isEnd;//判断是否是结束
}
