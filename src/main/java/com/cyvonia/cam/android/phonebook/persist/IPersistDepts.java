/*
 * Declares lookup of departments by name, answering with a DeptSet.
 */
package com.cyvonia.cam.android.phonebook.persist;

import com.cyvonia.cam.android.phonebook.model.DeptSet;

public interface IPersistDepts {
	public DeptSet getByName(String name);
	
}
