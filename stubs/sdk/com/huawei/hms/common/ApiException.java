/*
 * Stand-in for Huawei Mobile Services (com.huawei.hmf / com.huawei.hms), which are not served
 * here: the failure of a service call.
 */
package com.huawei.hms.common;

public class ApiException extends Exception {
    /** the HMS core is not installed or not usable */
    public static final int SERVICE_MISSING = 907135000;

    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
