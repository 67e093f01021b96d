/*
 * Serializable holder of a tenant, form type, record ID, flow type and form title.
 */
package com.cyvonia.cam.android.videomeeting.bean;

import java.io.Serializable;

public class TenantRecID implements Serializable {
    public String tenant;// 来自的tenant
    public String formTypeId; 
    public String recordid;
    public int flowType;
    public String formTitle;
}
