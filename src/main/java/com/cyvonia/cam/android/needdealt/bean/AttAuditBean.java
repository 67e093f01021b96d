/*
 * Pairs a list of attendance audit records with a list of audit-type maps. Both lists are stored
 * by reference through the constructor and the setters, with no copying or null checks.
 */
package com.cyvonia.cam.android.needdealt.bean;

import com.cyvonia.cam.android.phone.attend.managerlist.DataAttend4Aud;

import java.util.ArrayList;
import java.util.Map;

public class AttAuditBean {

    private ArrayList<DataAttend4Aud> datas;
    /**
     * Each map describes one audit type, with keys defined by whoever fills the list.
     */
    private ArrayList<Map<String, Object>> auditTypeList;

    public AttAuditBean(ArrayList<DataAttend4Aud> datas, ArrayList<Map<String, Object>> auditTypeList) {
        this.datas = datas;
        this.auditTypeList = auditTypeList;
    }

    public ArrayList<DataAttend4Aud> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<DataAttend4Aud> datas) {
        this.datas = datas;
    }

    public ArrayList<Map<String, Object>> getAuditTypeList() {
        return auditTypeList;
    }

    public void setAuditTypeList(ArrayList<Map<String, Object>> auditTypeList) {
        this.auditTypeList = auditTypeList;
    }
}
