/*
 * Public fields of a custom message card with no logic. The form field is a list of title and
 * content pairs.
 */
package com.cyvonia.cam.android.communication.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomBody implements Serializable {
    public String title;
    public int type;
    public String typename;
    public String fid;
    public String content;
    public String inscribe;
    public String detailid;
    public int filenum;
    public ArrayList<FormField> form;
    public long inscribetime;

}
