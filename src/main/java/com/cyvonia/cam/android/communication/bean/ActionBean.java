/*
 * One action entry with a code, a title, a color and an enabled flag.
 */
package com.cyvonia.cam.android.communication.bean;

import java.io.Serializable;

public class ActionBean implements Serializable {
    public String code;
    public String title;
    public int color;
    public boolean enable;
}
