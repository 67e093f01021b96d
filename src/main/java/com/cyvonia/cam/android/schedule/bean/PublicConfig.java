/*
 * Serializable visibility settings held in ScheduleBean.publicConfig: a config code with staff IDs
 * and recipients.
 */
package com.cyvonia.cam.android.schedule.bean;

import com.cyvonia.cam.android.communication.bean.RecipientsInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class PublicConfig implements Serializable {

    /**
     * -1 marks a config that has not been set yet.
     */
    public int config = -1; //0：所有人不公开(不能添加人员),1：所有人公开，2：即所有人不公开, 又有人能看
    public ArrayList<String> staffIds;
    public RecipientsInfo recipientsInfo;
}
