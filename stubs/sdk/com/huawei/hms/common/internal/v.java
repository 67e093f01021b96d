/*
 * Stand-in for Huawei Mobile Services (com.huawei.hmf / com.huawei.hms), which are not served
 * here: hash code of some values.
 */
package com.huawei.hms.common.internal;

import java.util.Arrays;

public final class v {
    public static int a(Object... values) {
        return Arrays.hashCode(values);
    }
}
