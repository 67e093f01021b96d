/*
 * Single callback used to start an asynchronous image compression.
 */
package com.cyvonia.cam.android.phone.uploadphoto.listener;

/**
 * 异步压缩图片
 *
 */
public interface LoadLocalBitmap {
    void startLoadBitmap();
}
