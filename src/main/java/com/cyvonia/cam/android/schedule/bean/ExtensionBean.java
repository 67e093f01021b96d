/*
 * Serializable holder pairing an id and text with one float, one int and one boolean value.
 */
package com.cyvonia.cam.android.schedule.bean;

import java.io.Serializable;

public class ExtensionBean implements Serializable {

    public String id;
    public String text;
    public float floatValue;
    public int type;
    public int intValue;
    public boolean booleanValue;
}
