/*
 * Wraps android.util.Log so that every call is dropped unless the public static DEBUG flag is
 * true. The one-argument methods log under the fixed tag "cam". The longer ones use the tag the
 * caller passes.
 */
package com.cyvonia.cam.android.phone.util;

import android.util.Log;

public class CAMLog {
    /**
     * Starts false, so nothing is logged until some code sets it; it is a plain non-final,
     * non-volatile static.
     */
    public static boolean DEBUG = false;

    private static final String TAG = "cam";

    public static void i(String msg) {
        if(DEBUG) {
            Log.i(TAG, msg);
        }
    }

    public static void d(String msg) {
        if(DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if(DEBUG) {
            Log.e(TAG, msg);
        }
    }

    public static void v(String msg) {
        if(DEBUG) {
            Log.v(TAG, msg);
        }
    }

    /**
     * The TAG parameter shadows the class constant, so the caller's tag is used.
     */
    public static void v(String TAG, String msg) {
        if(DEBUG) {
            Log.v(TAG, msg);
        }
    }

    public static void i(String TAG, String msg) {
        if(DEBUG) {
            Log.i(TAG, msg);
        }
    }

    public static void e(String TAG, String msg) {
        if(DEBUG) {
            Log.e(TAG, msg);
        }
    }

    public static void e(String TAG, String msg, Throwable tr) {
        if(DEBUG){
            Log.e(TAG, msg, tr);
        }
    }

    public static void d(String TAG, String msg) {
        if (DEBUG){
            Log.d(TAG, msg);
        }
    }
}
