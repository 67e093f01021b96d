package com.cyvonia.cam.android.evaluatestaff.bean;

import com.cyvonia.cam.android.communication.bean.Staff;

import java.io.Serializable;

/**
 * 评价排行的一项：人员、评价项、名次、次数
 */
public class Ranking implements Serializable {

    private static final long serialVersionUID = 1L;
    private Staff staff;
    private String evaName;
    private int rank;
    private int sum;

    public Staff getStaff() {
        return staff;
    }

    public void setStaff(Staff staff) {
        this.staff = staff;
    }

    public String getEvaName() {
        return evaName;
    }

    public void setEvaName(String evaName) {
        this.evaName = evaName;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }
}
