/*
 * One row of the dealt list; HasDealtListTask fills id, typeid, title, state and description from
 * each response item, but not content or actions.
 */
package com.cyvonia.cam.android.hasdealt.bean;

import com.cyvonia.cam.android.customform.bean.CustAction;

import java.io.Serializable;
import java.util.ArrayList;

public class HasDealtBean implements Serializable{
    public String id;
    public String typeid;
    public String title;
    public String state;
    public String description;
    public String content;
    public ArrayList<CustAction> actions;
}
