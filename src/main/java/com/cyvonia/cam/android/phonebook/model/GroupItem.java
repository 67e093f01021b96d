/*
 * Deprecated pairing of a model item with a GroupType tag, Dept 0 or Staff 1.
 */
package com.cyvonia.cam.android.phonebook.model;

@Deprecated
public class GroupItem {

	public static enum GroupType {
		Dept(0), Staff(1);

		int type;

		GroupType(int value) {
			type = value;
		}
	}

	GroupType type;
	BaseModel item;
}
