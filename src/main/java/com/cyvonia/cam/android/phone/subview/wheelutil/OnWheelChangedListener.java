package com.cyvonia.cam.android.phone.subview.wheelutil;

/**
 * 滚轮监听
 *
 */
public interface OnWheelChangedListener {
    /**
     * 控件状态改变时调用
     * @param wheel the wheel view whose state has changed
     * @param oldValue 改变前
     * @param newValue 改变后
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
