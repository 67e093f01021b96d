/*
 * Callbacks marking the start and end of an asynchronous photo download.
 */
package com.cyvonia.cam.android.phone.uploadphoto.listener;

/**
 * 异步下载照片结束后提示UI改回功能的原始状态
 *
 */
public interface LoadBitmapListenser {
    void onLoadingStarted(); // 开始下载
    void onLoadingCompleted();// 下载结束后
}
