/*
 * Defines the callback contract for delivering groups: a listener receives success with a GroupSet
 * or failed with a Fail.
 */
package com.cyvonia.cam.android.phonebook.loader;

import com.cyvonia.cam.android.phonebook.model.GroupSet;
import com.cyvonia.cam.android.phonebook.util.Fail;

public class GroupLoader {

	public void load(GroupLoadListener listener) {
		// do nothing
	}

	public static interface GroupLoadListener {
		public void success(GroupSet groups);

		public void failed(Fail fail);
	}

}
