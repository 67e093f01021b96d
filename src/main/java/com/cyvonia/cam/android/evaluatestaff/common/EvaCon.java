/*
 * Holds two shared string constants: the log tag every evaluation task passes to CAMLog, and a key
 * named for a push id.
 */
package com.cyvonia.cam.android.evaluatestaff.common;

public class EvaCon {

    public static final String TAG = "evaluatestaff";

    public static final String EXTRA_PUSHID = "push_id";
}
