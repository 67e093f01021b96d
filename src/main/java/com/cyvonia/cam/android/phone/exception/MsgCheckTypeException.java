package com.cyvonia.cam.android.phone.exception;

/**
 * 身份验证方式异常时抛出的异常
 *
 */
public class MsgCheckTypeException extends Exception {
}
