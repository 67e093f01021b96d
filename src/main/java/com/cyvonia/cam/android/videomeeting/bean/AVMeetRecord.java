/*
 * Serializable data for one record entry: text content and its modified copy, an attached file
 * with its download progress, a recording length in seconds with its start time, and flags for
 * playing, download finished and read.
 */
package com.cyvonia.cam.android.videomeeting.bean;

import java.io.Serializable;

public class AVMeetRecord implements Serializable{
    public String id;
    /**
     * 会议纪要内容 
     */
    public String content;
    /**
     * 修改后的会议纪要内容 
     */
    public String modifyconent;
    /**
     * 文件路径
     */
    public String filepath;
    /**
     * 附件ID
     */
    public String fid;
    /**
     * 用户ID 
     */
    public String staffid;
    
    public String name;
    
    public String recordid;
    /**
     * 录音时间
     */
    public int second;
    /**
     * 录音秒数转的时间
     */
    public long showtime; 
    /**
     * 录音开始时间
     */
    public long starttime;
    
    /**
     * 是否是播放状态
     */
    public boolean isPlay;
    
    public boolean isDownFinish;
    /**
     * 文件下载进度
     */
    public int downPro; 
    
    /**
     * 是否已读
     */
    public boolean isRead;
    
}
