/*
 * Stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk), which is not served here: loads ads. No ad is served here: every load answers
 * onError, so the screens go on without one.
 */
package com.bytedance.sdk.openadsdk;

import java.util.List;

public interface TTAdNative {

    interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener);

    void loadInteractionExpressAd(AdSlot adSlot, NativeExpressAdListener listener);

    void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener);
}
