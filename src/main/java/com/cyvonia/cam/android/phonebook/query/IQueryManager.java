/*
 * Declares phone book lookups: departments by name, staff and groups by key, a combined query,
 * tenant setup, and a flag reporting whether data is still loading.
 */
package com.cyvonia.cam.android.phonebook.query;

import com.cyvonia.cam.android.phonebook.model.DeptSet;
import com.cyvonia.cam.android.phonebook.model.GroupSet;
import com.cyvonia.cam.android.phonebook.model.PhoneBookSet;
import com.cyvonia.cam.android.phonebook.model.StaffSet;

public interface IQueryManager{
	DeptSet queryDept(String name);
	StaffSet queryStaff(String key);
	GroupSet queryGroup(String key);
	PhoneBookSet query(String key);
	void init(String tenantid);
	boolean isLoading();
}
