/*
 * Holds one list option: its display name, whether it needs extra text, the entered text and its
 * selection state.
 */
package com.cyvonia.cam.android.register.bean;

import java.io.Serializable;

public class KnowWayBean implements Serializable {
    public String name;
    public boolean needInput;
    public String inputStr;
    public boolean isSelect=false;
}
