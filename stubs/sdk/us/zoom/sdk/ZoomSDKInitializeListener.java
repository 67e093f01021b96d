/*
 * Stand-in for the Zoom meeting SDK (us.zoom.sdk), which is not served here (it needs its native
 * engine and an account): hears how the SDK's start went.
 */
package us.zoom.sdk;

public interface ZoomSDKInitializeListener {
    void onZoomSDKInitializeResult(int errorCode, int internalErrorCode);

    default void onZoomAuthIdentityExpired() {
    }
}
