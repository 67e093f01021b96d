/*
 * Serializable data holder for a category: id, name and two selection flags.
 */
package com.cyvonia.cam.android.communication.bean;

import java.io.Serializable;

public class SysCategoryBean implements Serializable {
	public String id;// id
	public String name;// 名称
	public boolean isSelect = false;// 选择
	public boolean isall;

}
