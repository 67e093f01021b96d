/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.cyvonia.cam.android.phonebook.util;

public class Fail {
}
