/*
 * Declares an empty adapter class with no fields or methods.
 */
package com.cyvonia.cam.android.communication.adapter;

public class AddChatStaffGridViewAdapter {
}
