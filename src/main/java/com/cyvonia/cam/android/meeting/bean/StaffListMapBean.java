/*
 * Serializable pair of a staff list and a string-to-string map, both stored as given by the
 * constructor and exposed as public fields.
 */
package com.cyvonia.cam.android.meeting.bean;

import com.cyvonia.cam.android.communication.bean.Staff;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

//待选人员列表和人员集合map
public class StaffListMapBean implements Serializable {
    private static final long serialVersionUID = -6593263832601386010L;
    public ArrayList<Staff> staffs;
    /**
     * Nothing here keeps this map in step with the staffs list; the caller that builds the pair
     * must do so.
     */
    public HashMap<String, String> staffmap;

    public StaffListMapBean(ArrayList<Staff> staffs,
            HashMap<String, String> staffmap) {
        super();
        this.staffs = staffs;
        this.staffmap = staffmap;
    }



}
