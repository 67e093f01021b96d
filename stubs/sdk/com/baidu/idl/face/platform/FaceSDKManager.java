/*
 * Stand-in for the Baidu face SDK (com.baidu.idl.face.platform), which is not served here (it
 * needs its native detector and a licence): the SDK's entry point. Its licence cannot be checked
 * here, so initialize always answers initFailure.
 */
package com.baidu.idl.face.platform;

import android.content.Context;

import com.baidu.idl.face.platform.listener.IInitCallback;

public class FaceSDKManager {

    /** the error initialize answers: the licence could not be checked */
    public static final int ERROR_LICENSE = -1;

    private static FaceSDKManager instance;
    private FaceConfig config = new FaceConfig();

    public static synchronized FaceSDKManager getInstance() {
        if (instance == null) {
            instance = new FaceSDKManager();
        }
        return instance;
    }

    public FaceConfig getFaceConfig() {
        return config;
    }

    public void setFaceConfig(FaceConfig config) {
        if (config != null) {
            this.config = config;
        }
    }

    public void initialize(Context context, String licenseId, String licenseFileName, IInitCallback callback) {
        if (callback != null) {
            callback.initFailure(ERROR_LICENSE, "face SDK not available: licence not verified");
        }
    }

    public boolean isInitialized() {
        return false;
    }

    public void release() {
    }
}
