package com.cyvonia.cam.android.customeraudit.bean;

import java.io.Serializable;

/**
 * 客户审核列表-打电话的实体对象
 *
 */
public class CAPhoneBean implements Serializable {
	/**
	 * 电话
	 */
	public String phone;
	/**
	 * 电话状态
	 */
	public int phonestatus;
}
