package com.cyvonia.cam.android.phone.exception;

/**
 * SD卡未挂载时抛出的异常
 *
 */
public class SDNotMntException extends Exception {
}
