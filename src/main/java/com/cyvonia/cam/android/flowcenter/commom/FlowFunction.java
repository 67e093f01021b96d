/*
 * Fixed int codes 1 through 16, one per flow function kind from LEAVE to RULE_CHANGE, each value
 * used once; no constant is 0, so an int left at Java's default matches none of them.
 */
package com.cyvonia.cam.android.flowcenter.commom;

public class FlowFunction {
    public final static int LEAVE = 1;
    public final static int OVERTIME = 2;
    public final static int BUSINESS = 3;
    public final static int FILL_CHECKED = 4;
    public final static int PATCH_CLOCK = 5;
    public final static int CHANGESHIFTAUDIT = 6;
    public final static int GENERA_APPLY = 7;
    public final static int SALES_APPLY = 8;
    public final static int BUY_APPLY = 9;
    public final static int PAY_APPLY = 10;
    public final static int CUSTOMER = 11;
    public final static int MEETING = 12;
    public final static int PROJECT_FILL = 13;
    public final static int PHONE_AUDIT = 14;
    public final static int FACE_AUDIT = 15;
    public final static int RULE_CHANGE = 16;

}
