/*
 * Stand-in for Huawei Mobile Services (com.huawei.hmf / com.huawei.hms), which are not served
 * here: argument check: throws IllegalArgumentException with the
 * message when the condition is false.
 */
package com.huawei.hms.common.internal;

public final class x {
    public static void a(boolean condition, Object message) {
        if (!condition) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }
}
