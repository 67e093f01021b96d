/*
 * A titled, selectable group of PicInfo entries; picInfos stays null until it is assigned.
 */
package com.cyvonia.cam.android.communication.bean;

import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatHisPicBean implements Serializable {
    public String titleStr;// 标题
    public boolean isSelected;
    public ArrayList<PicInfo> picInfos;
}
