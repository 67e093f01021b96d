/*
 * Serializable input-type definition whose type values 0, 1 and 2 match FlowCenterConstant's
 * TYPE_TEXT, TYPE_PIC and TYPE_LOCATION, with required flag and limits.
 */
package com.cyvonia.cam.android.flowcenter.bean;

import java.io.Serializable;

public class FlowTypeInfo implements Serializable {
    public String id;
    public String title;
    public String message;
    public boolean isDrive;
    //0: 文字  1：照片  2：坐标
    public int type;
    public boolean notNull;
    //最大长度
    public int maxLength;
    //最大数量
    public int maxCount;
}
