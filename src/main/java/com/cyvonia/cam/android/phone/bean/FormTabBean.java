/*
 * Serializable pair of a tab name and an integer filter value.
 */
package com.cyvonia.cam.android.phone.bean;

import java.io.Serializable;

public class FormTabBean implements Serializable {
    
    public String name;// 名字
    public int filter;
}
