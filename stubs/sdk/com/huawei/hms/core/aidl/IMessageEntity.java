/*
 * Stand-in for Huawei Mobile Services (com.huawei.hmf / com.huawei.hms), which are not served
 * here: marks a value that crosses to the HMS core.
 */
package com.huawei.hms.core.aidl;

public interface IMessageEntity {
}
