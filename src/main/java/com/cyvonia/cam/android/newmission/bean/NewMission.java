/*
 * Serializable summary of one mission: title, time text, leader, overall and own progress, state
 * and urge message, plus its group, parent task and project.
 */
package com.cyvonia.cam.android.newmission.bean;

import java.io.Serializable;

public class NewMission implements Serializable {
    public String id;
    public String title;
    public String timestr;
    public String leader;
    public int    progress;
    public int    myProgress;
    public int    state;
    public String urgeorMsg;
    
    public String groupId;
    public String groupName;
    public String parenttaskId; 
    public String parenttaskName;
    public String projectName;
}
