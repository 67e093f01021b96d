/*
 * Stand-in for the Tencent X5 web view SDK (com.tencent.smtt), which is not served here: hands
 * on to the platform android.webkit.WebView. Only the members the app calls.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

public class CookieSyncManager {
    private static CookieSyncManager instance;

    public static synchronized CookieSyncManager createInstance(Context context) {
        if (instance == null) {
            instance = new CookieSyncManager();
        }
        return instance;
    }

    public static synchronized CookieSyncManager getInstance() {
        return createInstance(null);
    }

    public void sync() {
        android.webkit.CookieManager.getInstance().flush();
    }
}
