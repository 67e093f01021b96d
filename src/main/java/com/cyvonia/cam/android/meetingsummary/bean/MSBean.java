/*
 * Serializable meeting-summary header whose details list holds the entries that MSModifyTask walks
 * when it builds a change request.
 */
package com.cyvonia.cam.android.meetingsummary.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MSBean implements Serializable {
    public String id;
    public String meetingid;
    public String title;
    public String time;
    public boolean ispresenter;

    // 详情
    public ArrayList<MSDetailBean> details;

}
