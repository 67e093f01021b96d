/*
 * Holds a list of Group beans and names three ordering codes for orderBy: ascending name 0,
 * descending name 1 and descending priority 2.
 */
package com.cyvonia.cam.android.phonebook.model;

import com.cyvonia.cam.android.communication.bean.Group;

import java.util.ArrayList;

public class GroupSet {

	private ArrayList<Group> list;

	public static final int DESC_NAME = 1;
	public static final int ASC_NAME = 0;
	public static final int DESC_PRIORITY = 2;

	public void orderBy(int order) {
	}
}
