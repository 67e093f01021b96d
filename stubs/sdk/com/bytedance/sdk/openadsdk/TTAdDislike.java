/*
 * Stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk), which is not served here: the "not interested" choice of an ad.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();

        void onRefuse();
    }

    void showDislikeDialog();
}
