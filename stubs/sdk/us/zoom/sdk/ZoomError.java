/*
 * Stand-in for the Zoom meeting SDK (us.zoom.sdk), which is not served here (it needs its native
 * engine and an account): result codes of the SDK's start.
 */
package us.zoom.sdk;

public final class ZoomError {
    public static final int ZOOM_ERROR_SUCCESS = 0;
    public static final int ZOOM_ERROR_INVALID_ARGUMENTS = 1;
    public static final int ZOOM_ERROR_ILLEGAL_APP_KEY_OR_SECRET = 2;
    public static final int ZOOM_ERROR_NETWORK_UNAVAILABLE = 3;
    public static final int ZOOM_ERROR_DEVICE_NOT_SUPPORTED = 99;
    public static final int ZOOM_ERROR_UNKNOWN = 100;

    private ZoomError() {
    }
}
