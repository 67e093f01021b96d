package com.cyvonia.cam.android.staffmanage.bean;

import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.projectstatistics.util.SearchUtil;

import java.io.Serializable;

/**
 * 考勤地点：id、名称、分组、类型、经纬度与精度、顺序、是否选中
 */
public class Location implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private String groupName;
    private int type;
    private double lat;
    private double lng;
    private double accuracy;
    private long ordinal;
    private boolean checked;

    public Location() {
    }

    public Location(String id, String name, double lng, double lat, double accuracy) {
        this.id = id;
        this.name = name;
        this.lng = lng;
        this.lat = lat;
        this.accuracy = accuracy;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public void setOrdinal(long ordinal) {
        this.ordinal = ordinal;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** 名称的全拼（搜索用） */
    public String getWholeSpell() {
        return name == null ? null : SearchUtil.getWholeSpell(PinYin.transform(name.toLowerCase()));
    }

    /** 名称的简拼（搜索用） */
    public String getSimpleSpell() {
        return name == null ? null : SearchUtil.getSimpleSpell(PinYin.transform(name.toLowerCase()));
    }
}
