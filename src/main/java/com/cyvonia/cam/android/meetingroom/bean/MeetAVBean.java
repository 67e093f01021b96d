/*
 * Serializable set of meeting-session values: userid, number, token, zak, uuid and capacity.
 */
package com.cyvonia.cam.android.meetingroom.bean;

import java.io.Serializable;

public class MeetAVBean implements Serializable{
    public String userid;
    public String number;
    public String token;
    public String zak;
    public String uuid;
    public int capacity;
}
