/*
 * Callback interface that is told when a set of data has changed.
 */
package com.cyvonia.cam.android.phone.dragview.intf;

/**
 * 数据变更监听接口
 */
public interface OnDataChangeListener {
    void ondataChange();
}
