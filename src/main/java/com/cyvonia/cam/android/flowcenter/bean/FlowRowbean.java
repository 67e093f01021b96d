/*
 * Serializable row definition: title, type code, whether a response is required, its length, and a
 * single-select flag.
 */
package com.cyvonia.cam.android.flowcenter.bean;

import java.io.Serializable;

public class FlowRowbean implements Serializable{
    public String title;
    public int type;
    public boolean requireresponse;
    public int responselength;
    public boolean issingleselect;
}
