/*
 * Stand-in for Huawei Mobile Services (com.huawei.hmf / com.huawei.hms), which are not served
 * here: the location service client that the location classes
 * (com.huawei.hms.location) hand their calls to. HMS core is not available here: every call
 * gives a failed task (SERVICE_MISSING).
 */
package com.huawei.hms.support.api.b;

import android.app.PendingIntent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;

import java.util.List;

public class b_2 {

    private static Task<Void> unavailable() {
        return Task.forException(new ApiException(ApiException.SERVICE_MISSING, "HMS core not available"));
    }

    /** activity updates every interval */
    public Task<Void> a(long detectionIntervalMillis, PendingIntent callbackIntent) {
        return unavailable();
    }

    /** stop activity updates */
    public Task<Void> a(PendingIntent callbackIntent) {
        return unavailable();
    }

    /** activity transition updates, or geofences to add (the request) */
    public Task<Void> a(Object request, PendingIntent callbackIntent) {
        return unavailable();
    }

    /** stop activity transition updates */
    public Task<Void> b(PendingIntent callbackIntent) {
        return unavailable();
    }

    /** geofences to remove, by id */
    public Task<Void> a(List<String> requestIds) {
        return unavailable();
    }

    /** geofences to remove, by intent */
    public Task<Void> d(PendingIntent pendingIntent) {
        return unavailable();
    }
}
