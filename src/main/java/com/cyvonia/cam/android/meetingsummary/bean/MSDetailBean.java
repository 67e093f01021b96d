/*
 * Serializable summary entry holding the author, the text, and mentions both as parsed AtBean
 * objects and as plain id strings; isModify marks the entries to resend.
 */
package com.cyvonia.cam.android.meetingsummary.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MSDetailBean implements Serializable {
    public String recordid;
    public String staffid;
    public String name;
    public String content;

    public ArrayList<AtBean> atBeens;
    public ArrayList<String> atIds;

    // 是否修改过
    public boolean isModify = false;

    /**
     * Shallow copy: atBeens and atIds are shared with this bean, so in-place edits to either list
     * show up in both.
     */
    public MSDetailBean copy() {
        MSDetailBean bean = new MSDetailBean();
        bean.recordid = this.recordid;
        bean.staffid = this.staffid;
        bean.name = this.name;
        bean.content = this.content;
        bean.atBeens = this.atBeens;
        bean.atIds = this.atIds;
        bean.isModify = this.isModify;
        return bean;
    }

}
