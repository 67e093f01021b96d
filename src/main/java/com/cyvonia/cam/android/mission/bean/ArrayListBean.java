/*
 * Serializable holder that carries a list of Mission objects and a list of MissionMember objects
 * together as one object. Both lists are null until set, and each setter keeps the caller's list
 * itself rather than a copy.
 */
package com.cyvonia.cam.android.mission.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @ClassName: ArrayListBean
 * @Description: 任务相关的ArrayList的包装类
 */
public class ArrayListBean implements Serializable {

    /**
     * 任务列表
     */
    private ArrayList<Mission> list = null;
    /**
     * 任务成员（具体到每个任务）
     */
    private ArrayList<MissionMember> memList = null;

    public ArrayList<Mission> getList() {
        return list;
    }

    public void setList(ArrayList<Mission> list) {
        this.list = list;
    }

    public ArrayList<MissionMember> getMemList() {
        return memList;
    }

    public void setMemList(ArrayList<MissionMember> memList) {
        this.memList = memList;
    }
}
