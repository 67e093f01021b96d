/*
 * Serializable data for one ranking entry, built by QueryAttendRankingTask from server JSON and
 * passed to a Handler inside a Bundle. List entries get a staff id, ranking, rate, like sum and
 * liked flag. The self entry instead gets a ranking, rate, like sum, aboveStaff, isSelfLiked and
 * the app's own staff id. checkType and abnomal are not set by that task. Several fields are
 * public as well as having accessors, and the task reads ranking directly.
 */
package com.cyvonia.cam.android.attendrank.bean;

import java.io.Serializable;

public class AttendRankingBean implements Serializable {
    public String staffId;
    private boolean checkType;
    private int abnomal;
    public String rate;
    public int likeSum;
    public boolean isLiked;
    public boolean isSelfLiked;
    public int ranking;

    public int getAbnomal() {
        return abnomal;
    }

    public void setAbnomal(int abnomal) {
        this.abnomal = abnomal;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    /**
     * Set only on the self entry, from the response's "abovestaff" value.
     */
    private int aboveStaff;

    public int getAboveStaff() {
        return aboveStaff;
    }

    public void setAboveStaff(int aboveStaff) {
        this.aboveStaff = aboveStaff;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public int getLikeSum() {
        return likeSum;
    }

    public void setLikeSum(int likeSum) {
        this.likeSum = likeSum;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
    }

    public boolean isSelfLiked() {
        return isSelfLiked;
    }

    public void setSelfLiked(boolean selfLiked) {
        isSelfLiked = selfLiked;
    }

    public boolean isCheckType() {
        return checkType;
    }

    public void setCheckType(boolean checkType) {
        this.checkType = checkType;
    }
}
