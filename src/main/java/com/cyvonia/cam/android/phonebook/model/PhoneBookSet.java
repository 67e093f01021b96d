/*
 * Pairs a department set with a staff set in private fields.
 */
package com.cyvonia.cam.android.phonebook.model;

public class PhoneBookSet {

	private DeptSet deptSset;
	private StaffSet staffSet;
}
