/*
 * Lists the list and detail functions, each pairing a lookup key string with a display title; both
 * are fixed at construction and read through getKey and getTitle.
 */
package com.cyvonia.cam.android.nvwa.commom;

public enum NvwaFunction
{
    VaBillList("vabilllist", "单据列表"),
    VabillDetail("vabilldetail", "单据详情"),
    ForMyApproval("formyapproval   ", "待我审批"),
    Approved("approved ", "已审批"),
    MyApply("myapply", "我发起的"),
    CssToMe("csstome", "抄送给我的");
    
    String key;
    String title;

    NvwaFunction(String key, String title)
    {
        this.key = key;
        this.title = title;
    }
    public String getTitle(){
        return title;
        
    }
    
    public String getKey(){
        
        return key;
    }
    

    
    
}
