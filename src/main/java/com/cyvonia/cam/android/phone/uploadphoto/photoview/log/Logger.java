/*
 * Logging contract of five method names, each with two overloads taking a tag and a message, one
 * of them adding a Throwable, and all returning an int.
 */
package com.cyvonia.cam.android.phone.uploadphoto.photoview.log;

/**
 * Interface that defines how logging is performed.
 */
public interface Logger {
    int v(String tag, String msg);

    int v(String tag, String msg, Throwable tr);

    int d(String tag, String msg);

    int d(String tag, String msg, Throwable tr);

    int i(String tag, String msg);

    int i(String tag, String msg, Throwable tr);

    int w(String tag, String msg);

    int w(String tag, String msg, Throwable tr);

    int e(String tag, String msg);

    int e(String tag, String msg, Throwable tr);

}
