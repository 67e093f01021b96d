package com.cyvonia.cam.android.phone.push;

/**
 * Kept as the target class for notification click PendingIntents built by MiPushMessageReceiver.
 */
@Deprecated
public class PushMessageReceiver {
}
