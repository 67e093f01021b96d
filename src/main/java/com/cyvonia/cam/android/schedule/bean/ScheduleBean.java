/*
 * Serializable record of one schedule entry, bundling its times and text with repeat, remind,
 * visibility and finish configs, an optional form extension and a location.
 */
package com.cyvonia.cam.android.schedule.bean;

import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.customform.bean.CustfForm;

import java.io.Serializable;
import java.util.ArrayList;

public class ScheduleBean implements Serializable {

    public String id;
    public String linkId;
    public String title;
    public String content;
    public long startTime;
    public long endTime;
    public boolean isFullday;
    public RepeatConfig repeatconfig;
    public int operate; // 判断日程是否创建/更新等
    public int linkType;
    public RemindConfig remindconfig;
    public PublicConfig publicConfig;
    public FinishConfig overconfig;
    public long showStartTime;
    public long showEndTime;
    public CustfForm extension;
    public ChatLocation location;
    /**
     * Holds further ScheduleBean instances, so an entry can carry a list of entries of its own
     * type.
     */
    public ArrayList<ScheduleBean> fullList;
}
