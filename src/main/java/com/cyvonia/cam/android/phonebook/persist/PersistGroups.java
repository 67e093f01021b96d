/*
 * Implements the group lookup contract from IPersistGroups and holds an Index4Str field for name
 * lookups.
 */
package com.cyvonia.cam.android.phonebook.persist;

import com.cyvonia.cam.android.phonebook.index.Index4Str;
import com.cyvonia.cam.android.phonebook.model.GroupSet;

public class PersistGroups implements IPersistGroups {
	private Index4Str index4name;

	@Override
	public GroupSet getByName(String name) {
		return null;
	}

	@Override
	public GroupSet getAll() {
		return null;
	}

	public void createIndex4name() {
		// 是否需要排序，分组是否和人员\部门同一索引
	}
}
