package com.cyvonia.cam.android.phone.exception;

/**
 * 时间过长时抛出的异常
 *
 */
public class TimeTooLongException extends Exception {
}
