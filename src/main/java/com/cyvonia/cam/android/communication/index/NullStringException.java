/*
 * Checked exception that the find methods throw when given a null or empty string.
 */
package com.cyvonia.cam.android.communication.index;

public class NullStringException extends Exception {
}
