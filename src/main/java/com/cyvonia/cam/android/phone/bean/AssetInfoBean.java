/*
 * Serializable title and value node that can nest further AssetInfoBean entries in three separate
 * child lists, each null until set.
 */
package com.cyvonia.cam.android.phone.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AssetInfoBean implements Serializable{
	public String title;
	public String value;
	public ArrayList<AssetInfoBean> fieldList;
	public ArrayList<AssetInfoBean> cardList;
	public ArrayList<AssetInfoBean> grouplist; 
}
