/*
 * Serializable description of one meeting: topic, number, planned and actual start and end times,
 * state code, media and recording flags, and invitees. The list adapter treats a time above zero
 * as set and reads it as epoch milliseconds.
 */
package com.cyvonia.cam.android.videomeeting.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoMeetBean implements Serializable{
	
    public String id;
    /**
     * 会议主题
     */
    public String topic;
    /**
     * 会议号
     */
    public String number;
    /**
     * 开始时间 
     */
    public long starttime;
    /**
     * 实际开始时间
     */
    public long actualstarttime;
    /**
     * 结束时间 
     */
    public long endtime;
    /**
     * 会议状态：0 未开始，1 正在进行，2 已结束
     */
    public int state;
    /**
     * 是否视频会议 
     */
    public boolean video;
    /**
     * 是否语音会议 
     */
    public boolean voice;
    /**
     * 是否录音 
     */
    public boolean record;
    /**
     * 当前会议是否有聊天记录
     */
    public boolean hasrecord;
    /**
     * 邀请人列表
     */
    public ArrayList<InviteBean> attds;
    
    /**
     * attds starts as an empty list, so a newly built bean has no null invitee list.
     */
    public VideoMeetBean() {
    	this.attds = new ArrayList<InviteBean>();
    }
    
}
