/*
 * Serializable facility entry with a name, an id and a selection flag that starts false.
 */
package com.cyvonia.cam.android.meetingroom.bean;

import java.io.Serializable;

public class FacilityBean implements Serializable {
    public String name,id;
    public boolean isSelected;
}
