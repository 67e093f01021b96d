/*
 * Serializable record of one external to-do item: its id, title, type, last operator and time,
 * state, the actions it offers, and whether the user has selected it in a list.
 */
package com.cyvonia.cam.android.needdealt.bean;

import com.cyvonia.cam.android.customform.bean.CustAction;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 通用的外部待办实体类   
 */
public class ExternalDealtBean implements Serializable {

    private static final long serialVersionUID = -7181499695988404109L;

    public String id;// 待办id
    
    public String title;// 待办标题
    
    public String description;// 描述
    
    public String typeid;// 类型id
    
    public String typename;// 类型名称

    public String optinfoStaff;// 操作人
    
    public long optinfoTime;// 操作时间
    
    public String state;// 状态
    
    public ArrayList<CustAction> actionList;// 操作列表

    /**
     * Starts false for every new item, so each item begins unselected.
     */
    public boolean isSelect = false;// 是否选中，默认没被选定
    
    public String optinfoAction;// 启用一步完成的操作

    public ExternalDealtBean() {
    }

    public void addActionBean(CustAction actionBean) {
        // actionList is created on the first add, so it stays null until then and anyone reading
        // it must check for null.
        if (actionList == null) {
            actionList = new ArrayList<CustAction>();
        }
        actionList.add(actionBean);
    }
    
  

}
