/*
 * Declares a deprecated checked exception adding nothing to Exception.
 */
package com.cyvonia.cam.android.phonebook.util;

@Deprecated
public class SameIdException extends Exception {
}
