package com.cyvonia.cam.android.phone.exception;

/**
 * 版本信息缺失时抛出的异常
 *
 */
public class UpdateException extends Exception {
}
