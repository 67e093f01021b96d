/*
 * Stand-in for Huawei Mobile Services (com.huawei.hmf / com.huawei.hms), which are not served
 * here: hears a task's failure.
 */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
