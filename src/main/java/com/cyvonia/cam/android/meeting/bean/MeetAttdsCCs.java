/*
 * Serializable bundle of a meeting's participants, split into six MeetMember lists by role and by
 * reply or check-in state, together with a counts array and a flag for whether check-in applies.
 * The constructor assigns every argument directly.
 */
package com.cyvonia.cam.android.meeting.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 会议的参与人信息
 */
public class MeetAttdsCCs implements Serializable {

    private static final long serialVersionUID = 4167811162505853902L;

    public ArrayList<MeetMember> attds, ccs, noReplys, replyNoAttds,
            replyAttds,checkAttds; //参会人、无须参会、未回复、已回复未参会、已回复已参会、已签到人数
    /**
     * The length and order of counts are set by whoever builds this object; nothing here ties its
     * entries to the sizes of the lists.
     */
    public int[] counts;
    public boolean isCheckIn = false; //是否需要签到

    public MeetAttdsCCs(ArrayList<MeetMember> attds,
            ArrayList<MeetMember> ccs, ArrayList<MeetMember> noReplys,
            ArrayList<MeetMember> replyNoAttds, ArrayList<MeetMember> replyAttds, ArrayList<MeetMember> checkAttds,
            int[] counts, boolean isCheckIn) {
        super();
        this.attds = attds;
        this.ccs = ccs;
        this.counts = counts;
        this.noReplys = noReplys;
        this.replyNoAttds = replyNoAttds;
        this.replyAttds = replyAttds;
        this.checkAttds = checkAttds;
        this.isCheckIn = isCheckIn;
    }

}
