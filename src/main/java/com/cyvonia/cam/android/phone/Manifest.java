/*
 * Holds the full names of the app's custom permissions as String constants, so code can refer to
 * them without repeating the literals.
 */
package com.cyvonia.cam.android.phone;

public final class Manifest {
    /**
     * Each value is a complete permission name beginning with this package name, and it is used
     * exactly as written.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.cyvonia.cam.android.phone.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE="com.cyvonia.cam.android.phone.permission.JPUSH_MESSAGE";
        public static final String MESSAGE="com.cyvonia.cam.android.phone.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE="com.cyvonia.cam.android.phone.permission.MIPUSH_RECEIVE";
        public static final String PROCESS_PUSH_MSG="com.cyvonia.cam.android.phone.permission.PROCESS_PUSH_MSG";
        public static final String PUSH_PROVIDER="com.cyvonia.cam.android.phone.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER="com.cyvonia.cam.android.phone.permission.PUSH_WRITE_PROVIDER";
    }
}
