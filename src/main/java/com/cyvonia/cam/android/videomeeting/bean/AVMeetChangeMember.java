/*
 * Carries invitees to add and string IDs to remove, both starting empty.
 */
package com.cyvonia.cam.android.videomeeting.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AVMeetChangeMember implements Serializable {
    public ArrayList<InviteBean> addList = new ArrayList<>();
    public ArrayList<String> delList = new ArrayList<>();
}
