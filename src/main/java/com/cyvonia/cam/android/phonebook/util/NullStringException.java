/*
 * Declares a checked exception carrying no message, cause or extra data.
 */
package com.cyvonia.cam.android.phonebook.util;

public class NullStringException extends Exception {
	public NullStringException() {
		super();
	}
}
