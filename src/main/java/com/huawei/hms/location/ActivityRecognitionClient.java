package com.huawei.hms.location;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.api.b.a_2;
import com.huawei.hms.support.api.b.b_2;

/**
 * This class provides APIs to subscribe to users' activity.
 * The activity includes RUNNING, WALKING, STILL, IN_VEHICLE, etc.
 */
public class ActivityRecognitionClient {

    /** client */
    private b_2 client;

    /**
     * Constructor to create an ActivityRecognitionClient instance.
     *
     * @param context context
     */
    public ActivityRecognitionClient(Context context) {
        // Both constructors pass null as the second argument. The client is created once here and
        // reused by every request method.
        client = a_2.a(context, null);
    }

    /**
     * Constructor to create an ActivityRecognitionClient instance.
     *
     * @param activity Activity context
     */
    public ActivityRecognitionClient(Activity activity) {
        client = a_2.a(activity, null);
    }

    /**
     * Requests user activities periodically.
     *
     * @param detectionIntervalMillis Time interval for requesting user activities.
     * @param callbackIntent Intent used in the request callback.
     * @return Task which start the location updates.
     */
    public Task<Void> requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {
        // The task comes straight from the client. This class adds no checks, so a null intent or
        // negative interval is passed on unchanged.
        return client.a(detectionIntervalMillis, callbackIntent);
    }

    /**
     * Cancels user activity requests.
     *
     * @param callbackIntent Intent used in the request callback.
     * @return Task which remove the location updates.
     */
    public Task<Void> removeActivityUpdates(PendingIntent callbackIntent) {
        return client.a(callbackIntent);
    }

    /**
     * Requests activity conversion events.
     *
     * @param request ActivityTransitionRequest object.
     * @param callbackIntent Intent used when the conversion between activities is detected.
     * @return Task which start the ActivityTransition updates
     */
    public Task<Void> requestActivityTransitionUpdates(ActivityTransitionRequest request, PendingIntent callbackIntent) {
        return client.a(request, callbackIntent);
    }

    /**
     * Cancels user activity conversion requests.
     *
     * @param callbackIntent Intent used in the request callback.
     * @return Task which stop the ActivityTransition updates
     */
    public Task<Void> removeActivityTransitionUpdates(PendingIntent callbackIntent) {
        // This calls the b overload, while removeActivityUpdates calls the a overload with the
        // same parameter type, so the two removals are not interchangeable.
        return client.b(callbackIntent);
    }

}
