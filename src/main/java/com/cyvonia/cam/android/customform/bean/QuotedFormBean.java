/*
 * Serializable record of quoted form data, holding a selection flag and its attribute list.
 */
package com.cyvonia.cam.android.customform.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 引用数据
 */
public class QuotedFormBean implements Serializable {
	public String id;//唯一标识
	public String formid;//表单id
	public boolean isSelected;//是否选中
	public ArrayList<Attribute> attributes;
}
