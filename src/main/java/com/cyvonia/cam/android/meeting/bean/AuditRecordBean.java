/*
 * Serializable holder for one audit record; its constants name state value 1 as audited and 0 as
 * not audited.
 */
package com.cyvonia.cam.android.meeting.bean;

import java.io.Serializable;

public class AuditRecordBean implements Serializable{
    public int state;
    public static final int STATE_AUDITED = 1;
    public static final int STATE_NOAUDIT = 0;
    public String memo;
    public String name;
    public String phone;
    public String audit;
    public String id;
    public String time;
}
