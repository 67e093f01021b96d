/*
 * Empty marker interface; Index4Str implements it.
 */
package com.cyvonia.cam.android.phonebook.index;

public interface IIndex {
}
