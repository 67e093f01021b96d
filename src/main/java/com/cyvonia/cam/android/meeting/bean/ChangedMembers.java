/*
 * Serializable pair of membership edits for a meeting: removed members as plain strings, and
 * changed members as full MeetMember records. The constructor stores both lists as given.
 */
package com.cyvonia.cam.android.meeting.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 参会人名单
 */
public class ChangedMembers implements Serializable{

    private static final long serialVersionUID = 8774177392868237723L;
    public ArrayList<String> delMembers;
    public ArrayList<MeetMember> changedMembers;

    public ChangedMembers(ArrayList<String> delMembers, ArrayList<MeetMember> changedMembers) {
        super();
        this.delMembers = delMembers;
        this.changedMembers = changedMembers;
    }

}
