/*
 * Declares group lookups by name and in full, each answering with a GroupSet.
 */
package com.cyvonia.cam.android.phonebook.persist;

import com.cyvonia.cam.android.phonebook.model.GroupSet;

public interface IPersistGroups {
	public GroupSet getByName(String name);
	public GroupSet getAll();
}
