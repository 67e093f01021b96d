/*
 * Stand-in for the Zoom meeting SDK (us.zoom.sdk), which is not served here (it needs its native
 * engine and an account): the SDK's entry point. The meeting service cannot be
 * had here: initialize answers ZOOM_ERROR_DEVICE_NOT_SUPPORTED, the SDK stays uninitialized and
 * has no meeting service, so the app's video meeting screens say the service is not ready.
 */
package us.zoom.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ZoomSDK {

    private static ZoomSDK instance;

    public static synchronized ZoomSDK getInstance() {
        if (instance == null) {
            instance = new ZoomSDK();
        }
        return instance;
    }

    public void initialize(Context context, String appKey, String appSecret, String domain,
            final ZoomSDKInitializeListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onZoomSDKInitializeResult(ZoomError.ZOOM_ERROR_DEVICE_NOT_SUPPORTED, 0);
            }
        });
    }

    public void initialize(Context context, String appKey, String appSecret, ZoomSDKInitializeListener listener) {
        initialize(context, appKey, appSecret, null, listener);
    }

    public boolean isInitialized() {
        return false;
    }

    /** null while the SDK is not initialized */
    public MeetingService getMeetingService() {
        return null;
    }

    public String getDomain() {
        return null;
    }
}
