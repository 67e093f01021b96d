/*
 * Callback receiving a local version number as an int.
 */
package com.cyvonia.cam.android.phonebook.update;

public interface VersionListener {

	void onReceive(int localVersion);
}
