/*
 * Callback for scroll events that reports one character through onScroll.
 */
package com.cyvonia.cam.android.communication.util;

public interface FirstVisibleOnScroll {
    /**
     * 滑动时的事件回调
     */
    void onScroll(char firstChar);
}
