/*
 * Table position from Index4phonetic's slot search, and whether to insert there or merge.
 */
package com.cyvonia.cam.android.phonebook.index;

public class PhoneticInsertSign {
	int loc;
	boolean isInsert;

	public PhoneticInsertSign(int pos, boolean isInsert) {
		loc = pos;
		this.isInsert = isInsert;
	}
}
