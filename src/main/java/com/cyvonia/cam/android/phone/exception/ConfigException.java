package com.cyvonia.cam.android.phone.exception;

/**
 * 读取配置失败时抛出的异常
 *
 */
public class ConfigException extends Exception {
}
