package com.cyvonia.cam.android.communication.bean;

import java.io.Serializable;

/**
 * 描述:关联单据
 */
public class LinkBillBean implements Serializable {
    /**
     * Query parameters for linked bills. offset and limit page through the result.
     */
    public String typeId;// 流程类型id
    public String recordid;// 记录id
    public String billname;// 流程类型名称
    public int function;// 功能ID
    public int offset;// 分页位置
    public int limit;// 返回条数
}
