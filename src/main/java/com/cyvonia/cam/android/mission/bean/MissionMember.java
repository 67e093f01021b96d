/*
 * Plain holder that relates one staff ID to one mission ID, with a boolean flag and two lists of
 * strings (mate and cc). Fields start null or false, and setters store references as given.
 */
package com.cyvonia.cam.android.mission.bean;

import java.util.ArrayList;

/**
 * 任务与任务成员关系对象
 */
public class MissionMember {

    /**
     * 任务ID
     */
    private String messionId;
    /**
     * 任务成员ID
     */
    private String staffId;
    /**
     *  此员工是否是受抄送的员工
     */
    private boolean isMate;
    
    /**
     * 真实的参与者
     */
    private ArrayList<String> mate;
    
    /**
     * 抄送人
     */
    private ArrayList<String> cc;
    
    public String getMessionId() {
        return messionId;
    }
    
    public void setMessionId(String messionId) {
        this.messionId = messionId;
    }
    
    public String getStaffId() {
        return staffId;
    }
    
    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }
    /*
     * is mate*/
    public boolean isMate() {
        return isMate;
    }
    /**
     * Overloaded with setMate(ArrayList) below. setMate(null) binds to the list overload, because
     * null cannot convert to boolean.
     */
    public void setMate(boolean isMate) {
        this.isMate = isMate;
    }

    public ArrayList<String> getMate() {
        return mate;
    }

    public void setMate(ArrayList<String> mate) {
        this.mate = mate;
    }

    public ArrayList<String> getCc() {
        return cc;
    }

    public void setCc(ArrayList<String> cc) {
        this.cc = cc;
    }

}
