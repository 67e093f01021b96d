/*
 * Stand-in for the Tencent X5 web view SDK (com.tencent.smtt), which is not served here: hands
 * on to the platform android.webkit.WebView. Only the members the app calls.
 */
package com.tencent.smtt.export.external.interfaces;

public interface GeolocationPermissionsCallback {
    void invoke(String origin, boolean allow, boolean retain);
}
