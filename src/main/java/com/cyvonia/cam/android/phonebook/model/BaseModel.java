package com.cyvonia.cam.android.phonebook.model;

/**
 * 通讯录中部门和人员的共同父类
 */
public class BaseModel {
	protected String id;
	protected String name;
}
