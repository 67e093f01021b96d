/*
 * Declares an empty class with no fields or methods.
 */
package com.cyvonia.cam.android.communication.group.adapter;

public class GroupDetailListAdapter {
    
}
