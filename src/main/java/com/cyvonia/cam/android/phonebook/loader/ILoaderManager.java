/*
 * Declares the three steps a loader manager offers: initialise, load departments and load staff.
 */
package com.cyvonia.cam.android.phonebook.loader;

public interface ILoaderManager {
	public void init();

	public void loadDepts();

	public void loadStaffs();
}
