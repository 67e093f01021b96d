package com.cyvonia.cam.android.phone.subview.wheelutil;

/**
 * Callbacks at the start and end of a wheel scroll gesture.
 */
public interface OnWheelScrollListener {
    /**
     * 滚动操作开始
     * @param wheel
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 滚动完成之后
     * @param wheel
     */
    void onScrollingFinished(WheelView wheel);
}
