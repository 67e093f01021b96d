/*
 * Serializable record of one work item in a project, with its hours, state and progress.
 */
package com.cyvonia.cam.android.newmission.bean;

import java.io.Serializable;

public class MissionWork implements Serializable {
    public String projectId;
    public String projectName;
    public String id;
    public String detail;
    public int state;
    public String name;
    public double planHour;
    public double fillHour;
    /**
     * Defaults to -1, while every other number in this class starts at 0.
     */
    public double hour = -1;
    public int progress;
    public boolean alterHour;
    public boolean isAdd;
}
