/*
 * Checked throwable with no message or fields; it extends Throwable directly, so catch (Exception)
 * blocks do not catch it.
 */
package com.cyvonia.cam.android.communication.exception;

public class MsgRecordException extends Throwable {
    private static final long serialVersionUID = -7718374679480165312L;
}
