package com.cyvonia.cam.android.ghworkLog.bean;

import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 工作日志（值机量、托运行李、逾重收费、卡随行李，内容、位置、图片、点赞、评论、驳回）
 */
public class GHWokLog implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    private String staffId;
    private long date;
    private int zjl;
    private int tyxl;
    private double yzsf;
    private int kstxl;
    private String content;
    private String address;
    private double lat;
    private double lng;
    private boolean reject;
    private String reason;
    private ArrayList<PicInfo> picList;
    private ArrayList<GHPraises> praises;
    private ArrayList<GHLogComment> comments;
    private boolean firstPersion;
    private boolean showDate;
    private boolean showLine;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getZjl() {
        return zjl;
    }

    public void setZjl(int zjl) {
        this.zjl = zjl;
    }

    public int getTyxl() {
        return tyxl;
    }

    public void setTyxl(int tyxl) {
        this.tyxl = tyxl;
    }

    public double getYzsf() {
        return yzsf;
    }

    public void setYzsf(double yzsf) {
        this.yzsf = yzsf;
    }

    public int getKstxl() {
        return kstxl;
    }

    public void setKstxl(int kstxl) {
        this.kstxl = kstxl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public boolean isReject() {
        return reject;
    }

    public void setReject(boolean reject) {
        this.reject = reject;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public ArrayList<PicInfo> getPicList() {
        return picList;
    }

    public void setPicList(ArrayList<PicInfo> picList) {
        this.picList = picList;
    }

    public ArrayList<GHPraises> getPraises() {
        return praises;
    }

    public void setPraises(ArrayList<GHPraises> praises) {
        this.praises = praises;
    }

    public ArrayList<GHLogComment> getComments() {
        return comments;
    }

    public void setComments(ArrayList<GHLogComment> comments) {
        this.comments = comments;
    }

    public boolean isFirstPersion() {
        return firstPersion;
    }

    public void setFirstPersion(boolean firstPersion) {
        this.firstPersion = firstPersion;
    }

    public boolean isShowDate() {
        return showDate;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }

    public boolean isShowLine() {
        return showLine;
    }

    public void setShowLine(boolean showLine) {
        this.showLine = showLine;
    }
}
