/*
 * Stand-in for Huawei Mobile Services (com.huawei.hms), which are not served here: marks a
 * field that is packed into a message to the HMS core.
 */
package com.huawei.hms.core.aidl.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface a {
}
