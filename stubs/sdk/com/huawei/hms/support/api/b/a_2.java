/*
 * Stand-in for Huawei Mobile Services (com.huawei.hmf / com.huawei.hms), which are not served
 * here: makes the location service client.
 */
package com.huawei.hms.support.api.b;

import android.content.Context;

public class a_2 {
    public static b_2 a(Context context, Object options) {
        return new b_2();
    }
}
