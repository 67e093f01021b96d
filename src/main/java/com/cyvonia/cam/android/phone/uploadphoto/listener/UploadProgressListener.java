package com.cyvonia.cam.android.phone.uploadphoto.listener;

/**
 * 上传进度监听器
 */
public class UploadProgressListener {

}
