/*
 * Stand-in for the Weex SDK (com.taobao.weex), which is not served here (it needs its native
 * JavaScript engine): the SDK's shared services.
 */
package com.taobao.weex;

import android.os.Handler;
import android.os.Looper;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;

public class WXSDKManager {
    private static WXSDKManager instance;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private IWXImgLoaderAdapter imgLoaderAdapter;

    public static synchronized WXSDKManager getInstance() {
        if (instance == null) {
            instance = new WXSDKManager();
        }
        return instance;
    }

    public void postOnUiThread(Runnable runnable) {
        uiHandler.post(runnable);
    }

    public void postOnUiThread(Runnable runnable, long delayMillis) {
        uiHandler.postDelayed(runnable, delayMillis);
    }

    public IWXImgLoaderAdapter getIWXImgLoaderAdapter() {
        return imgLoaderAdapter;
    }

    void setIWXImgLoaderAdapter(IWXImgLoaderAdapter adapter) {
        this.imgLoaderAdapter = adapter;
    }
}
