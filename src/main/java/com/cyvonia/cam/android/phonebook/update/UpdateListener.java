/*
 * Callback for an update's outcome; fail may receive null.
 */
package com.cyvonia.cam.android.phonebook.update;

import com.cyvonia.cam.android.phonebook.util.Fail;

public interface UpdateListener {
	void success();
	void fail(Fail err);
}
