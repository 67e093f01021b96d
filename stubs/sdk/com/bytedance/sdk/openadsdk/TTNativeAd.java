/*
 * Stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk), which is not served here: a native ad. None is ever loaded here.
 */
package com.bytedance.sdk.openadsdk;

public interface TTNativeAd {
    String getTitle();

    String getDescription();

    int getInteractionType();
}
