/*
 * Serializable container that groups the data the mission screens load together: pictures,
 * attached files, members, per-category counts, a color map, estimates, statistics, indicators,
 * string IDs for deletion, the che-prefixed lists, a refresh version number and a string. Every
 * list and the map start null, and missionVision starts at 0, so readers must handle null until
 * the matching setter has run. Setters store the caller's reference without copying, so later
 * changes to that collection show through the getter.
 */
package com.cyvonia.cam.android.mission.bean;

import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 *  任务数据对象
 */
public class MissionBean implements Serializable {
    
    /**
     * Identifies the serialized form; changing it makes MissionBean data serialized earlier fail
     * to deserialize with InvalidClassException. Serialization also succeeds only if each non-null
     * element of every list and of the map is itself Serializable; otherwise
     * NotSerializableException is thrown.
     */
    private static final long serialVersionUID = 8943720890478077734L;
    
    /**
     * 任务图片列表
     */
    private ArrayList<PicInfo> picList = null;
    /**
     * 任务付件列表
     */
    private ArrayList<FileBean> fileList = null;
    /**
     * 任务成员列表
     */
    private ArrayList<MissionMember> memList = null;
    /**
     * 任务计数统计列表
     */
    private ArrayList<MissionClassfy> mcList = null;
    /**
     * 任务主页颜色标识列表
     */
    private HashMap<String, Integer> colorMap = null;
    
    /**
     * 完成情况评价列表
     */
    private ArrayList<EstimateDone> estDoneList = null;
    /**
     * 任务评价列表
     */
    private ArrayList<Estimate> estList = null;
    /**
     * 任务统计列表 
     */
    private ArrayList<MissionStatistics> msList = null;
    /**
     * 任务指标列表
     */
    private ArrayList<Indicator> indList = null;
    /**
     * 任务删除列表，上传服务器
     */
    private ArrayList<String> delList = null;
    private ArrayList<Mission> cheList = null;
    
    /**
     * 已评价的完成记录缓存
     */
    private ArrayList<EstimateDoneDB> cheEstimates = null;
    
    /**
     * cheIdList, 记录对应cheEstimates 中的 id
     */
    private ArrayList<String> cheIdList = null;
    
    /**
     * 上次任务刷新的版本号
     */
    private long missionVision = 0;
    
    private String maxString;

    public String getMaxString() {
        return maxString;
    }

    public void setMaxString(String maxString) {
        this.maxString = maxString;
    }

    public ArrayList<EstimateDoneDB> getCheEstimates() {
        return this.cheEstimates;
    }
    
    public void setCheEstimates(ArrayList<EstimateDoneDB> cheEstimates) {
        this.cheEstimates = cheEstimates;
    }

    public long getMissionVision() {
        return missionVision;
    }
    
    /**
     * Stores whatever value is passed, with no check that it grows; 0 remains until the first
     * call.
     */
    public void setMissionVision(long missionVision) {
        this.missionVision = missionVision;
    }
    
    public ArrayList<MissionMember> getMemList() {
        return memList;
    }

    public void setMemList(ArrayList<MissionMember> memList) {
        this.memList = memList;
    }

    public ArrayList<PicInfo> getPicList() {
        return picList;
    }

    public void setPicList(ArrayList<PicInfo> picList) {
        this.picList = picList;
    }

    public ArrayList<FileBean> getFileList() {
        return fileList;
    }

    public void setFileList(ArrayList<FileBean> fileList) {
        this.fileList = fileList;
    }

    public ArrayList<MissionClassfy> getMcList() {
        return mcList;
    }

    public void setMcList(ArrayList<MissionClassfy> mcList) {
        this.mcList = mcList;
    }

    /**
     * Returns the stored map itself, so a caller's put changes this bean. A get on an absent key
     * yields null, and unboxing that null into an int throws NullPointerException.
     */
    public HashMap<String, Integer> getColorMap() {
        return colorMap;
    }

    public void setColorMap(HashMap<String, Integer> colorMap) {
        this.colorMap = colorMap;
    }

    public ArrayList<EstimateDone> getEstDoneList() {
        return estDoneList;
    }

    public void setEstDoneList(ArrayList<EstimateDone> estDoneList) {
        this.estDoneList = estDoneList;
    }

    public ArrayList<Estimate> getEstList() {
        return estList;
    }

    public void setEstList(ArrayList<Estimate> estList) {
        this.estList = estList;
    }

    public ArrayList<MissionStatistics> getMsList() {
        return msList;
    }

    public void setMsList(ArrayList<MissionStatistics> msList) {
        this.msList = msList;
    }

    public ArrayList<Indicator> getIndList() {
        return indList;
    }

    public void setIndList(ArrayList<Indicator> indList) {
        this.indList = indList;
    }

    public ArrayList<String> getDelList() {
        return delList;
    }

    public void setDelList(ArrayList<String> delList) {
        this.delList = delList;
    }

    public ArrayList<Mission> getCheList() {
        return cheList;
    }
    
    public void setCheList(ArrayList<Mission> cheList) {
        this.cheList = cheList;
    }
    
    public ArrayList<String> getCheIdList() {
        return cheIdList;
    }
    
    /**
     * Setting this list does not touch cheEstimates, and setCheEstimates does not touch this one,
     * so callers must keep the two consistent themselves.
     */
    public void setCheIdList(ArrayList<String> cheIdList) {
        this.cheIdList = cheIdList;
    }

    /**
     * Static accessor for the constant above; it needs no instance and returns the same value for
     * every bean.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
